/*
 * Supplies cached sets of six animated balls for day and night, turns numeric palette ids into
 * ColorPlate objects, and refreshes the balls' colours for each frame. A palette id selects seven
 * packed ARGB ints in getPalette and three tint multipliers in getTints. createColorPlate splits
 * these into six ball colours and one separate seventh colour, and getColorPlate keeps each plate
 * by id. updateBalls advances every ball to a time, samples its colour from a plate by its
 * fractional slot, and can fade from earlier colour arrays toward the new values. One shared
 * instance comes from getInstance, and the balls and plates it caches live as long as that
 * instance.
 */
package app.ball;

import model.Ball;
import model.BallLayout;
import model.ColorPlate;

import android.graphics.Color;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import util.Logger;
import util.PaintHelper;

public class BallColorShaderManager {
    /**
     * Volatile so that a thread which sees a non-null value outside the lock in getInstance also
     * sees a fully constructed object.
     */
    private static volatile BallColorShaderManager instance;
    /**
     * Three channel multipliers per palette id, used when PaintHelper reports day mode; ids not
     * listed here fall back to 1, 1, 1 in getTints.
     */
    private static final Map<Integer, float[]> dayTints = new HashMap<Integer, float[]>(){{
        put(106, new float[]{0.92f,1.2f,1.54f});
        put(205, new float[]{1.8f, 1.66f,1f});
        put(301, new float[]{1.6f, 1f, 1f});
    }};
    /**
     * Night counterpart of dayTints; id 301 appears in both maps with different values, so its
     * tint depends on the mode at the time its plate is built.
     */
    private static final Map<Integer, float[]> nightTints = new HashMap<Integer, float[]>(){{
        put(301, new float[]{1.2f,1.2f,1f});
        put(107, new float[]{1.2f,0.8f,1f});
        put(108, new float[]{1.2f,0.75f,1f});
        put(303, new float[]{0.48f,2f,1f});
        put(304, new float[]{1.9f,2f,1f});
    }};

    /**
     * These three arrays each have six slots, one per ball from createBalls, and their slots start
     * as null.
     */
    private final float[][] colors = new float[6][];
    private final float[][] altColors = new float[6][];
    private final float[][] mixedColors = new float[6][];

    private final HashMap<Integer, ColorPlate> plateCache = new HashMap<>();

    private Ball[] dayBalls;
    private Ball[] nightBalls = null;


    private BallColorShaderManager(){
    }

    /**
     * The first null check avoids locking once the instance exists, and the second, inside the
     * lock, stops two threads that both saw null from building two instances.
     */
    public static BallColorShaderManager getInstance(){
        if(instance == null){
            synchronized (BallColorShaderManager.class){
                if(instance == null){
                    instance = new BallColorShaderManager();
                }
            }
        }

        return instance;
    }


    /**
     * Uses the clock as the source, so the result is current millis modulo range: with millis
     * 1234567 and range 6 the result is 1. The range must be positive, since zero makes the modulo
     * throw ArithmeticException.
     */
    public int randomIndex(int range){
        return (int)(System.currentTimeMillis() % range);
    }




    /**
     * Each mode's array is built on first request and then returned as the same array on every
     * later call, so callers share and mutate the same Ball objects.
     */
    public Ball[] getBalls(boolean isDayMode) {
        if (isDayMode) {
            if (dayBalls == null) {
                dayBalls = createBalls(true);
            }

            return dayBalls;
        }

        if (nightBalls == null) {
            nightBalls = createBalls(false);
        }

        return nightBalls;
    }

    private Ball[] createBalls(boolean isDayMode) {
        // Each ball gets its own BallLayout instance; the numeric arguments are fixed per ball and
        // are identical for both modes, with only the mode flag passed through to Ball.
        final Ball[] balls = new Ball[6];
        BallLayout layout = new BallLayout(540, 1200, 500, 1080, 2400, -Math.PI/8, 0f, 1f);
        balls[0] = new Ball(1167, 1767, Ball.Style.DEFAULT, 4, layout, isDayMode);
        layout = new BallLayout(540, 1200, 500, 1080, 2400, -Math.PI/9, 0.2f, 1f);
        balls[1] = new Ball(23,2168, Ball.Style.DEFAULT, 1, layout, isDayMode);
        layout = new BallLayout(600, 1200, 500, 1080, 2400, -Math.PI/8, 0.4f, 1f);
        balls[2] = new Ball(95, 1295,Ball.Style.DEFAULT,3, layout, isDayMode);
        layout = new BallLayout(540, 1350, 500, 1080, 2400, -Math.PI/10, 0.6f, 1f);
        balls[3] = new Ball(230,191,Ball.Style.DEFAULT,2,layout, isDayMode);
        layout = new BallLayout(500, 1100, 500, 1080, 2400, -Math.PI/9, 0.8f, 1f);
        balls[4] = new Ball(1085,389,Ball.Style.DEFAULT,0, layout, isDayMode);
        layout = new BallLayout(500, 1000, 500, 1080, 2400, Math.PI/10, 0.98f, 1f);
        balls[5] = new Ball(1000,400,Ball.Style.DEFAULT,5, layout, isDayMode);

        return balls;
    }

    /**
     * Caches by id alone, so a plate keeps the tint that getTints picked for the day or night mode
     * current when it was first built. createColorPlate always returns a new object, which means
     * no null is ever stored.
     */
    public ColorPlate getColorPlate(int colorPlateId){
        if(plateCache.containsKey(colorPlateId)){
            return plateCache.get(colorPlateId);
        }

        ColorPlate plate = createColorPlate(colorPlateId);
        plateCache.put(colorPlateId, plate);

        return plate;
    }

    private ColorPlate createColorPlate(int colorPlateId) {
        Logger.debug("BallColorShaderManager", "[initColorPlate] colorPlateId=" + colorPlateId);
        // getPalette always returns seven entries, so rawColors receives the first six and index 6
        // is converted on its own.
        int[] currentPalette = getPalette(colorPlateId);

        float[] tint = getTints(colorPlateId);
        int[] rawColors = new int[currentPalette.length-1];
        System.arraycopy(currentPalette, 0, rawColors, 0, currentPalette.length-1);

        return  new ColorPlate(colorPlateId, toFloatColors(rawColors),
                toRgbFloat(currentPalette[6]),
                39,
                tint[0],
                tint[1],
                tint[2]);
    }

    /**
     * Always returns six rows; input entries are converted in order, rows past the input's length
     * stay 0, 0, 0, and more than six inputs would overrun the array.
     */
    public float[][] toFloatColors(int[] colorsInt) {
        float[][] colorsFloat = new float[6][3];
        for (int i = 0; i < colorsInt.length; i++) {
            colorsFloat[i] = toRgbFloat(colorsInt[i]);
        }

        return colorsFloat;
    }

    /**
     * Alpha is dropped and each channel is scaled to 0 to 1, so a channel of 51 becomes 0.2 and
     * 255 becomes 1.0.
     */
    public float[] toRgbFloat(int bgColor) {
        float r = Color.red(bgColor) / 255f;
        float g = Color.green(bgColor) / 255f;
        float b = Color.blue(bgColor) / 255f;

        return new float[]{r, g, b};
    }

    private float[] defaultScale() {
        return new float[]{1.0f, 1.0f, 1.0f};
    }
    public float[] getTints(int colorSchemeId) {
        // A fresh array is returned on each call, and the map values are copied into it, so
        // callers may change the result without altering dayTints or nightTints. For example, 205
        // gives 1.8, 1.66, 1 by day but stays 1, 1, 1 at night.
        float[] tint = defaultScale();

        float[] tints = null;
        if (PaintHelper.isNightMode()) {
            tints =  nightTints.get(colorSchemeId);
        } else {
            tints = dayTints.get(colorSchemeId);
        }

        if (tints != null) {
            System.arraycopy(tints, 0, tint, 0, 3);
        }

        return tint;
    }


    public int[] getPalette(int colorSchemeId) {
        // Every branch yields seven entries. Ids grouped under one case share a palette, and an
        // unknown id returns fill unchanged, which is seven zeros and therefore all-black colours
        // once converted.
        int[] fill = new int[7];

        int[] colors;
        switch (colorSchemeId) {

            case 101:
            case 107:
            case 108:
                colors = new int[]{-14637083, -12610817, -8620299, -2064737, -954004, -1008343, -8816167};

                break;
            case 102:
                colors = new int[]{-13929729, -13929729, -11193345, -13929729, -15294245, -15294245, -14448129};
                break;
            case 103:
                colors = new int[]{-14448129, -14430465, -14448129, -5867009, -234876, -5867009, -4692225};
                break;
            case 104:
                // Spreads two colours over six slots, so slot 0 is the first, slot 5 is the
                // second, and slots 1 to 4 are blends at 0.2, 0.4, 0.6 and 0.8.
                System.arraycopy(interpolateColors(new int[]{-954004, -1008343}, 6), 0, fill, 0, 6);
                fill[6] = -8816167;
                colors = fill;
                break;
            case 105:
                colors = new int[]{-14637083, -12610817, -9011467, -6586139, -954004, -1008343, -8816167};
                break;
            case 106:
                colors = new int[]{-12546335, -10122756, -7372307, -2064737, -954004, -31670, -8816167};
                break;

            case 201:

                colors = new int[]{-11354392, -11559951, -3038209, -34158, -29077, -80272, -4087041};
                break;
            case 202:
            case 206:

                colors = new int[]{-15716022, -15785667, -12967347, -12119011, -11786726, -11717100, -13491124};
                break;

            case 203:
                System.arraycopy(interpolateColors(new int[]{-5079171, -5335693}, 6), 0, fill, 0, 6);
                fill[6] = -8224087;
                colors = fill;

                break;

            case 204:
                System.arraycopy(interpolateColors(new int[]{-11786726, -11717100}, 6), 0, fill, 0, 6);
                fill[6] = -13491124;
                colors = fill;
                break;

            case 205:
                colors = new int[]{-10512978, -9728840, -8158796, -5471086, -5079171, -5335693, -8224087};
                break;
            case 207:
                colors = new int[]{-3216133, -3481351, -2235393, -1908233, -271398, -5168, -2235393};
                break;

            case 208:

                colors = new int[]{-13349543, -13483938, -12501663, -12501663, -11324364, -11582668, -12501663};
                break;

            case 301:
            case 303:

                colors = new int[]{-3675656, -2171652, -271398, -464428, -3675656, -2171652, -1706241};
                break;
            case 302:
            case 304:

                colors = new int[]{-13349543, -12501663, -10600645, -10926291, -10600645, -12501663, -12501663};
                break;
            default:
                colors = fill;
                break;

        }

        return colors;
    }

    /**
     * Null or empty input gives an empty array, a single colour is repeated outLength times, an
     * outLength below 1 returns the input array itself, and an outLength of 1 gives the channel
     * average.
     */
    private int[] interpolateColors(int[] inputColors, int outLength) {
        if (inputColors == null || inputColors.length < 1) {
            Logger.warn("BallColorShaderManager", "inputColors should not be null or empty");
            return new int[0];
        } else if (inputColors.length == 1) {
            int[] fill = new int[outLength];
            Arrays.fill(fill, inputColors[0]);
            return fill;
        } else {
            if (outLength < 1) {
                Logger.warn("BallColorShaderManager", "outColors length should be at least 1");
                return inputColors;
            } else if (outLength == 1) {
                return new int[]{averageColor(inputColors)};
            } else {
                int[] outColors = new int[outLength];
                // Maps output positions onto the input span. With 2 inputs and 6 outputs the scale
                // is 5, so i = 3 gives srcPos 0.6, idx 0 and t 0.6.
                float lengthScale = (float) (outLength - 1) / (float) (inputColors.length - 1);

                for (int i = 0; i < outLength; ++i) {
                    float srcPos = (float) i / lengthScale;
                    int idx = (int) srcPos;
                    // Reached at the last output position, where srcPos equals the last input
                    // index, so that output is the last input colour exactly.
                    if (idx >= inputColors.length - 1) {
                        outColors[i] = inputColors[inputColors.length - 1];
                    } else {
                        float t = srcPos - (float) idx;
                        int c1 = inputColors[idx];
                        int c2 = inputColors[idx + 1];
                        // Masking with 0xFF after the shift keeps each channel in 0 to 255 even
                        // though colours with alpha above 127 are negative ints.
                        int a1 = c1 >> 24 & 0xFF;
                        int r1 = c1 >> 16 & 0xFF;
                        int g1 = c1 >> 8 & 0xFF;
                        int b1 = c1 & 0xFF;
                        int a2 = c2 >> 24 & 0xFF;
                        int r2 = c2 >> 16 & 0xFF;
                        int g2 = c2 >> 8 & 0xFF;
                        int b2 = c2 & 0xFF;
                        int a = Math.round((float) a1 + (float) (a2 - a1) * t);
                        int r = Math.round((float) r1 + (float) (r2 - r1) * t);
                        int g = Math.round((float) g1 + (float) (g2 - g1) * t);
                        int b = Math.round((float) b1 + (float) (b2 - b1) * t);
                        // Each channel is clamped to 0 to 255 before repacking so that rounding
                        // cannot spill into a neighbouring byte.
                        outColors[i] = Math.max(0, Math.min(255, a)) << 24 | Math.max(0, Math.min(255, r)) << 16 | Math.max(0, Math.min(255, g)) << 8 | Math.max(0, Math.min(255, b));
                    }
                }

                return outColors;
            }
        }
    }

    private int averageColor(int[] inputColors) {
        if (inputColors != null && inputColors.length != 0) {
            // The channel sums are kept as longs so that long inputs cannot overflow, and the
            // division truncates; for example, channels 10 and 13 average to 11.
            long a = 0L;
            long r = 0L;
            long g = 0L;
            long b = 0L;
            int[] source = inputColors;
            int count = inputColors.length;

            for (int i = 0; i < count; ++i) {
                int color = source[i];
                a += (long) (color >> 24 & 255);
                r += (long) (color >> 16 & 255);
                g += (long) (color >> 8 & 255);
                b += (long) (color & 255);
            }

            return (int) (a / (long) inputColors.length) << 24 | (int) (r / (long) inputColors.length) << 16 | (int) (g / (long) inputColors.length) << 8 | (int) (b / (long) inputColors.length);
        } else {
            return 0;
        }
    }

    /**
     * Returns the live array and not a copy, so writes by callers show up here.
     */
    public float[][] getMixedColors(){
        return mixedColors;
    }

    public float[][] getColors(boolean isDayMode){
        if(isDayMode){
            return altColors;
        }

        return colors;
    }

    /**
     * A per-channel linear blend where t = 0 gives c1 and t = 1 gives c2; for example, 0.2 and 0.6
     * at t = 0.25 give 0.3. t is not clamped, and both inputs need at least three entries.
     */
    public float[] blendColor(float[] c1, float[] c2, float t) {
        float [] mixed = new float[3];
        for (int i = 0; i < 3; i++) {
            mixed[i] = (1 - t) * c1[i] + t * c2[i];
        }

        return mixed;
    }

    private float[] sampleColor(ColorPlate plate, float colorSlot) {
        int count = plate.colors.length;
        // Slots within 0.001 of a whole number return that plate colour directly, with no
        // blending. The wrap handles values such as 7.0 with six colours, which gives index 1, and
        // -1.0, which gives index 5.
        if (Math.abs(colorSlot - Math.round(colorSlot)) < 0.001f) {
            int index = Math.round(colorSlot) % count;
            if(index < 0 ){
                index +=count;
            }

            return plate.colors[index];
        }

        // floor keeps negative slots correct: -0.5 gives floor -1, which wraps to 5, with next
        // slot 0 and t 0.5. A slot of 5.5 blends colours 5 and 0.
        int idx = (int) Math.floor(colorSlot) % count;
        if(idx < 0){
            idx +=count;
        }

        int next = (idx + 1) % count;
        float t = colorSlot - (float) Math.floor(colorSlot);

        return blendColor(plate.colors[idx], plate.colors[next], t);
    }

    public void updateBalls(Ball[] balls,
                                   ColorPlate plate,
                                   long timeMs,
                                   float[][] prevColors,
                                   float[][]prevAltColors,
                                   float bendProgress,
                                   float[][]mixedColors,
                                   float[][]altColors){

        // Fading happens only when both previous arrays are given and bendProgress is not
        // negative. Otherwise the new colours replace the old ones outright.
        boolean colorMixed = prevColors != null && prevAltColors != null && bendProgress >= 0;

        // The loop length is capped by the shortest of the three arrays. prevColors and
        // prevAltColors are not checked, so they must hold at least that many rows when fading.
        int size = Math.min(balls.length, Math.min(mixedColors.length, altColors.length));
        for (int i = 0; i < size; i++) {
            Ball b = balls[i];
            if (b == null) continue;

            // colorSlot and the alt channels are read only after these three calls, so the values
            // those calls set for timeMs are the ones that get sampled.
            b.updatePosition(timeMs);
            b.updateSize(timeMs);
            b.updateColor(timeMs);

            // 颜色插值
            float[] target = sampleColor(plate, b.colorSlot);
            float[] altColor = new float[]{b.altRed, b.altGreen, b.altBlue};

            if (colorMixed) {
                // The mixedColors row is replaced, while each altColors row is written in place
                // and must already hold three entries. For example, with bendProgress 0.25, a
                // previous 0.8 and a new 0.4 give 0.7.
                mixedColors[i] = blendColor(prevColors[i], target, bendProgress);
                altColors[i][0] = prevAltColors[i][0] * (1 - bendProgress) + altColor[0] * bendProgress;
                altColors[i][1] = prevAltColors[i][1] * (1 - bendProgress) + altColor[1] * bendProgress;
                altColors[i][2] = prevAltColors[i][2] * (1 - bendProgress) + altColor[2] * bendProgress;

                // The blended alt values are written back into the ball, so its next update starts
                // from the faded colour rather than the target.
                b.altRed = altColors[i][0];
                b.altGreen = altColors[i][1];
                b.altBlue = altColors[i][2];
            } else {
                // The sampled array is stored directly, so for a whole-number slot this row is the
                // plate's own colour array.
                mixedColors[i] = target;
                System.arraycopy(altColor, 0, altColors[i], 0, 3);
            }
        }
    }


}
