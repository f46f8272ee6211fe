/*
 * Wraps a radio-style view that a subclass builds. The factory returns an EffectViewFactory, and
 * isSystemRadioButton reports the system-style flag only for ThemedSelectionView instances.
 */
package app.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

/**
 * 单选包装基类
 */
public abstract class RadioButtonWrapper {
    public Context context;
    public View view;

    public RadioButtonWrapper(Context context) {
        this.context = context;
        // createView is called from this constructor, before subclass fields are initialized, so
        // it can rely only on its argument.
        this.view = createView(context);
    }

    public static RadioButtonWrapper create(Context context) {
        return new EffectViewFactory(context);
    }

    public View getView() {
        return view;
    }

    protected abstract View createView(Context context);

    public boolean isSystemRadioButton(RadioButton radioButton) {
        if (radioButton instanceof ThemedSelectionView) {
            return ((ThemedSelectionView) radioButton).isShowSysRadioButton();
        }
        return false;
    }
}
