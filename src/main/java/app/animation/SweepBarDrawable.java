/*
 * Draws an indeterminate sweep bar: a rounded background across the bounds in the end color, and a
 * rounded segment in the start color between two moving edges. Two value animators, played
 * together in one AnimatorSet, carry animatedLeft and animatedRight from the start edge to the far
 * edge. The second animator starts later and follows a different curve, and every update
 * invalidates the drawable so draw reads the new edges. When the set ends, the end listener resets
 * both edges and restarts the set, so the sweep repeats until stopAnimation sets stopped and
 * detaches the listeners.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import resources.ColorIds;

import com.torviria.core.utils.RtlCheck;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.ResourceValues;

public class SweepBarDrawable extends Drawable {
    private static final String TAG = "c";

    private final Context context;

    //进度色
    private int startColor;
    //背景色
    private int endColor;

    private int startX;
    private int endX;

    /**
     * Edge value used before the first frame and after each pass. With both edges at -1 they share
     * one x, so the segment has no width.
     */
    private final float initialValue = -1;
    private float animatedLeft = initialValue;
    private float animatedRight = initialValue;

    //圆角半径
    private float cornerRadius = ResourceValues.dpToPx(2);

    private final Paint startPaint = new Paint();
    private final Paint endPaint = new Paint();

    private int strokeWidth = ResourceValues.dpToPx(1);

    private final RectF progressRect = new RectF();
    private final RectF boundsRect = new RectF();

    private ValueAnimator firstAnimator;
    private ValueAnimator secondAnimator;
    private final AnimatorSet animatorSet = new AnimatorSet();

    private final boolean isRtl = RtlCheck.isRtlLocale();

    private boolean stopped = false;
    private boolean listenersRemoved = false;


    /**
     * 更新动画轨迹的范围
     */
    private void updateBounds() {
        final Rect bounds = getBounds();
        // In RTL the sweep runs from right to left, so for bounds 0..300 startX is 300 and endX is
        // 0.
        startX = (isRtl ? bounds.right : bounds.left);
        endX = (isRtl ? bounds.left : bounds.right);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        DebugLog.debug(TAG, " init");
        startColor = ResourceValues.getColor(context, ColorIds.sweepBarStartColor);
        startPaint.setColor(startColor);
        startPaint.setStrokeWidth(strokeWidth);
        startPaint.setStyle(Paint.Style.FILL);

        endColor = ResourceValues.getColor(context, ColorIds.sweepBarEndColor);
        endPaint.setColor(endColor);
        endPaint.setStrokeWidth(strokeWidth);
        endPaint.setStyle(Paint.Style.FILL);
    }

    public SweepBarDrawable(Context context) {
        this.context = context;
        initPaints();
    }

    /**
     * Each animator is built only once, so its from and to values are the bounds at the first
     * start. Later bounds changes do not move the sweep range.
     */
    private void initAnimators() {
        DebugLog.debug(TAG, "initAnimation");
        updateBounds();

        if (firstAnimator == null) {
            firstAnimator = ValueAnimator.ofFloat(startX, endX);
            firstAnimator.setDuration(1000);
            firstAnimator.setInterpolator(new PathInterpolator(0.32f, 0.94f, 0.6f, 1));
            firstAnimator.addUpdateListener(firstUpdateListener);
        }

        if (secondAnimator == null) {
            secondAnimator = ValueAnimator.ofFloat(startX, endX);
            secondAnimator.setDuration(1000);
            // Both animators last 1000 ms, and this one starts 200 ms later, so the right edge
            // trails the left. The set ends only after this animator, about 1200 ms after start.
            secondAnimator.setStartDelay(200);
            secondAnimator.setInterpolator(new PathInterpolator(0.40f, 0f, 0.68f, 0.06f));
            secondAnimator.addUpdateListener(secondUpdateListener);
        }
    }

    /**
     * Builds the animators if needed, groups them in the set and starts it. The end listener
     * attached here is what makes the sweep repeat.
     */
    private void playAnimators() {
        stopped = false;
        initAnimators();
        animatorSet.playTogether(firstAnimator, secondAnimator);
        animatorSet.addListener(animatorEndListener);
        animatorSet.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // After stopAnimation nothing is drawn at all, not even the background.
        if (stopped) {
            return;
        }

        boundsRect.set(getBounds());
        canvas.save();
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, endPaint);

        // RTL only swaps which animated edge fills the rect's left slot and which fills its right
        // slot.
        if (isRtl) {
            progressRect.set(animatedRight, 0, animatedLeft, getBounds().height());
        } else {
            progressRect.set(animatedLeft, 0, animatedRight, getBounds().height());
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, startPaint);
        canvas.restore();
    }

    private final ValueAnimator.AnimatorUpdateListener firstUpdateListener = new
            ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Store the value and request a redraw of the drawable.
                    animatedLeft = (float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            };

    private final ValueAnimator.AnimatorUpdateListener secondUpdateListener = new
            ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedRight = (float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            };

    private final Animator.AnimatorListener animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // stopAnimation sets stopped before it cancels the set, and cancelling fires this end
            // callback. This check keeps a stop from restarting the loop at once.
            if(stopped){
                return;
            }
            animatedLeft = initialValue;
            animatedRight = initialValue;
            // resumeAnimation starts the set again unless it is still running or is paused.
            resumeAnimation();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Both edges begin at the start side, so each pass opens with a zero-width segment
            // there.
            if (isRtl) {
                animatedLeft = getBounds().right;
                animatedRight = getBounds().right;
            } else {
                animatedLeft = getBounds().left;
                animatedRight = getBounds().left;
            }
        }
    };

    @Override
    public void setAlpha(int alpha) {
        // The alpha goes to both paints, so the background and the segment fade together.
        startPaint.setAlpha(alpha);
        endPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        startPaint.setColor(startColor);
        invalidateSelf();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        endPaint.setColor(endColor);
        invalidateSelf();
    }

    public void startAnimation() {
        DebugLog.debug(TAG, " startAnimator");
        playAnimators();
    }

    public void resumeAnimation() {
        stopped = false;
        // The update listeners are added back only after stopAnimation removed them, so no
        // listener is ever added twice.
        if(firstAnimator != null && secondAnimator != null && listenersRemoved){
            firstAnimator.addUpdateListener(firstUpdateListener);
            secondAnimator.addUpdateListener(secondUpdateListener);

            listenersRemoved = false;
        }
        // A running set is left alone, and a paused one continues from where it stopped. Otherwise
        // the set starts over from the start edge.
        if(animatorSet.isRunning()){
            return;
        }
        if(animatorSet.isPaused()) {
            animatorSet.resume();
        }else{
            animatorSet.start();
        }
    }

    /**
     * Keeps the animators so resumeAnimation can reuse them. Only listeners are detached, and
     * listenersRemoved records that.
     */
    public void stopAnimation() {
        DebugLog.debug(TAG, " stopAnimation");
        stopped = true;

        if(firstAnimator != null) {
            if (firstAnimator.isRunning()) {
                firstAnimator.pause();
                firstAnimator.cancel();
            }
            firstAnimator.removeAllUpdateListeners();
        }

        if(secondAnimator != null) {
            if (secondAnimator.isRunning()) {
                secondAnimator.pause();
                secondAnimator.cancel();
            }
            secondAnimator.removeAllUpdateListeners();
        }

        if(animatorSet.isRunning()){
            animatorSet.pause();
            animatorSet.cancel();
        }
        // Removing the set's listeners also drops the end listener, so nothing restarts the loop
        // after this point.
        animatorSet.removeAllListeners();
        listenersRemoved = true;
    }
}
