/*
 * Static helper that writes two floats as one BallShader uniform by name.
 */
package shader;

public abstract class BallSizeUniform {
    public static void setFloatUniform(BallShader shader, String key, float value1, float value2) {
        shader.setFloatUniform(key, value1, value2);
    }
}
