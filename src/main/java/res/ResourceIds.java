/*
 * Holds two fixed integer resource id constants as static fields.
 */
package res;

public abstract class ResourceIds {
    public static final int RES_ID_7F1101B6 = 2131820982;
    public static final int RES_ID_7F1101C3 = 2131820995;
}
