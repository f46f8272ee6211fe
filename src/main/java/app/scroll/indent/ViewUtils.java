/*
 * Static helpers for drawing and styling a scroll indicator: rounded rectangle shapes and a
 * layered background whose width and insets depend on device checks, a TextView styler,
 * dp-to-pixel conversion, horizontal bitmap mirroring, a darkness test on RGB channels, a class
 * check by name, and debug logging gated by a flag.
 */
package app.scroll.indent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DeviceInfo;

import function.TextViewStyler;

public abstract class ViewUtils {
    /**
     * A size of -1 leaves that side with no intrinsic size, so the drawable takes whatever bounds
     * it is given.
     */
    public static GradientDrawable createRoundedShape(int width, int height, int color, float cornerRadius) {
        GradientDrawable circleShape = new GradientDrawable();
        circleShape.setSize(width, height); // 设置大小
        circleShape.setShape(GradientDrawable.RECTANGLE); // 设置为矩形
        circleShape.setCornerRadius(cornerRadius);
        circleShape.setColor(color); // 设置颜色
        return circleShape;
    }

    /**
     * Applies minimum width and height, an end margin and centered gravity from DimenResIds; the
     * view's layout params must already be FrameLayout.LayoutParams or the cast throws.
     */
    public static TextViewStyler textViewStyler = new TextViewStyler() {
        public void style(TextView textView) {
            Resources resources = textView.getResources();
            int minWidth = resources.getDimensionPixelSize(DimenResIds.MIN_WIDTH);
            int minHeight = resources.getDimensionPixelOffset(DimenResIds.MIN_HEIGHT);
            textView.setMinimumWidth(minWidth);
            textView.setMinimumHeight(minHeight);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
            lp.setMarginEnd(resources.getDimensionPixelOffset(DimenResIds.MARGIN_END));
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
        }

        @Override
        public void accept(Object o) {
            style((TextView) o);
        }
    };

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 2 dp gives
        // 5.5 + 0.5 = 6, and 4 dp gives 11.0 + 0.5 = 11.5, truncated to 11.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Only a BitmapDrawable is accepted; any other non-null drawable fails the cast with a
     * ClassCastException. The copy is ARGB_8888 at the original's pixel size, tagged with the
     * display's density.
     */
    public static BitmapDrawable flipDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            return null; // 处理 null 情况
        }

        // 将 drawable 转换为 BitmapDrawable
        Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();

        // 创建一个新的 Bitmap 来存储水平翻转的图像
        Canvas canvas = new Canvas();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap flippedBitmap = Bitmap.createBitmap(metrics, originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(flippedBitmap);

        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);  // 水平翻转
        // Scaling by -1 sends column x to -x, and the translation moves it to width - x; for a 100
        // px bitmap, column 0 lands at 100 and column 99 at 1, so the image fills 0 to 100 again.
        matrix.postTranslate(originalBitmap.getWidth(), 0);  // 将图像平移回原位
        canvas.drawBitmap(originalBitmap, matrix, null);

        // 返回翻转后的 BitmapDrawable
        return new BitmapDrawable(context.getResources(), flippedBitmap);
    }

    public static LayerDrawable createBackgroundDrawable(Context context, int layoutDirection, int bgColor) {
        boolean rtl = DeviceInfo.isHighTextContrast(context);
        // Bar width is 2 dp in either mode checked by DeviceInfo, else 4 dp.
        int w = (rtl || DeviceInfo.isLargeScreen(context)) ? dpToPx(context, 2) : dpToPx(context, 4);
        Drawable[] layers = {
                createRoundedShape(w, -1,
                        bgColor, dpToPx(context, 10))
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // 设置填充控制
        if (rtl) {
            // When the contrast flag is set, a 4 dp inset goes on the start side in right-to-left
            // layouts and on the end side otherwise.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                layerDrawable.setLayerInsetStart(0, dpToPx(context, 4));
            } else {
                layerDrawable.setLayerInsetEnd(0, dpToPx(context, 4));
            }
        }
        // On large screens the inset is set again on the same side, replacing any 4 dp inset set
        // above: 4 dp for pad or foldable, 3 dp on the secondary display, else 2 dp.
        if (DeviceInfo.isLargeScreen(context)) {
            int sw;
            if (DeviceInfo.isPadOrFoldable(context)) {
                sw = dpToPx(context, 4);
            } else if (ViewUtils.isOnSecondaryDisplay(context)) {
                sw = dpToPx(context, 3);
            } else {
                sw = dpToPx(context, 2);
            }

            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                layerDrawable.setLayerInsetStart(0, sw);
            } else {
                layerDrawable.setLayerInsetEnd(0, sw);
            }
        }
        return layerDrawable;
    }

    /**
     * 判断背景色是否为黑色背景
     *
     * @param color     背景色
     * @param threshold 颜色值阈值
     */
    public static boolean isDarkColor(int color, int threshold) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // True only when all three channels are at or below threshold, and alpha is ignored; with
        // threshold 50, 0x202020 (32 per channel) is dark, while 0x204020 is not because green is
        // 64.
        return g <= threshold & b <= threshold & r <= threshold;
    }

    private static boolean isOnSecondaryDisplay(Context context) {
        Display display = null;
        try {
            // Context.getDisplay exists from API 30; older versions leave display null, so the
            // method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = context.getDisplay();
            }
        } catch (Exception e) {
            DebugLog.debug("mContext.getDisplay() == null, pkgName = " + context.getPackageName());
            return false;
        }
        // True only when a display is known, DeviceType reports an outer screen and the display id
        // is 1.
        return display != null && com.torviria.core.utils.DeviceType.hasOuterScreen() && display.getDisplayId() == 1;
    }

    public static boolean isInstanceOfClass(View view, String name) {
        try {
            // A null view never matches, since isInstance(null) is false.
            return Class.forName(name).isInstance(view);
        } catch (ClassNotFoundException e) {
            // 类不存在时返回 false
            return false;
        }
    }

    public static void logDebug(String tag, String msg) {
        // Messages are dropped unless DebugLog.enabled is set.
        if (DebugLog.enabled) {
            DebugLog.debug(tag, msg);
        }
    }


}
