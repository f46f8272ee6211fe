package motion;

import android.view.animation.Interpolator;

/**
 * A spring-motion interpolator: the value moves from start to end like a damped spring with the
 * given damping ratio and starting velocity, and settles within the threshold by the end of the
 * animation (the spring's frequency is chosen so that it has). The result is the fraction of the
 * way from start to end, so an under-damped spring briefly passes 1.
 */
public class MotionInterpolator implements Interpolator {
    private final float start;
    private final float end;
    private final float dampingRatio;
    private final float velocity;
    private final int mode;
    private float threshold = 0.001f;

    /** A critically damped spring from 0 to 1 at rest. */
    public MotionInterpolator() {
        this(0f, 1f, 1f, 0f, 0);
    }

    public MotionInterpolator(float start, float end, float dampingRatio, float velocity, int mode) {
        this.start = start;
        this.end = end;
        // A zero ratio would divide omega by zero, and a negative one would make it grow. Both
        // fall back to critical damping (1).
        this.dampingRatio = dampingRatio <= 0f ? 1f : dampingRatio;
        this.velocity = velocity;
        this.mode = mode;
    }

    /** How close to the end the spring must be when the animation ends. */
    public void setThreshold(float threshold) {
        // Zero or negative would make log(1/threshold) infinite or undefined, so such values are
        // ignored.
        if (threshold > 0f) {
            this.threshold = threshold;
        }
    }

    @Override
    public float getInterpolation(float t) {
        // Both ends are pinned exactly, so the animation starts at 0 and finishes at 1 whatever
        // the spring leaves.
        if (t <= 0f) {
            return 0f;
        }
        if (t >= 1f) {
            return 1f;
        }
        float span = end - start;
        // Zero distance would divide the velocity by zero. There is nothing to move, so the end is
        // returned.
        if (span == 0f) {
            return 1f;
        }
        // Example: threshold 0.001 and zeta 0.5 give omega = ln(1000)/0.5 ≈ 13.8, so
        // exp(-0.5·13.8·t) reaches 0.001 at t = 1.
        double zeta = dampingRatio;
        // Natural frequency at which the envelope has shrunk to the threshold at t = 1.
        double omega = Math.log(1.0 / threshold) / Math.min(zeta, 1.0);
        // Velocity is scaled to the span so the curve works in fractions of the way.
        double v0 = velocity / span;
        double x;
        if (zeta < 1.0) {
            double omegaD = omega * Math.sqrt(1.0 - zeta * zeta);
            double env = Math.exp(-zeta * omega * t);
            x = 1.0 - env * (Math.cos(omegaD * t) + (zeta * omega - v0) / omegaD * Math.sin(omegaD * t));
        } else {
            // Any ratio of 1 or more uses this critically damped form, with omega =
            // ln(1/threshold).
            double env = Math.exp(-omega * t);
            x = 1.0 - env * (1.0 + (omega - v0) * t);
        }
        return (float) x;
    }
}
