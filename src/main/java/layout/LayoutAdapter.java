/*
 * Contract that maps a width and a breakpoint to grid layout info.
 */
package layout;

import app.grid.BreakPoint;
import app.responsive.GridLayoutInfo;

public interface LayoutAdapter {
    GridLayoutInfo layoutSpec(int width, BreakPoint breakpoint);
}
