/*
 * A LinearLayout that serves as a pull-to-refresh header: once its children are inflated it finds
 * the text view and progress bar by id and makes the bar visible, and it exposes progress,
 * release, completion and animation entry points.
 */
package com.android.bbkcalculator.exchange;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bbkcalculator.R;

public class RefreshHeaderLayout extends LinearLayout {
    /**
     * Set by the two-argument constructor; the one-argument constructor chains to it with null
     * attributes, so both paths store the context here.
     */
    private Context context = null;
    private TextView textView = null;
    private ProgressBar progressBar;
    private Animatable2.AnimationCallback animationCallback;

    public RefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs after XML inflation, so the children with ids refresh_text and refresh_pb_new already
     * exist. If the layout has no refresh_pb_new child, findViewById returns null and
     * setVisibility throws.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.refresh_text);
        progressBar = (ProgressBar) findViewById(R.id.refresh_pb_new);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgress(float progress) {

    }
    public void reset() {

    }

    public void onRelease() {

    }

    public void onComplete() {

    }

    public void startAnimation() {

    }

    public void stopAnimation() {

    }

    /**
     * Builds a new callback on every call and stores it in animationCallback, replacing the one
     * stored before, so each caller gets a different instance.
     */
    public Animatable2.AnimationCallback getAnimatableCallback() {
        animationCallback = new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {

            }
        };
        return animationCallback;
    }
}
