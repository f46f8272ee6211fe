// Stands in for the maker's UI library text view of the blank (empty-state) page
// (com.torviria.widget.blank.VBlankTextView): a TextView that can be told its gravity was set by the
// app (the flag the blank page reads before applying its own gravity).
package com.torviria.widget.blank;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VBlankTextView extends TextView {
    private boolean hasSetCustomGravity;

    public VBlankTextView(Context context) {
        super(context);
    }

    public VBlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBlankTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHasSetCustomGravity(boolean hasSetCustomGravity) {
        this.hasSetCustomGravity = hasSetCustomGravity;
    }

    public boolean hasSetCustomGravity() {
        return hasSetCustomGravity;
    }
}
