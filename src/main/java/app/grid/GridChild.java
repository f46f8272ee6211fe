/*
 * Holds a grid child's span, column and gutter, all starting at zero; only the span has a getter.
 */
package app.grid;

public class GridChild {
    private float childColumn = 0.0f;
    private int childGutter = 0;
    private float childSpan = 0.0f;

    public float getChildSpan() {
        return this.childSpan;
    }

    public String toString() {
        return "GridChild{, childSpan=" + this.childSpan + ", childColumn=" + this.childColumn + ", childGutter=" + this.childGutter + '}';
    }
}
