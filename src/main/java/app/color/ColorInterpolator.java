/*
 * Blends two colors by converting both to HSV and interpolating hue, saturation and value
 * linearly; callers set the start and end colors, call interpolate with a progress value, then
 * read the blended color with toColor.
 */
package app.color;

import android.graphics.Color;

/**
 * 颜色插值器
 * 用于在两个颜色之间进行平滑过渡
 */
public class ColorInterpolator {
    public float[] startHsv = new float[3];
    public float[] endHsv = new float[3];
    public float[] currentHsv = new float[3];

    /**
     * 根据动画进度更新当前颜色
     * @param progress 动画进度 (0.0 - 1.0)
     */
    public void interpolate(float progress) {
        // Hue is blended as a plain number with no wraparound, so going from hue 350 to hue 10 at
        // progress 0.5 gives 180, not 0.
        currentHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * progress;
        currentHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * progress;
        currentHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * progress;
    }

    /**
     * 获取当前插值颜色
     * @return 当前颜色（ARGB）
     */
    public int toColor() {
        return Color.HSVToColor(currentHsv);
    }

    /**
     * 设置起始颜色
     * @param color 起始颜色
     */
    public void setStartColor(int color) {
        Color.colorToHSV(color, startHsv);
    }

    /**
     * 设置目标颜色
     * @param color 目标颜色
     */
    public void setEndColor(int color) {
        Color.colorToHSV(color, endHsv);
    }
}
