package app.switchres;

import com.android.bbkcalculator.R;

/**
 * Keys of the view tags the switch (BriteNor) keeps its animated colours under.
 */
public final class ViewTagKeys {
    private ViewTagKeys() {
    }

    /**
     * Keys for setTag(key, value), which needs resource ids as keys.
     */
    public static final int ringColorTag = R.id.move_bool_ring_color_tag;
    public static final int interpolatedColorTag = R.id.move_bool_interpolated_color_tag;
}
