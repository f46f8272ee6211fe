/*
 * Sets one Android view's visibility, width and left margin from a GridOp's pair, breakpoint and
 * layout.
 */
package app.grid;

import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DpConverter;

public class ViewGridApplier implements GridOpApplier {

    private View view;

    public ViewGridApplier(View view2) {
        this.view = view2;
    }

    @Override
    public void apply(GridOp gridOp) {
        float span = gridOp.getGridPair().getSpan();
        int displayItemWidth = gridOp.getGridLayout().getDisplayItemWidth();
        int space = DpConverter.dpToPx(gridOp.getGridLayout().getSpace());
        boolean isFixedWidth = gridOp.getGridPair().isFixedWidth();
        int offset = gridOp.getGridPair().getOffset();

        // Offsets below the column count are counted in items and become pixels; others are used
        // as pixels: with 4 columns and 100 px items, offset 2 gives 200, offset 30 stays 30.
        if (offset < gridOp.getBreakPoint().getColumn()) {
            offset *= displayItemWidth;
        }

        // Order 0 leaves the current visibility as it is.
        if (gridOp.getGridPair().getOrder() < 0) {
            this.view.setVisibility(View.GONE);
        } else if (gridOp.getGridPair().getOrder() > 0) {
            this.view.setVisibility(View.VISIBLE);
        }
        try {
            if (!isFixedWidth) {
                // The width covers span items plus the span-1 gaps between them: 3 items of 100 px
                // with gaps that convert to 16 px give 300 + 32 = 332.
                span = (displayItemWidth * span) + (((float) space) * (span - 1.0f));
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();
            marginLayoutParams.width = (int) span;
            marginLayoutParams.leftMargin = offset;
            this.view.setLayoutParams(marginLayoutParams);
        } catch (Exception e) {
            DebugLog.error("ViewBreakPointChangeListener", "onBreakPointChange  error：", new Exception());

        }
    }

}
