/*
 * Plain holder for the views and pixel width that AlertBuilder.create gathers, passed to
 * CalcDialog through setDialogViews. Nothing is copied or checked: each setter stores the
 * reference and each getter returns it.
 */
package app.tips;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogViews {
    /**
     * Found under IdRes.idButtonLayout in the inflated dialog.
     */
    private LinearLayout buttonLayout;
    /**
     * Found under IdRes.idContent and stored unchecked, so it is null if the layout has no such
     * view.
     */
    private View contentView;
    private ImageView closeView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView titleView;
    private ImageView iconView;
    /**
     * Pixels from AlertBuilder.dp2px: 67 or 72 dp without an icon, 123 or 133 dp with one.
     */
    private int width;

    public LinearLayout getButtonLayout() {
        return buttonLayout;
    }

    public ImageView getCloseView() {
        return closeView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public View getContentView() {
        return contentView;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public int getWidth() {
        return width;
    }

    public void setButtonLayout(LinearLayout linearLayout) {
        this.buttonLayout = linearLayout;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public void setCloseView(ImageView imageView) {
        this.closeView = imageView;
    }

    public void setPositiveButton(TextView textView) {
        this.positiveButton = textView;
    }

    public void setNegativeButton(TextView textView) {
        this.negativeButton = textView;
    }

    public void setTitleView(TextView textView) {
        this.titleView = textView;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
