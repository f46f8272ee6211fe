package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the settings fragments. Their activities put the fragment inside their own scroll view
 * (scroll_view), whose scrolling drives the toolbar; such a list is laid out at full height and
 * leaves the scrolling to that view.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Read only in onCreateRecyclerView, so changing it after the list exists leaves that list as
     * it is.
     */
    private boolean listInOuterScroll;

    /**
     * true: the list sits in the activity's scroll view and does not scroll or overscroll itself.
     * Takes effect when the list is created, so it is set from onCreatePreferences.
     */
    public void setListInOuterScroll(boolean inOuterScroll) {
        this.listInOuterScroll = inOuterScroll;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        if (listInOuterScroll) {
            // With nested scrolling off, drags reach the activity's scroll view and its toolbar
            // and are not used up by the list.
            recyclerView.setNestedScrollingEnabled(false);
            // The list is laid out at full height and never scrolls, so an edge glow of its own
            // would only show at its bounds.
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Rows are rebound in place (no change animation with a second holder), so the views a
            // row changed itself, such as the upgrade row's progress, stay as they were set.
            recyclerView.setItemAnimator(null);
        }
        return recyclerView;
    }
}
