/*
 * Static helper that sets one int uniform on a BallShader by name.
 */
package shader;

public abstract class BallIntUniform {
    public static void setIntUniform(BallShader shader, String key, int value) {
        shader.setIntUniform(key, value);
    }
}
