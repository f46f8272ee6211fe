/*
 * Declares three consecutive int id constants as compile-time values.
 */
package app.ids.group;

public abstract class ResourceIdsA {

    public static final int firstId = 2131099935;

    public static final int secondId = 2131099936;

    public static final int thirdId = 2131099937;
}
