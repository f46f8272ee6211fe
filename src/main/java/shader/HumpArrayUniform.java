/*
 * Static helper that forwards a float array to a named HumpShader uniform.
 */
package shader;

public abstract class HumpArrayUniform {
    public static void setFloatUniform(HumpShader shader, String key, float[] values) {
        shader.setFloatUniform(key, values);
    }
}
