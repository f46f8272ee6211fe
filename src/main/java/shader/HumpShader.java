/*
 * Shader from the hump resource. Arrays of hump positions, heights and sigmas go to uniforms,
 * along with a base level, two gradient factors, an alpha and a size.
 */
package shader;

import android.content.Context;

import base.BaseShader;
import resources.ShaderResIds;

public class HumpShader extends BaseShader {
    public HumpShader(Context context) {
        super(context, ShaderResIds.HUMP);
    }

    public void setDownGradientFactor(float factor) {
        HumpFloatUniform.setFloatUniform(this, "downGradientFactor", factor);
    }

    public void setGradientFactor(float factor) {
        HumpFloatUniform.setFloatUniform(this, "uGradientFactor", factor);
    }

    public void setHumpSigma(float[] sigma) {
        HumpArrayUniform.setFloatUniform(this, "uHumpSigma", sigma);
    }

    public void setBaseLevel(float level) {
        HumpFloatUniform.setFloatUniform(this, "uBaseLevel", level);
    }

    public void setAlpha(float alpha) {
        HumpFloatUniform.setFloatUniform(this, "uAlpha", alpha);
    }

    public void setHump(float[] humpX, float[] humpHeight) {
        // Positions and heights are sent as two separate arrays, so index i in each array belongs
        // to the same entry.
        HumpArrayUniform.setFloatUniform(this, "uHumpX", humpX);
        HumpArrayUniform.setFloatUniform(this, "uHumpHeight", humpHeight);
    }

    public void setSize(float width, float height) {
        HumpSizeUniform.setFloatUniform(this, "uSize", width, height);
    }
}
