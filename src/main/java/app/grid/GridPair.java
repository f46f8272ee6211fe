/*
 * Holds a child's placement at a breakpoint: a span that may be fractional, an offset, an order
 * and a fixed-width flag. Setters return this for chaining; fixedWidth has no setter here, so it
 * stays false.
 */
package app.grid;

public class GridPair {
    private boolean fixedWidth = false;
    private int offset = 0;
    private int order = 0;
    private float span = 0.0f;

    public int getOffset() {
        return this.offset;
    }

    public int getOrder() {
        return this.order;
    }

    public float getSpan() {
        return this.span;
    }

    public boolean isFixedWidth() {
        return this.fixedWidth;
    }

    public GridPair setOffset(int i) {
        this.offset = i;
        return this;
    }

    public GridPair setOrder(int i) {
        this.order = i;
        return this;
    }

    public GridPair setSpan(float f) {
        this.span = f;
        return this;
    }

    public String toString() {
        return "GridPair{, span=" + this.span + ", offset=" + this.offset + ", order=" + this.order + ", isFixedWidth=" + this.fixedWidth + '}';
    }
}
