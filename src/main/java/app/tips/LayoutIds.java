/*
 * Holds layout resource ids; ResourceHelper hands out the dialog, item and list layouts.
 */
package app.tips;

public abstract class LayoutIds {
    public static final int layoutDialog = 2131492998;
    public static final int layoutButton = 2131493000;
    public static final int layoutList = 2131493001;
    public static final int layoutItem = 2131493002;
}
