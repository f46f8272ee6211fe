package res;

import com.android.bbkcalculator.R;

/**
 * Layout attributes of MoveBoolLayout.
 */
public final class MoveBoolStyleable {
    private MoveBoolStyleable() {
    }

    /**
     * Pass ATTRS to obtainStyledAttributes, then read each value at its index, such as
     * TOUCH_INTERCEPT.
     */
    public static final int[] ATTRS = R.styleable.MoveBoolLayout;
    /** Index of the "touch intercept" flag in ATTRS. */
    public static final int TOUCH_INTERCEPT = R.styleable.MoveBoolLayout_moveBoolTouchIntercept;
}
