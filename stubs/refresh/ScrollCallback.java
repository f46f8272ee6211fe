// Stands in for the scroll callback of the maker's spring-scroll kit (com.vivo.springkit), which the
// app names under the package `refresh`: the nested refresh layout reports a pull through it.
package refresh;

import android.view.View;

public interface ScrollCallback {
    /** A pull (down or up) has started. */
    void onStart();

    /** The content has come back to rest after a pull or a refresh. */
    void onFinish();

    /** A pull was let go before it reached the refresh distance. */
    void onCancel();

    /** Current offset of the content in px: positive when pulled down, negative when pushed up. */
    void onScrollOffset(float offset);

    void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
