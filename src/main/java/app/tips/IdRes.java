/*
 * Each constant aliases one generated R.id value, so callers refer to the dialog's title, message,
 * content, icon, button row and close, positive and negative buttons through these names.
 */
package app.tips;

import com.android.bbkcalculator.R;

/**
 * View ids inside the tips dialog layout (LayoutIds.layoutDialog) that AlertBuilder binds.
 */
public abstract class IdRes {
    public static final int idTitle = R.id.tips_title;
    public static final int idMessage = R.id.tips_message;
    public static final int idContent = R.id.tips_content;
    public static final int idClose = R.id.tips_close;
    public static final int idPositive = R.id.tips_positive;
    public static final int idNegative = R.id.tips_negative;
    public static final int idIcon = R.id.tips_icon;
    public static final int idButtonLayout = R.id.tips_button_layout;
}
