/*
 * A placeholder ScrollHost: getFirstChildHeight returns 0 and the two setters do nothing, while
 * every other method throws a NullPointerException through throw null, so callers may rely only on
 * those three.
 */
package app.scroll.indent;

import android.view.ViewGroupOverlay;

class NullScrollHost implements OverlayController.ScrollHost {
    /**
     * Both arguments are ignored; nothing is stored.
     */
    NullScrollHost(IndentListView indentListView, ScrollConfig scrollConfig) {

    }

    @Override
    public ViewGroupOverlay getOverlay() {
        throw null;
    }

    @Override
    public void scrollBy(int x, int cornerRadius) {
        throw null;
    }

    @Override
    public int getFirstChildHeight() {
        return 0;
    }

    @Override
    public void setTouchFilter(TouchFilter touchFilter) {

    }

    @Override
    public int getVerticalOffset() {
        throw null;
    }

    @Override
    public CharSequence getTitle() {
        throw null;
    }

    @Override
    public void setScrollCallback(Runnable handleEndScroll) {

    }

    @Override
    public int getVerticalExtent() {
        throw null;
    }

    @Override
    public int getHorizontalOffset() {
        throw null;
    }

    @Override
    public int getHorizontalExtent() {
        throw null;
    }

    @Override
    public int getVerticalRange() {
        throw null;
    }

    @Override
    public void scrollToPosition(int y) {
        throw null;
    }

    @Override
    public int getHorizontalRange() {
        throw null;
    }
}
