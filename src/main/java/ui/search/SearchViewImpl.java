/*
 * Implements SearchViewDelegate with a constructor that ignores all its arguments and declares
 * nothing else.
 */
package ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torviria.widget.search.SearchViewDelegate;

public class SearchViewImpl implements SearchViewDelegate {
    public SearchViewImpl(Context mContext, AttributeSet attrs, ViewGroup searchPlate){
    }
}
