/*
 * Shader from the blur resource that takes a child shader as inputShader, plus a size and a blur
 * radius as float uniforms.
 */
package shader;

import android.content.Context;
import android.graphics.Shader;

import base.BaseShader;
import resources.ShaderResIds;

public class BlurShader extends BaseShader {
    public BlurShader(Context context) {
        super(context, ShaderResIds.BLUR);
    }

    public void setInputShader(Shader inputShader) {
        // Binds the given shader to the child slot named inputShader.
        InputShaderUniform.setInputShader(this, "inputShader", inputShader);
    }

    public void setSize(float width, float height) {
        BlurSizeUniforms.setFloatUniform(this, "uSize", width, height);
    }

    public void setBlurRadius(float value) {
        BlurRadiusUniform.setFloatUniform(this, "blurRadius", value);
    }
}
