/*
 * RadioButtonWrapper whose createView builds a ThemedSelectionView, passing
 * VDialogUtils.getWindowState() as its style argument.
 */
package app.overscroll;

import android.content.Context;
import android.view.View;

public class EffectViewFactory extends RadioButtonWrapper {

    public EffectViewFactory(Context sourceContext) {
        super(sourceContext);
    }

    @Override
    protected View createView(Context context) {
        return new ThemedSelectionView(context, VDialogUtils.getWindowState());
    }
}
