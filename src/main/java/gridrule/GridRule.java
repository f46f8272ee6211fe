package gridrule;

import java.util.ArrayList;

import app.grid.GridOp;

/**
 * A grid rule: the grid operations of each breakpoint, and how the rule, its margins and its
 * gutters are chosen (types and mode as the grid system numbers them; 0 is the default).
 */
public class GridRule {
    /**
     * The list is handed out live, and ops are added through getGridOps. Order does not matter to
     * GridRuleDelegate, which picks by breakpoint value.
     */
    private final ArrayList<GridOp> gridOps = new ArrayList<>();
    /**
     * All four start at 0, the default.
     */
    private int ruleType;
    private int ruleMode;
    private int marginType;
    private int gutterType;

    public ArrayList<GridOp> getGridOps() {
        return gridOps;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public int getRuleMode() {
        return ruleMode;
    }

    public void setRuleMode(int ruleMode) {
        this.ruleMode = ruleMode;
    }

    public int getMarginType() {
        return marginType;
    }

    public void setMarginType(int marginType) {
        this.marginType = marginType;
    }

    public int getGutterType() {
        return gutterType;
    }

    public void setGutterType(int gutterType) {
        this.gutterType = gutterType;
    }

    @Override
    public String toString() {
        return "GridRule{ops=" + gridOps + ", ruleType=" + ruleType + ", ruleMode=" + ruleMode
                + ", marginType=" + marginType + ", gutterType=" + gutterType + "}";
    }
}
