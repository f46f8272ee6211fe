// Stands in for the maker's UI library button (com.torviria.widget.button.VButton): a Button with
// an outlined background whose stroke colour can be set, and which either follows the system
// accent colour or keeps the colours set on it.
package com.torviria.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class VButton extends Button {
    private final GradientDrawable outline = new GradientDrawable();
    private boolean followColor = true;
    private int strokeColor;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        outline.setCornerRadius(24 * density);
        outline.setColor(0);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        strokeColor = a.getColor(0, 0xFF3478F6);
        a.recycle();
        setTextColor(strokeColor);
        outline.setStroke(Math.max(1, (int) density), strokeColor);
        setBackground(outline);
        setAllCaps(false);
    }

    /** true: text and stroke follow the system accent colour; false: they keep what is set. */
    public void setFollowColor(boolean follow) {
        this.followColor = follow;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        outline.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), color);
        invalidate();
    }
}
