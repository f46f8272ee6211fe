// Stands in for the maker's UI library blank-view icon (com.torviria.widget.blank.BlankIconDrawable):
// the page icon from a drawable or a resource, animated when the drawable is animatable (vector
// animations). Lottie JSON and SVG path colouring are not available without the maker's animation
// library; the plain drawable shows instead.
package com.torviria.widget.blank;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

public class BlankIconDrawable {
    private final Drawable drawable;
    private final String lottieJson;
    private boolean adaptToSystemColor = true;
    private List<String> svgPaths;
    private HashMap<String, Integer> svgPathMap;
    private List<String[]> lottieKeyPaths;
    private HashMap<String[], Integer> lottieKeyPathMap;

    private BlankIconDrawable(Drawable drawable, String lottieJson) {
        this.drawable = drawable;
        this.lottieJson = lottieJson;
    }

    public static BlankIconDrawable fromDrawable(Context context, Drawable drawable, boolean nightMode) {
        return new BlankIconDrawable(drawable, null);
    }

    public static BlankIconDrawable fromResource(Context context, int resId, String lottieJson) {
        Drawable d = resId != 0 ? context.getDrawable(resId) : null;
        return new BlankIconDrawable(d, lottieJson);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void start() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stop() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    public void registerAnimationCallback(Animatable2.AnimationCallback callback) {
        if (drawable instanceof Animatable2) {
            ((Animatable2) drawable).registerAnimationCallback(callback);
        }
    }

    public void clearAnimationCallbacks() {
        if (drawable instanceof Animatable2) {
            ((Animatable2) drawable).clearAnimationCallbacks();
        }
    }

    public void setAdaptToSystemColor(boolean adapt) {
        adaptToSystemColor = adapt;
    }

    public void setSvgPaths(List<String> paths) {
        svgPaths = paths;
    }

    public void setSvgPathMap(HashMap<String, Integer> pathMap) {
        svgPathMap = pathMap;
    }

    public void setLottieKeyPaths(List<String[]> keyPaths) {
        lottieKeyPaths = keyPaths;
    }

    public void setLottieKeyPathMap(HashMap<String[], Integer> keyPathMap) {
        lottieKeyPathMap = keyPathMap;
    }
}
