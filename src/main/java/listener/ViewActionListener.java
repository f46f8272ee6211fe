package listener;

import android.view.View;

/**
 * Touch steps that ColorLayout hands to a key of its area list: pressed when a touch starts on
 * it, moved while a finger slides over it, released when the finger leaves or lifts, clicked when
 * the gesture ends on it, reset when the gesture ends elsewhere.
 */
public interface ViewActionListener {
    void onPressed(View view);

    void onReleased(View view);

    void onMovedInside(View view);

    /**
     * Called instead of onReset when the gesture ends on this view.
     */
    void onClick(View view);

    void onReset(View view);
}
