/*
 * Draws a black shape with DST_IN blending, so the shape works as a mask over what is already
 * drawn, and its shader's alpha and diffusion progress decide what stays visible. startAnimation
 * registers three animations on a BaseEffect. Animation 6001 expands: diffusion rises with its
 * value. Animations 6002 and 6003 bring the shader alpha down to zero, and 6003 also lets
 * diffusion fall from the last expand value. The listeners write the shader through two private
 * setters. animState records the phase: 1 to 4 while animating, 0 when idle.
 */
package anim;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.view.animation.PathInterpolator;

import shader.ColorAlphaShader;

import animation.AnimationState;

import effect.BaseEffect;

import shape.Shapes;

public class ExpandCollapseAnimator extends Shapes.PaintShape {
    /**
     * Holds the last value reported by the expand animation. 6003 scales diffusion down from it,
     * and both collapse end listeners reset it to 0.
     */
    private float progress;
    private float startOffset;
    private float endOffset;

    private int animState = 0;
    private final ColorAlphaShader shader;

    public ExpandCollapseAnimator(Context context) {
        super(new Paint());
        shader = new ColorAlphaShader(context);
        shader.setColor(0xFF000000);
        paint.setShader(shader);
        // DST_IN keeps existing pixels only where this paint's shader is opaque, scaled by its
        // alpha, so the black colour itself never shows.
        paint.setBlendMode(BlendMode.DST_IN);
    }

    /**
     * The y value goes to the shader's alpha, not to any position.
     */
    private void setTranslation(float y) {
        shader.setAlpha(y);
    }

    private void setShaderFactor(float factor) {
        shader.setDiffusionProgress(factor);
    }

    public void startAnimation(BaseEffect effect) {
        PathInterpolator interpolator0 = new PathInterpolator(0f, 0.43f, 0.2f, 1);
        effect.addAnimation(6001, new AnimationState(0, 950, interpolator0, new AnimationState.StartListener() {
            @Override
            public void onStart() {
                animState = 1;
                // Animation 2000 starts on the effect when expanding begins. The end listeners of
                // 6002 and 6003 call endAnimation(2000) to stop it.
                effect.beginAnimation(2000);
            }
        },
                new AnimationState.UpdateListener() {
                    @Override
                    public void onUpdate(float value) {
                        progress = value;
                        // Falls from startOffset+endOffset at value 0 to startOffset at value 1.
                        // For example, startOffset 10 and endOffset 20 give 30 at value 0, 20 at
                        // 0.5 and 10 at 1.
                        float y = startOffset + endOffset - endOffset * value;
                        setTranslation(y);
                        setShaderFactor(value);
                    }
                }, new AnimationState.EndListener() {
            @Override
            public void onEnd() {
                animState = 2;
            }
        }));


        PathInterpolator interpolator1 = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
        effect.addAnimation(6002, new AnimationState(0, 550, interpolator1, new AnimationState.StartListener() {
            @Override
            public void onStart() {
                animState = 3;
            }
        }, new AnimationState.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                // Falls linearly from startOffset to 0 and leaves diffusion where the expand phase
                // left it.
                float y = startOffset * (1f - value);
                setTranslation(y);
            }
        }, new AnimationState.EndListener() {
            @Override
            public void onEnd() {
                animState = 0;
                progress = 0;
                effect.endAnimation(2000);
            }
        }));

        // 扩散进度随动画回落到 0
        PathInterpolator interpolator3 = new PathInterpolator(0.15f, 0.22f, 0.57f, 1);
        effect.addAnimation(6003, new AnimationState(0, 950, interpolator3, new AnimationState.StartListener() {
            @Override
            public void onStart() {
                animState = 4;
            }
        }, new AnimationState.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                // Diffusion shrinks from the last expand progress to 0. If expand stopped at 0.6,
                // value 0.5 gives 0.3.
                setShaderFactor(progress * (1f - value));
                float y = startOffset * (1f - value);
                setTranslation(y);
            }
        }, new AnimationState.EndListener() {
            @Override
            public void onEnd() {
                animState = 0;
                progress = 0;
                effect.endAnimation(2000);
            }
        }));
    }
}
