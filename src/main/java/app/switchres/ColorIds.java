/*
 * Gathers the colour resource ids the switch resolves for its track, ring and thumb and for its
 * loading indicator. Track, ring and thumb each come as a begin and an end group, holding a plain
 * colour, a state colour and default and legacy variants of that state colour. High-contrast ids
 * exist here only for the begin track and the begin ring, and the loading dot has a second variant
 * id.
 */
package app.switchres;

import com.android.bbkcalculator.R;

/**
 * Colour resources of the switch (BriteNor): track (bg), ring and thumb, off (begin) and on (end).
 */
public final class ColorIds {
    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private ColorIds() {
    }

    public static final int bgBeginColorRes = R.color.move_bool_track_off;
    public static final int bgBeginHighContrastRes = R.color.move_bool_track_off_high_contrast;
    /**
     * The state colour comes with a default and a legacy variant, and the ring and thumb groups
     * below repeat this four-part pattern at both ends.
     */
    public static final int bgBeginStateColor = R.color.move_bool_track_off_state;
    public static final int bgBeginStateColorDefault = R.color.move_bool_track_off_state_default;
    public static final int bgBeginStateColorLegacy = R.color.move_bool_track_off_state_legacy;
    public static final int bgEndColorRes = R.color.move_bool_track_on;
    public static final int bgEndStateColor = R.color.move_bool_track_on_state;
    public static final int bgEndStateColorDefault = R.color.move_bool_track_on_state_default;
    public static final int bgEndStateColorLegacy = R.color.move_bool_track_on_state_legacy;
    public static final int blurMaterialColor = R.color.move_bool_blur_material;
    /**
     * The loading colours stand apart from the track, ring and thumb groups: a dot colour with a
     * second os4 variant, an end colour, a ring colour and an off colour.
     */
    public static final int loadingDotColor = R.color.move_bool_loading_dot;
    public static final int loadingDotColorOs4 = R.color.move_bool_loading_dot_os4;
    public static final int loadingEndStateColorRes = R.color.move_bool_loading_end;
    public static final int loadingRingStateColorRes = R.color.move_bool_loading_ring;
    public static final int offLoadingColorRes = R.color.move_bool_loading_off;
    public static final int ringBeginColorRes = R.color.move_bool_ring_off;
    public static final int ringBeginHighContrastRes = R.color.move_bool_ring_off_high_contrast;
    public static final int ringBeginStateColor = R.color.move_bool_ring_off_state;
    public static final int ringBeginStateColorDefault = R.color.move_bool_ring_off_state_default;
    public static final int ringBeginStateColorLegacy = R.color.move_bool_ring_off_state_legacy;
    public static final int ringEndColorRes = R.color.move_bool_ring_on;
    public static final int ringEndStateColor = R.color.move_bool_ring_on_state;
    public static final int ringEndStateColorDefault = R.color.move_bool_ring_on_state_default;
    public static final int ringEndStateColorLegacy = R.color.move_bool_ring_on_state_legacy;
    public static final int thumbBeginColorRes = R.color.move_bool_thumb_off;
    public static final int thumbBeginStateColor = R.color.move_bool_thumb_off_state;
    public static final int thumbBeginStateColorDefault = R.color.move_bool_thumb_off_state_default;
    public static final int thumbBeginStateColorLegacy = R.color.move_bool_thumb_off_state_legacy;
    public static final int thumbEndColorRes = R.color.move_bool_thumb_on;
    public static final int thumbEndStateColor = R.color.move_bool_thumb_on_state;
    public static final int thumbEndStateColorDefault = R.color.move_bool_thumb_on_state_default;
    public static final int thumbEndStateColorLegacy = R.color.move_bool_thumb_on_state_legacy;
}
