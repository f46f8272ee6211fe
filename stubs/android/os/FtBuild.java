/*
 * Stand-in for the phone ROM's android.os.FtBuild (build facts of the maker's ROM; not in the
 * Android SDK). Values come from system properties so a run can set them:
 * ftbuild.romVersion (default "13.0") and ftbuild.overseas (default "false").
 */
package android.os;

public final class FtBuild {
    private FtBuild() {
    }

    /** ROM version as text, e.g. "13.0"; the app reads it by reflection on API 30+. */
    public static String getOsVersion() {
        return System.getProperty("ftbuild.romVersion", "13.0");
    }

    public static float getRomVersion() {
        try {
            return Float.parseFloat(getOsVersion());
        } catch (NumberFormatException e) {
            return 13.0f;
        }
    }

    public static boolean isOverSeas() {
        return Boolean.parseBoolean(System.getProperty("ftbuild.overseas", "false"));
    }
}
