// Stands in for the phone ROM's search animation controller (com.vivo.common.animation.SearchControl),
// which the older system search view is driven by. The search widgets here name its type and its
// animation listener; nothing in the built code drives it.
package com.vivo.common.animation;

public class SearchControl {
    /** Told when the system search view starts and ends its switch animation. */
    public interface AnimationListener {
    }
}
