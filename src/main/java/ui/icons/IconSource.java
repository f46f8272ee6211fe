package ui.icons;

/** A source of icons: what an IconHolder holds; ResourceCache is one. */
public interface IconSource {
}
