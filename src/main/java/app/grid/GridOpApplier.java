/*
 * Callback that applies one GridOp to whatever target an implementation holds.
 */
package app.grid;

public interface GridOpApplier {
    void apply(GridOp gridOp);
}
