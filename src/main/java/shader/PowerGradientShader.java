/*
 * Inline shader whose output grows with the cube of the y coordinate, scaled by 0.25.
 */
package shader;

import android.graphics.RuntimeShader;

public class PowerGradientShader extends RuntimeShader {
    public PowerGradientShader() {
        super("half4 main(float2 fragCoord) {\n    return half4(1.) * pow(fragCoord.y, 3.) * 0.25;\n}\n");
    }
}
