/*
 * Holds one parsed version rule: a comparison type and a threshold version, filled in by
 * parseRules and evaluated by checkVersionRule. The type constants are public static non-final
 * ints.
 */
package app.util;

/**
 * 版本规则配置
 */
class VersionRule {

    public static int TYPE_EQUAL
            = 1;
    public static int TYPE_LESS
            = 2;
    public static int TYPE_GREATER
            = 3;
    public static int TYPE_NOT_EQUAL
            = 4;

    /**
     * Holds one of the TYPE_ constants. It is 0 until setType is called.
     */
    private int type;
    /**
     * Stays 0 when the token fails to parse as a float.
     */
    private float version;

    public float getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }
}
