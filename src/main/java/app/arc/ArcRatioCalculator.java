/*
 * Turns a rotation angle into a pair of arc lengths for a width-by-height rectangle and pushes
 * them to an ArcAngleListener. The constructor stores the size, shape and angle, computes the
 * clockwise-from-north angle of each corner once, and then runs updateArcRatio, which notifies the
 * listener synchronously. setRotateAngle is the only later entry point, and it reruns the same
 * calculation. updateArcRatio first picks a total arc size from the edge the angle faces, easing
 * between values inside a window around each corner, and then picks how that total is split
 * between the two sides.
 */
package app.arc;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

import app.util.LogUtils;

public class ArcRatioCalculator {
    private float width;
    private float height;
    private Map<String, Float> cornerAngles;
    /**
     * Must be non-null: updateArcRatio calls it without a check, including from the constructor.
     */
    private final ArcAngleListener listener;
    /**
     * Only compared with 1. Values below 1 and above 1 swap which edges get the larger arc size.
     * Exactly 1 follows the above-1 rule for size but the below-1 rule for the split.
     */
    private float shape;
    /**
     * Degrees clockwise from north, in the same convention as the corner angles. Any angle below 0
     * or above 360 yields the base size and an even 0.5 split.
     */
    private float rotateAngle;

    public ArcRatioCalculator(float width, float height, float shape, float rotateAngle, ArcAngleListener listener) {
        this.width = width;
        this.height = height;
        this.cornerAngles = computeCornerAngles(width, height);
        this.shape = shape;
        this.rotateAngle = rotateAngle;
        this.listener = listener;
        // Runs last so that the listener, shape and angle it reads are already assigned. The
        // listener gets its first values before the constructor returns.
        updateArcRatio();
    }

    /**
     * 计算矩形四角相对于中心点的角度
     * @param width  矩形宽度
     * @param height 矩形高度
     * @return 每个角相对于中心点的角度
     */
    private Map<String, Float> computeCornerAngles(float width, float height) {
        // 以中心点为原点，定义四个角的坐标
        float halfWidth = width / 2;
        float halfHeight = height / 2;

        // Point truncates to int, so an odd size loses half a unit (width 201 gives x = 100). Here
        // y grows upward, unlike screen coordinates.
        Point topRight = new Point((int) halfWidth, (int) halfHeight);
        Point bottomRight = new Point((int) halfWidth, (int) -halfHeight);
        Point bottomLeft = new Point((int) -halfWidth, (int) -halfHeight);
        Point topLeft = new Point((int) -halfWidth, (int) halfHeight);

        // 计算每个角的角度
        Map<String, Float> angles = new HashMap<>();
        // updateArcRatio reads back the keys TR, BR, BL and TL. For width 200 and height 100 the
        // map holds TR 63, BR 117, BL 243 and TL 297.
        angles.put("TR", toAngle(topRight));
        angles.put("BR", toAngle(bottomRight));
        angles.put("BL", toAngle(bottomLeft));
        angles.put("TL", toAngle(topLeft));
        LogUtils.logDebug("VisibleArcUtil", "angles=" + angles);
        return angles;
    }

    /**
     * 计算点相对于正北方向的极角
     *
     * @param p 点坐标
     * @return 角度（0-360）
     */
    private float toAngle(Point p) {
        // atan2 measures counterclockwise from +x, so 90 minus it measures clockwise from +y.
        // Java's % keeps the sign, so negative results are wrapped by adding 360. For example,
        // (-100, 50) gives -63.43, then 296.57, rounded to 297.
        float angle = (90 - (float) Math.toDegrees(Math.atan2(p.y, p.x))) % 360;
        return Math.round(angle < 0 ? angle + 360 : angle);
    }

    private float lerp(float a, float b, float t) {
        // Returns a at t = 0 and b at t = 1. Callers pass t from smoothStep, so it stays within
        // 0..1.
        return a * (1 - t) + b * t;
    }

    private float smoothStep(float edge0, float edge1, float x) {
        // Clamps the progress of x between the two edges to 0..1, then applies 3t² − 2t³ so the
        // blend starts and ends with zero slope. Halfway gives 0.5; a quarter of the way gives
        // 0.15625.
        float t = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }

    private void updateArcRatio() {
        if (cornerAngles == null) {
            return;
        }

        float topRightAngle = cornerAngles.get("TR");
        float bottomRightAngle = cornerAngles.get("BR");
        float topLeftAngle = cornerAngles.get("TL");
        float bottomLeftAngle = cornerAngles.get("BL");

        // horizontalDiff is the angular span of the bottom edge and verticalDiff the span of the
        // right edge. For 200 by 100 these are 126 and 54. A zero-size rectangle puts every corner
        // at 90, so both spans are 0 and lowerRatio becomes 0/0, which is NaN.
        float horizontalDiff = bottomLeftAngle - bottomRightAngle;
        float verticalDiff = bottomRightAngle - topRightAngle;

        float minDiff = Math.min(horizontalDiff, verticalDiff);
        float maxDiff = Math.max(horizontalDiff, verticalDiff);

        // Each corner gets a blend window of 80% of the smaller span, centred on the corner, so
        // adjacent windows can never meet. With minDiff 54 the half-width is 21.6, giving tr1
        // 41.4, tr2 84.6, br1 95.4 and br2 138.6.
        float transitionHalf = minDiff * 0.8f / 2;

        float tr1 = topRightAngle - transitionHalf;
        float tr2 = topRightAngle + transitionHalf;
        float br1 = bottomRightAngle - transitionHalf;
        float br2 = bottomRightAngle + transitionHalf;
        float bl1 = bottomLeftAngle - transitionHalf;
        float bl2 = bottomLeftAngle + transitionHalf;
        float tl1 = topLeftAngle - transitionHalf;
        float tl2 = topLeftAngle + transitionHalf;

        LogUtils.logDebug("VisibleArcUtil", "tr1=" + tr1 + ", tr2=" + tr2 + ", br1=" + br1
                + ", br2=" + br2 + ", bl1=" + bl1 + ", bl2=" + bl2 + ", tl1=" + tl1 + ", tl2=" + tl2);

        // lowerRatio is 70% of the span ratio and upperRatio adds 1.2 to it. For 54/126 these are
        // 0.3 and 1.5.
        float lowerRatio = minDiff * 0.7f / maxDiff;
        float upperRatio = lowerRatio + 1 + 0.2f;

        float baseArcSizeRatio;
        float arcSizeForHorizontal;
        // Below shape 1 the top and bottom bands use the small ratio and the left and right bands
        // use the large one; otherwise the two swap.
        if (shape < 1) {
            baseArcSizeRatio = lowerRatio;
            arcSizeForHorizontal = upperRatio;
        } else {
            baseArcSizeRatio = upperRatio;
            arcSizeForHorizontal = lowerRatio;
        }
        float finalArcSizeRatio;
        // Walks the bands clockwise from north, using flat values along each edge and a smoothStep
        // blend inside each corner window. The chain covers every real angle, so only NaN reaches
        // the final else.
        if (rotateAngle <= tr1) {
            finalArcSizeRatio = baseArcSizeRatio;
        } else if (rotateAngle > tr1 && rotateAngle <= tr2) {
            float blendFactor = smoothStep(tr1, tr2, rotateAngle);
            finalArcSizeRatio = lerp(baseArcSizeRatio, arcSizeForHorizontal, blendFactor);
        } else if (rotateAngle > tr2 && rotateAngle <= br1) {  // right edge
            finalArcSizeRatio = arcSizeForHorizontal;
        } else if (rotateAngle > br1 && rotateAngle <= br2) {
            float blendFactor = smoothStep(br1, br2, rotateAngle);
            finalArcSizeRatio = lerp(arcSizeForHorizontal, baseArcSizeRatio, blendFactor);
        } else if (rotateAngle > br2 && rotateAngle <= bl1) {  // bottom edge
            finalArcSizeRatio = baseArcSizeRatio;
        } else if (rotateAngle > bl1 && rotateAngle <= bl2) {
            float blendFactor = smoothStep(bl1, bl2, rotateAngle);
            finalArcSizeRatio = lerp(baseArcSizeRatio, arcSizeForHorizontal, blendFactor);
        } else if (rotateAngle > bl2 && rotateAngle <= tl1) {  // left edge
            finalArcSizeRatio = arcSizeForHorizontal;
        } else if (rotateAngle > tl1 && rotateAngle <= tl2) {
            float blendFactor = smoothStep(tl1, tl2, rotateAngle);
            finalArcSizeRatio = lerp(arcSizeForHorizontal, baseArcSizeRatio, blendFactor);
        } else if (rotateAngle > tl2) {  // top edge
            finalArcSizeRatio = baseArcSizeRatio;
        } else {
            finalArcSizeRatio = upperRatio;
        }
        LogUtils.logDebug("VisibleArcUtil", finalArcSizeRatio + " rotateAngle = " + rotateAngle);

        float finalArcRatio = 0.5f;

        // The split is 0.5 at 0, 90, 180 and 270 and eases toward lowerRatio or 1 − lowerRatio at
        // one window boundary per quadrant. Shape above 1 uses the boundaries tr1, br2, bl1 and
        // tl2; every other shape uses tr2, br1, bl2 and tl1.
        if (shape > 1) {
            if (rotateAngle <= tr1) {
                float blendFactor = smoothStep(0, tr1, rotateAngle);
                finalArcRatio = lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 90) {
                float blendFactor = smoothStep(tr1, 90, rotateAngle);
                finalArcRatio = lerp(lowerRatio, 0.5f, blendFactor);
            } else if (rotateAngle <= br2) {
                float blendFactor = smoothStep(90, br2, rotateAngle);
                finalArcRatio = 1 - lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 180) {
                float blendFactor = smoothStep(br2, 180, rotateAngle);
                finalArcRatio = 1 - lerp(lowerRatio, 0.5f, blendFactor);
            } else if (rotateAngle <= bl1) {
                float blendFactor = smoothStep(180, bl1, rotateAngle);
                finalArcRatio = lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 270) {
                float blendFactor = smoothStep(bl1, 270, rotateAngle);
                finalArcRatio = lerp(lowerRatio, 0.5f, blendFactor);
            } else if (rotateAngle <= tl2) {
                float blendFactor = smoothStep(270, tl2, rotateAngle);
                finalArcRatio = 1 - lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 360) {
                float blendFactor = smoothStep(tl2, 360, rotateAngle);
                finalArcRatio = 1 - lerp(lowerRatio, 0.5f, blendFactor);
            }
        } else {
            if (rotateAngle <= tr2) {
                float blendFactor = smoothStep(0, tr2, rotateAngle);
                finalArcRatio = 1 - lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 90) {
                float blendFactor = smoothStep(tr2, 90, rotateAngle);
                finalArcRatio = 1 - lerp(lowerRatio, 0.5f, blendFactor);
            } else if (rotateAngle <= br1) {
                float blendFactor = smoothStep(90, br1, rotateAngle);
                finalArcRatio = lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 180) {
                float blendFactor = smoothStep(br1, 180, rotateAngle);
                finalArcRatio = lerp(lowerRatio, 0.5f, blendFactor);
            } else if (rotateAngle <= bl2) {
                float blendFactor = smoothStep(180, bl2, rotateAngle);
                finalArcRatio = 1 - lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 270) {
                float blendFactor = smoothStep(bl2, 270, rotateAngle);
                finalArcRatio = 1 - lerp(lowerRatio, 0.5f, blendFactor);
            } else if (rotateAngle <= tl1) {
                float blendFactor = smoothStep(270, tl1, rotateAngle);
                finalArcRatio = lerp(0.5f, lowerRatio, blendFactor);
            } else if (rotateAngle <= 360) {
                float blendFactor = smoothStep(tl1, 360, rotateAngle);
                finalArcRatio = lerp(lowerRatio, 0.5f, blendFactor);
            }
        }

        float maxArcSize = finalArcSizeRatio * maxDiff;
        LogUtils.logDebug("VisibleArcUtil", maxArcSize + " arcRatio = " + finalArcRatio);
        // The two values always sum to maxArcSize. For 200 by 100 with shape below 1 at angle 90,
        // the size ratio is 1.5, maxArcSize is 189 and the split is 0.5, so each side gets 94.5.
        // At angle 0 each side gets 18.9.
        listener.onArcSizeChanged(maxArcSize * finalArcRatio, maxArcSize * (1 - finalArcRatio));
    }

    public void setRotateAngle(float rotateAngle) {
        // Changes of 0.001 degrees or less return early, so the listener is not called again for
        // them.
        if (Math.abs(rotateAngle - this.rotateAngle) <= 0.001) {
            return;
        }
        this.rotateAngle = rotateAngle;
        updateArcRatio();
    }
}
