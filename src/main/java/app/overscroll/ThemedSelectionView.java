/*
 * ColorRadioButton that applies a color resource named dialog_text_color when dialog text coloring
 * is enabled for the context. It keeps that color across text-appearance changes and across uiMode
 * changes while the override flag is set.
 */
package app.overscroll;

import android.content.Context;
import android.content.res.Configuration;

public class ThemedSelectionView extends com.torviria.widget.selection.ColorRadioButton {
    private int uiMode = 0;
    private int textColor = 0;

    public ThemedSelectionView(Context context, int checkBoxStyle) {
        super(context, checkBoxStyle);
        Configuration config = context.getResources().getConfiguration();
        uiMode = config.uiMode;
        if (VDialogUtils.isDialogTextColorEnabled(context)) {
            textColor = com.torviria.core.utils.ThemeResources.getIdentifier(context, "dialog_text_color",
                    "color", "vivo");
            if (textColor != 0) {
                setTextColor(context.getResources().getColor(textColor));
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        if (VDialogUtils.isOverrideFlag()) {
            if (uiMode != newConfiguration.uiMode) {
                uiMode = newConfiguration.uiMode;
                m(getContext(), true, true, true);
                // Re-applies the stored color after the refresh so the dialog color is kept.
                if (textColor != 0) {
                    setTextColor(getResources().getColor(textColor));
                }
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        if (textColor != 0) {
            setTextColor(context.getResources().getColor(textColor));
        }
    }

    public void setTextColorResId(int resId) {
        // Only stores the id. It takes effect on the next setTextAppearance or uiMode change, and
        // 0 disables re-applying.
        textColor = resId;
    }
}
