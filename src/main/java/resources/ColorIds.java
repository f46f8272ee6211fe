package resources;

import com.android.bbkcalculator.R;

/**
 * Colours of the indeterminate sweep bar (app.animation.SweepBarDrawable).
 */
public abstract class ColorIds {
    /** The moving progress segment. */
    public static final int sweepBarStartColor = R.color.sweep_bar_start_color;
    /** The track behind it. */
    public static final int sweepBarEndColor = R.color.sweep_bar_end_color;
}
