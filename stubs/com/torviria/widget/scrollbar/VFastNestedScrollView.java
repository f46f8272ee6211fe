// Stands in for the maker's UI library scroll view (com.torviria.widget.scrollbar
// VFastNestedScrollView): a NestedScrollView (its fast-scroll bar is not drawn).
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class VFastNestedScrollView extends NestedScrollView {
    public VFastNestedScrollView(Context context) {
        super(context);
    }

    public VFastNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFastNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
