package ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torviria.widget.search.b_2;

/**
 * Implements the search view interface with no behavior.
 */
public class SearchViewImpl implements b_2 {
    public SearchViewImpl(Context mContext, AttributeSet attrs, ViewGroup searchPlate){
    }
}
