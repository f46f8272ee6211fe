package app.graphics;

/**
 * Concrete {@link GridMesh} with no additions.
 */
public class PlaneMesh extends GridMesh {
    public PlaneMesh(int width, int height, int rowSize, int colSize) {
        super(width, height, rowSize, colSize);
    }
}
