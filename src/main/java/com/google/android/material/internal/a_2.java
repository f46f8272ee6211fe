/*
 * LinearLayoutCompat that draws its own foreground drawable above its children. The constructor
 * reads the gravity, the drawable and the padding flag from styled attributes. Layout and size
 * changes mark the foreground bounds as stale, and draw recomputes them lazily before drawing the
 * drawable. Hotspot, drawable-state and jump-to-state calls are forwarded so that a stateful
 * foreground follows touches and presses.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import u0.g_2;

public abstract class a_2 extends LinearLayoutCompat {
    private Drawable foreground;
    /**
     * Scratch rectangles reused on each bounds recomputation, so draw allocates nothing.
     */
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    /**
     * By default the foreground stretches over the whole view.
     */
    private int foregroundGravity = Gravity.FILL;
    /**
     * When true, the foreground covers the whole view including its padding; when false, it is
     * placed inside the padding.
     */
    protected boolean foregroundInPadding = true;
    /**
     * Set by onSizeChanged or by a layout that changed, and cleared by draw after it recomputes
     * the bounds.
     */
    boolean foregroundBoundsChanged = false;

    public a_2(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Each attribute falls back to a default when absent: the gravity field's current FILL,
        // and true for the padding flag. The TypedArray is recycled once all three are read.
        TypedArray a = b_2.h(context, attributeSet, g_2.N, defStyle, 0);
        foregroundGravity = a.getInt(g_2.P, foregroundGravity);
        Drawable drawable = a.getDrawable(g_2.O);
        if (drawable != null) {
            setForeground(drawable);
        }

        foregroundInPadding = a.getBoolean(g_2.Q, true);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Super draws the view and its children first, so the foreground lands on top of them.
        super.draw(canvas);
        Drawable drawable = foreground;
        if (drawable != null) {
            if (foregroundBoundsChanged) {
                foregroundBoundsChanged = false;
                Rect selfBounds = this.selfBounds;
                Rect overlayBounds = this.overlayBounds;
                // Width and height come from the view's own position, giving a container in local
                // coordinates. For example, a 200x100 view with padding 10 on each side and
                // foregroundInPadding false gets the container (10,10)-(190,90). With FILL
                // gravity, the drawable's bounds are that same rectangle, whatever its intrinsic
                // size.
                int w = getRight() - getLeft();
                int h = getBottom() - getTop();
                if (foregroundInPadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(),
                            w - getPaddingRight(), h - getPaddingBottom());
                }
                Gravity.apply(foregroundGravity, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), selfBounds,
                        overlayBounds);
                drawable.setBounds(overlayBounds);
            }
            drawable.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Forwards the touch hotspot so a hotspot-aware foreground reacts where the finger is.
        super.drawableHotspotChanged(x, y);
        Drawable drawable = foreground;
        if (drawable != null) {
            drawable.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = foreground;
        // Only stateful drawables need the view's state pushed to them.
        if (drawable != null && drawable.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = foreground;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps an earlier pending recomputation from being lost when a later layout
        // reports no change before draw runs.
        foregroundBoundsChanged = changed | foregroundBoundsChanged;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        foregroundBoundsChanged = true;
    }

    /**
     * Detaching the old drawable's callback and unscheduling it stops that drawable from
     * invalidating this view or running animations on it. setWillNotDraw(false) makes sure draw
     * runs while a foreground is set; with none, it goes back to true.
     */
    @Override
    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }
            foreground = drawable;
            if (drawable != null) {
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (foregroundGravity != gravity) {
            int constant = gravity;
            // With no horizontal gravity, start is used; with no vertical gravity, top.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & constant) == 0) {
                constant |= Gravity.START;
            }
            if ((constant & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                constant |= Gravity.TOP;
            }
            // For example, CENTER_VERTICAL alone is stored as CENTER_VERTICAL|START, while FILL
            // already covers both axes and is stored unchanged.
            foregroundGravity = constant;
            if (constant == Gravity.FILL && foreground != null) {
                Rect rect = new Rect();
                foreground.getPadding(rect);
            }
            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (super.verifyDrawable(who) ||
                who == foreground)
            return true;
        return false;
    }
}
