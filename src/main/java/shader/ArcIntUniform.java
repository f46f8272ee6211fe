/*
 * Static helper that sets one int uniform on an ArcShader by name.
 */
package shader;

public abstract class ArcIntUniform {
    public static void setIntUniform(ArcShader shader, String key, int value) {
        shader.setIntUniform(key, value);
    }
}
