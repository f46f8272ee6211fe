// Stands in for the maker's UI library index-bar delegate (com.torviria.widget.components.indexbar
// ThumbDelegate), which ThumbSelector hands all its work to on ROMs it does not support: a plain
// working index bar (labels spread over the height, touch picks a label, active label highlighted)
// with the members ThumbSelector calls.
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

public class ThumbDelegate {
    protected final Context context;
    protected final ThumbSelector host;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final List<AlphabetItem> alphabet = new ArrayList<>();
    protected final List<AlphabetItem> alphabetBackup = new ArrayList<>();
    protected final List<Bitmap> header = new ArrayList<>();
    protected final List<Bitmap> footer = new ArrayList<>();
    protected ThumbSelector.SlideListener slideListener;
    protected ThumbSelector.SimpleChangedListener simpleChangedListener;
    protected float density;
    protected float itemHeight;
    protected float activeWidth;
    protected float activeHeight;
    protected float activeRadius;
    protected float headerFooterIconW;
    protected float headerFooterIconH;
    protected int activePosition = -1;
    protected int toastBgColor;
    protected int toastIconPadding;
    protected int thumbRadius;
    protected int autoSwitchHeight;
    protected int gravity = 1;
    protected float customHeight;
    protected boolean customHeightSet;
    protected boolean needUpdate = true;
    protected boolean followColor = true;
    protected boolean followRadius;
    protected boolean autoNightMode = true;
    protected boolean autoSwitchEnabled;
    protected boolean simpledMode;
    protected boolean touching;
    protected String roleDescription;
    private int layoutWidth;
    private int layoutHeight;

    public ThumbDelegate(Context context, AttributeSet attrs, int defStyleAttr, ThumbSelector host) {
        this.context = context;
        this.host = host;
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        activeWidth = activeHeight = 16 * density;
        activeRadius = 3 * density;
        autoSwitchHeight = (int) (1000 * density);
        applyDefaultColors();
    }

    public void vibrate() {
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        }
    }

    public void announcePosition(int position) {
        if (position >= 0 && position < alphabetBackup.size()) {
            host.announceForAccessibility(alphabetBackup.get(position).getLabel());
        }
    }

    public void updateTextMetrics() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        itemHeight = Math.max(itemHeight, fm.descent - fm.ascent);
    }

    /**
     * isSimpleMode is not read in this stub: every non-null item is marked visible and kept, so
     * simple mode never hides a label here.
     */
    public void updateItems(boolean isSimpleMode) {
        alphabet.clear();
        for (int i = 0; i < alphabetBackup.size(); i++) {
            AlphabetItem item = alphabetBackup.get(i);
            item.setVisible(shouldShowItem(i, alphabetBackup.size(), item));
            alphabet.add(item);
        }
    }

    public Bitmap renderBitmap(int measuredWidth, int measuredHeight) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, measuredWidth), Math.max(1, measuredHeight), Bitmap.Config.ARGB_8888);
        drawThumb(measuredWidth / 2, new Canvas(bitmap));
        return bitmap;
    }

    public float getDefaultDisplayDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public void layoutThumb(int width, int height, int type) {
        layoutWidth = width;
        layoutHeight = height;
        itemHeight = computeItemHeight(simpledMode);
    }

    private float thumbTop() {
        return host.getPaddingTop() + (layoutHeight - host.getPaddingTop() - host.getPaddingBottom() - itemHeight * getVisibleCount()) / 2f;
    }

    public void drawThumb(int centerX, Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float top = thumbTop();
        for (int i = 0; i < alphabet.size(); i++) {
            float centerY = top + itemHeight * i + itemHeight / 2f;
            if (i == activePosition) {
                canvas.drawRoundRect(centerX - activeWidth / 2f, centerY - activeHeight / 2f,
                        centerX + activeWidth / 2f, centerY + activeHeight / 2f, activeRadius, activeRadius, activePaint);
            }
            canvas.drawText(alphabet.get(i).getLabel(), centerX, centerY - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    public void drawActiveThumb(int centerX, Canvas canvas) {
        if (activePosition < 0 || activePosition >= alphabet.size()) {
            return;
        }
        float centerY = thumbTop() + itemHeight * activePosition + itemHeight / 2f;
        canvas.drawRoundRect(centerX - activeWidth / 2f, centerY - activeHeight / 2f,
                centerX + activeWidth / 2f, centerY + activeHeight / 2f, activeRadius, activeRadius, activePaint);
    }

    /**
     * The shown row under the touch and the matching position in the full list; no groups here,
     * so both are the same.
     */
    public int[] resolveTouchIndex(MotionEvent event, int touchIndex, float thumbTop) {
        int index = (int) ((event.getY() - thumbTop()) / Math.max(1f, itemHeight));
        index = Math.max(0, Math.min(index, getVisibleCount() - 1));
        return new int[]{index, index};
    }

    public float computeItemHeight(boolean simple) {
        int count = Math.max(1, alphabet.size());
        float available = (isCustomHeight() ? customHeight : layoutHeight) - host.getPaddingTop() - host.getPaddingBottom();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        return available > 0 ? Math.min(available / count, Math.max(textHeight, 18 * density)) : textHeight;
    }

    public boolean shouldShowItem(int position, int size, AlphabetItem item) {
        return item != null;
    }

    public int getItemCount() {
        return alphabetBackup.size();
    }

    public void refreshSimpledMode(boolean autoSwitch, boolean hasLimitDraw) {
        simpledMode = autoSwitch && hasLimitDraw;
        updateItems(simpledMode);
    }

    public void applyDefaultColors() {
        textPaint.setColor(0xFF8A8A8A);
        activePaint.setColor(toastBgColor != 0 ? toastBgColor : 0xFF3A7BF0);
    }

    public int getVisibleCount() {
        return alphabet.size();
    }

    public void requestRefresh() {
        needUpdate = true;
        host.requestLayout();
        host.invalidate();
    }

    public void setActiveIndex(int index) {
        activePosition = index;
        host.invalidate();
    }

    /**
     * Always false in this stub, so hover events are never consumed by the delegate.
     */
    public boolean dispatchHoverEvent(MotionEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public void updateThemeColor() {
        applyDefaultColors();
        host.invalidate();
    }

    public void updateThumbRadius() {
        activeRadius = thumbRadius > 0 ? thumbRadius : activeRadius;
        host.invalidate();
    }

    public int getActiveCenterY() {
        return (int) (thumbTop() + itemHeight * Math.max(0, activePosition) + itemHeight / 2f);
    }

    public int getActiveHoverCenterY() {
        return getActiveCenterY();
    }

    public List<AlphabetItem> getAlphabet() {
        return alphabet;
    }

    public List<AlphabetItem> getAlphabetBackup() {
        return alphabetBackup;
    }

    public int getAutoSwitchHeight() {
        return autoSwitchHeight;
    }

    public float getCurrentDensity() {
        return density;
    }

    public float getCustomHeight() {
        return customHeight;
    }

    public float getDrawHeight() {
        return itemHeight * getVisibleCount();
    }

    public List<Bitmap> getFooter() {
        return footer;
    }

    public List<Bitmap> getHeader() {
        return header;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public int getToastIconPadding() {
        return toastIconPadding;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        requestRefresh();
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        if (activePosition >= 0 && activePosition < alphabetBackup.size()) {
            info.setContentDescription(alphabetBackup.get(activePosition).getLabel());
        }
        if (roleDescription != null) {
            info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
        }
        info.setScrollable(true);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutThumb(right - left, bottom - top, 2);
    }

    /**
     * Width: the widest label plus padding; height: what the parent gives, or the labels' height.
     */
    public float[] measureThumb(int widthMeasureSpec, int heightMeasureSpec) {
        float maxLabel = 0;
        for (AlphabetItem item : alphabetBackup) {
            maxLabel = Math.max(maxLabel, textPaint.measureText(item.getLabel()));
        }
        float width = Math.max(Math.max(maxLabel, activeWidth) + 8 * density, View.MeasureSpec.getSize(widthMeasureSpec));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float wanted = (fm.descent - fm.ascent) * alphabetBackup.size() + host.getPaddingTop() + host.getPaddingBottom();
        float height = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? wanted : View.MeasureSpec.getSize(heightMeasureSpec);
        if (isCustomHeight()) {
            height = customHeight;
        }
        return new float[]{width, height};
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (getVisibleCount() == 0) {
            return false;
        }
        int[] positions = resolveTouchIndex(event, 0, thumbTop());
        int position = positions[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                activePosition = positions[0];
                if (slideListener != null) {
                    slideListener.onSlideStart(host, position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (positions[0] != activePosition) {
                    activePosition = positions[0];
                    if (slideListener != null) {
                        slideListener.onSlideChanged(host, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (slideListener != null) {
                    slideListener.onSlideEnd(host);
                }
                break;
            default:
                break;
        }
        host.invalidate();
        notifyTouchPosition(event, positions[0], position, getActiveCenterY());
        return true;
    }

    /**
     * This stub gives the colour back unchanged; no night-mode or theme adaptation is applied, and
     * autoNightMode is never read.
     */
    public int adaptColor(Context context, int color) {
        return color;
    }

    public boolean performAccessibilityAction(int action, Bundle arguments) {
        int next = activePosition;
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            next = Math.min(activePosition + 1, getVisibleCount() - 1);
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            next = Math.max(activePosition - 1, 0);
        } else {
            return false;
        }
        if (next != activePosition) {
            activePosition = next;
            if (slideListener != null) {
                slideListener.onSlideChanged(host, next);
            }
            announcePosition(next);
            host.invalidate();
        }
        return true;
    }

    public boolean isCustomHeight() {
        return customHeightSet && customHeight > 0;
    }

    public void setActiveColor(int color) {
        activePaint.setColor(color);
        host.invalidate();
    }

    public void setActiveHeight(int height) {
        activeHeight = height;
        requestRefresh();
    }

    public void setActivePostion(int position) {
        if (!touching) {
            setActiveIndex(position);
        }
    }

    public void setActiveRadius(int radius) {
        activeRadius = radius;
        requestRefresh();
    }

    public void setActiveWidth(int width) {
        activeWidth = width;
        requestRefresh();
    }

    public void setAlphabet(List<String> alphabetList) {
        alphabet.clear();
        alphabetBackup.clear();
        if (alphabetList != null) {
            for (String label : alphabetList) {
                AlphabetItem item = new AlphabetItem(label, false);
                alphabet.add(item);
                alphabetBackup.add(item);
            }
        }
        requestRefresh();
    }

    public void setAlphabetContent(List<AlphabetItem> alphabetList) {
        alphabet.clear();
        alphabetBackup.clear();
        if (alphabetList != null) {
            alphabet.addAll(alphabetList);
            alphabetBackup.addAll(alphabetList);
        }
        requestRefresh();
    }

    public void setAutoAdaptNightMode(boolean adapt) {
        autoNightMode = adapt;
    }

    public void setAutoSwitchHeight(int height) {
        autoSwitchHeight = height;
        requestRefresh();
    }

    public void setCusRolDes(String cusRolDes) {
        roleDescription = cusRolDes;
    }

    public void setEnableAutoSwitchMode(boolean enable) {
        autoSwitchEnabled = enable;
        requestRefresh();
    }

    public void setFollowColor(boolean follow) {
        followColor = follow;
        updateThemeColor();
    }

    public void setFollowRadius(boolean follow) {
        followRadius = follow;
        updateThumbRadius();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestRefresh();
    }

    public void setHeaderFooterIconH(float height) {
        headerFooterIconH = height;
        requestRefresh();
    }

    public void setHeaderFooterIconW(float width) {
        headerFooterIconW = width;
        requestRefresh();
    }

    public void setNeedUpdate(boolean need) {
        needUpdate = need;
    }

    public void setOnSimpleChangedListener(ThumbSelector.SimpleChangedListener listener) {
        simpleChangedListener = listener;
    }

    public void setSimpledMode(boolean enabled) {
        simpledMode = enabled;
        updateItems(enabled);
        requestRefresh();
    }

    public void setSlideListener(ThumbSelector.SlideListener listener) {
        slideListener = listener;
    }

    public void setTextColor(int colorValue) {
        textPaint.setColor(colorValue);
        host.invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        requestRefresh();
    }

    public void setThumbRadius(int radius) {
        thumbRadius = radius;
        updateThumbRadius();
    }

    public void setToastBgColor(int color) {
        toastBgColor = color;
        activePaint.setColor(color);
        host.invalidate();
    }

    public void setToastIconPadding(int toastIconPadding) {
        this.toastIconPadding = toastIconPadding;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestRefresh();
    }

    public boolean isTalkBackEnabled() {
        AccessibilityManager manager = context.getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Hook for the subclass that shows a toast beside the bar; the plain bar shows none.
     */
    public void notifyTouchPosition(MotionEvent event, int position, int simpledPosition, float itemCenterY) {
    }
}
