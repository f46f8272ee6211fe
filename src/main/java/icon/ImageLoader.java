package icon;

import android.content.res.ColorStateList;
import android.util.SizeF;
import android.util.SparseIntArray;
import android.widget.ImageView;

/**
 * Puts icons into image views. An icon is named twice: by its glyph in the system's icon font
 * (the icon type, a private-use code point) and by a drawable resource to fall back on. The glyph
 * path needs the system icon font; without it the drawable is shown, tinted with the colour set
 * for slot 0.
 */
public class ImageLoader {
    /**
     * Support depends only on this file being readable. It is checked again on every call and
     * never cached.
     */
    private static final String ICON_FONT_FILE = "/system/fonts/VivoIconFont.ttf";
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Whether the system icon font is there. */
    public static boolean isSupported() {
        return new java.io.File(ICON_FONT_FILE).canRead();
    }

    /** Version of the icon font support: 0 when there is none. */
    public static int getVersion() {
        // Only 0 and 2 are ever returned.
        return isSupported() ? 2 : 0;
    }

    /** Size of a glyph drawn at the given height and weight; null without the icon font. */
    public static SizeF getIconSize(int iconType, int heightPx, int weight) {
        if (!isSupported()) {
            return null;
        }
        // The glyph is taken as square whatever the type and weight: a height of 48 px gives 48 ×
        // 48.
        return new SizeF(heightPx, heightPx);
    }

    /** Shows the icon described by the options in the view. */
    public void applyIcon(ImageView view, ImageLoaderOptions options) {
        if (view == null || options == null) {
            return;
        }
        // 0 means no drawable, and the view keeps whatever image it already had.
        if (options.iconRes != 0) {
            view.setImageResource(options.iconRes);
        }
        // SparseIntArray.get returns 0 (transparent) for a missing slot. The indexOfKey check
        // stops an unset slot 0 from tinting the icon invisible.
        if (options.colorEnabled && options.colors.indexOfKey(0) >= 0) {
            view.setImageTintList(ColorStateList.valueOf(options.colors.get(0)));
        }
    }

    /**
     * What to show: fallback drawable, glyph, weight, style, glyph size (px) and colours by slot.
     * Weight, style, size and colour mode shape the glyph; the fallback drawable keeps its own.
     */
    public static class ImageLoaderOptions {
        int iconRes;
        int iconType;
        /**
         * Used until setWeight is called.
         */
        int weight = 400;
        int style;
        int size;
        int colorMode;
        boolean fillEnabled;
        /**
         * On by default. Turn it off to keep the drawable's own colours.
         */
        boolean colorEnabled = true;
        /**
         * Maps a slot to an ARGB colour. Setting the same slot twice keeps the last colour.
         */
        final SparseIntArray colors = new SparseIntArray();

        public ImageLoaderOptions setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ImageLoaderOptions setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public ImageLoaderOptions setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public ImageLoaderOptions setStyle(int style) {
            this.style = style;
            return this;
        }

        public ImageLoaderOptions setFillEnabled(boolean fillEnabled) {
            this.fillEnabled = fillEnabled;
            return this;
        }

        public ImageLoaderOptions setSize(int sizePx) {
            this.size = sizePx;
            return this;
        }

        public ImageLoaderOptions setColorMode(int colorMode) {
            this.colorMode = colorMode;
            return this;
        }

        public ImageLoaderOptions setColorEnabled(boolean colorEnabled) {
            this.colorEnabled = colorEnabled;
            return this;
        }

        public ImageLoaderOptions setColor(int slot, int color) {
            colors.put(slot, color);
            return this;
        }
    }
}
