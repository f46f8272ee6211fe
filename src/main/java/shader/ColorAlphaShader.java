/*
 * Shader from the color-alpha resource. It takes an alpha, a packed ARGB color and a diffusion
 * progress as uniforms.
 */
package shader;

import android.content.Context;

import base.BaseShader;
import resources.ShaderResIds;

public class ColorAlphaShader extends BaseShader {
    public ColorAlphaShader(Context context) {
        super(context, ShaderResIds.COLOR_ALPHA);
    }

    public void setAlpha(float alpha) {
        ColorAlphaUniform.setFloatUniform(this, "uAlpha", alpha);
    }

    public void setColor(int color) {
        // Unpacks the ARGB bytes into 0..1 floats and sends them in red, green, blue, alpha order.
        // For example, 0x80FF0000 gives 1, 0, 0 and 128/255, about 0.502.
        float alpha = (color >> 24 & 0xFF) / 255.0F;
        float red = (color >> 16 & 0xFF) / 255.0F;
        float green = (color >> 8 & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        ColorUniform.setFloatUniform(this, "uColor", red, green, blue, alpha);
    }

    public void setDiffusionProgress(float progress) {
        ColorAlphaUniform.setFloatUniform(this, "uDiffusionProgress", progress);
    }
}
