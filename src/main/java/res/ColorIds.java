/*
 * Maps the switch's colour roles to colour resource ids in pairs: each BEGIN constant points at an
 * _off colour and each END at the matching _on colour of track, ring or thumb.
 */
package res;

import com.android.bbkcalculator.R;

/**
 * Colour resources of the themed switch (ThemedBriteNor).
 */
public final class ColorIds {
    private ColorIds() {
    }

    public static final int BG_BEGIN = R.color.move_bool_track_off;
    public static final int BG_END = R.color.move_bool_track_on;
    public static final int RING_BEGIN = R.color.move_bool_ring_off;
    public static final int RING_END = R.color.move_bool_ring_on;
    public static final int THUMB_BEGIN = R.color.move_bool_thumb_off;
    public static final int THUMB_END = R.color.move_bool_thumb_on;
}
