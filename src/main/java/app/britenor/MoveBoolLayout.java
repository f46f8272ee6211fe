/*
 * Wraps a switch view that CompatSwitch.create picks from the ROM version and the static
 * compatible flag, adds it as a child, and sizes itself to that child. Most public setters forward
 * to the delegate and do nothing when it is null, while isChecked and isEnabled fall back to true.
 * The enabled state also sets this layout's alpha, and resolveChecked chooses between the
 * delegate's loading state and a local flag using device checks and version thresholds. After
 * construction, a posted task turns off clipping here and in the parent, and onLayout centres the
 * progress bar when one is present.
 */
package app.britenor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.RtlCheck;
import com.torviria.core.utils.Easing;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.widget.components.progress.VProgressBar;

import res.MoveBoolStyleable;

public class MoveBoolLayout extends RelativeLayout {
    private View moveBoolView;
    private RelativeLayout.LayoutParams indicatorParams;
    private Context context;
    private CompatSwitch delegate;
    private float density;
    private VProgressBar progressBar;
    private Interpolator interpolator = Easing.cubicBezier(0.33f, 0f, 0.67f, 1f);
    /**
     * Static, so it applies to every layout built afterwards; it is read only when init creates
     * the delegate, so setCompatible must be called before construction to change which delegate
     * is built.
     */
    private static boolean compatible = false;
    /**
     * ROM version as a float, compared against 13.5, 14 and 15 in resolveChecked and setEnabled.
     */
    private float osVersion;
    /**
     * Static and overwritten by every init, so all instances see the value computed by the most
     * recently constructed layout.
     */
    private static boolean compatFlag = false;
    /**
     * Returned by resolveChecked on its filtered branches; this class only gives it its initial
     * false.
     */
    private boolean needFilterChecked = false;

    public MoveBoolLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MoveBoolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        density = context.getResources().getDisplayMetrics().density;
        this.context = context;
        osVersion = DeviceInfo.getRomVersion(this.context);
        compatFlag = SwitchHelper.isSupportedDevice(this.context);
        // delegate.init runs before getView, and the view returned becomes the switch child; a
        // null view leaves the layout with no switch child, and onMeasure then keeps
        // RelativeLayout's own size.
        delegate = CompatSwitch.create(context, osVersion, compatible);
        delegate.init(context);
        moveBoolView = delegate.getView();
        if (moveBoolView != null) {
            // MATCH_PARENT lets the child fill this layout, whose final size onMeasure then takes
            // back from the child's measurement.
            LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            moveBoolView.setLayoutParams(indicatorParams);
            addView(moveBoolView);
        }
        indicatorParams = new RelativeLayout.LayoutParams((int) (24 * density), (int) (24 * density));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MoveBoolStyleable.ATTRS, defStyleAttr, 0);
        // Touch intercept is forwarded only when the attribute is present, so an absent attribute
        // leaves the delegate's own default; the true fallback is never reached because hasValue
        // was checked first.
        if (typedArray.hasValue(MoveBoolStyleable.TOUCH_INTERCEPT)) {
            setTouchIntercept(typedArray.getBoolean(MoveBoolStyleable.TOUCH_INTERCEPT, true));
        }
        // Posted because the constructor has no parent yet; View.post holds the task until the
        // view is attached, when getParent returns the real parent.
        post(() -> {
            disableClipping();
        });
    }

    private boolean isCompatibleDevice() {
        return CompatSwitch.isCompatibleVersion(context);
    }

    /**
     * Turns off clipping on this layout and its direct parent so child drawing may extend past
     * both sets of bounds; ancestors above the parent are left unchanged.
     */
    private void disableClipping() {
        super.setClipToPadding(false);
        super.setClipChildren(false);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.setClipToPadding(false);
            viewGroup.setClipChildren(false);
        }
    }

    public static void setCompatible(boolean enable) {
        compatible = enable;
    }

    public void applyFollowSystemColor(boolean isFollow) {
        if (delegate != null) {
            delegate.enableFollowSystemColor(isFollow);
        }
        if (progressBar != null) {
            progressBar.setFollowSystemColor(isFollow);
        }
    }

    public boolean isChecked() {
        return delegate != null ? delegate.isChecked() : true;
    }

    /**
     * On compatible devices the result is the delegate's loading state, except when compatFlag is
     * false. Otherwise, supported devices and ROM 15 or later use the loading state. Example: ROM
     * 14.0, not supported and compatFlag false gives needFilterChecked; ROM 13.0 falls through to
     * the loading state.
     */
    public boolean resolveChecked() {
        boolean isCheck = false;
        if (isCompatibleDevice()) {
            if (!compatFlag) {
                return needFilterChecked;
            }
            isCheck = delegate.isLoading();
        } else if (CompatSwitch.isSupported(context) || osVersion >= 15.0f) {
            isCheck = delegate.isLoading();
        } else if (osVersion >= 13.5f && !compatFlag) {
            return needFilterChecked;
        } else {
            isCheck = delegate.isLoading();
        }
        return isCheck;
    }

    public View getCompatibleBriteNor() {
        return moveBoolView;
    }

    public BriteNor getBriteNor() {
        // Returns null both when the child is another view type and when no child was created.
        if (moveBoolView instanceof BriteNor) {
            return (BriteNor) moveBoolView;
        }
        return null;
    }

    public VProgressBar getProgressBar() {
        return progressBar;
    }

    public void refresh() {
        if (delegate != null) {
            delegate.setColorFromSystem();
        }
    }

    public void setSwitchColorLists(ColorStateList bgBeginStateColors, ColorStateList bgEndStateColors, ColorStateList ringBeginStateColors, ColorStateList ringEndStateColors, ColorStateList defBeginStateColors, ColorStateList defEndStateColors) {
        if (delegate != null) {
            delegate.setSwitchColorStates(bgBeginStateColors, bgEndStateColors, ringBeginStateColors, ringEndStateColors, defBeginStateColors, defEndStateColors);
        }
    }

    @Override
    public boolean isEnabled() {
        return delegate != null ? delegate.isEnabled() : true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (progressBar != null) {
            // Centres the bar; e.g. width 101 and bar width 24 give left (101-24)/2 = 38, and the
            // RTL mirror below moves it to 101-38-24 = 39.
            int left = (getWidth() - progressBar.getMeasuredWidth()) / 2;
            int top = (getHeight() - progressBar.getMeasuredHeight()) / 2;
            // 判断是否是RTL布局（从右到左）
            if (RtlCheck.isRtl(context)) {
                // 在RTL布局中，我们需要计算对称位置
                left = getWidth() - left - progressBar.getMeasuredWidth();
            }
            progressBar.layout(left, top, left + progressBar.getMeasuredWidth(), top + progressBar.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (moveBoolView != null) {
            // The child is measured again after RelativeLayout's pass so that this layout takes
            // exactly the child's measured size, whatever size the super pass chose.
            measureChild(moveBoolView, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(moveBoolView.getMeasuredWidth(), moveBoolView.getMeasuredHeight());
        }
    }

    @Override
    public boolean performClick() {
        // Clicks go to the delegate instead of super, so View's own click handling and listeners
        // on this layout are bypassed.
        return delegate.performClick();
    }

    public void setAdaptNightMode(boolean enabled) {
        if (delegate != null) {
            delegate.setAdaptNightMode(enabled);
        }
    }

    public void setAnnounceStatusForAccessibility(boolean enabled) {
        if (delegate != null) {
            delegate.setAnnounceStatusForAccessibility(enabled);
        }
    }

    public void setCallbackType(int type) {
        if (delegate != null) {
            delegate.setCallbackType(type);
        }
    }

    public void setChecked(boolean z) {
        if (delegate != null) {
            delegate.setChecked(z);
        }
    }

    public void setCheckedCallBack(boolean z) {
        if (delegate != null) {
            delegate.setCheckedCallback(z);
        }
    }

    public void setCheckedDirectly(boolean z) {
        if (delegate != null) {
            delegate.setCheckedDirectly(z);
        }
    }

    public interface CompatCheckedChangeListener {

    }

    public interface OnCheckedChangedListener
    {
        /**
         * Default no-op so implementers need only override onCheckedChanged.
         */
        default void onStateChanged(boolean z) {

        }

        void onCheckedChanged(View view, boolean z);
    }

    public void setCompatCheckedChangedListener(final MoveBoolLayout.CompatCheckedChangeListener compatCheckedChangeListener) {
        if (delegate != null && compatCheckedChangeListener != null) {
            delegate.setOnCheckedChangeListener(new CheckedChangeListener()
            {
                @Override // CheckedChangeListener
                public void onCheckedChanged(View view, boolean z) {

                }
            });
        }
    }

    public void setComptCheckedChangedListener(final MoveBoolLayout.OnCheckedChangedListener onCheckedChangedListener) {
        if (delegate != null && onCheckedChangedListener != null) {
            // Null listeners are ignored, so this method cannot clear a listener that was set
            // earlier.
            delegate.setCheckedChangeListener(onCheckedChangedListener);
        }
    }

    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        // Disabled alpha depends on the theme check and the checked state: 0.4 when checked, 0.6
        // when unchecked, 0.3 when the theme check fails. On other devices alpha changes only from
        // version 14 and only when the child is a BriteNor.
        if (isCompatibleDevice()) {
            if (z) {
                setAlpha(1.0f);
            } else {
                if (VThemeIconUtils.isNightMode(context)) {
                    if (isChecked()) {
                        setAlpha(0.4f);
                    } else {
                        setAlpha(0.6f);
                    }
                } else {
                    setAlpha(0.3f);
                }
            }
        } else {
            // Below ROM 14, or without a BriteNor child, alpha on these devices is left as it was.
            if (getBriteNor() != null && osVersion >= 14.0f) {
                // Set to true on each call in this branch, whether enabling or disabling.
                getBriteNor().setLoadingBriteNorEnabledFlag(true);
                if (z) {
                    setAlpha(1.0f);
                } else {
                    if (VThemeIconUtils.isNightMode(context)) {
                        if (isChecked()) {
                            setAlpha(0.4f);
                        } else {
                            setAlpha(0.6f);
                        }
                    } else {
                        setAlpha(0.3f);
                    }
                }
            }
        }
        // The delegate gets the new enabled value last, after alpha has been chosen from its
        // checked state.
        if (delegate != null) {
            delegate.setEnabled(z);
        }
    }

    @Override
    public void setFocusable(boolean z) {
        // Focus and accessibility settings are mirrored to the delegate so this layout and the
        // switch view keep the same value.
        super.setFocusable(z);
        if (delegate != null) {
            delegate.setFocusable(z);
        }
    }

    @Override
    public void setFocusableInTouchMode(boolean z) {
        super.setFocusableInTouchMode(z);
        if (delegate != null) {
            delegate.setFocusableInTouchMode(z);
        }
    }

    public void setFollowSystemColor(boolean enabled) {
        // Alias that applies the same flag to the delegate and to the progress bar.
        applyFollowSystemColor(enabled);
    }

    @Override
    public void setImportantForAccessibility(int mode) {
        super.setImportantForAccessibility(mode);
        if (delegate != null) {
            delegate.setImportantForAccessibility(mode);
        }
    }

    public void setNotWait(boolean z) {
        if (delegate != null) {
            delegate.setNotWait(z);
        }
    }

    public void setOnBBKCheckedChangeListener(Object obj) {
        if (delegate != null && obj != null) {
            // The object is passed through untyped; null is ignored, as in setOnWaitListener,
            // which hands its object to setExtraData.
            delegate.setRawCheckedListener(obj);
        }
    }

    public void setOnWaitListener(Object obj) {
        if (delegate != null && obj != null) {
            delegate.setExtraData(obj);
        }
    }

    public void setOpenBlurMaterial(boolean enable)
    {
        if (delegate != null) {
            delegate.setOpenBlurMaterial(enable);
        }
    }

    public void setOpenDiffuseLight(boolean z)
    {
        if (delegate != null) {
            delegate.setOpenDiffuseLight(z);
        }
    }

    public void setSwitchColors(ColorStateList... colorStateListArr) {
        if (delegate != null) {
            delegate.setSwitchColors(colorStateListArr);
        }
    }

    public void setTouchIntercept(boolean z) {
        if (delegate != null) {
            delegate.setTouchIntercept(z);
        }
    }

}
