/*
 * Drives a repeating wave on a RuntimeShader loaded from the wave resource. The caller passes
 * elapsed time to update on each frame. While idle, it counts down a delay; then start draws
 * random segment lengths, amplitudes and a duration and writes the per-wave uniforms. advance
 * moves the wave position from startPos toward endPos plus the segment lengths. When the duration
 * is used up, advance deactivates the wave and draws a new delay. The public tuning fields are
 * read live rather than copied.
 */
package shader;

import android.content.Context;
import android.graphics.RuntimeShader;

import loader.ShaderSourceLoader;
import resources.ShaderResIds;

/**
 * 波纹流动效果的 shader，着色器代码从资源文件读取。
 */
public class WaveShader extends RuntimeShader {

    /**
     * Bounds of the wave path. advance adds the three segment lengths to endPos, so the final
     * position lies beyond endPos.
     */
    public float startPos = 0.3f;
    public float endPos = 0.8f;
    /**
     * Range that start draws amplitude2 from; setFlowWidth does not read it.
     */
    public float minFlowWidth = 12f;
    public float maxFlowWidth = 30f;
    /**
     * Range that start draws length2 from.
     */
    public float minDiffusionHeight = 0.3f;
    public float maxDiffusionHeight = 0.4f;
    /**
     * Range that start draws both length1 and length3 from.
     */
    public float minHighlightAmplitude = 0.3f;
    public float maxHighlightAmplitude = 0.4f;
    /**
     * Range for the factor that turns the summed lengths into totalLength; with both bounds at
     * 5000 the factor is fixed.
     */
    public float minWaveLength = 5000f;
    public float maxWaveLength = 5000f;
    /**
     * Range that start draws amplitude1 and amplitude3 from.
     */
    public float minAmplitude = 12f;
    public float maxAmplitude = 30f;
    // 两次波纹之间的等待时间区间
    public float maxTotalLength = 600f;
    /**
     * Paired with maxTotalLength as the bounds passed to randomBetween for startDelay; with both
     * at 600 the delay is fixed at 600.
     */
    public float maxLengthRange = 600f;

    /**
     * Per-wave state. One instance is reused for every wave, and start overwrites every field
     * except pos.
     */
    private static class WaveState {
        public boolean active;
        // 波纹已运动的时间
        public float elapsed;
        // 波纹的运动总时长
        public float totalLength;
        // 波纹每段长度
        public float length1;
        public float length2;
        public float length3;
        // 波纹每段振幅
        public float amplitude1;
        public float amplitude2;
        public float amplitude3;
        // 波纹实时位置
        public float pos;
    }

    /**
     * Counts down in update while no wave is active. Starting at 0 means the first update starts a
     * wave at once.
     */
    private float startDelay = 0f;
    private final WaveState waveState = new WaveState();
    // 波纹运动的方向 0, 1, 2，其中 2 会在顺时针逆时针两种随机切换
    private int clockWise = 1;

    /**
     * 创建一个波纹 shader。
     * 其中 context 参数用于读取资源文件以构造着色器代码。
     */
    public WaveShader(Context context) {
        super(ShaderSourceLoader.load(context, ShaderResIds.WAVE));
    }

    private void setActive(float active) {
        // Sent as 1 when a wave starts and 0 when it ends.
        WaveUniforms.setFloatUniform(this, "uActive", active);
    }

    private void setAmplitude(int index, float amplitude) {
        // Appends the index to the uniform name, so indices 0 to 2 give uAmplitude0 to
        // uAmplitude2.
        WaveUniforms.setFloatUniform(this, "uAmplitude" + index, amplitude);
    }

    private void setClockWise(float clockWise) {
        WaveUniforms.setFloatUniform(this, "uClockWise", clockWise);
    }

    private void setEndPos(float endPos) {
        WaveUniforms.setFloatUniform(this, "uEndPos", endPos);
    }

    private void setWaveLength(int index, float waveLength) {
        // Appends the index in the same way, giving uWaveLength0 to uWaveLength2.
        WaveUniforms.setFloatUniform(this, "uWaveLength" + index, waveLength);
    }

    private void setWavePos(float wavePos) {
        WaveUniforms.setFloatUniform(this, "uWavePos", wavePos);
    }

    private void setStartPos(float startPos) {
        WaveUniforms.setFloatUniform(this, "uStartPos", startPos);
    }

    public void setDiffCP(float[] diffCP) {
        // Needs four values: pair 0,1 becomes uDifCP1 and pair 2,3 becomes uDifCP2.
        Float2Uniform.setFloatUniform(this, "uDifCP1", diffCP[0], diffCP[1]);
        Float2Uniform.setFloatUniform(this, "uDifCP2", diffCP[2], diffCP[3]);
    }

    public void setFlowWidth(float flowWidth) {
        WaveUniforms.setFloatUniform(this, "uFlowWidth", flowWidth);
    }

    public void setDiffusionHeight(float diffusionHeight) {
        WaveUniforms.setFloatUniform(this, "uDiffusionHeight", diffusionHeight);
    }

    public void setHighlightWaveAmplitude(float highlightWaveAmplitude) {
        WaveUniforms.setFloatUniform(this, "uHighlightWaveAmplitude", highlightWaveAmplitude);
    }

    public void setHlCP(float[] hlCP) {
        // Uses the same four-value layout as setDiffCP, for uHlCP1 and uHlCP2.
        Float2Uniform.setFloatUniform(this, "uHlCP1", hlCP[0], hlCP[1]);
        Float2Uniform.setFloatUniform(this, "uHlCP2", hlCP[2], hlCP[3]);
    }

    public void setPos(float pos) {
        WaveUniforms.setFloatUniform(this, "uPos", pos);
    }

    public void setAlpha(float alpha) {
        WaveUniforms.setFloatUniform(this, "uAlpha", alpha);
    }

    public void setDiffusionEnable(float diffusionEnable) {
        WaveUniforms.setFloatUniform(this, "uDiffusionEnable", diffusionEnable);
    }

    private float randomBetween(float min, float max) {
        // Returns a uniform value in [min, max), because Math.random is in [0, 1). Equal bounds
        // return min.
        return (float) (min + (max - min) * Math.random());
    }

    /**
     * Resets elapsed and draws a fresh wave. Example with defaults: lengths near 0.35 each sum to
     * 1.05, and multiplying by the fixed factor 5000 gives a totalLength of 5250. The wave then
     * runs until update has received 5250 in total.
     */
    private void start(WaveState waveState) {
        waveState.active = true;
        waveState.elapsed = 0f;
        waveState.length1 = randomBetween(minHighlightAmplitude, maxHighlightAmplitude);
        waveState.length2 = randomBetween(minDiffusionHeight, maxDiffusionHeight);
        waveState.length3 = randomBetween(minHighlightAmplitude, maxHighlightAmplitude);
        waveState.totalLength =
                (waveState.length1 + waveState.length2 + waveState.length3)
                        * randomBetween(minWaveLength, maxWaveLength);

        waveState.amplitude1 = randomBetween(minAmplitude, maxAmplitude);
        waveState.amplitude2 = randomBetween(minFlowWidth, maxFlowWidth);
        waveState.amplitude3 = randomBetween(minAmplitude, maxAmplitude);

        setStartPos(startPos);
        setEndPos(endPos);
        setActive(1f);
        // Mode 2 picks 1 or 0 at random for each wave; any other mode is sent as its own value.
        if (clockWise == 2) {
            setClockWise(Math.random() > 0.5 ? 1.0f : 0.0f);
        } else {
            setClockWise(clockWise);
        }
        // Segment lengths are sent once per wave, whereas advance re-sends the amplitudes on every
        // frame.
        setWaveLength(0, waveState.length1);
        setWaveLength(1, waveState.length2);
        setWaveLength(2, waveState.length3);
    }

    private void advance(WaveState waveState, float dtSec) {
        if (waveState.active) {
            // elapsed is tested before it is increased, so the last moving frame can push it past
            // totalLength. process is clamped to 1 so that pos stops at the end value.
            if (waveState.elapsed < waveState.totalLength) {
                waveState.elapsed += dtSec;
                final float process =
                        Math.min(1f, waveState.elapsed / waveState.totalLength);
                float start = startPos;
                // The path end includes all three segment lengths. With defaults and lengths
                // summing to 1.05, pos moves from 0.3 to 0.8 + 1.05 = 2.15, and at the halfway
                // point it is 0.3 + 1.85 × 0.5 = 1.225.
                float end = endPos +
                        waveState.length1 +
                        waveState.length2 +
                        waveState.length3;
                waveState.pos = start + (end - start) * process;

                setWavePos(waveState.pos);
                setAmplitude(0, waveState.amplitude1);
                setAmplitude(1, waveState.amplitude2);
                setAmplitude(2, waveState.amplitude3);
            } else {
                // Ends the wave on the frame after elapsed reaches totalLength, draws the next
                // idle delay and sends uActive as 0.
                waveState.active = false;
                startDelay = randomBetween(maxTotalLength, maxLengthRange);
                setActive(0);
            }
        }
    }

    /**
     * Call once per frame with the time since the last call. While idle, a wave starts only once
     * startDelay is at or below 0. The same call then advances it, so the wave already moves by
     * dtSec on its first frame.
     */
    public void update(float dtSec) {
        if (!waveState.active) {
            if (startDelay <= 0f) {
                start(waveState);
            } else {
                // Only counts down. Once the delay drops to or below 0, the wave starts on the
                // next call, not on this one.
                startDelay -= dtSec;
            }
        }
        advance(waveState, dtSec);
    }

}
