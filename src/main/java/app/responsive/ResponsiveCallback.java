package app.responsive;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Receives responsive state for one activity from ResponsiveStateManager.
 */
public interface ResponsiveCallback {

    /**
     * return a attached activity.
     */
    Activity getResponsiveSubject();

    /**
     * called when the responsive state is bound.
     *
     * @param state the ResponsiveState.
     */
    void onBindResponsive(ResponsiveState state);

    /**
     * the activity layout changed by the cause of configuration change.
     *
     * @param newConfig     the configuration.
     * @param state         the ResponsiveState.
     * @param sameGridState whether the grid state is unchanged.
     */
    void onResponsiveLayout(Configuration newConfig, ResponsiveState state, boolean sameGridState);

    /**
     * set the activity.
     *
     * @param activity the activity.
     */
    default void setActivity(Activity activity) {
    }
}
