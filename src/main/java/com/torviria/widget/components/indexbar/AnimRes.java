/*
 * Fixed resource ids that the toast thumb loads as an interpolator and as a show animation.
 */
package com.torviria.widget.components.indexbar;

public abstract class AnimRes {
    public static final int enterAnim = 2130772032;
    public static final int exitAnim = 2130772033;
}
