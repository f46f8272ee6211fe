package app.responsive;

import android.app.Activity;

/**
 * The responsive state of an activity's window, worked out afresh on each call.
 */
public abstract class ResponsiveStates {
    public static ResponsiveState get(Activity activity) {
        // A null activity gives null rather than a state.
        return activity == null ? null : ResponsiveUtils.getResponsiveState(activity);
    }
}
