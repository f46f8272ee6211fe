/*
 * Contract through which smoothed attitude readings are handed on.
 */
package app.sensor.angle;

/**
 * 用于接收姿态变化的数据，包括欧拉角、四元数和时间戳
 */
interface AttitudeListener {

  void onAttitudeUpdate(float[] euler, float[] quaternion, long timestamp);

}
