/*
 * Button that fades while pressed. A down animates alpha toward 0.3 over 200 ms, and an up or
 * cancel animates it back to 1.0 over 250 ms, both with the same path interpolator. Click handling
 * stays with AppCompatButton, whose result is always returned.
 */
package com.android.bbkcalculator.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatButton;

public class ClickButton extends AppCompatButton {
    private float pressedAlpha = 0.3F;
    private float normalAlpha = 1.0F;
    private ObjectAnimator pressAnimator;
    private final Interpolator interpolator = new PathInterpolator(0.25F,
            0.45F, 0.3f, 1.0f);

    public ClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Each animation starts from the current alpha. Releasing halfway through the fade-out
     * therefore cancels it and fades back from wherever it stopped, for example from 0.6, rather
     * than jumping to 0.3 first.
     */
    private void animateAlpha(int duration, float alpha) {
        cancelAnimation();
        pressAnimator = ObjectAnimator.ofFloat(this, "alpha",
                getAlpha(), alpha);
        pressAnimator.setDuration(duration);
        pressAnimator.setInterpolator(interpolator);
        pressAnimator.start();
    }

    /**
     * Returns true only when a running animator was cancelled; a finished or absent one gives
     * false.
     */
    public boolean cancelAnimation() {
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button gets no fade and behaves exactly like the base button.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                animateAlpha(200, pressedAlpha);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                animateAlpha(250, normalAlpha);
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
