package app.responsive;

/**
 * Window state a responsive view lays itself out for: the window mode (full window, split screen,
 * freeform) and status flags such as landscape.
 */
public class ResponsiveState {
    /**
     * The window modes are separate bits, so a value can be tested with a mask. STATUS_LANDSCAPE
     * belongs in statusFlags, not in windowMode.
     */
    public static final int WINDOW_MODE_FREEFORM = 2;
    public static final int WINDOW_MODE_SPLIT = 4;
    public static final int WINDOW_MODE_FULL = 8;
    public static final int STATUS_LANDSCAPE = 16;

    /**
     * The two-argument constructor and copyFrom set windowMode and mode together; keep the two
     * equal when changing either.
     */
    public int windowMode = WINDOW_MODE_FULL;
    /** Same as windowMode, under the name the status bar code reads. */
    public int mode = WINDOW_MODE_FULL;
    public int statusFlags;
    /** Device class: 1 phone, 4 pad, 8 foldable. */
    public int deviceType = 1;
    /** Layout state bits of the window (0 for a plain full window). */
    public int layoutState;
    private int sizeType;
    private int columnCount;
    private int densityType;
    private int orientation;
    private int layoutType;
    private GridLayoutInfo gridLayout;
    /** Height of the window in px (VBlankView compares it with the screen height). */
    public int windowHeight;

    /**
     * Defaults are a full window, no status flags and the phone device class.
     */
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

    /** Takes over every value of the other state (nothing when it is null). */
    public void copyFrom(ResponsiveState other) {
        if (other == null) {
            return;
        }
        windowMode = other.windowMode;
        mode = other.mode;
        statusFlags = other.statusFlags;
        deviceType = other.deviceType;
        layoutState = other.layoutState;
        sizeType = other.sizeType;
        columnCount = other.columnCount;
        densityType = other.densityType;
        orientation = other.orientation;
        layoutType = other.layoutType;
        // The grid is shared with the other state, not copied.
        gridLayout = other.gridLayout;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getDensityType() {
        return densityType;
    }

    public void setDensityType(int densityType) {
        this.densityType = densityType;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /** Grid of the window, or null when none has been worked out. */
    public GridLayoutInfo getGridLayout() {
        return gridLayout;
    }

    public WindowStatus getWindowStatus() {
        // A new object on each call, holding the mode at that moment; later changes to windowMode
        // do not reach it.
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
        return "ResponsiveState{windowMode=" + windowMode + ", statusFlags=" + statusFlags
                + ", deviceType=" + deviceType + ", orientation=" + orientation + "}";
    }
}
