// Stands in for the maker's UI library blank-view button (com.torviria.widget.blank.BlankButton):
// a framework Button with the style and size setters VBlankView calls.
package com.torviria.widget.blank;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.android.bbkcalculator.R;

public class BlankButton {
    /** Styles: 0 new style, 3 centre, 5 centre large text, 4 bottom. Filled for 0, outlined otherwise. */
    private final int style;
    private final Button button;
    private final GradientDrawable background = new GradientDrawable();
    private int color;
    private boolean useDefaultColor = true;

    private BlankButton(Context context, int style) {
        this.style = style;
        button = new Button(context);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        float density = context.getResources().getDisplayMetrics().density;
        background.setCornerRadius(20 * density);
        button.setBackground(background);
        color = context.getColor(R.color.vblank_button_color);
        applyColor();
    }

    public static BlankButton create(Context context, int style) {
        return new BlankButton(context, style);
    }

    public TextView getButtonView() {
        return button;
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    /**
     * Colour (0 keeps the default), text size in px, and whether long text shrinks to fit.
     */
    public void setButtonStyle(int color, int textSizePx, boolean autoFit) {
        if (color != 0 && !useDefaultColor) {
            this.color = color;
        } else if (color != 0 && this.color == 0) {
            this.color = color;
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        if (autoFit) {
            button.setAutoSizeTextTypeUniformWithConfiguration(Math.max(1, textSizePx / 2), Math.max(2, textSizePx), 1, TypedValue.COMPLEX_UNIT_PX);
        }
        applyColor();
    }

    public void setUseDefaultColor(boolean useDefaultColor) {
        this.useDefaultColor = useDefaultColor;
        if (useDefaultColor) {
            color = button.getContext().getColor(R.color.vblank_button_color);
        }
        applyColor();
    }

    public void setButtonWidth(int width) {
        button.setMinWidth(width);
        button.setMaxWidth(Math.max(width, button.getMaxWidth()));
    }

    public void setMinHeight(int height) {
        button.setMinHeight(height);
        button.setMinimumHeight(height);
    }

    public void setMaxWidth(int width) {
        button.setMaxWidth(width);
    }

    private void applyColor() {
        if (style == 0) {
            background.setColor(color);
            background.setStroke(0, color);
            button.setTextColor(0xFFFFFFFF);
        } else {
            background.setColor(0x00000000);
            background.setStroke(Math.max(1, (int) button.getResources().getDisplayMetrics().density), color);
            button.setTextColor(color);
        }
    }
}
