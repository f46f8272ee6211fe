/*
 * RuntimeShader loaded from the shadow resource. It exposes two float uniforms, shadow intensity
 * and shadow size, each set through ShadowUniform.
 */
package shader;

import android.content.Context;
import android.graphics.RuntimeShader;

import loader.ShaderSourceLoader;
import resources.ShaderResIds;

public class ShadowShader extends RuntimeShader {
    public ShadowShader(Context context) {
        super(ShaderSourceLoader.load(context, ShaderResIds.SHADOW));
    }

    public void setShadowIntensity(float value) {
        ShadowUniform.setFloatUniform(this, "uShadowIntensity", value);
    }

    public void setShadowSize(float value) {
        ShadowUniform.setFloatUniform(this, "uShadowSize", value);
    }
}
