/*
 * Static helper that sets one float uniform on an ArcShader by name.
 */
package shader;

public abstract class ArcFloatUniform {
    public static void setFloatUniform(ArcShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
