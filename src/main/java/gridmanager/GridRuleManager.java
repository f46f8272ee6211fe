package gridmanager;

import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import gridrule.GridRule;

/**
 * Keeps the grid rule of each grid-aware view for as long as the view lives.
 */
public class GridRuleManager {
    private static final GridRuleManager INSTANCE = new GridRuleManager();

    /**
     * Weak keys: an entry goes once its view is collected, so the map never keeps a view alive.
     */
    private final Map<View, GridRule> rules = new WeakHashMap<>();

    public static GridRuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the view its own rule. The style indexes say where the view's grid attributes sit; a
     * view without grid attributes keeps the default rule.
     */
    public synchronized void initGridRule(View view, AttributeSet attrs, int stableIndex, int varyIndex) {
        // The first call for a view makes its rule, and later calls keep that same rule.
        if (view != null && !rules.containsKey(view)) {
            rules.put(view, new GridRule());
        }
    }

    public synchronized GridRule getGridRule(View view) {
        // Null for a null view or one never passed to initGridRule.
        return view == null ? null : rules.get(view);
    }
}
