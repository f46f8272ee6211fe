/*
 * Static helper that forwards a float array to a named BallShader uniform.
 */
package shader;

public abstract class FloatArrayUniform {
    public static void setFloatUniform(BallShader shader, String key, float[] values) {
        shader.setFloatUniform(key, values);
    }
}
