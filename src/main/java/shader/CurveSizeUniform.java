/*
 * Static helper that writes two floats as one CurveMotionShader uniform by name.
 */
package shader;

public abstract class CurveSizeUniform {
    public static void setFloatUniform(CurveMotionShader shader, String key, float x, float y) {
        shader.setFloatUniform(key, x, y);
    }
}
