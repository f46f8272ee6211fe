// Stands in for the maker's hover-effect library (com.vivo.widget.hover.base.Scene): the shape in
// which a hover target is highlighted; subclasses hold their own bounds.
package com.vivo.widget.hover.base;

public abstract class Scene {
}
