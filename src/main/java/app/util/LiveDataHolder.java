package app.util;

/**
 * Holds two app-wide live data objects that live as long as the process.
 */
public abstract class LiveDataHolder {
    private static androidx.lifecycle.j_2 sFirst = new androidx.lifecycle.j_2();
    private static androidx.lifecycle.j_2 sSecond = new androidx.lifecycle.j_2();

    public static androidx.lifecycle.j_2 getSecond() {
        return sSecond;
    }

    public static androidx.lifecycle.j_2 getFirst() {
        return sFirst;
    }
}
