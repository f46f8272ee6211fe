/*
 * Default checkbox wrapper whose view is a ThemedCheckBox built with the given style resource, so
 * isSystemCheckBox can query that view.
 */
package app.overscroll;

import android.content.Context;
import android.view.View;

/**
 * 默认复选框包装实现
 */
public class DefaultCheckBoxWrapper extends CheckBoxWrapper {
    public DefaultCheckBoxWrapper(Context context, int styleRes) {
        super(context, styleRes);
    }

    @Override
    protected View createView(Context context, int styleRes) {
        return new ThemedCheckBox(context, styleRes);
    }
}
