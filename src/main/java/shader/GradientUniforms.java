/*
 * Static helper that sets one float uniform on an AreaGradientShader by name.
 */
package shader;

public abstract class GradientUniforms {
    public static void setFloatUniform(AreaGradientShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
