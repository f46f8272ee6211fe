/*
 * Base class that keeps an IconSource given at construction in a protected field for subclasses.
 */
package ui.icons;

/** Icon holder. */
public abstract class IconHolder {
    protected IconSource target;

    protected IconHolder(IconSource target) {
        this.target = target;
    }
}
