// Stands in for the maker's UI library text view of the blank (empty-state) page
// (com.torviria.widget.blank.VBlankTextView): a TextView that can be told its gravity was set by the
// app.
package com.torviria.widget.blank;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VBlankTextView extends TextView {
    private boolean hasSetCustomGravity;

    public VBlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasSetCustomGravity(boolean hasSetCustomGravity) {
        this.hasSetCustomGravity = hasSetCustomGravity;
    }
}
