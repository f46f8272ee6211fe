package shader;

/**
 * 为波纹 shader 更新变量提供方法。
 */
public abstract class WaveUniforms {

    /**
     * 调用 RuntimeShader#setFloatUniform(String, float) 更新一个浮点数值变量。
     */
    public static void setFloatUniform(WaveShader shader, String uniformName, float value) {
        // RuntimeShader throws if the name is not a float uniform in the source.
        shader.setFloatUniform(uniformName, value);
    }

}
