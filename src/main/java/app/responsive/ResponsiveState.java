package app.responsive;

/**
 * Window state a responsive view lays itself out for: the window mode (full window, split screen,
 * freeform) and status flags such as landscape.
 */
public class ResponsiveState {
    public static final int WINDOW_MODE_FREEFORM = 2;
    public static final int WINDOW_MODE_SPLIT = 4;
    public static final int WINDOW_MODE_FULL = 8;
    public static final int STATUS_LANDSCAPE = 16;

    public int windowMode = WINDOW_MODE_FULL;
    /** Same as windowMode, under the name the status bar code reads. */
    public int mode = WINDOW_MODE_FULL;
    public int statusFlags;
    /** Height of the window in px (VBlankView compares it with the screen height). */
    public int windowHeight;

    public ResponsiveState() {
    }

    public ResponsiveState(int windowMode, int statusFlags) {
        this.windowMode = windowMode;
        this.mode = windowMode;
        this.statusFlags = statusFlags;
    }

    public int getWindowMode() {
        return windowMode;
    }

    public WindowStatus getWindowStatus() {
        return new WindowStatus(windowMode);
    }

    /** Window mode as an object. */
    public static class WindowStatus {
        private final int mode;

        WindowStatus(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    @Override
    public String toString() {
        return "ResponsiveState{windowMode=" + windowMode + ", statusFlags=" + statusFlags + "}";
    }
}
