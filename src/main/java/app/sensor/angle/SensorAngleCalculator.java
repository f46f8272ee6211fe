/*
 * Smooths device orientation from rotation-vector events and from the other handled sensor type
 * into pitch, roll and yaw in degrees. Each event yields a target quaternion. startAnimation then
 * runs a 120 ms linear ValueAnimator that slerps from the last shown quaternion (outputQuaternion)
 * toward that target. Every frame goes through processInterpolatedQuaternion, which drops outputs
 * closer than 7 ms apart, converts to Euler angles and calls the AttitudeListener. The first event
 * is also published at once and seeds outputQuaternion. lastEventTime and lastPublishTime carry
 * nanosecond timestamps between calls.
 */
package app.sensor.angle;

import android.animation.ValueAnimator;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

import attitude.SensorConfig;
import util.Logger;
import util.ReflectUtils;

/*package*/ class SensorAngleCalculator implements SensorEventListener {

    /**
     * Published pitch, roll and yaw in degrees; the same array is handed to the listener on every
     * publish and overwritten by the next one.
     */
    private final float[] euler = new float[3];
    // 最新的目标四元数
    private final float[] quaternion = new float[4];
    // 插值后输出的四元数
    private final float[] outputQuaternion = new float[4];
    /**
     * Endpoints of the running animation, copied and normalised in startAnimation so later writes
     * to quaternion or outputQuaternion do not move them mid-animation.
     */
    private final float[] animStartQuaternion = new float[4];
    private final float[] animEndQuaternion = new float[4];
    /**
     * Scratch buffers reused by computeEuler on each publish.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] tempQuaternion = new float[4];
    private final ValueAnimator animator = new ValueAnimator();

    private AttitudeListener attitudeListener;
    /**
     * A value of 0 means no event has been seen yet, which sends the first event straight to
     * publishing.
     */
    private long lastEventTime;
    private long lastPublishTime;
    private SensorConfig config;
    private SensorManager sensorManager;

    SensorAngleCalculator() {
        // A 120 ms linear animation bridges consecutive events; pinning the duration scale to 1
        // keeps the system animator scale setting from changing that length.
        animator.setDuration(120L);
        try {
            animator.overrideDurationScale(1.0f);
        } catch (NoSuchMethodError ignore) {
            // 不支持 overrideDurationScale 时通过反射设置时长缩放
            ReflectUtils.setField(animator, "mDurationScale", 1.0f);
        }
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Rotation angle in radians between two unit quaternions. abs(dot) treats q and -q as the same
     * rotation, and min(1, …) keeps acos defined when rounding pushes dot past 1. For example, dot
     * 1 gives 0 and dot 0 gives π (180°).
     */
    private float quaternionAngle(float[] q1, float[] q2) {
        final float dot = q1[0] * q2[0] + q1[1] * q2[1] + q1[2] * q2[2] + q1[3] * q2[3];
        return (float) (2.0 * Math.acos(Math.min(1.0f, Math.abs(dot))));
    }

    /**
     * Inputs use the w, x, y, z layout that getQuaternionFromVector produces. They are reordered
     * to x, y, z, w, the rotation-vector layout getRotationMatrixFromVector reads, and
     * getOrientation then yields azimuth, pitch and roll in radians.
     */
    private void computeEuler(float[] inQuaternion, float[] outEuler) {
        reorderQuaternion(tempQuaternion, inQuaternion);
        matrixToEuler(tempQuaternion, outEuler);
    }

    private void matrixToEuler(float[] quaternion, float[] euler) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, quaternion);
        SensorManager.getOrientation(rotationMatrix, euler);
    }

    private void vectorToQuaternion(float[] quaternion, float[] event) {
        SensorManager.getQuaternionFromVector(quaternion, event);
    }

    private void reorderQuaternion(float[] outQuaternion, float[] inQuaternion) {
        // w, x, y, z => x, y, z, w
        outQuaternion[0] = inQuaternion[1];
        outQuaternion[1] = inQuaternion[2];
        outQuaternion[2] = inQuaternion[3];
        outQuaternion[3] = inQuaternion[0];
    }

    private void onAnimationUpdate(SensorEvent event, ValueAnimator animation) {
        final float fraction = (float) animation.getAnimatedValue();
        System.arraycopy(slerp(animStartQuaternion, animEndQuaternion, fraction), 0, outputQuaternion, 0, 4);
        // Frame time in nanoseconds is the event time plus play time in ms times 1,000,000; 40 ms
        // into the animation adds 40,000,000.
        final long timestamp = event.timestamp + animation.getCurrentPlayTime() * 1000000L;
        processInterpolatedQuaternion(outputQuaternion, timestamp);
    }

    private float[] negateQuaternion(float[] q) {
        return new float[]{-q[0], -q[1], -q[2], -q[3]};
    }

    /**
     * Normalises in place and returns the same array. A norm at or below 0.0001 is not divided by;
     * the array becomes the identity, with element 0 set to 1 and the others to 0.
     */
    private float[] normalizeQuaternion(float[] q) {
        final float x = q[0], y = q[1], z = q[2], w = q[3];
        final float norm = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (norm > 0.0001f) {
            q[0] /= norm;
            q[1] /= norm;
            q[2] /= norm;
            q[3] /= norm;
        } else {
            // 归一化时长度过小，则设置为单位四元数
            q[0] = 1;
            q[3] = q[2] = q[1] = 0;
        }
        return q;
    }

    /**
     * Returns a new array. A t near 0 or 1 returns a copy of that endpoint, and a negative dot
     * flips q2 so the shorter arc is taken. Nearly equal inputs (dot > 0.9999) return q1, and dot
     * > 0.995 falls back to normalised lerp because sinTheta would be tiny. Example: dot 0.5 gives
     * theta π/3, and at t 0.5 both weights are sin(π/6)/sin(π/3) ≈ 0.577.
     */
    private float[] slerp(float[] q1, float[] q2, float t) {
        if (t <= 0.001f) {
            return Arrays.copyOf(q1, 4);
        }
        if (t >= 0.999f) {
            return Arrays.copyOf(q2, 4);
        }

        float[] q2Copy = Arrays.copyOf(q2, 4);
        float dot = q1[0] * q2Copy[0] + q1[1] * q2Copy[1] + q1[2] * q2Copy[2] + q1[3] * q2Copy[3];
        if (dot < 0.0f) {
            q2Copy = negateQuaternion(q2Copy);
            dot = -dot;
        }

        if (dot > 0.9999f) {
            return Arrays.copyOf(q1, 4);
        }
        if (dot > 0.995f) {
            return lerp(q1, q2Copy, t);
        }
        float theta = (float) Math.acos(dot);
        float sinTheta = (float) Math.sin(theta);
        float s1 = (float) (Math.sin((1 - t) * theta) / sinTheta);
        float s2 = (float) (Math.sin(t * theta) / sinTheta);
        return new float[]{s1 * q1[0] + s2 * q2Copy[0], s1 * q1[1] + s2 * q2Copy[1], s1 * q1[2] + s2 * q2Copy[2], s1 * q1[3] + s2 * q2Copy[3]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type are ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR -> {
                processRotationVector(event);
            }
            case 66629 -> {
                processBorderEffectData(event);
            }
        }
    }

    private void processBorderEffectData(SensorEvent event) {
        // Four components are read from values[6..9] and treated as w, x, y, z, the layout
        // computeEuler expects.
        System.arraycopy(event.values, 6, quaternion, 0, 4);
        // 首个事件直接回调，并作为插值的初始值
        if (lastEventTime == 0) {
            System.arraycopy(quaternion, 0, outputQuaternion, 0, 4);
            processInterpolatedQuaternion(quaternion, event.timestamp);
        }
        final long timestamp = event.timestamp;
        // Converts nanoseconds to milliseconds, e.g. events 20,000,000 ns apart give 20; the
        // result is only logged. On the first event it spans the whole timestamp because
        // lastEventTime was 0.
        final float interval = 1e-6f * (timestamp - lastEventTime);
        lastEventTime = timestamp;
        if (SensorAngleUtils.debugEnabled) {
            Logger.debug("SensorAngleCalculator", "processBorderEffectData(): " + Arrays.toString(event.values) + ", timestamp=" + lastEventTime + ", escaped=" + interval);
        }
        startAnimation(event, quaternion);
    }

    private void processInterpolatedQuaternion(float[] quaternion, long timestamp) {
        // Throttle in ms: after a publish at 100 ms, a frame at 105 ms (5 ms later) is dropped
        // without moving lastPublishTime, so a frame at 108 ms still passes. The first call passes
        // because lastPublishTime starts at 0.
        final float interval = 1e-6f * (timestamp - lastPublishTime);
        // 两次回调至少间隔 7ms
        if (interval < 7f) {
            return;
        }
        lastPublishTime = timestamp;
        final float[] euler = new float[3];
        computeEuler(quaternion, euler);
        // 将欧拉角从弧度转换为度数
        float yaw = (float) Math.toDegrees(euler[0]);
        float pitch = (float) Math.toDegrees(euler[1]);
        // roll 取反
        float roll = -(float) Math.toDegrees(euler[2]);
        if (SensorAngleUtils.debugEnabled) {
            Logger.debug("SensorAngleCalculator", "processInterpolatedQuaternion(): pitch=" + pitch + ", roll=" + roll + ", yaw=" + yaw + ", timestamp=" + timestamp + ", escaped=" + interval);
        }
        // 发布姿态角度变化
        this.euler[0] = pitch;
        this.euler[1] = roll;
        // An axis setting of 1 forces yaw to 0; without a config, yaw is kept.
        this.euler[2] = config != null && config.getAxis() == 1 ? 0 : yaw;
        if (this.attitudeListener != null) {
            attitudeListener.onAttitudeUpdate(this.euler, quaternion, timestamp);
        }
    }

    private void processRotationVector(SensorEvent event) {
        // 将旋转向量转换为归一化的四元数
        final float[] quaternion = new float[4];
        vectorToQuaternion(quaternion, event.values);
        normalizeQuaternion(quaternion);
        // 首个事件直接回调，并作为插值的初始值
        if (lastEventTime == 0) {
            System.arraycopy(quaternion, 0, outputQuaternion, 0, 4);
            processInterpolatedQuaternion(quaternion, event.timestamp);
        }
        final long timestamp = event.timestamp;
        final float interval = 1e-6f * (timestamp - lastEventTime);
        lastEventTime = timestamp;
        // 角度偏移量超过阈值时才使用最新四元数，四元数插值平滑过渡
        if (config != null && config.getMode() == 1) {
            final float angleRadian = quaternionAngle(quaternion, this.quaternion);
            float quatAngle = (float) Math.toDegrees(angleRadian);
            if (SensorAngleUtils.debugEnabled) {
                Logger.debug("SensorAngleCalculator", "processRotationVector(): quat = " + Arrays.toString(quaternion) + ", quaternion = " +
                        Arrays.toString(this.quaternion) + ", quatAngle = " + quatAngle + ", timeSpan=" + event.timestamp + ", escaped=" + interval);
            }
            if (quatAngle > this.config.getAngle()) {
                System.arraycopy(quaternion, 0, this.quaternion, 0, 4);
                startAnimation(event, this.quaternion);
            }
        } else {
            if (SensorAngleUtils.debugEnabled) {
                Logger.debug("SensorAngleCalculator", "processRotationVector(): quaternion = " + Arrays.toString(this.quaternion) + ", timeSpan=" + event.timestamp + ", escaped=" + interval);
            }
            System.arraycopy(quaternion, 0, this.quaternion, 0, 4);
            startAnimation(event, this.quaternion);
        }
    }

    /**
     * Blends each component linearly, then normalises; slerp uses this only when the two
     * quaternions are close.
     */
    private float[] lerp(float[] q1, float[] q2, float t) {
        final float[] result = new float[4];
        result[0] = q1[0] + (q2[0] - q1[0]) * t;
        result[1] = q1[1] + (q2[1] - q1[1]) * t;
        result[2] = q1[2] + (q2[2] - q1[2]) * t;
        result[3] = q1[3] + (q2[3] - q1[3]) * t;
        return normalizeQuaternion(result);
    }

    /**
     * Each new target restarts the animation from whatever outputQuaternion last showed, so motion
     * stays continuous when an event lands mid-animation. The lambda captures this event, whose
     * timestamp is the base for every frame.
     */
    private void startAnimation(SensorEvent event, float[] quaternion) {
        System.arraycopy(outputQuaternion, 0, animStartQuaternion, 0, 4);
        System.arraycopy(quaternion, 0, animEndQuaternion, 0, 4);
        normalizeQuaternion(animStartQuaternion);
        normalizeQuaternion(animEndQuaternion);
        // A zero duration publishes the target at once without animating.
        if (animator.getDuration() == 0) {
            processInterpolatedQuaternion(quaternion, event.timestamp);
            return;
        }
        // Listeners are removed before cancel so the old event's lambda cannot publish once more,
        // and after a finished animation so each event's lambda is the only one.
        animator.removeAllUpdateListeners();
        if (animator.isRunning() || animator.isStarted()) {
            animator.cancel();
        }
        animator.setFloatValues(0.0f, 1.0f);
        animator.addUpdateListener(animation -> onAnimationUpdate(event, animation));
        animator.start();
    }

    void setAttitudeListener(AttitudeListener attitudeListener) {
        this.attitudeListener = attitudeListener;
    }

    /*package*/ void stop() {
        // Unregisters this listener when a sensor manager is held. For a running animation, the
        // listener is removed before cancelling so that no further frame publishes.
        if (sensorManager != null) {
            sensorManager.unregisterListener(SensorAngleCalculator.this);
        }
        if (animator.isRunning() || animator.isStarted()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        Logger.info("SensorAngleCalculator", "stop()");
    }
}
