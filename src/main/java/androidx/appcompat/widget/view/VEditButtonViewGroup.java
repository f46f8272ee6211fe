/*
 * Hosts one VEditLayoutButton inside the frame layout from its generic base class and forwards
 * text, icon, colour, background, size and loading calls to it. createChildView builds the button
 * with the edit button style attribute and stores it in mChildView. Most other methods use
 * mChildView without a null check, so the child has to be created first. The start and end padding
 * used as margins in UI modes 1 and 2 come from VToolbarUtils once and are cached in
 * originPaddingRect. Button visibility follows its content: empty text hides it, and an icon id
 * that doesn't resolve hides both button and group.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torviria.core.utils.PixelUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.StringUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VEditLayoutButton;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;

public class VEditButtonViewGroup extends VToolbarFrameLayoutMergVCheckBox<VEditLayoutButton> {
    /**
     * Filled on first use by getCurChildPaddingRelative and never reset in this class, so the
     * first computed value is reused for the life of the view.
     */
    private Rect originPaddingRect = null;

    public VEditButtonViewGroup(Context context, VToolbar toolbar) {
        super(context, toolbar, R.attr.vToolBarEditButtonStyle, 0);
    }

    @Override
    public VEditLayoutButton createChildView() {
        // The button is added centred vertically with wrap-content size and also kept in
        // mChildView for every forwarding method.
        mChildView = new VEditLayoutButton(mContext, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mChildView, layoutParams);
        return mChildView;
    }

    @Override
    public FrameLayout.LayoutParams getChildViewLayoutPrams(View childView) {
        // Width and height are copied from this group's own layout params, so those must already
        // be set, or getLayoutParams returns null and this line throws.
        ViewGroup.LayoutParams oringinLayoutParams = getLayoutParams();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(oringinLayoutParams.width, oringinLayoutParams.height);
        layoutParams.gravity = Gravity.CENTER;
        // UI modes 1 and 2 both take start and end margins from the cached rect, with left used as
        // start and right as end; any other mode leaves the margins at zero.
        if (mViewGroupUIMode == 1) {
            Rect rect = getCurChildPaddingRelative();
            layoutParams.setMarginStart(rect.left);
            layoutParams.setMarginEnd(rect.right);
        } else if (mViewGroupUIMode == 2) {
            Rect rect = getCurChildPaddingRelative();
            layoutParams.setMarginStart(rect.left);
            layoutParams.setMarginEnd(rect.right);
        }
        return layoutParams;
    }

    public void setCurMenuViewUIMode(@MenuViewUIMode int mode) {
        mChildView.setCurMenuViewUIMode(mode);
    }

    public void setChildViewMaxWidth(int maxWidthPx) {
        // The instanceof check also skips the call when mChildView is null.
        if (mChildView instanceof VEditLayoutButton) {
            VEditLayoutButton VEditLayoutButton = (VEditLayoutButton) mChildView;
            ViewUtils.setMaxWidth(VEditLayoutButton, maxWidthPx);
        }
    }

    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft();
    }

    public Rect getCurChildPaddingRelative() {
        if (originPaddingRect != null) {
            return originPaddingRect;
        }
        // A new Rect copy is cached, then the same object is returned on every later call, so a
        // caller that modifies the result changes the cache.
        originPaddingRect = new Rect(VToolbarUtils.romMergeMenuView_PaddingPx_edit(mVToolbar));
        return originPaddingRect;
    }

    public int getCurChildPaddingStartEndCount() {
        Rect rect = getCurChildPaddingRelative();
        // Example: a left of 12 and a right of 16 give 28.
        int paddingCount = rect.left + rect.right;
        return paddingCount;
    }

    public void setFontLimitedLevel(int fontLimitedLevel) {
        if (mChildView != null) {
            VEditLayoutButton VEditLayoutButton = (VEditLayoutButton) mChildView;
            VEditLayoutButton.setFontLimitedLevel(fontLimitedLevel);
        }
    }
    public CharSequence getButtonText() {
        return mChildView.getText();
    }

    public void setButtonText(CharSequence text, boolean isSetAnim) {
        // The button is set to GONE when the text's string form is empty according to
        // StringUtils.isEmpty, and to VISIBLE otherwise, before the text itself is applied.
        ViewUtils.setVisibility(mChildView, StringUtils.isEmpty(String.valueOf(text)) ? View.GONE : View.VISIBLE);
        mChildView.setButtonText(text, isSetAnim);
    }

    public void setButtonTextColor(ColorStateList colorStateList, boolean isSetAnim) {
        mChildView.setButtonTextColor(colorStateList, isSetAnim);
    }

    public void setBtnIcon(int resId) {
        // The resolved id only decides visibility of this group and the button; the drawable
        // itself is still set from the original resId.
        int resourceId = VToolBarDefaultIcon.getInternalResource(resId,mContext,mVToolbar.getRomVersion(),resId);
        ViewUtils.setVisibility(this, ResUtils.isAvailableResId(resourceId) ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(mChildView, ResUtils.isAvailableResId(resourceId) ? View.VISIBLE : View.GONE);
        mChildView.setImageDrawable(resId);
    }

    public Drawable getImageDrawable() {
        if (mChildView == null) {
            return null;
        }
        return mChildView.getImageDrawable();
    }

    public void setButtonBackground(int resId) {
        mChildView.setButtonBackground(resId);
    }

    public void setButtonIconColor(ColorStateList color) {
        mChildView.setButtonIconColor(color);
    }

    @MenuViewUIMode
    public int getEditBtnViewUIMode() {
        return mChildView.getCurMenuViewUIMode();
    }

    public void setButtonAppearance(int resId) {
        mChildView.setButtonAppearance(resId);
    }

    public void setEditButtonMarqueeCount(int count) {
        mChildView.setEditButtonMarqueeCount(count);
    }

    public void setButtonLoadingDrawableWidth(int widthPx) {
        mChildView.setImageDrawableWidth(widthPx);
    }

    public void setRightButtonLoadingDrawableHeight(int heightPx) {
        mChildView.setImageDrawableHeight(heightPx);
    }

    public void startRightButtonLoading(Drawable drawable) {
        // The loading flag is set first. If the drawable is already the button's image, a null
        // drawable returns with the flag still set, and otherwise the text is cleared with
        // animation and the drawable animation restarted; a different drawable is swapped in with
        // an animation.
        mChildView.setIsStartLoading(true);
        if (mChildView.getImageDrawable() == drawable) {
            if (drawable == null) {
                return;
            }
            mChildView.setButtonText("", true);
            restartButtonLoading();
        } else {
            mChildView.setImageDrawableByAnim(drawable);
        }
    }

    public void finishButtonLoading(CharSequence buttonTextStr) {
        mChildView.setTextByAnim(buttonTextStr);
    }

    public void stopButtonLoading() {
        mChildView.stopDrawableLoading();
    }

    public void restartButtonLoading() {
        mChildView.restartDrawableAnimationRunning();
    }

    public boolean isButtonLoading() {
        return mChildView.isDrawableAnimationRunning();
    }

    /**
     * Any argument of -1 or less skips its step; the two size arguments go through dp2Px, so they
     * are treated as dp values.
     */
    public void setButtonStyle(int basebg, int minwidthpx, int minheightpx, int paddingStartDp, int paddingEndDp) {
        setButtonBackground(basebg);
        mChildView.setGravity(Gravity.CENTER);
        mChildView.setPaddingRelative(0, 0, 0, 0);
        if (minwidthpx > -1) {
            // The minimum is only ever lowered to the requested size, never raised, and then the
            // exact width is set. Example: a minimum of 64 px and a request of 40 dp at density 2,
            // which gives 80 px, leave the minimum at 64 and set the width to 80.
            ViewUtils.setMinimumWidth(mChildView, Math.min(mChildView.getMinimumWidth(), PixelUtils.dp2Px((float) minwidthpx)));
            mChildView.setWidth(PixelUtils.dp2Px((float) minwidthpx));
        }
        if (minheightpx > -1) {
            ViewUtils.setMinimumHeight(mChildView, Math.min(mChildView.getMinimumHeight(), PixelUtils.dp2Px((float) minheightpx)));
            mChildView.setHeight(PixelUtils.dp2Px((float) minheightpx));
        }
        if (paddingStartDp > -1) {
            // The start offset comes from zeroing this group's start padding and shifting the
            // button with translationX, not from padding.
            setPaddingRelative(0, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            mChildView.setTranslationX(PixelUtils.dp2Px(paddingStartDp));
        }
        // When both start and end offsets are given, this step runs last, so its negative
        // translation replaces the start one and both paddings end at zero.
        if (paddingEndDp > -1) {
            setPaddingRelative(getPaddingStart(), getPaddingTop(), 0, getPaddingBottom());
            mChildView.setTranslationX(-PixelUtils.dp2Px(paddingEndDp));
        }
    }
}
