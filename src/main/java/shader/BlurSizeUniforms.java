/*
 * Static helper that writes two floats as one BlurShader uniform by name.
 */
package shader;

public abstract class BlurSizeUniforms {
    public static void setFloatUniform(BlurShader shader, String key, float x,  float y) {
        shader.setFloatUniform(key, x, y);
    }
}
