/*
 * Describes one column grid: the column count, the gutter, and the plain and card page margins in
 * dp. It turns them into pixel column widths for a given window width. The constructor computes
 * both the plain and the card column width at once. The card flag decides which width and which
 * margin the display getters return. The setters chain but compute nothing, so a calculate method
 * must be called after changing the column count, gutter or margins.
 */
package app.responsive;

import com.torviria.core.utils.DpConverter;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GridLayoutInfo {
    // Starts false. It switches getDisplayItemWidth, getDisplayMargins and setMargins between the
    // plain and the card values.
    private boolean card;
    private int layout;
    private int width;
    // The column count. It is the divisor in every width formula, so 0 makes them throw.
    private int sum;
    private int space;
    private int margins;
    private int cardMargins;
    private int itemWidth;
    private int cardItemWidth;
    private int windowWidth;

    public GridLayoutInfo(int windowWidth, int layout, int width, int sum, int space, int margins, int cardMargins) {
        this.windowWidth = windowWidth;
        this.layout = layout;
        this.width = width;
        this.sum = sum;
        this.space = space;
        this.margins = margins;
        this.cardMargins = cardMargins;
        // Both widths are computed up front, so either display mode has a value before any
        // calculate call.
        calculateItemWidth(this.windowWidth);
        calculateCardItemWidth(this.windowWidth);
    }

    // This also overwrites the stored window width that getWindowWidth reports.
    public int calculateCardItemWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        // Margins and space are in dp, converted by DpConverter.dpToPx. Example with a 1080 px window, 20 px
        // card margins, 8 px space and 4 columns: (1080 - 40 - 24) / 4 = 254 px. Integer division
        // drops the remainder. A sum of 0 throws ArithmeticException.
        cardItemWidth = (this.windowWidth - DpConverter.dpToPx(cardMargins) * 2 - DpConverter.dpToPx(space) * (sum - 1)) / sum;
        ResponsiveLog.info("GridLayout", "calculateGridCardItemWidth " + toString());
        return cardItemWidth;
    }

    public int calculateItemWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        // Worked example, assuming dpToPx scales by 3 with 24 dp margins, 8 dp space and 4 columns
        // on 1080 px: (1080 - 144 - 72) / 4 = 216 px.
        itemWidth = (this.windowWidth - DpConverter.dpToPx(margins) * 2 - DpConverter.dpToPx(space) * (sum - 1)) / sum;
        ResponsiveLog.info("GridLayout", "windowWidth=" + this.windowWidth + ",calculateGridItemWidth " + toString());
        return itemWidth;
    }

    // Card mode picks the card margins, but the result is always stored in itemWidth. In card
    // mode, getDisplayItemWidth reads cardItemWidth instead, which keeps its value from the last
    // calculateCardItemWidth.
    public int calculateResponsiveGridWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        int margins = DpConverter.dpToPx(this.margins);
        if (card) {
            margins = DpConverter.dpToPx(cardMargins);
        }
        itemWidth = (this.windowWidth - margins * 2 - DpConverter.dpToPx(space) * (sum - 1)) / sum;
        ResponsiveLog.info("GridLayout", "windowWidth=" + this.windowWidth + ",calculateResponsiveGridWidth " + toString());
        return itemWidth;
    }

    public int getCardMargins() {
        return cardMargins;
    }

    public int getCardItemWidth() {
        return cardItemWidth;
    }

    public int getDisplayItemWidth() {
        if (card) {
            return getCardItemWidth();
        }
        return itemWidth;
    }

    // Returns the raw dp value, not pixels.
    public int getDisplayMargins() {
        if (card) {
            return getCardMargins();
        }
        return margins;
    }

    public int getSpace() {
        return space;
    }

    public int getSum() {
        return sum;
    }

    public int getLayout() {
        return layout;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public GridLayoutInfo setCard(boolean card) {
        this.card = card;
        return this;
    }

    public GridLayoutInfo setCardMargins(int cardMargins) {
        this.cardMargins = cardMargins;
        return this;
    }

    public GridLayoutInfo setMargins(int margins) {
        // In card mode only cardMargins changes, and the plain margins keep their earlier value.
        if (card) {
            return setCardMargins(margins);
        }
        this.margins = margins;
        return this;
    }

    public GridLayoutInfo setSpace(int space) {
        this.space = space;
        return this;
    }

    // Existing widths are not recalculated. A calculate method must follow.
    public GridLayoutInfo setSum(int sum) {
        this.sum = sum;
        return this;
    }

    public GridLayoutInfo setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public GridLayoutInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public String toString() {
        return "GridLayout{" + "layout=" + layout + ", width=" + width + ", sum=" + sum + ", space=" + space + ", margins=" + margins + ", cardMargins=" + cardMargins + ", itemWidth=" + itemWidth + ", cardItemWidth=" + cardItemWidth + ", card=" + card + '}';
    }
}
