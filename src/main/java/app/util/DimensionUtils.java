/*
 * Picks button text sizes in pixels from dimension resources, for primary and secondary calculator
 * buttons, based on window mode and orientation. Both methods run the same decision chain. On
 * tablets it checks freeform, then split screen by orientation, then plain portrait or landscape.
 * Other devices check freeform, the shared multi-window flag, then landscape on a device that is
 * not an expanded foldable, and otherwise fall back to the default size. Every resource is read
 * through the application instance, so the passed context is used only for the tablet,
 * multi-window and foldable checks.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;

public abstract class DimensionUtils {
    /**
     * Returns the first matching branch; Resources.getDimension already scales the value by
     * display density, so the float is in pixels.
     */
    public static float getPrimaryDimen(Context context) {
        if (CalculatorUtils.isTablet(context)) {
            // Freeform is tested before multi-window, so a freeform tablet window gets the
            // freeform size even when the activity also reports multi-window mode. Past this test
            // the context is cast to Activity, so on a tablet outside freeform any other Context
            // type throws ClassCastException.
            if(CalculatorUtils.isFreeformWindow) {
                return BBKCalculatorApplication.getInstance()
                        .getResources().getDimension(R.dimen.button_primary_text_threestep_font_size);
            } else if (((Activity) context).isInMultiWindowMode()) {
                // Orientation comes from the application's configuration, not the activity's; in
                // split screen it selects the split-portrait or split-landscape size.
                if (BBKCalculatorApplication.getInstance().getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return BBKCalculatorApplication.getInstance()
                            .getResources().getDimension(R.dimen.button_primary_text_size_pad_splitport);
                } else {
                    return BBKCalculatorApplication.getInstance()
                            .getResources().getDimension(R.dimen.button_primary_text_size_pad_splitland);
                }
            }

            // Full-screen tablet: only portrait gets the port size, and any other orientation
            // value gets the default pad size.
            if (BBKCalculatorApplication.getInstance().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return BBKCalculatorApplication.getInstance()
                        .getResources().getDimension(R.dimen.button_primary_text_size_pad_port);
            } else {
                return BBKCalculatorApplication.getInstance()
                        .getResources().getDimension(R.dimen.button_primary_text_size_pad);
            }
        }
        // Non-tablet path: multi-window comes from the static flag on Calculator rather than from
        // the activity, so this path needs no Activity cast.
        if(CalculatorUtils.isFreeformWindow) {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_primary_text_threestep_font_size_freeform);
        } else if (Calculator.sInMultiWindow) {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_primary_text_three_window_size);
        } else if (BBKCalculatorApplication.getInstance().getResources()
                .getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                && !CalculatorUtils.isFoldableExpanded(context)) {
            // Landscape size applies only when the orientation is not portrait and the device is
            // not an expanded foldable; an expanded foldable in landscape falls through to the
            // default size.
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_primary_text_land_size);
        } else {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_primary_text_size);
        }
    }

    /**
     * Mirrors getPrimaryDimen branch for branch with secondary-button resources, so a new mode has
     * to be added to both chains. Unlike the primary chain, tablet and non-tablet freeform windows
     * read the same resource here.
     */
    public static float getSecondaryDimen(Context context) {
        if (CalculatorUtils.isTablet(context)) {
            if(CalculatorUtils.isFreeformWindow) {
                return BBKCalculatorApplication.getInstance()
                        .getResources().getDimension(R.dimen.button_secondary_text_five_font_size_freeform);
            } else if (((Activity) context).isInMultiWindowMode()) {
                if (BBKCalculatorApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return BBKCalculatorApplication.getInstance()
                            .getResources().getDimension(R.dimen.button_secondary_text_size_pad_splitport);
                } else {
                    return BBKCalculatorApplication.getInstance()
                            .getResources().getDimension(R.dimen.button_secondary_text_size_pad_splitland);
                }
            }

            if (BBKCalculatorApplication.getInstance().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return BBKCalculatorApplication.getInstance()
                        .getResources().getDimension(R.dimen.button_secondary_text_size_pad_port);
            } else {
                return BBKCalculatorApplication.getInstance()
                        .getResources().getDimension(R.dimen.button_secondary_text_size_pad);
            }
        }
        if(CalculatorUtils.isFreeformWindow) {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_secondary_text_five_font_size_freeform);
        } else if (Calculator.sInMultiWindow) {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_secondary_text_three_window_size);
        } else if (BBKCalculatorApplication.getInstance().getResources()
                .getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                && !CalculatorUtils.isFoldableExpanded(context)) {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_secondary_text_land_size);
        } else {
            return BBKCalculatorApplication.getInstance().getResources()
                    .getDimension(R.dimen.button_secondary_text_size);
        }
    }
}
