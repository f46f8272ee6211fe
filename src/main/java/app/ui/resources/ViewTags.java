package app.ui.resources;

import com.android.bbkcalculator.R;

/**
 * Tag keys the blur layouts put on their children.
 */
public abstract class ViewTags {
    /**
     * The keys are resource ids because View.setTag(int, Object) needs keys that are unique ids.
     */
    public static final int alphaTag = R.id.blur_alpha_tag;
    public static final int clearBackgroundTag = R.id.blur_clear_background_tag;
}
