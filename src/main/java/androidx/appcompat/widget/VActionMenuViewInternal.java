/*
 * Holds a toolbar's menu items in a horizontal row, centred vertically, where each new item view
 * is inserted at a position sorted by its order value and every tap is routed to one menu click
 * listener. creatMenuItem and addCustomView wrap content in a VMenuItemImpl and place the view
 * through findMenuViewIndexByOrder. onClick maps a tapped child back to its item before notifying
 * the listener. startMenuAnimation measures the item's view, deferring with post when the width is
 * not positive, and startMenuAnimationInternal then fades and scales that view while sliding the
 * items returned by VToolbarUtils.getLeftMenuList.
 */
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.view.VMenuItemImpl;
import androidx.appcompat.widget.view.VMenuItemView;

import com.torviria.core.utils.CollectionUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewAnimationMode;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;
import com.torviria.widget.toolbar.listener.onMenuAnimationListener;

import java.util.List;

public class VActionMenuViewInternal extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "VActionMenuViewInternal";

    /**
     * Passed into every VMenuItemImpl built here so each item is bound to the inner toolbar.
     */
    private final VToolbarInternal mVToolbarInternal;
    /**
     * Queried on every child draw to decide whether the child is invalidated again.
     */
    private final VToolbar mVToolbar;
    /**
     * Null until setOnMenuItemClickListener is called; onClick drops taps while it is null.
     */
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public VActionMenuViewInternal(Context context, VToolbar vToolbar, VToolbarInternal vToolbarInternal) {
        // Delegates with no attributes and -1 for both style arguments, then assigns a fixed view
        // id that the full constructor does not set.
        this(context, null, -1, -1, vToolbar, vToolbarInternal);
        setId(R.id.torviria_vtoolbar_vtoolbarinternal_menulayout_container_rom14_0);
    }

    public VActionMenuViewInternal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar vToolbar, VToolbarInternal vToolbarInternal) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mVToolbarInternal = vToolbarInternal;
        mVToolbar = vToolbar;
        init();
        // With child clipping off, children that are translated sideways during the menu animation
        // are not cut off at this row's edges.
        ViewUtils.setClipChildren(this, false);
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The returned VMenuItemImpl is the handle callers keep, while the child actually added to
     * this row is its getVMenuView(); registering this class as click listener is what lets taps
     * reach onClick.
     */
    public VMenuItemImpl creatMenuItem(int id, int mOrder, CharSequence title, @MenuViewUIMode int mode) {
        VMenuItemImpl mVMenuItemImpl = new VMenuItemImpl(getContext());
        mVMenuItemImpl.initVMenuView(id, mOrder, title, mVToolbarInternal);
        //设置整体内容对齐
        mVMenuItemImpl.setGravity(Gravity.CENTER);
        mVMenuItemImpl.setMenuViewUIMode(mode);
        mVMenuItemImpl.setOnClickListener(this);
        // On pad devices a hover effect is added to the menu view, except for the item whose id is
        // 3873.
        if (DeviceUtils.isPad(getContext())) {
            if(mVMenuItemImpl.getItemId() != 3873) {
                ViewUtils.setHoverEffect(mVMenuItemImpl.getVMenuView());
            }
        }
        // Wraps content in both directions, whereas custom views from addCustomView fill the row
        // height.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addMenuViewByOrder(mVMenuItemImpl.getVMenuView(), mOrder, layoutParams);
        return mVMenuItemImpl;
    }

    /**
     * Wraps a caller-supplied view as a menu item with UI mode -1; the supplied view itself, not
     * the wrapper, becomes the child of this row.
     */
    public VMenuItemImpl addCustomView(int id, int mOrder, View view) {
        VMenuItemImpl impl = new VMenuItemImpl(getContext());
        impl.initActionView(id, mOrder, view, null, mVToolbarInternal);
        impl.setGravity(Gravity.CENTER);
        impl.setMenuViewUIMode(-1);
        // This class becomes the wrapper's click listener only when the supplied view has no click
        // listener of its own.
        if (!view.hasOnClickListeners()) {
            impl.setOnClickListener(this);
        }
        // Unlike creatMenuItem, the hover effect is applied here on every device type.
        ViewUtils.setHoverEffect(view);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addMenuViewByOrder(view, mOrder, layoutParams);
        return impl;
    }

    private void addMenuViewByOrder(View mMenuView, int mOrder, LayoutParams layoutParams) {
        int index = findMenuViewIndexByOrder(mOrder);
        addView(mMenuView, index, layoutParams);
    }

    // 从末尾向前查找，插在第一个order不大于mOrder的菜单之后
    private int findMenuViewIndexByOrder(int mOrder) {
        // Stays 0, placing the view first, when no child with a menu item has an order at or below
        // mOrder, which includes an empty row.
        int index = 0;
        // Example: children with orders 1, 3 and 5, and mOrder 3; at i 3 the child has order 5,
        // which is greater than 3, and at i 2 the child has order 3, so index becomes 2 and the
        // new view lands after the existing order-3 item, keeping equal orders in insertion order.
        for (int i = getChildCount(); i >= 0; i--) {
            // i - 1 is the child index, so the first pass reads the last child; the final pass at
            // i 0 asks for index -1, for which getChildAt returns null, and that case is skipped.
            View childView = getChildAt(i - 1);
            if (childView != null) {
                // Children with no associated menu item are never used as an anchor.
                VMenuItemImpl menuItem = VToolbarUtils.getMenuItemImpl(childView);
                if (menuItem != null) {
                    if (menuItem.getOrder() <= mOrder) {
                        // i is one past the matching child's index, so the new view goes right
                        // after that child.
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Invalidating a child from inside drawChild schedules another pass, so children keep
        // redrawing frame after frame as long as isDrawableChildInvalidate stays true.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (mVToolbar.isDrawableChildInvalidate()) {
            child.invalidate();
        }
        return result;
    }

    /**
     * @param mNewPressed      将要选中得menuview
     * @param mAnimationMode   动画模式
     */
    public void startMenuAnimation(VMenuItemImpl mNewPressed, boolean mChecked, @MenuViewAnimationMode int mAnimationMode, onMenuAnimationListener onMenuAnimationListener) {
        View view2 = mNewPressed.getMenuViewMergeActionView();
        // A missing view or mode -256 skips the animation, but onAnimationEnd still fires with a
        // null animator so callers waiting on the end callback are not left hanging.
        if (view2 == null || mAnimationMode == -256) {
            if(onMenuAnimationListener != null) {
                onMenuAnimationListener.onAnimationEnd(null);
            }
            return;
        }
        // Index 0 of the measured size is used as the width; when it is not positive, the start is
        // posted and the size is read with getViewSize when the runnable runs.
        int[] value = ViewUtils.measureView(view2, 0, 0);
        if (value[0] > 0) {
            startMenuAnimationInternal(mNewPressed, mChecked, mAnimationMode, value, onMenuAnimationListener);
        } else {
            post(() -> {
                int[] value2 = ViewUtils.getViewSize(view2);
                startMenuAnimationInternal(mNewPressed, mChecked, mAnimationMode, value2, onMenuAnimationListener);
            });
        }
    }

    private void startMenuAnimationInternal(VMenuItemImpl mNewPressed, boolean mChecked, @MenuViewAnimationMode int mAnimationMode, int[] value, onMenuAnimationListener listener) {
        View view2 = mNewPressed.getMenuViewMergeActionView();
        if (view2 == null) {
            if(listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        // Only mode 1 animates; any other mode, or a view that has since become null, ends at once
        // through the listener with a null animator.
        if (mAnimationMode != 1) {
            if(listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        // Example: width 96 with mChecked true slides the left items from translationX 96 to 0 and
        // takes the item's alpha and scale from 0 to 1; with mChecked false this becomes 0 to 96
        // and 1 to 0.
        int translation = value[0];
        float[] widthTtransform = new float[]{translation, 0};
        if (!mChecked) {
            widthTtransform = new float[]{0, translation};
        }
        float[] alphatransform = new float[]{0, 1};
        if (!mChecked) {
            alphatransform = new float[]{1, 0};
        }
        // Alpha, scaleX and scaleY share one value pair, so the item fades and scales in step.
        ObjectAnimator widthObjectAnimator = ObjectAnimator.ofFloat(view2, "alpha", alphatransform);
        ObjectAnimator scaleObjectAnimator = ObjectAnimator.ofFloat(view2, "scaleX", alphatransform);
        ObjectAnimator scale2ObjectAnimator = ObjectAnimator.ofFloat(view2, "scaleY", alphatransform);

        AnimatorSet animationSet = new AnimatorSet();
        // Duration and interpolator set on the AnimatorSet apply to every child animator,
        // including the translations added below.
        animationSet.setDuration(300);
        animationSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        animationSet.playTogether(widthObjectAnimator, scale2ObjectAnimator, scaleObjectAnimator);

        List<VMenuItemImpl> menuItemLeftViewList = VToolbarUtils.getLeftMenuList(this, mNewPressed);
        for (VMenuItemImpl menuItemImpl : menuItemLeftViewList) {
            View mMenuView = menuItemImpl.getMenuViewMergeActionView();
            ObjectAnimator scale = ObjectAnimator.ofFloat(mMenuView, "translationX", widthTtransform);
            // Each playTogether call adds this translation to run at the same time as the
            // animators already in the set.
            animationSet.playTogether(scale);
        }
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Translations are reset to 0 after the animation in both directions, before the
                // caller's end callback runs.
                for (int i = 0; i < menuItemLeftViewList.size(); i++) {
                    VMenuItemImpl menuItemImpl = CollectionUtils.getItem(menuItemLeftViewList, i);
                    if (menuItemImpl != null) {
                        View mMenuView = menuItemImpl.getMenuViewMergeActionView();
                        if (mMenuView != null) {
                            ViewUtils.setTranslationX(mMenuView, 0);
                        }
                    }
                }

                if(listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            // On cancel the framework also calls onAnimationEnd afterwards, so the translation
            // reset above still happens.
            @Override
            public void onAnimationCancel(Animator animation) {
                if(listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if(listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        animationSet.start();
    }

    /**
     * False means no child matched menuId and the row is unchanged.
     */
    public boolean removeMenuItem(int menuId) {
        View view = VToolbarUtils.getMenuItemView(this, menuId);
        if (view == null) {
            return false;
        }
        removeView(view);
        return true;
    }

    /**
     * Only direct children that are VMenuItemView get the colours; other child views are left as
     * they are.
     */
    public void loadVToolbarColorFromAttrs(TypedArray colorTa, boolean androidTheme) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof VMenuItemView) {
                VMenuItemView aView = (VMenuItemView) child;
                aView.loadVToolbarColorFromAttrs(colorTa, androidTheme);
            }
        }
    }

    /**
     * Receives the tapped VMenuItemImpl; onClick ignores the boolean it returns.
     */
    public interface OnMenuItemClickListener {
        /**
         * 菜单的点击事件
         */
        boolean onMenuItemClick(MenuItem item);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views with no associated item, or arriving while no listener is set, are
        // dropped.
        VMenuItemImpl itemImpl = VToolbarUtils.getMenuItemImpl(view);
        if (mOnMenuItemClickListener != null && itemImpl != null) {
            mOnMenuItemClickListener.onMenuItemClick(itemImpl);
        }
    }
}
