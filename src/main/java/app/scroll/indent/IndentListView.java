/*
 * Abstract ListView that adds indent delegation and awareness; it is constructed with a null
 * context.
 */
package app.scroll.indent;

import android.widget.ListView;

import app.scroll.indent.aware.IndentAware;

public abstract class IndentListView extends ListView implements IndentHelperHolder, IndentAware {
    protected IndentListView() {
        super(null);
    }
}
