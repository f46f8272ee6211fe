/*
 * Static helper that sets one float uniform on a BallShader by name.
 */
package shader;

public abstract class BallFloatUniform {
    public static void setFloatUniform(BallShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
