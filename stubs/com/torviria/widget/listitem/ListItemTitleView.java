// Stands in for the maker's UI library list-item title view (com.torviria.widget.listitem): the
// TextView that shows a list row's title.
package com.torviria.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ListItemTitleView extends TextView {
    public ListItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
