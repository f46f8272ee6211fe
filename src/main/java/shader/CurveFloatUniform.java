/*
 * Static helper that sets one float uniform on a CurveMotionShader by name.
 */
package shader;

public abstract class CurveFloatUniform {
    public static void setFloatUniform(CurveMotionShader shader, String key, float value) {
        shader.setFloatUniform(key, value);
    }
}
