/*
 * Static helper that sets one float uniform on a ShadowShader by name.
 */
package shader;

public abstract class ShadowUniform {
    public static void setFloatUniform(ShadowShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
