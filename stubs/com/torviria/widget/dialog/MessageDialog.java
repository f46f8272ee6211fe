// Stands in for the maker's UI library dialog (com.torviria.widget.dialog, the dialog class its
// builder MessageDialogBuilder makes): a Dialog with an optional icon, a message and up to three VButtons.
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

public class MessageDialog extends Dialog {
    private final VButton[] buttons = new VButton[3];

    MessageDialog(Context context, Drawable icon, CharSequence title, CharSequence message,
            CharSequence[] buttonTexts, DialogInterface.OnClickListener[] listeners) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            int size = (int) (48 * density);
            root.addView(iconView, new LinearLayout.LayoutParams(size, size));
        }
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            root.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(messageView);
        }
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // Shown in the order negative, neutral, positive, as the platform dialogs do.
        int[] order = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        for (int which : order) {
            int index = indexOf(which);
            if (buttonTexts[index] == null) {
                continue;
            }
            VButton button = new VButton(context);
            button.setText(buttonTexts[index]);
            final DialogInterface.OnClickListener listener = listeners[index];
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(MessageDialog.this, which);
                } else {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(pad / 4, 0, pad / 4, 0);
            buttonRow.addView(button, lp);
            buttons[index] = button;
        }
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    static int indexOf(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return 0;
            case DialogInterface.BUTTON_NEGATIVE:
                return 1;
            default:
                return 2;
        }
    }

    private boolean dismissOnButtonClick = true;

    /**
     * Whether a button press may close the dialog by itself (shell: Calculator, HistoryLayout pass
     * false). Buttons given a listener leave closing to that listener in any case.
     */
    public void setDismissOnButtonClick(boolean dismissOnButtonClick) {
        // This stub stores the flag but never reads it. A button without a listener always
        // dismisses, and one with a listener never closes the dialog by itself.
        this.dismissOnButtonClick = dismissOnButtonClick;
    }

    /** The dialog's root view (shell: Calculator sets its night mode). */
    public android.view.View getDecorView() {
        return getWindow() == null ? null : getWindow().getDecorView();
    }

    /** The button for DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3), or null. */
    public VButton getButton(int which) {
        return buttons[indexOf(which)];
    }
}
