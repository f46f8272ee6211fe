/*
 * Chooses layout ids from LayoutIds; getLayoutRes returns the item layout when asked for it and
 * the list layout otherwise.
 */
package app.tips;

import android.content.Context;

public abstract class ResourceHelper {
    public static int getDialogLayout(Context context) {
        return LayoutIds.layoutDialog;
    }

    public static int getItemLayout(Context context) {
        return LayoutIds.layoutItem;
    }

    public static int getLayoutRes(Context context, boolean useItemLayout) {
        return useItemLayout ? getItemLayout(context) : LayoutIds.layoutList;
    }
}
