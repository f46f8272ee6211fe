// Stands in for the phone ROM's system search view (com.vivo.common.animation.SearchView). The
// search widgets here name its type and its listener types; nothing in the built code creates one.
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    /** Lets the host lock its scrolling while the system search view animates. */
    public interface IScrollLock {
    }

    /** Told about the system search view's text and state changes. */
    public interface SearchLinstener {
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
