/*
 * Gathers the dimension resource ids that size the switch: its overall width and height, the
 * track, the thumb and the ring around it, its paddings and its drag distance. Many sizes come in
 * per-style sets, as small, medium and large for radii, strokes and paddings, or as a default and
 * a large value for widths, heights and spacing. The thumb's sizes are split by off and on and by
 * pressed state.
 */
package app.switchres;

import com.android.bbkcalculator.R;

/**
 * Size resources of the switch (BriteNor) for its small, medium and large styles.
 */
public final class DimenIds {
    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private DimenIds() {
    }

    public static final int dragDistanceDimen = R.dimen.move_bool_drag_distance;
    public static final int legacyPaddingBottom = R.dimen.move_bool_legacy_padding_bottom;
    public static final int legacyPaddingTop = R.dimen.move_bool_legacy_padding_top;
    /**
     * Thumb sizes form a grid of two switch states by two press states, so there is a pressed and
     * an unpressed size for both off and on.
     */
    public static final int offThumbPressedSizeDimen = R.dimen.move_bool_thumb_off_pressed_size;
    public static final int offThumbSizeDimen = R.dimen.move_bool_thumb_off_size;
    public static final int onThumbPressedSizeDimen = R.dimen.move_bool_thumb_on_pressed_size;
    public static final int onThumbSizeDimen = R.dimen.move_bool_thumb_on_size;
    /**
     * Horizontal padding is split into start and end only for the large style, while small and
     * medium each have a single horizontal value.
     */
    public static final int paddingEndLarge = R.dimen.move_bool_padding_end_large;
    public static final int paddingHorizontalMedium = R.dimen.move_bool_padding_horizontal_medium;
    public static final int paddingHorizontalSmall = R.dimen.move_bool_padding_horizontal_small;
    public static final int paddingStartLarge = R.dimen.move_bool_padding_start_large;
    public static final int paddingVerticalLarge = R.dimen.move_bool_padding_vertical_large;
    public static final int paddingVerticalMedium = R.dimen.move_bool_padding_vertical_medium;
    public static final int paddingVerticalSmall = R.dimen.move_bool_padding_vertical_small;
    public static final int ringOffsetDimen = R.dimen.move_bool_ring_offset;
    public static final int ringStrokeWidthLarge = R.dimen.move_bool_ring_stroke_large;
    public static final int ringStrokeWidthMedium = R.dimen.move_bool_ring_stroke_medium;
    public static final int ringStrokeWidthSmall = R.dimen.move_bool_ring_stroke_small;
    /**
     * Overall switch height and width come as a default and a large id, the same split used below
     * for thumb spacing and for track height and width.
     */
    public static final int switchDefaultSize = R.dimen.move_bool_height;
    public static final int switchDefaultSizeLarge = R.dimen.move_bool_height_large;
    public static final int switchWidthDefault = R.dimen.move_bool_width;
    public static final int switchWidthLarge = R.dimen.move_bool_width_large;
    /**
     * Thumb radius has a base and a maximum id for each of the small, medium and large styles.
     */
    public static final int thumbBaseRadiusLarge = R.dimen.move_bool_thumb_radius_large;
    public static final int thumbBaseRadiusMedium = R.dimen.move_bool_thumb_radius_medium;
    public static final int thumbBaseRadiusSmall = R.dimen.move_bool_thumb_radius_small;
    public static final int thumbMaxRadiusLarge = R.dimen.move_bool_thumb_max_radius_large;
    public static final int thumbMaxRadiusMedium = R.dimen.move_bool_thumb_max_radius_medium;
    public static final int thumbMaxRadiusSmall = R.dimen.move_bool_thumb_max_radius_small;
    public static final int thumbSpacingDefault = R.dimen.move_bool_thumb_spacing;
    public static final int thumbSpacingLarge = R.dimen.move_bool_thumb_spacing_large;
    public static final int thumbStrokeLarge = R.dimen.move_bool_thumb_stroke_large;
    public static final int thumbStrokeMedium = R.dimen.move_bool_thumb_stroke_medium;
    public static final int thumbStrokeSmall = R.dimen.move_bool_thumb_stroke_small;
    public static final int trackHeightDefault = R.dimen.move_bool_track_height;
    public static final int trackHeightLarge = R.dimen.move_bool_track_height_large;
    public static final int trackStrokeHeightLarge = R.dimen.move_bool_track_stroke_large;
    public static final int trackStrokeHeightMedium = R.dimen.move_bool_track_stroke_medium;
    public static final int trackStrokeHeightSmall = R.dimen.move_bool_track_stroke_small;
    public static final int trackWidthDefault = R.dimen.move_bool_track_width;
    public static final int trackWidthLarge = R.dimen.move_bool_track_width_large;
}
