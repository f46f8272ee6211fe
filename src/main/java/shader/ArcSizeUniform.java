/*
 * Static helper that writes two floats as one ArcShader uniform by name.
 */
package shader;

public abstract class ArcSizeUniform {
    public static void setFloatUniform(ArcShader shader, String key, float x,  float y) {
        shader.setFloatUniform(key, x, y);
    }
}
