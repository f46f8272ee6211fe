package grid;

import android.content.res.Configuration;

import app.responsive.ResponsiveState;
import gridrule.GridRule;

/**
 * Something laid out by a grid rule that takes responsive events (a configuration or window
 * change, given as a flag with the new state).
 */
public interface GridRuleHost {
    /**
     * Returns whether the event changed the layout. GridRuleDelegate returns true only when it
     * applies a new grid operation.
     */
    boolean dispatchResponsive(int delegateFlag, Configuration newConfig, ResponsiveState responsiveState, Object data);

    GridRule getGridRule();
}
