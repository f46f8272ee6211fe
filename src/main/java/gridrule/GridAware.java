package gridrule;

/**
 * A view that lays itself out by a grid rule (columns, margins, gutters per breakpoint).
 */
public interface GridAware {
    /**
     * The rule the view is laid out by.
     */
    GridRule getGridRule();
}
