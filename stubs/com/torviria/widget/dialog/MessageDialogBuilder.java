// Stands in for the maker's UI library dialog builder (com.torviria.widget.dialog): collects icon,
// message and buttons and makes the dialog MessageDialog.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class MessageDialogBuilder {
    private final Context context;
    private final int style;
    private Drawable icon;
    private CharSequence title;
    private CharSequence message;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

    /** style: the library's dialog style code (-2 is its default). */
    public MessageDialogBuilder(Context context, int style) {
        this.context = context;
        // This stub keeps style but never reads it, so create() builds the same dialog for every
        // style code.
        this.style = style;
    }

    /** Icon from a drawable or mipmap resource. */
    public MessageDialogBuilder setIcon(int iconRes) {
        this.icon = context.getDrawable(iconRes);
        return this;
    }

    /** Message text. */
    public MessageDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Positive button. */
    public MessageDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts[MessageDialog.indexOf(DialogInterface.BUTTON_POSITIVE)] = text;
        listeners[MessageDialog.indexOf(DialogInterface.BUTTON_POSITIVE)] = listener;
        return this;
    }

    /** Negative button. */
    public MessageDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts[MessageDialog.indexOf(DialogInterface.BUTTON_NEGATIVE)] = text;
        listeners[MessageDialog.indexOf(DialogInterface.BUTTON_NEGATIVE)] = listener;
        return this;
    }

    /** Title from a string resource. */
    public MessageDialogBuilder setTitle(int titleRes) {
        this.title = context.getText(titleRes);
        return this;
    }

    /** Positive button, text from a string resource. */
    public MessageDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textRes), listener);
    }

    /** Negative button, text from a string resource. */
    public MessageDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textRes), listener);
    }

    /** Makes the dialog. */
    public MessageDialog create() {
        return new MessageDialog(context, icon, title, message, buttonTexts, listeners);
    }
}
