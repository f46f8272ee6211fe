/*
 * Callback that receives the start and end arc values after each recalculation.
 */
package app.arc;

public interface ArcAngleListener {
    void onArcSizeChanged(float startArc, float endArc);
}
