// Stands in for the maker's UI library radio button (com.torviria.widget.selection): a RadioButton
// whose circle colour can be set.
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.RadioButton;

public class ColorRadioButton extends RadioButton {
    public ColorRadioButton(Context context) {
        super(context);
    }

    /** Colour of the radio circle (checked and unchecked). */
    public void setRadioBackgroundColor(int color) {
        setButtonTintList(ColorStateList.valueOf(color));
    }
}
