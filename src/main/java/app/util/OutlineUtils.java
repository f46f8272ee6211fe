/*
 * Gives views rounded outlines through RoundRectUtils and clips their content to those outlines.
 * The two custom providers move one edge of the outline past the view by the radius, so only one
 * pair of corners shows as rounded.
 */
package app.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.torviria.core.utils.RoundRectUtils;

public abstract class OutlineUtils {
    public static void applyCornerRadius(View mView, int cornerRadius) {
        RoundRectUtils.setRoundOutline(mView, cornerRadius);
    }

    public static void setOutlineOffsetRound(View view, int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The top of the outline starts radius pixels above the view, so only the bottom
                // corners appear rounded. The width and height are read each time the outline is
                // recomputed.
                RoundRectUtils.setRoundRect(outline, 0, -radius, view.getWidth(), view.getHeight(), radius, view);
            }
        });
        // Without clipping, the outline would shape only the shadow and not the drawn content.
        view.setClipToOutline(true);
    }

    public static void setOutlineExtendRound(View view, int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The bottom edge is pushed radius pixels below the view, so only the top corners
                // appear rounded.
                RoundRectUtils.setRoundRect(outline, 0, 0, view.getWidth(), view.getHeight() + radius, radius, view);
            }
        });
        view.setClipToOutline(true);
    }
}
