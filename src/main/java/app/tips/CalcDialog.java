/*
 * Dialog type that AlertBuilder builds, extending DimenUtils; SimpleBuilder is a concrete
 * AlertBuilder that adds nothing to the abstract one.
 */
package app.tips;

import android.content.Context;

public class CalcDialog extends DimenUtils {

    public CalcDialog(Context context) {
        super(context);
    }

    public CalcDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class SimpleBuilder extends AlertBuilder {
        public SimpleBuilder(Context context, CharSequence charSequence, int width) {
            super(context, charSequence, width);
        }
    }
}
