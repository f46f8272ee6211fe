/*
 * RuntimeShader whose source is loaded from the curve-motion resource. Its setters write a length,
 * an alpha, a position and three pairs of control points as uniforms. The point setters split a
 * flat array into two two-component uniforms.
 */
package shader;

import android.content.Context;
import android.graphics.RuntimeShader;

import loader.ShaderSourceLoader;
import resources.ShaderResIds;

public class CurveMotionShader extends RuntimeShader {
    public CurveMotionShader(Context context) {
        super(ShaderSourceLoader.load(context, ShaderResIds.CURVE_MOTION));
    }

    public void setLength(float value) {
        CurveFloatUniform.setFloatUniform(this, "uLength", value);
    }

    public void setAlpha(float value) {
        CurveFloatUniform.setFloatUniform(this, "uAlpha", value);
    }

    public void setHorCP(float[] values) {
        // Needs at least four values: elements 0 and 1 form the first control point, and elements
        // 2 and 3 form the second. A shorter array throws ArrayIndexOutOfBoundsException.
        CurveSizeUniform.setFloatUniform(this, "uHorCP1", values[0], values[1]);
        CurveSizeUniform.setFloatUniform(this, "uHorCP2", values[2], values[3]);
    }

    public void setVerIndentCP(float[] values) {
        // Uses the same four-value layout as setHorCP.
        CurveSizeUniform.setFloatUniform(this, "uVerIndentCP1", values[0], values[1]);
        CurveSizeUniform.setFloatUniform(this, "uVerIndentCP2", values[2], values[3]);
    }

    public void setVerCP(float[] values) {
        // Uses the same four-value layout as setHorCP.
        CurveSizeUniform.setFloatUniform(this, "uVerCP1", values[0], values[1]);
        CurveSizeUniform.setFloatUniform(this, "uVerCP2", values[2], values[3]);
    }

    public void setPos(float value) {
        CurveFloatUniform.setFloatUniform(this, "uPos", value);
    }
}
