/*
 * Shader from the area-gradient resource that splits a size into stacked areas. Callers set the
 * area bottoms, per-area alphas, the overall size and an integer gradient type as uniforms.
 */
package shader;

import android.content.Context;

import base.BaseShader;
import resources.ShaderResIds;

public class AreaGradientShader extends BaseShader {
    public AreaGradientShader(Context context) {
        super(context, ShaderResIds.AREA_GRADIENT);
    }

    public void setAreaBottoms(float size, float factor1, float factor2) {
        // Bottoms are cumulative: area 2 starts where area 1 ends. For example, size 100 with
        // factors 0.2 and 0.3 gives bottoms 20 and 20 + 30 = 50.
        float area1Bottom = size * factor1;
        GradientUniforms.setFloatUniform(this, "uArea1Bottom", area1Bottom);
        float area2Bottom = size * factor2 + area1Bottom;
        GradientUniforms.setFloatUniform(this, "uArea2Bottom", area2Bottom);
    }

    public void setAreaAlphas(float alpha1, float alpha2, float alpha3) {
        GradientUniforms.setFloatUniform(this, "uArea1BottomAlpha", alpha1);
        GradientUniforms.setFloatUniform(this, "uArea2BottomAlpha", alpha2);
        GradientUniforms.setFloatUniform(this, "uArea3BottomAlpha", alpha3);
    }

    /**
     * Sets only the first two alphas. The third area's alpha uniform keeps whatever value was last
     * set on it.
     */
    public void setArea2Alphas(float alpha1, float alpha2) {
        GradientUniforms.setFloatUniform(this, "uArea1BottomAlpha", alpha1);
        GradientUniforms.setFloatUniform(this, "uArea2BottomAlpha", alpha2);
    }

    public void setSize(float width, float height) {
        GradientUniforms2.setFloatUniform(this, "uSize", width, height);
    }

    public void setGradientType(int type) {
        GradientTypeUniform.setIntUniform(this, "uGradientType", type);
    }
}
