/*
 * Declares a single int id constant as a compile-time value.
 */
package app.ids.single;

public abstract class ResourceIdsSingle {

    public static final int resId = 2131297078;

}
