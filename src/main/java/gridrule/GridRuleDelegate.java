package gridrule;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import app.grid.GridOp;
import app.grid.GridOpApplier;
import app.responsive.ResponsiveState;
import gridmanager.GridRuleManager;

/**
 * Applies a view's grid rule: on each responsive event it picks the grid operation of the
 * breakpoint the window width falls in (the widest breakpoint not wider than the window) and hands
 * it to the view when the view applies grid operations and the operation changed.
 */
public class GridRuleDelegate {
    private final View view;
    private GridRule gridRule;
    private GridOp appliedOp;

    public GridRuleDelegate(View view, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.view = view;
        // The rule lives in the shared manager, so two delegates of one view share one GridRule
        // object.
        GridRuleManager.getInstance().initGridRule(view, attrs, defStyleAttr, defStyleRes);
        this.gridRule = GridRuleManager.getInstance().getGridRule(view);
    }

    public GridRule getGridRule() {
        return gridRule;
    }

    /** A null rule keeps the current one. */
    public void setGridRule(GridRule rule) {
        if (rule != null) {
            gridRule = rule;
            // Cleared so the next event applies the new rule's operation even if it is the same
            // object as before.
            appliedOp = null;
        }
    }

    public boolean dispatchResponsive(int delegateFlag, Configuration newConfig, ResponsiveState responsiveState, Object data) {
        if (view == null || gridRule == null || gridRule.getGridOps().isEmpty()) {
            return false;
        }
        // Without a new configuration, the view's current one is used.
        Configuration config = newConfig != null ? newConfig : view.getResources().getConfiguration();
        int widthDp = config.screenWidthDp;
        GridOp chosen = null;
        for (GridOp op : gridRule.getGridOps()) {
            if (op == null || op.getBreakPoint() == null) {
                continue;
            }
            int value = op.getBreakPoint().getValue();
            // Example: breakpoints 0, 600 and 840 with width 700 pick 600. Among equal values the
            // first in the list wins. A window narrower than every breakpoint picks none.
            if (value <= widthDp && (chosen == null || value > chosen.getBreakPoint().getValue())) {
                chosen = op;
            }
        }
        // Compared by identity, so an unchanged choice is not applied again.
        if (chosen == null || chosen == appliedOp) {
            return false;
        }
        appliedOp = chosen;
        // A view that does not apply grid operations still records the choice, and the call
        // returns true.
        if (view instanceof GridOpApplier) {
            ((GridOpApplier) view).apply(chosen);
        }
        return true;
    }

    public boolean dispatchResponsiveLayout(int delegateFlag, Configuration newConfig, ResponsiveState responsiveState, Object data, boolean isInMultiWindow) {
        // Picks the operation exactly as dispatchResponsive does.
        return dispatchResponsive(delegateFlag, newConfig, responsiveState, data);
    }
}
