/*
 * Single-line popup label whose look depends on a style code fixed at construction: style 1
 * recolors its text and style 2 builds a rounded background, both from theme colors resolved
 * through VThemeIconUtils. Each path passes a callback to deliverSystemColor, which invokes the
 * branch matching the current theme mode and system version, and that branch picks the color.
 * Styling is reapplied on every visibility change.
 */
package app.scroll.indent;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.TextViewWeight;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.RoundedBackground;

public class PopupTextView extends TextView {
    /**
     * Set by whichever background callback branch runs and read when the rounded background is
     * first created.
     */
    private int backgroundColor;
    private RoundedBackground backgroundDrawable;
    private Context context;
    private Context themeContext;
    private int style;

    public PopupTextView(Context context, Context themeContext, int style) {
        super(context);
        // Long text is cut in the middle on one line, and the size is set in raw pixels because
        // getDimensionPixelSize already returns pixels.
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setIncludeFontPadding(false);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(PopupDimens.textSize));
        TextViewWeight.setRegularWeight(this);
        RomCompat.setNightMode(this, 0);
        // The lines above read the context parameter directly because these fields are only
        // assigned here, after the super call.
        this.context = context;
        this.themeContext = themeContext;
        this.style = style;
    }

    private void applyBackgroundColor() {
        VThemeIconUtils.deliverSystemColor(context, true, new VThemeIconUtils.ISystemColorRom14() {
            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColor() {
                PopupTextView.this.backgroundColor = VThemeIconUtils.getPaletteColor(PopupTextView.this.context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColorNightMode() {
                PopupTextView.this.backgroundColor = VThemeIconUtils.getPaletteColor(PopupTextView.this.context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorByDayModeRom14(int[] colors) {
                // Takes palette entries by index, so the array needs at least three entries in day
                // mode and two in night mode.
                PopupTextView.this.backgroundColor = colors[2];
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorNightModeRom14(int[] colors) {
                PopupTextView.this.backgroundColor = colors[1];
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorRom13AndLess(float romVersion) {
                // Starts from the themed key color with the resource color as fallback. On version
                // 13 or later it switches to the system theme color when system color mode is on
                // and that color is not -1, the no-color value; at version 12.5 the themed color
                // stays.
                PopupTextView.this.backgroundColor = VThemeIconUtils.getThemedKeyColor(PopupTextView.this.context, "torviria.scrollbar.popupview.background_color", PopupTextView.this.context.getResources().getColor(PopupColors.background));
                if (romVersion >= 13.0f) {
                    boolean FRomRomOS13Up = VThemeIconUtils.isSystemColorModeOn();
                    int v = VThemeIconUtils.getSystemThemeColor();
                    if (FRomRomOS13Up && v != -1) {
                        PopupTextView.this.backgroundColor = v;
                    }
                }
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setViewDefaultColor() {
                PopupTextView.this.backgroundColor = VThemeIconUtils.getThemedKeyColor(PopupTextView.this.context, "torviria.scrollbar.popupview.background_color", PopupTextView.this.context.getResources().getColor(PopupColors.background));
            }
        });
        // The corner radius comes from the theme icon level. The first call creates the drawable
        // with the current backgroundColor, while later calls keep the existing drawable and only
        // change its radius.
        int k = VThemeIconUtils.getThemeIconLevel(context, 100, true);
        RoundedBackground drawable = this.backgroundDrawable;
        if (drawable != null) {
            drawable.setRadius(k);
        } else {
            this.backgroundDrawable = new RoundedBackground(k, this.backgroundColor);
        }
        setBackground(this.backgroundDrawable);
    }

    private void applyTextColor() {
        VThemeIconUtils.deliverSystemColor(context, true, new VThemeIconUtils.ISystemColorRom14() {
            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColor() {
                PopupTextView popupTextView = PopupTextView.this;
                popupTextView.setTextColor(VThemeIconUtils.getPaletteColor(popupTextView.context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.TEXT_LEVEL_DAY));
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColorNightMode() {
                PopupTextView popupTextView = PopupTextView.this;
                popupTextView.setTextColor(VThemeIconUtils.getPaletteColor(popupTextView.context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.TEXT_LEVEL_NIGHT));
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorByDayModeRom14(int[] colors) {
                PopupTextView popupTextView = PopupTextView.this;
                popupTextView.setTextColor(popupTextView.context.getResources().getColor(PopupColors.textSystem));
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorNightModeRom14(int[] colors) {
                PopupTextView popupTextView = PopupTextView.this;
                popupTextView.setTextColor(popupTextView.context.getResources().getColor(PopupColors.textSystem));
                if (VThemeIconUtils.hasNightColor(colors)) {
                    // When hasNightColor holds for the palette, the text becomes opaque black
                    // (-16777216 is 0xFF000000 as an ARGB int).
                    PopupTextView.this.setTextColor(-16777216);
                }
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setSystemColorRom13AndLess(float romVersion) {
                if (romVersion >= 13.0f) {
                    boolean FRomRomOS13Up = VThemeIconUtils.isSystemColorModeOn();
                    int v = VThemeIconUtils.getSystemThemeColor();
                    // A valid theme color that isDarkColor judges dark at threshold 70 turns the
                    // text white (-1), but only outside night mode. In every other case this
                    // branch leaves the text color as it was.
                    if (FRomRomOS13Up && v != -1 && ViewUtils.isDarkColor(v, 70) && !VThemeIconUtils.isNightMode(PopupTextView.this.context)) {
                        PopupTextView.this.setTextColor(-1);
                    }
                }
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setViewDefaultColor() {
                // Version 15 and later fall back to the variant text color resource, and earlier
                // versions use the plain text color; both are read through the same themed key.
                if (RomCompat.isRom15OrLater()) {
                    PopupTextView popupTextView = PopupTextView.this;
                    popupTextView.setTextColor(VThemeIconUtils.getThemedKeyColor(popupTextView.context, "torviria.scrollbar.popupview.text_color", PopupTextView.this.context.getResources().getColor(PopupColors.textVariant)));
                    return;
                }
                PopupTextView popupTextView2 = PopupTextView.this;
                popupTextView2.setTextColor(VThemeIconUtils.getThemedKeyColor(popupTextView2.context, "torviria.scrollbar.popupview.text_color", PopupTextView.this.context.getResources().getColor(PopupColors.text)));
            }
        });
    }

    /**
     * Style 1 touches only the text color and style 2 only the background; any other value leaves
     * the view as constructed.
     */
    protected void updateStyle() {
        int style = this.style;
        if (style != 1) {
            if (style == 2) {
                applyBackgroundColor();
                return;
            }
            return;
        }
        applyTextColor();
    }

    @Override // android.view.View
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        updateStyle();
    }
}
