package app.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.torviria.core.utils.b_2;

public abstract class OutlineUtils {
    public static void applyCornerRadius(View mView, int cornerRadius) {
        b_2.t(mView, cornerRadius);
    }

    public static void setOutlineOffsetRound(View view, int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Top edge moved up by radius so only the bottom corners show as rounded.
                b_2.r(outline, 0, -radius, view.getWidth(), view.getHeight(), radius, view);
            }
        });
        view.setClipToOutline(true);
    }

    public static void setOutlineExtendRound(View view, int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Bottom edge extended by radius so only the top corners show as rounded.
                b_2.r(outline, 0, 0, view.getWidth(), view.getHeight() + radius, radius, view);
            }
        });
        view.setClipToOutline(true);
    }
}
