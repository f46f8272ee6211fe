/*
 * Static helper that sets one float uniform on a HumpShader by name.
 */
package shader;

public abstract class HumpFloatUniform {
    public static void setFloatUniform(HumpShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
