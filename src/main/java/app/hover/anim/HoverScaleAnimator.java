/*
 * Drives hover feedback on a TargetView's view with short property animations. Hover entry scales
 * the view up to its scale coefficient, a press shrinks it back to 1.0 while fading alpha toward
 * the alpha coefficient, and a release reverses that. Hover exit restores scale and, unless
 * animation is forbidden, translation. Every animation is an AnimatorSet of ObjectAnimators played
 * together for 217 ms through one shared interpolator. The press and release paths record the down
 * flag on the target and keep their running set on it until it ends. Exit reads that flag to
 * choose between a plain exit and the release-with-exit path.
 */
package app.hover.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.hover.log.HoverLog;

import com.vivo.widget.hover.base.c_2;
import com.vivo.widget.hover.view.TargetView;

public class HoverScaleAnimator extends c_2 {
    /**
     * Cubic Bézier easing with control points (0.25, 0.45) and (0.3, 1.0); one instance is reused
     * by every set this class starts.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    /**
     * Hover entry scales both axes from a fixed 1.0, not from the current scale, up to the
     * coefficient; with a coefficient of 1.1 the view grows by ten percent. No listener is added
     * and the down flag is not touched, so this set is not stored on the target.
     */
    @Override // com.vivo.widget.hover.base.c_2
    public void d(TargetView view) {
        if (view == null) {
            return;
        }
        if (HoverLog.isEnabled()) {
            HoverLog.log("enter target : " + view.getTargetView());
        }
        View targetView = view.getTargetView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, view.getScaleCoefficient());
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, view.getScaleCoefficient());
        animatorSet.playTogether(ofFloat, ofFloat2);
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.start();
    }

    /**
     * Press scales from the coefficient back to 1.0 and fades alpha from the origin alpha to the
     * alpha coefficient. With a coefficient of 1.1, a hovered view at 1.1 settles at its normal
     * size while its alpha changes.
     */
    @Override // com.vivo.widget.hover.base.c_2
    public void a(TargetView target) {
        if (target == null) {
            return;
        }
        if (HoverLog.isEnabled()) {
            HoverLog.log("actionDown target : " + target.getTargetView());
        }
        View targetView = target.getTargetView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", target.getScaleCoefficient(), 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", target.getScaleCoefficient(), 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(targetView, "alpha", target.getOriginAlpha(), target.getAlphaCoefficient());
        animatorSet.playTogether(animatorX, animatorY, alpha);
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the stored press set once it finishes; Android also calls onAnimationEnd
                // after a cancel, so a cancelled set is cleared as well.
                target.setDownAnimatorSet(null);
            }
        });
        // The down flag is set before the set starts, so a later exit routes through c instead of
        // the plain exit animation.
        target.setDown(true);
        target.setDownAnimatorSet(animatorSet);
        animatorSet.start();
    }


    /**
     * Release reverses the press: it grows from 1.0 back to the coefficient and returns alpha from
     * the alpha coefficient to the origin alpha, restoring the hovered look.
     */
    @Override // com.vivo.widget.hover.base.c_2
    public void b(TargetView target) {
        if (target == null) {
            return;
        }
        if (HoverLog.isEnabled()) {
            HoverLog.log("actionUp target : " + target.getTargetView());
        }
        View targetView = target.getTargetView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, target.getScaleCoefficient());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, target.getScaleCoefficient());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(targetView, "alpha", target.getAlphaCoefficient(), target.getOriginAlpha());
        animatorSet.playTogether(animatorX, animatorY, alpha);
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When the release set starts it calls a() on the inherited field a, but only if
                // that field is non-null.
                if (HoverScaleAnimator.this.a != null) {
                    HoverScaleAnimator.this.a.a();
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setUpAnimatorSet(null);
            }
        });
        // Clears the down flag before starting, so an exit during the release takes the plain exit
        // path.
        target.setDown(false);
        target.setUpAnimatorSet(animatorSet);
        animatorSet.start();
    }

    /**
     * Release combined with exit clears the down flag, then returns scale to 1.0 and alpha to the
     * origin alpha. Translation runs from its current value, read at call time, to the origin
     * translation. Unlike e, this path ignores isForbidAnim and always animates translation.
     */
    @Override // com.vivo.widget.hover.base.c_2
    public void c(TargetView view) {
        if (view == null) {
            return;
        }
        if (HoverLog.isEnabled()) {
            HoverLog.log("actionUpWithExit target : " + view.getTargetView());
        }
        view.setDown(false);
        View targetView = view.getTargetView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", view.getScaleCoefficient(), 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", view.getScaleCoefficient(), 1.0f);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(targetView, "translationX", view.getTargetView().getTranslationX(), view.getOriginTranslationX());
        ObjectAnimator translateY = ObjectAnimator.ofFloat(targetView, "translationY", view.getTargetView().getTranslationY(), view.getOriginTranslationY());
        animatorSet.playTogether(animatorX, animatorY, translateX, translateY, ObjectAnimator.ofFloat(targetView, "alpha", view.getAlphaCoefficient(), view.getOriginAlpha()));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.start();
    }

    /**
     * Hover exit hands off entirely to c while the target is still pressed. Otherwise it scales
     * from the coefficient to 1.0 and leaves alpha alone.
     */
    @Override // com.vivo.widget.hover.base.c_2
    public void e(TargetView view) {
        if (view == null) {
            return;
        }
        HoverLog.log("exit target : " + view.getTargetView());
        if (view.isDown()) {
            c(view);
            return;
        }
        View targetView = view.getTargetView();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", view.getScaleCoefficient(), 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", view.getScaleCoefficient(), 1.0f);
        // When animation is forbidden only scale is restored and translation keeps its value;
        // otherwise both translations animate from their current values back to the origin ones.
        if (view.isForbidAnim()) {
            animatorSet.playTogether(animatorX, animatorY);
        } else {
            ObjectAnimator translateX = ObjectAnimator.ofFloat(targetView, "translationX", view.getTargetView().getTranslationX(), view.getOriginTranslationX());
            animatorSet.playTogether(animatorX, animatorY, translateX, ObjectAnimator.ofFloat(targetView, "translationY", view.getTargetView().getTranslationY(), view.getOriginTranslationY()));
        }
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.start();
    }
}
