/*
 * Builds grid layout info from a width in dp plus the breakpoint's level, column, gutter, margin
 * and span, after logging the inputs.
 */
package layout;

import android.content.res.Resources;

import app.grid.BreakPoint;
import app.responsive.GridLayoutInfo;
import app.responsive.ResponsiveLog;

import com.torviria.core.utils.DpConverter;

public class SpringLayoutAdapter implements LayoutAdapter {
    @Override
    public GridLayoutInfo layoutSpec(int width, BreakPoint breakpoint) {
        // Density is read only for the debug log line.
        float density = Resources.getSystem().getDisplayMetrics().density;
        ResponsiveLog.debug("SpringLayoutAdapter", density + ",value=" + width + "," + DpConverter.dpToPx((float) width) + ",getMargin=" + breakpoint.getMargin() + ",getGutter=" + breakpoint.getGutter() + ",getColumn=" + breakpoint.getColumn() + "," + breakpoint.getMargin());
        // The converted pixel width fills both the first and third constructor arguments; every
        // other value comes straight from the breakpoint.
        return new GridLayoutInfo(DpConverter.dpToPx((float) width), breakpoint.getLevel(), DpConverter.dpToPx((float) width), breakpoint.getColumn(), breakpoint.getGutter(), breakpoint.getMargin(), breakpoint.getSpan());
    }
}
