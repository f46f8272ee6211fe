package app.tips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Base of CalcDialog: a tips popup shown next to an anchor view. Its content is either the layout
 * AlertBuilder binds (setLayoutView) or a list of text items (addItem).
 */
public class DimenUtils {
    protected final Context context;
    /** Maximum width of the popup in pixels; -1 means as wide as the content. */
    public int dialogWidth = -1;
    public int dialogStyle = 2;
    private final PopupWindow popupWindow;
    private View layoutView;
    private LinearLayout itemContainer;
    private DialogViews dialogViews;
    private int popupGravity = Gravity.START | Gravity.TOP;
    private int placement;
    private int offsetX;
    private int arrowGravity = Gravity.START | Gravity.TOP;
    private boolean arrowVisible;
    private int titleColor;
    private int themeColor;
    private PopupWindow.OnDismissListener dismissListener;

    public DimenUtils(Context context) {
        this(context, -1);
    }

    /**
     * @param width the popup's maximum width in pixels
     */
    public DimenUtils(Context context, int width) {
        this.context = context;
        this.dialogWidth = width;
        popupWindow = new PopupWindow(context);
        // Transparent, so only the content view's own background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Set once; it forwards to whatever listener is current, so setOnDismissListener takes
        // effect even while the popup is showing.
        popupWindow.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
    }

    public void setTitleColor(int color) {
        titleColor = color;
        if (dialogViews != null && dialogViews.getTitleView() != null) {
            dialogViews.getTitleView().setTextColor(color);
        }
    }

    /** The theme colour tints the popup's buttons. */
    public void setThemeColor(int color) {
        themeColor = color;
        if (dialogViews != null) {
            if (dialogViews.getPositiveButton() != null) {
                dialogViews.getPositiveButton().setTextColor(color);
            }
            if (dialogViews.getNegativeButton() != null) {
                dialogViews.getNegativeButton().setTextColor(color);
            }
        }
    }

    public void setDialogViews(DialogViews views) {
        this.dialogViews = views;
        // Colours given before the views existed are applied now. 0 counts as unset, so fully
        // transparent black is never applied here.
        if (titleColor != 0) {
            setTitleColor(titleColor);
        }
        if (themeColor != 0) {
            setThemeColor(themeColor);
        }
    }

    public void setLayoutView(View view) {
        this.layoutView = view;
        popupWindow.setContentView(view);
    }

    /**
     * Adds one text item (the item layout) and returns its views; the content view is the item.
     */
    public DialogViews addItem(String text) {
        // The container is inflated and set as content with the first item only; later items are
        // appended to it.
        if (itemContainer == null) {
            itemContainer = (LinearLayout) LayoutInflater.from(context)
                    .inflate(ResourceHelper.getLayoutRes(context, false), null, false);
            setLayoutView(itemContainer);
        }
        TextView item = (TextView) LayoutInflater.from(context)
                .inflate(ResourceHelper.getLayoutRes(context, true), itemContainer, false);
        item.setText(text);
        itemContainer.addView(item);
        DialogViews views = new DialogViews();
        views.setContentView(item);
        views.setTitleView(item);
        // Only the first item's views become the popup's views, so title and theme colours reach
        // only that item.
        if (dialogViews == null) {
            dialogViews = views;
        }
        return views;
    }

    /** Measures the content at the popup's width limit. */
    public Size measureSize() {
        if (layoutView == null) {
            return new Size(0, 0);
        }
        // A width above 0 bounds the content at that many pixels; -1 or 0 leaves the width
        // unbounded. The height is always unbounded.
        int widthSpec = dialogWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layoutView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new Size(layoutView.getMeasuredWidth(), layoutView.getMeasuredHeight());
    }

    public void setPopupGravity(int gravity) {
        this.popupGravity = gravity;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /** With auto dismiss a touch outside the popup closes it. */
    public void setAutoDismiss(boolean autoDismiss) {
        popupWindow.setOutsideTouchable(autoDismiss);
    }

    public void setTipsContentDescription(String description) {
        if (layoutView != null) {
            layoutView.setContentDescription(description);
        }
    }

    public void setArrowGravity(int gravity) {
        this.arrowGravity = gravity;
    }

    public void setArrowVisible(boolean visible) {
        this.arrowVisible = visible;
    }

    /**
     * Shows the popup below the anchor, moved by the offsets (offsetX is added to xOff) and aligned
     * by the popup gravity.
     */
    public void showAtAnchor(View anchor, int xOff, int yOff) {
        // Does nothing without an anchor or content, or while already showing, so a second call
        // does not move an open popup.
        if (anchor == null || layoutView == null || isShowing()) {
            return;
        }
        Size size = measureSize();
        // Fixes the popup to the measured width, such as 300 px under a 400 px limit. A measured
        // width of 0 falls back to wrap content.
        popupWindow.setWidth(size.getWidth() > 0 ? size.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor, xOff + offsetX, yOff, popupGravity);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
