// Stands in for the maker's UI library progress view (com.torviria.widget.components.progress
// VProgressBar): a ProgressBar that can follow the system accent colour.
package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {
    private boolean followSystemColor;

    public VProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follow (true) or not (false) the system accent colour for the spinning indicator. */
    public void setFollowSystemColor(boolean follow) {
        followSystemColor = follow;
        if (follow) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            int accent = a.getColor(0, 0);
            a.recycle();
            if (accent != 0) {
                setIndeterminateTintList(ColorStateList.valueOf(accent));
            }
        } else {
            setIndeterminateTintList(null);
        }
    }
}
