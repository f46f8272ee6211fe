/*
 * Wraps one View for a hover effect. It records the view's alpha and translation at construction,
 * stores geometry (hot spot, inner and outer rects, width, height, radius) and tuning coefficients
 * for other code to read, and forwards alpha, translation and scale changes to the view. Callers
 * hand it animator sets for press and release; replacing a set cancels the old one. clearTarget
 * cancels both sets and puts alpha and translation back to the recorded origins. Instances sort by
 * hot-spot edges, so a collection of targets can be ordered by position.
 */
package com.vivo.widget.hover.view;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.Scene;

import log.HoverLog;

public class TargetView implements Comparable<TargetView> {

    /**
     * The wrapped view. Every setter and clearTarget act on it, and it cannot be swapped after
     * construction.
     */
    private final View target;

    /**
     * Alpha that clearTarget restores. It is read from the view at construction unless a
     * constructor receives an explicit value, and it has no setter, so it stays fixed afterwards.
     */
    private final float originAlpha;

    /**
     * The inner, outer and hot-spot rects are single instances that their setters fill in place.
     * The getters hand out these same objects, so a caller who edits one edits this target.
     */
    private final Rect innerRect = new Rect();

    private final Rect outerRect = new Rect();

    /**
     * Also serves as the sort key for compareTo.
     */
    private final Rect hotSpot = new Rect();

    /**
     * Width, height and radius stay 0 when the one-argument constructor is used.
     */
    private int width;

    private int height;

    private int radius;

    /**
     * Read and written only through isForbidAnim and setForbidAnim; this class does not act on it.
     */
    private boolean forbidExitAnim;

    /**
     * Set and read through setDown and isDown; nothing else in this class uses it.
     */
    private boolean down;

    /**
     * Translation origins that clearTarget restores. Unlike originAlpha, they can be replaced
     * later through their setters.
     */
    private float originTranslationX;

    private float originTranslationY;

    /**
     * Current animator sets. Each setter cancels the previous set before storing the new one, and
     * clearTarget cancels both.
     */
    private AnimatorSet downAnimatorSet;

    private AnimatorSet upAnimatorSet;

    // x 轴移动系数
    private float moveCoefficientX = 0.05f;

    // y 轴移动系数
    private float moveCoefficientY = 0.05f;

    // 放大系数
    private float scaleCoefficient = 1.08f;

    // 透明系数
    private float alphaCoefficient = 0.3f;

    /**
     * Scene and parent stay null unless a constructor that takes them is used.
     */
    private Scene scene;

    private View parent;

    // 跟随系数 k1
    private float followParam1 = 1.5f;

    // 跟随系数 k2
    private float followParam2 = 1100f;

    /**
     * Orders by hot-spot left, then right, then top, then bottom, and returns the first non-zero
     * difference. For example, lefts both 10 and rights 50 versus 40 give 10, so this target sorts
     * after the other. Four equal edges give 0.
     */
    @Override
    public int compareTo(TargetView o) {
        if (hotSpot.left - o.getHotSpot().left != 0) {
            return hotSpot.left - o.getHotSpot().left;
        } else if (hotSpot.right - o.getHotSpot().right != 0) {
            return hotSpot.right - o.getHotSpot().right;
        } else if (hotSpot.top - o.getHotSpot().top != 0) {
            return hotSpot.top - o.getHotSpot().top;
        } else {
            return hotSpot.bottom - o.getHotSpot().bottom;
        }
    }

    /**
     * Records the view's current alpha and translations as origins. Size fields stay 0, and scene
     * and parent stay null.
     */
    public TargetView(View target) {
        this.target = target;
        originAlpha = target.getAlpha();
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    public TargetView(View target, int width, int height, int radius) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        originAlpha = target.getAlpha();
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    /**
     * Same as the four-argument form, but also keeps the scene and parent for later reads through
     * the getters.
     */
    public TargetView(View target, int width, int height, int radius, Scene scene,
            View parent) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        originAlpha = target.getAlpha();
        this.scene = scene;
        this.parent = parent;
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    /**
     * Uses the given alpha as the origin instead of the view's current alpha, so clearTarget
     * returns the view to that value.
     */
    public TargetView(View target, int width, int height, int radius, float originAlpha) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.originAlpha = originAlpha;
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    public TargetView(View target, int width, int height, int radius, float originAlpha,
            Scene scene, View parent) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.originAlpha = originAlpha;
        this.scene = scene;
        this.parent = parent;
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    /**
     * 清除对 target 的修正。
     */
    public void clearTarget() {
        if (target != null) {
            // Stops any view Animation and both animator sets first, so no running animation
            // writes over the restored values on a later frame.
            target.clearAnimation();
            if (upAnimatorSet != null) {
                upAnimatorSet.cancel();
            }
            if (downAnimatorSet != null) {
                downAnimatorSet.cancel();
            }
            // Each property is compared exactly with its origin. Only a value that differs is
            // logged as an error and reset. Scale is not touched here.
            if (target.getAlpha() != originAlpha) {
                HoverLog.e("clearTarget originAlpha : " + originAlpha + "，"
                        + " getAlpha : " + target.getAlpha()
                        + "， target : " + target
                );
                target.setAlpha(originAlpha);
            }
            if (target.getTranslationX() != originTranslationX) {
                HoverLog.e("clearTarget originTranslationX : " + originTranslationX + "，"
                        + " getTranslationX : " + target.getTranslationX()
                        + "， target : " + target
                );
                target.setTranslationX(originTranslationX);
            }
            if (target.getTranslationY() != originTranslationY) {
                HoverLog.e("clearTarget originTranslationY : " + originTranslationY + "，"
                        + " getTranslationY : " + target.getTranslationY()
                        + "， target : " + target
                );
                target.setTranslationY(originTranslationY);
            }
        }
    }

    /**
     * 设置 target 的透明度。
     */
    public void setAlpha(float alpha) {
        if (target == null) {
            return;
        }
        target.setAlpha(alpha);
    }

    /**
     * 设置 target 的水平平移距离。
     */
    public void setTranslationX(float translationX) {
        if (target == null) {
            return;
        }
        target.setTranslationX(translationX);
    }

    /**
     * 设置 target 的垂直平移距离。
     */
    public void setTranslationY(float translationY) {
        if (target == null) {
            return;
        }
        target.setTranslationY(translationY);
    }

    /**
     * 设置 target 在水平和垂直方向上的缩放。
     */
    public void setScale(float scale) {
        if (target == null) {
            return;
        }
        // Sends the same factor to both axes, so the view scales uniformly.
        target.setScaleX(scale);
        target.setScaleY(scale);
    }

    public float getAlphaCoefficient() {
        return alphaCoefficient;
    }

    public float getFollowParam1() {
        return followParam1;
    }

    public float getFollowParam2() {
        return followParam2;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the live hot-spot Rect; changing it changes how this target sorts.
     */
    public Rect getHotSpot() {
        return hotSpot;
    }

    public Rect getInnerRect() {
        return innerRect;
    }

    public float getMoveCoefficientX() {
        return moveCoefficientX;
    }

    public float getMoveCoefficientY() {
        return moveCoefficientY;
    }

    public float getOriginAlpha() {
        return originAlpha;
    }

    public float getOriginTranslationX() {
        return originTranslationX;
    }

    public float getOriginTranslationY() {
        return originTranslationY;
    }

    public Rect getOuterRect() {
        return outerRect;
    }

    public View getParent() {
        return parent;
    }

    public int getRadius() {
        return radius;
    }

    public float getScaleCoefficient() {
        return scaleCoefficient;
    }

    public Scene getScene() {
        return scene;
    }

    public View getTargetView() {
        return target;
    }

    public int getWidth() {
        return width;
    }

    public boolean isDown() {
        return down;
    }

    /**
     * Reports the forbidExitAnim flag.
     */
    public boolean isForbidAnim() {
        return forbidExitAnim;
    }

    public void setAlphaCoefficient(float alphaCoefficient) {
        this.alphaCoefficient = alphaCoefficient;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * Cancels the set being replaced, even when the same object is passed again, then keeps the
     * new one. Passing null cancels the current set and leaves none.
     */
    public void setDownAnimatorSet(AnimatorSet downAnimatorSet) {
        if (this.downAnimatorSet != null) {
            this.downAnimatorSet.cancel();
        }
        this.downAnimatorSet = downAnimatorSet;
    }

    public void setFollowParam1(float followParam1) {
        this.followParam1 = followParam1;
    }

    public void setFollowParam2(float followParam2) {
        this.followParam2 = followParam2;
    }

    public void setForbidAnim(boolean forbidExitAnim) {
        this.forbidExitAnim = forbidExitAnim;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Overwrites all four edges in place. There is no check that left is at most right or that top
     * is at most bottom.
     */
    public void setHotSpot(int left, int top, int right, int bottom) {
        hotSpot.set(left, top, right, bottom);
    }

    public void setInnerRect(int left, int top, int right, int bottom) {
        innerRect.set(left, top, right, bottom);
    }

    public void setMoveCoefficientX(float moveCoefficientX) {
        this.moveCoefficientX = moveCoefficientX;
    }

    public void setMoveCoefficientY(float moveCoefficientY) {
        this.moveCoefficientY = moveCoefficientY;
    }

    /**
     * Changes the horizontal translation that clearTarget restores to.
     */
    public void setOriginTranslationX(float originTranslationX) {
        this.originTranslationX = originTranslationX;
    }

    public void setOriginTranslationY(float originTranslationY) {
        this.originTranslationY = originTranslationY;
    }

    public void setOuterRect(int left, int top, int right, int bottom) {
        outerRect.set(left, top, right, bottom);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setScaleCoefficient(float scaleCoefficient) {
        this.scaleCoefficient = scaleCoefficient;
    }

    /**
     * Follows the same cancel-then-replace rule as setDownAnimatorSet.
     */
    public void setUpAnimatorSet(AnimatorSet upAnimatorSet) {
        if (this.upAnimatorSet != null) {
            this.upAnimatorSet.cancel();
        }
        this.upAnimatorSet = upAnimatorSet;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
