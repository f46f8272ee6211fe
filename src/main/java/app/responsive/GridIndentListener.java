package app.responsive;

/**
 * Told when a grid view's indent changes; VGridDelegate keeps the one it is given.
 */
public interface GridIndentListener {
}
