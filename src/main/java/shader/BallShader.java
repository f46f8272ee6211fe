/*
 * Abstract base for shaders loaded from the ball resource. Its setters write back and ball colors,
 * ball and stroke positions, rect parameters, radius, stroke width, draw type and global size into
 * named uniforms. Float arrays go through FloatArrayUniform, ints through BallIntUniform, and
 * single or paired floats through the ball float and size helpers.
 */
package shader;

import android.content.Context;

import base.BaseShader;
import resources.ShaderResIds;

public abstract class BallShader extends BaseShader {
    public BallShader(Context context) {
        super(context, ShaderResIds.BALL);
    }

    public void setBackColor(float[] values) {
        FloatArrayUniform.setFloatUniform(this, "uBackColor", values);
    }

    public void setBallCenterColor(float[] values) {
        FloatArrayUniform.setFloatUniform(this, "uBallCenterColor", values);
    }

    public void setColorComputeBySelf(boolean flag) {
        // The flag is sent as int 1 or 0.
        BallIntUniform.setIntUniform(this, "uColorComputeBySelf", flag ? 1 : 0);
    }

    public void setBallEdgeColor(float[] values) {
        FloatArrayUniform.setFloatUniform(this, "uBallEdgeColor", values);
    }

    public void setBallPos(float[] values) {
        FloatArrayUniform.setFloatUniform(this, "uBallPos", values);
    }

    /**
     * The type value is passed through unchecked; the shader source gives it meaning.
     */
    public void setDrawStrokeType(int type) {
        BallIntUniform.setIntUniform(this, "uDrawStrokeType", type);
    }

    public void setGlobalSize(float width, float height) {
        // Width and height go together as one two-component uniform.
        BallSizeUniform.setFloatUniform(this, "uGlobalSize", width, height);
    }

    public void setRadius(float value) {
        BallFloatUniform.setFloatUniform(this, "uRadius", value);
    }

    public void setRectParam(float[] values) {
        FloatArrayUniform.setFloatUniform(this, "uRectParam", values);
    }

    public void setStrokePos(float[] values) {
        FloatArrayUniform.setFloatUniform(this, "uStrokePos", values);
    }

    public void setStrokeWidth(float value) {
        BallFloatUniform.setFloatUniform(this, "uStrokeWidth", value);
    }
}
