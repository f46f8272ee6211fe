/*
 * Wraps one captured attitude reading as a Function, so it can serve as the mapping function for
 * computeIfAbsent on the manager's state map.
 */
package app.sensor.angle;

import java.util.function.Function;

public final class StateFactory implements Function {

    public final float angleX;
    public final float angleY;
    public final float angleZ;
    public final float[] quaternion;
    public final long timestamp;

    public StateFactory(float angleX, float angleY, float angleZ, float[] quaternion, long timestamp) {
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
        this.quaternion = quaternion;
        this.timestamp = timestamp;
    }

    /**
     * Called only when the key callback has no state; builds a new AngleState from the captured
     * values.
     */
    @Override
    public final Object apply(Object key) {
        return AttitudeUpdateHandler.create(angleX, angleY, angleZ, quaternion, timestamp, (SensorAngleManager.AngleCallback) key);
    }
}
