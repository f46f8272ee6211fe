// Stands in for the maker's spring-scroll kit (listener of com.vivo.springkit.nestedScroll
// NestedScrollLayout): told about scrolling of the wrapped view and about overscroll progress.
package scroll;

import android.view.View;

public interface NestedScrollListener {
    void onScrollStart();

    void onScrollEnd();

    void onScrollCancel();

    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onScrollProgress(float progress);
}
