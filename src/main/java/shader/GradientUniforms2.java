/*
 * Static helper that writes two floats as one AreaGradientShader uniform by name.
 */
package shader;

public abstract class GradientUniforms2 {
    public static void setFloatUniform(AreaGradientShader shader, String key, float x, float y) {
        shader.setFloatUniform(key, x, y);
    }
}
