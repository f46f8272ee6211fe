/*
 * Wraps a checkbox view that a subclass builds for a given style. The create() factory always
 * returns the default wrapper, whose view is a ThemedCheckBox.
 */
package app.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/**
 * 复选框包装基类
 */
public abstract class CheckBoxWrapper {
    public Context context;
    public View view;

    public CheckBoxWrapper(Context context, int style) {
        this.context = context;
        // createView runs inside this base constructor, before any subclass field initializers, so
        // an implementation can use only its arguments.
        this.view = createView(context, style);
    }

    public static CheckBoxWrapper create(Context context, int style) {
        return new DefaultCheckBoxWrapper(context, style);
    }

    public View getView() {
        return view;
    }

    protected abstract View createView(Context context, int style);

    public boolean isSystemCheckBox(CheckBox checkBox) {
        if (checkBox instanceof ThemedCheckBox) {
            return ((ThemedCheckBox) checkBox).isShowSysCheckBox();
        }
        return false;
    }
}
