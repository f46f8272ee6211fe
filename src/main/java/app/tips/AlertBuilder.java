/*
 * Collects dialog settings in protected fields and, in create, inflates the dialog layout into a
 * CalcDialog. create looks up the title, message, close, icon, button and content views by id. It
 * applies only the settings that were actually given: text that is non-null, colors that are
 * non-zero, and a width other than -1. It then records the views and a computed pixel width in a
 * DialogViews handed to the dialog. Settings must be filled in before create; the view fields stay
 * null until create runs and are replaced on each call.
 */
package app.tips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.TextViewWeight;
import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.DeviceInfo;

public abstract class AlertBuilder {
    protected Context context;
    /**
     * Copied unchanged to calcDialog.dialogStyle at the end of create.
     */
    protected int dialogStyle = 2;
    /**
     * When null, create wires the close icon to dismiss the dialog instead.
     */
    protected View.OnClickListener closeListener;
    protected View rootView;
    protected CharSequence title;
    /**
     * A color value of 0 here, in messageColor or in themeColor means unset; create then keeps
     * whatever the layout or dialog already uses.
     */
    protected int titleColor;
    protected CharSequence message;
    protected int messageColor;
    protected Drawable icon;
    /**
     * Pixel width for the dialog and the title's maximum width; -1 leaves both untouched.
     */
    protected int width;
    protected String positiveText;
    protected View.OnClickListener positiveListener;
    protected String negativeText;
    protected View.OnClickListener negativeListener;
    protected int themeColor;
    protected TextView titleView;
    protected TextView messageView;
    protected ImageView iconView;
    protected ImageView closeView;
    protected TextView positiveButton;
    protected TextView negativeButton;

    public AlertBuilder(Context context, CharSequence charSequence, int width) {
        this.context = context;
        this.title = charSequence;
        this.width = width;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 67 dp at density 2.75 gives 184.25 + 0.5,
     * which truncates to 184 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public CalcDialog create() {
        CalcDialog calcDialog = new CalcDialog(this.context);
        int dialogWidth = this.width;
        if (dialogWidth != -1) {
            calcDialog.dialogWidth = dialogWidth;
        }
        calcDialog.setPlacement(0);
        calcDialog.setFocusable(false);
        // Inflated with no parent and not attached, so the layout's root layout params are not
        // applied at this point.
        View inflate = LayoutInflater.from(this.context).inflate(this.context.getResources().getLayout(ResourceHelper.getDialogLayout(this.context)), null, false);
        this.rootView = inflate;
        boolean largeSize = false;
        this.titleView = (TextView) inflate.findViewById(IdRes.idTitle);
        this.messageView = (TextView) this.rootView.findViewById(IdRes.idMessage);
        View findViewById = this.rootView.findViewById(IdRes.idContent);
        this.closeView = (ImageView) this.rootView.findViewById(IdRes.idClose);
        if (this.closeListener != null) {
            this.closeView.setOnClickListener(this.closeListener);
        } else {
            this.closeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The anonymous listener captures the local dialog, so each create call
                    // dismisses its own dialog.
                    calcDialog.dismiss();
                }
            });
        }
        int titleMaxWidth = this.width;
        if (titleMaxWidth != -1) {
            this.titleView.setMaxWidth(titleMaxWidth);
        }
        this.positiveButton = (TextView) this.rootView.findViewById(IdRes.idPositive);
        this.negativeButton = (TextView) this.rootView.findViewById(IdRes.idNegative);
        // Both text buttons report themselves as Button to accessibility services so they are
        // announced as buttons.
        this.positiveButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.negativeButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setClassName(Button.class.getName());
            }
        });
        this.iconView = (ImageView) this.rootView.findViewById(IdRes.idIcon);
        // On ROM 15 or later, the title and both buttons get an explicit weight of 500; otherwise
        // the TextViewWeight title and button presets are used.
        if (RomCompat.isRom15OrLater()) {
            TextViewWeight.setWeight(this.titleView, 500);
            TextViewWeight.setWeight(this.positiveButton, 500);
            TextViewWeight.setWeight(this.negativeButton, 500);
        } else {
            TextViewWeight.setTitleWeight(this.titleView);
            TextViewWeight.setButtonWeight(this.positiveButton);
            TextViewWeight.setButtonWeight(this.negativeButton);
        }
        ViewTools.setHandPointer(this.closeView);
        this.titleView.setText(this.title);
        if (this.titleColor != 0) {
            this.titleView.setTextColor(this.titleColor);
            calcDialog.setTitleColor(this.titleColor);
        }
        CharSequence charSequence = this.message;
        if (charSequence != null) {
            this.messageView.setText(charSequence);
        }
        if (this.messageColor != 0) {
            this.messageView.setTextColor(this.messageColor);
        }
        String positive = this.positiveText;
        // Supplying text is what makes a button visible; its listener is attached as given, even
        // if null.
        if (positive != null) {
            this.positiveButton.setText(positive);
            this.positiveButton.setOnClickListener(this.positiveListener);
            this.positiveButton.setVisibility(View.VISIBLE);
            ViewTools.setHandPointer(this.positiveButton);
        }
        String negative = this.negativeText;
        if (negative != null) {
            this.negativeButton.setText(negative);
            this.negativeButton.setOnClickListener(this.negativeListener);
            this.negativeButton.setVisibility(View.VISIBLE);
            ViewTools.setHandPointer(this.negativeButton);
        }
        DialogViews dialogViews = new DialogViews();
        // The width is 72 dp on a large screen with ROM 15 or later, else 67 dp. For example, 67
        // dp at density 3 gives 201.5, which becomes 201 px.
        if (DeviceInfo.isLargeScreen(this.context) && RomCompat.isRom15OrLater()) {
            largeSize = true;
        }
        dialogViews.setWidth(dp2px(this.context, largeSize ? 72.0f : 67.0f));
        if (this.icon != null) {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageDrawable(this.icon);
            // An icon replaces the width set above with 133 dp or 123 dp, using the same
            // large-screen and ROM test.
            dialogViews.setWidth(dp2px(this.context, (DeviceInfo.isLargeScreen(this.context) && RomCompat.isRom15OrLater()) ? 133.0f : 123.0f));
        }
        if (this.themeColor != 0) {
            calcDialog.setThemeColor(this.themeColor);
        }
        LinearLayout linearLayout = (LinearLayout) this.rootView.findViewById(IdRes.idButtonLayout);
        dialogViews.setCloseView(this.closeView);
        dialogViews.setPositiveButton(this.positiveButton);
        dialogViews.setNegativeButton(this.negativeButton);
        dialogViews.setTitleView(this.titleView);
        dialogViews.setButtonLayout(linearLayout);
        dialogViews.setContentView(findViewById);
        // The style, the view holder and finally the inflated root are handed to the dialog, which
        // create then returns unshown.
        calcDialog.dialogStyle = this.dialogStyle;
        calcDialog.setDialogViews(dialogViews);
        calcDialog.setLayoutView(this.rootView);
        return calcDialog;
    }

    /**
     * Returns null until create has run at least once.
     */
    public TextView getTitleView() {
        return this.titleView;
    }
}
