/*
 * A TextView whose onTouchEvent returns false, so every touch it receives is reported as unhandled
 * back to its parent.
 */
package ui.compat;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

public class NonTouchTextView extends TextView {
    public NonTouchTextView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
