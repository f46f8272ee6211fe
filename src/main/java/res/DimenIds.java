/*
 * Maps the switch's size roles to dimension resource ids: track width and height, the base height,
 * and the medium stroke widths of ring, thumb and track.
 */
package res;

import com.android.bbkcalculator.R;

/**
 * Size resources of the themed switch (ThemedBriteNor).
 */
public final class DimenIds {
    /**
     * Private constructor: the class only holds constants.
     */
    private DimenIds() {
    }

    public static final int TRACK_HEIGHT = R.dimen.move_bool_track_height;
    public static final int TRACK_WIDTH = R.dimen.move_bool_track_width;
    public static final int BASE_HEIGHT = R.dimen.move_bool_height;
    public static final int RING_STROKE_WIDTH = R.dimen.move_bool_ring_stroke_medium;
    public static final int THUMB_STROKE_WIDTH = R.dimen.move_bool_thumb_stroke_medium;
    public static final int TRACK_STROKE_HEIGHT = R.dimen.move_bool_track_stroke_medium;
}
