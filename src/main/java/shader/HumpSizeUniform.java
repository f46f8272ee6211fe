/*
 * Static helper that writes two floats as one HumpShader uniform by name.
 */
package shader;

public abstract class HumpSizeUniform {
    public static void setFloatUniform(HumpShader shader, String key, float x,  float y) {
        shader.setFloatUniform(key, x, y);
    }
}
