/*
 * Static helper that sets one float uniform on a ColorAlphaShader by name.
 */
package shader;

public abstract class ColorAlphaUniform {
    public static void setFloatUniform(ColorAlphaShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
