/*
 * Receives switch checked changes, plus an optional toggled-state event that defaults to no-op.
 */
package app.britenor;

import android.view.View;

public interface CheckedChangeListener {
    void onCheckedChanged(View v, boolean isChecked);

    default void onToggled(boolean isChecked) {
    }
}
