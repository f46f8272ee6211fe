/*
 * Shader built from the arc source resource. Its setters push brightness, color, radii,
 * resolution, time, displacement speed and a moving flag into named uniforms through small static
 * helper classes.
 */
package shader;

import android.content.Context;

import base.BaseShader;
import resources.ShaderResIds;

public class ArcShader extends BaseShader {
    public ArcShader(Context context) { super(context, ShaderResIds.ARC); }

    public void setBrightness(float brightness) {
        ArcFloatUniform.setFloatUniform(this, "brightness", brightness);
    }

    public void setArcMoving(boolean flag) {
        // The boolean is sent as int 1 or 0, because the value goes into an int uniform.
        ArcIntUniform.setIntUniform(this, "isArcMoving", flag ? 1 : 0);
    }

    public void setColor(float[] values) {
        ArcArrayUniform.setFloatUniform(this, "color", values);
    }

    public void setDisplacementSpeed(float speed) {
        ArcFloatUniform.setFloatUniform(this, "displacementSpeed", speed);
    }

    public void setInsideRadius(float radius) {
        ArcFloatUniform.setFloatUniform(this, "insideRadius", radius);
    }

    public void setOuterRadius(float radius) {
        ArcFloatUniform.setFloatUniform(this, "outerRadius", radius);
    }

    /**
     * Width and height travel together as one two-component uniform.
     */
    public void setResolution(float width, float height) {
        ArcSizeUniform.setFloatUniform(this, "iResolution", width, height);
    }

    /**
     * The speed argument is written unchanged to iTime.
     */
    public void setTime(float speed) {
        ArcFloatUniform.setFloatUniform(this, "iTime", speed);
    }
}
