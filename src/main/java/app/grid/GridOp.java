/*
 * Bundles what is needed to lay out one grid child at a breakpoint: the BreakPoint, the GridPair
 * placement, the GridChild, and a GridLayoutInfo plus position usually set later through
 * setPositionAndLayout. GridOpBuilder starts from the preset BreakPoint for a level and fresh
 * GridPair and GridChild objects, routes each option to the object that owns it, and build() hands
 * those same instances to the new op. A GridOpApplier then reads the op; ViewGridApplier reads the
 * layout, so an op from build() must receive one before it is applied.
 */
package app.grid;

import app.responsive.GridLayoutInfo;

public class GridOp {
    private BreakPoint breakPoint;
    private GridChild gridChild;
    private GridLayoutInfo gridLayout;
    private GridPair gridPair;
    /**
     * Set only through setPositionAndLayout, and 0 until then.
     */
    private int position;

    public GridOp(BreakPoint breakPoint2, GridPair gridPair2, GridChild gridChild2) {
        this.breakPoint = breakPoint2;
        this.gridPair = gridPair2;
        this.gridChild = gridChild2;
    }

    public GridOp(BreakPoint breakPoint2, GridLayoutInfo gridLayoutInfo, GridPair gridPair2, GridChild gridChild2) {
        this.breakPoint = breakPoint2;
        this.gridLayout = gridLayoutInfo;
        this.gridPair = gridPair2;
        this.gridChild = gridChild2;
    }

    public BreakPoint getBreakPoint() {
        return this.breakPoint;
    }

    public GridChild getGridChild() {
        return this.gridChild;
    }

    public GridLayoutInfo getGridLayout() {
        return this.gridLayout;
    }

    public GridPair getGridPair() {
        return this.gridPair;
    }

    public int getPosition() {
        return this.position;
    }

    public void setBreakPoint(BreakPoint breakPoint2) {
        this.breakPoint = breakPoint2;
    }

    /**
     * Returns this so the call can be chained straight after build().
     */
    public GridOp setPositionAndLayout(int i, GridLayoutInfo gridLayoutInfo) {
        this.position = i;
        this.gridLayout = gridLayoutInfo;
        return this;
    }

    public String toString() {
        // Null parts are skipped; each present part ends in a newline, and gridChild and position
        // are never printed.
        StringBuffer buffer = new StringBuffer("GridOp{");
        if (this.breakPoint != null) {
            buffer.append("BreakPoint=");
            buffer.append(this.breakPoint.toString());
            buffer.append("\n");
        }
        if (this.gridLayout != null) {
            buffer.append(", GridLayout=");
            buffer.append(this.gridLayout.toString());
            buffer.append("\n");
        }
        if (this.gridPair != null) {
            buffer.append(", GridPair=");
            buffer.append(this.gridPair.toString());
            buffer.append("\n");
        }
        buffer.append('}');
        return buffer.toString();
    }

    public static class GridOpBuilder {
        /**
         * build() passes these objects, not copies, so builder calls made after build() still
         * change the op that was built.
         */
        BreakPoint breakPoint;
        GridChild gridChild;
        GridPair gridPair;

        /**
         * The level selects the BreakPoint preset; column, gutter and margin calls then override
         * the preset values.
         */
        public GridOpBuilder(int i) {
            this.breakPoint = new BreakPoint(i);
            this.gridPair = new GridPair();
            this.gridChild = new GridChild();
        }

        public GridOpBuilder adapter(String str) {
            this.breakPoint.setAdapter(str);
            return this;
        }

        public GridOp build() {
            return new GridOp(this.breakPoint, this.gridPair, this.gridChild);
        }

        public GridOpBuilder column(int i) {
            this.breakPoint.setColumn(i);
            return this;
        }

        public GridOpBuilder gutter(int i) {
            this.breakPoint.setGutter(i);
            return this;
        }

        public GridOpBuilder margin(int i) {
            this.breakPoint.setMargin(i);
            return this;
        }

        public GridOpBuilder offset(int i) {
            this.gridPair.setOffset(i);
            return this;
        }

        public GridOpBuilder order(int i) {
            this.gridPair.setOrder(i);
            return this;
        }

        public GridOpBuilder reference(String str) {
            this.breakPoint.setReference(str);
            return this;
        }

        public GridOpBuilder span(float f) {
            this.gridPair.setSpan(f);
            return this;
        }
    }
}
