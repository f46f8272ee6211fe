// Stands in for the maker's hover-effect library's constants (com.vivo.widget.hover.HoverConstants):
// the hover shadow's default colour, here plain black.
package com.vivo.widget.hover;

public final class HoverConstants {
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;
}
