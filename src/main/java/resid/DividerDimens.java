/*
 * Dimension resource ids for the divider's line thickness, one per case. The legacy and Rom15 sets
 * each have a phone, a foldable and a pad value, while the Vos set has a base, an alternate and a
 * Rom15 value; callers pick one id and resolve it.
 */
package resid;

import com.android.bbkcalculator.R;

/**
 * Line thicknesses of VDivider per system flavour, ROM generation and device type.
 */
public abstract class DividerDimens {
    public static final int heightLegacy = R.dimen.vdivider_height_legacy;
    public static final int heightLegacyFoldable = R.dimen.vdivider_height_legacy_foldable;
    public static final int heightLegacyPad = R.dimen.vdivider_height_legacy_pad;
    public static final int heightRom15 = R.dimen.vdivider_height_rom15;
    public static final int heightRom15Foldable = R.dimen.vdivider_height_rom15_foldable;
    public static final int heightRom15Pad = R.dimen.vdivider_height_rom15_pad;
    public static final int heightVos = R.dimen.vdivider_height_vos;
    public static final int heightVosAlt = R.dimen.vdivider_height_vos_alt;
    public static final int heightVosRom15 = R.dimen.vdivider_height_vos_rom15;
}
