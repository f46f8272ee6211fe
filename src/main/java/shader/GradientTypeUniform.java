/*
 * Static helper that sets one int uniform on an AreaGradientShader by name.
 */
package shader;

public abstract class GradientTypeUniform {
    public static void setIntUniform(AreaGradientShader shader, String key, int value) {
        shader.setIntUniform(key, value);
    }
}
