package drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.android.bbkcalculator.R;

/**
 * Solid colour background with the history rows' corner radius (R.dimen.ln_d_corner_radius).
 */
public class RoundedColorDrawable extends GradientDrawable {

    public RoundedColorDrawable(Context context, int color) {
        super();
        setShape(GradientDrawable.RECTANGLE);
        setColor(color);
        // The radius is read once, in pixels, when the drawable is made.
        setCornerRadius(context.getResources().getDimension(R.dimen.ln_d_corner_radius));
    }
}
