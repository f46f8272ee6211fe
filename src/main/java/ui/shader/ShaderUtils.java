/*
 * Binds a Shader to a RuntimeShader's named input-shader uniform; RuntimeShader requires Android
 * API 33 or later.
 */
package ui.shader;

import android.graphics.RuntimeShader;
import android.graphics.Shader;

public abstract class ShaderUtils {
    public static void bindInputShader(RuntimeShader runtimeShader, String uniformShaderName, Shader shader) {
        runtimeShader.setInputShader(uniformShaderName, shader);
    }
}
