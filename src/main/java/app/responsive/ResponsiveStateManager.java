/*
 * Tracks an activity's responsive state across configuration changes and tells a single listener
 * whether the grid-relevant fields changed. bindListener must come first, because the activity is
 * obtained through the listener and getActivity returns null until one is bound. On each
 * configuration change, the previous state is copied into baseState before the new state is read,
 * and the two are then compared.
 */
package app.responsive;

import android.app.Activity;
import android.content.res.Configuration;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ResponsiveStateManager {

    protected final ResponsiveState baseState;
    private ResponsiveCallback listener;
    protected ResponsiveState responsiveState;

    public ResponsiveStateManager() {
        baseState = new ResponsiveState();
    }

    public void onConfigurationChanged(Configuration configuration) {
        // 将更新前的响应式状态当作更新前的状态
        baseState.copyFrom(responsiveState);
        responsiveState = ResponsiveUtils.getResponsiveState(getActivity());
        notifyLayout(configuration, responsiveState);
    }

    public void bindListener(ResponsiveCallback listener) {
        this.listener = listener;
        responsiveState = ResponsiveUtils.getResponsiveState(getActivity());
        baseState.copyFrom(responsiveState);
        if (this.listener != null) {
            this.listener.onBindResponsive(responsiveState);
        }
    }

    public Activity getActivity() {
        if (listener != null) {
            return listener.getResponsiveSubject();
        }
        return null;
    }


    // Returns true only when both states are non-null and size type, column count, density type,
    // orientation and layout type all match.
    protected boolean isSameState(ResponsiveState newState, ResponsiveState oldState) {
        return newState != null && oldState != null &&
                newState.getSizeType() == oldState.getSizeType() &&
                newState.getColumnCount() == oldState.getColumnCount() &&
                newState.getDensityType() == oldState.getDensityType() &&
                newState.getOrientation() == oldState.getOrientation() &&
                newState.getLayoutType() == oldState.getLayoutType();
    }

    public void notifyLayout(Configuration configuration, ResponsiveState responsiveState) {
        if (listener != null) {
            // The comparison uses the stored state, not the parameter. The two are the same only
            // when this is called from onConfigurationChanged.
            boolean sameState = isSameState(this.responsiveState, baseState);
            listener.onResponsiveLayout(configuration, responsiveState, sameState);
        }
    }

}
