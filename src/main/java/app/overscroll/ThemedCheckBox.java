/*
 * VCheckBox that, when dialog text coloring is enabled for the context, applies a color resource
 * named dialog_text_color and registers it as the view attribute's global text color. It records
 * uiMode so that a later configuration change restores default colors only when the mode really
 * changed and the override flag is set. The stored color id is re-applied after each text
 * appearance, and in override mode nonzero ids set through setTextColorResId are ignored.
 */
package app.overscroll;

import android.content.Context;
import android.content.res.Configuration;

import com.torviria.resmap.attr.BaseViewAttr;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.resmap.attr.TextViewAttr;
import com.torviria.widget.selection.VCheckBox;

public class ThemedCheckBox extends VCheckBox {
    private int uiMode = 0;
    private int textColor = 0;
    private boolean colorOverridden = false;

    public ThemedCheckBox(Context context, int checkBoxStyle) {
        super(context, checkBoxStyle, VDialogUtils.getWindowState());
        Configuration config = context.getResources().getConfiguration();
        uiMode = config.uiMode;
        colorOverridden = VDialogUtils.isDialogTextColorEnabled(context);
        if (colorOverridden) {
            // Looks up the resource by name. A result of 0 means none was found, and no color is
            // set.
            textColor = com.torviria.core.utils.ThemeResources.getIdentifier(context, "dialog_text_color",
                    "color", "vivo");
            if (textColor != 0) {
                setTextColor(context.getResources().getColor(textColor));
            }
            BaseViewAttr viewAttr = ParserUtil.getOrCreateViewAttr(this);
            if (viewAttr instanceof TextViewAttr) {
                ((TextViewAttr) viewAttr).setGlobalTextColor(textColor);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Colors are reset only when uiMode differs from the value recorded at construction or at
        // the last reset.
        if (VDialogUtils.isOverrideFlag()) {
            if (uiMode != newConfiguration.uiMode) {
                uiMode = newConfiguration.uiMode;
                resetDefaultColor(getContext(), true, true, true, true);
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // A text appearance can carry its own color, so the stored color is re-applied after it.
        if (textColor != 0) {
            setTextColor(context.getResources().getColor(textColor));
        }
        com.torviria.core.utils.D_2.a(getContext(), this, 4.5f);
    }

    public void setTextColorResId(int resId) {
        // In override mode the dialog color wins over any nonzero id, while 0 still clears it. The
        // id is stored and handed to the view attribute rather than applied directly.
        if (colorOverridden && resId != 0) {
            return;
        }
        textColor = resId;
        BaseViewAttr viewAttr = ParserUtil.getOrCreateViewAttr(this);
        if (viewAttr instanceof TextViewAttr) {
            ((TextViewAttr) viewAttr).setTextColor(textColor);
        }
    }
}
