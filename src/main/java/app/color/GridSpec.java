/*
 * Holds a grid layout's group id, row and column counts and scale factor as plain mutable fields
 * with no validation.
 */
package app.color;

/**
 * 网格布局规格对象
 */
public class GridSpec {
    private float scale;    // 缩放因子
    private int rowCount;   // 行数
    private int columnCount;// 列数
    private int groupId;    // 组ID

    public GridSpec() {
    }

    /**
     * Arguments come in the order group id, rows, columns, scale; the no-argument constructor
     * leaves every count at 0 and the scale at 0.0.
     */
    public GridSpec(int groupId, int rowCount, int columnCount, float scale) {
        this.groupId = groupId;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

}
