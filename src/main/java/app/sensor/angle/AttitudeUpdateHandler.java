/*
 * Receives each published attitude reading from the calculator, restarts the manager's stable
 * timer and pushes the reading to every registered callback. Each callback owns one AngleState in
 * the manager's stateMap. The state is created on first use through StateFactory, then updated in
 * place so the callback sees current angles and per-update deltas.
 */
package app.sensor.angle;

import attitude.AngleState;
import util.Logger;

import java.util.Arrays;
import java.util.List;

/*package*/ class AttitudeUpdateHandler implements AttitudeListener {
    final SensorAngleManager manager;

    AttitudeUpdateHandler(SensorAngleManager manager) {
        this.manager = manager;
    }

    /**
     * Builds a fresh AngleState from the captured reading; StateFactory calls it when a callback
     * has no state yet.
     */
    public static AngleState create(float angleX, float angleY, float angleZ, float[] quaternion, long timestamp, SensorAngleManager.AngleCallback callback) {
        return createState(angleX, angleY, angleZ, quaternion, timestamp, callback);
    }

    private static AngleState createState(float angleX, float angleY, float angleZ, float[] quaternion, long timestamp, SensorAngleManager.AngleCallback callback) {
        return new AngleState(angleX, angleY, angleZ, quaternion, timestamp);
    }

    /**
     * Deltas must be taken before the angles are overwritten, e.g. an old X of 10 and a new X of
     * 12 give deltaX 2. A state just created by StateFactory already holds the new angles, so its
     * first deltas are 0.
     */
    private void updateState(AngleState state, float angleX, float angleY, float angleZ, float[] quaternion, long timestamp) {
        state.setDeltaX(angleX - state.getAngleX());
        state.setDeltaY(angleY - state.getAngleY());
        state.setDeltaZ(angleZ - state.getAngleZ());
        state.setAngleX(angleX);
        state.setAngleY(angleY);
        state.setAngleZ(angleZ);
        state.setTimestamp(timestamp);
        state.setQuaternion(quaternion);
    }

    @Override
    public void onAttitudeUpdate(float[] euler, float[] quaternion, long timestamp) {
        // The calculator fills euler as pitch, roll, yaw; roll is passed on as X, pitch as Y and
        // yaw as Z.
        final float pitchDegree = euler[0];
        final float rollDegree = euler[1];
        final float yawDegree = euler[2];
        if (SensorAngleUtils.debugEnabled) {
            Logger.debug("SensorAngleManager", "onAttitudeUpdate(): euler=" + Arrays.toString(euler) + ", quaternion=" + Arrays.toString(quaternion) + ", timestamp=" + timestamp);
        }
        // Restarting the 2000 ms timer on every update means stableRunnable only runs once 2 s
        // pass without any update.
        manager.handler.removeCallbacks(manager.stableRunnable);
        manager.handler.postDelayed(manager.stableRunnable, 2000L);
        for (final SensorAngleManager.AngleCallback callback : (List<SensorAngleManager.AngleCallback>) manager.callbacks) {
            // A failing callback is logged and the loop goes on to the remaining callbacks.
            try {
                AngleState angleState = (AngleState) manager.stateMap.computeIfAbsent(callback, new StateFactory(rollDegree, pitchDegree, yawDegree, quaternion, timestamp));
                // 进行 state 创建的目标是用于关联 callback 和 state，在进行 callback 处理时通过 callback 获取到 state
                updateState(angleState, rollDegree, pitchDegree, yawDegree, quaternion, timestamp);
                callback.onAttitudeChanged(angleState);
            } catch (Exception e) {
                Logger.error("SensorAngleManager", "onAttitudeUpdate(): ", e);
            }
        }
    }
}
