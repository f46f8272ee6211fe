package app.graphics;

/**
 * Abstract class that represents a grid mesh model.
 */
public abstract class GridMesh {

    private float[] vertices;
    private float[] texCoords;
    private short[] indices;
    private int width;
    private int height;
    private int cols;
    private int rows;

    /**
     * Create grid mesh with given dimension(width and height) and the number of cells
     * per row (rowSize) and per column (colSize).
     */
    public GridMesh(int width, int height, int rowSize, int colSize) {
        this.width = width;
        this.height = height;
        this.cols = rowSize;
        this.rows = colSize;
        buildGrid(width, height, rowSize, colSize);
    }

    /**
     * Set short value at specified index of indices.
     */
    private void setIndexAt (int index, int value) {
        indices[index] = (short) value;
    }

    /**
     * Allocates the vertex and texture coordinate arrays and fills the indices
     * with two triangles per grid cell.
     * <p>
     * For the cell whose top-left vertex is v the indices are
     * v, v + rowSize + 1, v + rowSize + 2, v, v + rowSize + 2, v + 1.
     */
    private void buildGrid(int width, int height, int rowSize, int colSize) {
        vertices = new float[(rowSize + 1) * (colSize + 1) * 2];
        texCoords = new float[(rowSize + 1) * (colSize + 1) * 2];
        // Indices are shorts, so the vertex count (rowSize+1)*(colSize+1) must stay within 32767.
        // Only indices are filled here, and vertices and texCoords stay zero.
        indices = new short[rowSize * colSize * 6];
        int index = 0;
        int vertex = 0;
        for (int j = 0; j < colSize; j++) {
            for (int i = 0; i < rowSize; i++) {
                setIndexAt(index++, vertex);
                // Works out to v + rowSize + 1, the vertex directly below v.
                setIndexAt(index++, vertex + (rowSize) + 1 + 1 - 1);
                setIndexAt(index++, vertex + (rowSize) + 1 + 1);
                setIndexAt(index++, vertex);
                setIndexAt(index++, vertex + (rowSize) + 1 + 1);
                setIndexAt(index++, ++vertex);
            }
            // Skips the last vertex of each row, which starts no cell. Example: rowSize 2 means a
            // row's cells start at 0 and 1, and the next row starts at 3.
            vertex++;
        }
    }

    public short[] getIndices() {
        return indices;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public float[] getVertices() {
        return vertices;
    }
}
