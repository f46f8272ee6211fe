package app.scroll.indent.aware;

/**
 * Marks a list that is laid out with the responsive grid indent.
 */
public interface IndentAware {
}
