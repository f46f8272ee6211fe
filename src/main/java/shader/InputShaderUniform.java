/*
 * Static helper that binds a child Shader to a BlurShader under the given name.
 */
package shader;

import android.graphics.Shader;

public abstract class InputShaderUniform {
    public static void setInputShader(BlurShader shader, String key,  Shader inputShader) {
        shader.setInputShader(key, inputShader);
    }
}
