/*
 * Static helper that sets one float uniform on a BlurShader by name.
 */
package shader;

public abstract class BlurRadiusUniform {
    public static void setFloatUniform(BlurShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
