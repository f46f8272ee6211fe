/*
 * Builds a ripple-shaped mask: a black shape drawn with DST_IN blending through a ripple shader,
 * so only pixels under the ripple stay visible. Callers place the ripple with setPosition and
 * setOffset, and can set alpha and scale factor directly. startAnimation queues four phases, all
 * under effect id 1003, that grow scale and inner radius from 0 to 1 and grow the radius from
 * baseRadius through midRadius to maxRadius. The caller's EndListener runs from the third phase's
 * end listener.
 */
package anim;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Paint;
import android.view.animation.PathInterpolator;

import shader.RippleMaskShader;

import animation.AnimationState;

import effect.BaseEffect;

import shape.Shapes;

public class RippleFadeAnimator extends Shapes.PaintShape {
    // 中间半径
    private float midRadius = 200f;
    // 最大半径
    private float maxRadius = 400F;
    private final RippleMaskShader shader;

    public RippleFadeAnimator(Context context) {
        super(new Paint());
        shader = new RippleMaskShader(context);
        shader.setColor(0xFF000000);
        paint.setShader(shader);
        paint.setBlendMode(BlendMode.DST_IN);
    }

    public void setOffset(float x, float y) {
        shader.setOffset(x, y);
    }

    public void setPosition(float x, float y) {
        shader.setPosition(x, y);
    }

    /**
     * Drives the shader's scale, which the animation also writes. setShaderScale drives a separate
     * scale factor.
     */
    public void setScale(float scale) {
        shader.setScale(scale);
    }

    public void setShaderAlpha(int alpha) {
        shader.setAlpha(alpha);
    }

    public void setShaderScale(float scale) {
        shader.setScaleFactor(scale);
    }

    private void setRadius(float radius) {
        shader.setRadius(radius);
    }

    public void setInnerRadius(float innerRadius) {
        shader.setInnerRadius(innerRadius);
    }

    private float baseRadius = 200f;

    public void startAnimation(BaseEffect effect, AnimationState.EndListener onEnd) {
// 播放启动动画 第1阶段：缩放
        PathInterpolator interpolator0 = new PathInterpolator(0.78f, 0, 0.92f, 0.47f);
        effect.addAnimation(1003, new AnimationState(0, 500, interpolator0, new AnimationState.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                // Scale and inner radius rise together from 0 to 0.5, and phase 3 continues them
                // from 0.5 to 1.
                setScale(0.5f * value);
                setInnerRadius(0.5f * value);
            }
        }));

// 第2阶段：半径从基础半径扩张到中间半径
        PathInterpolator interpolator1 = new PathInterpolator(0.44f, 0, 0.76f, 0);
        effect.addAnimation(1003, new AnimationState(0, 250, interpolator1, new AnimationState.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                // With the defaults, baseRadius and midRadius are both 200, so range is 0 and the
                // radius is held at 200.
                float range = midRadius - baseRadius;
                setRadius(baseRadius + value * range);
            }
        }));

// 第3阶段：缩放
        PathInterpolator interpolator2 = new PathInterpolator(0.07f, 0.14f, 0.25f, 1);
        effect.addAnimation(1003, new AnimationState(500, 750, interpolator2, null, new AnimationState.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                // Frames that report 0 are skipped, so this phase does not push scale back to 0.5
                // while phase 1 may still be writing it. At value 1 both values reach 1.
                if (value > 0) {
                    setScale(0.5f + 0.5f * value);
                    setInnerRadius(0.5f + 0.5f * value);
                }
            }
        }, new AnimationState.EndListener() {
            @Override
            public void onEnd() {
                // 第3阶段结束：通知调用方
                if (onEnd != null) {
                    onEnd.onEnd();
                }
            }
        }));

// 第4阶段：半径从中间半径扩张到最大半径
        PathInterpolator interpolator3 = new PathInterpolator(0.51f, 0.33f, 0.74f, 0.87f);
        effect.addAnimation(1003, new AnimationState(250, 250, interpolator3, new AnimationState.UpdateListener() {
            @Override
            public void onUpdate(float value) {
                if (value > 0) {
                    // With the defaults the radius goes from 200 to 400, for example 300 at value
                    // 0.5. As in phase 3, frames reporting 0 are skipped so the phase 2 radius is
                    // not overwritten.
                    float range = maxRadius - midRadius;
                    setRadius(midRadius + value * range);
                }
            }
        }));
    }
}
