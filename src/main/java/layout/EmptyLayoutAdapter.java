/*
 * LayoutAdapter that ignores the width and breakpoint and always returns null.
 */
package layout;

import app.grid.BreakPoint;
import app.responsive.GridLayoutInfo;

public class EmptyLayoutAdapter implements LayoutAdapter {
    @Override
    public GridLayoutInfo layoutSpec(int width, BreakPoint breakpoint) {
        return null;
    }
}
