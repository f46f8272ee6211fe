/*
 * Static helper that writes four floats as one ColorAlphaShader uniform by name.
 */
package shader;

public abstract class ColorUniform {
    public static void setFloatUniform(ColorAlphaShader shader, String key, float x, float y, float z, float w) {
        shader.setFloatUniform(key, x, y, z, w);
    }
}
