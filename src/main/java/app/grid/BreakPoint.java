/*
 * Describes one responsive breakpoint: a level plus the value, column count, span, margin, gutter,
 * adapter and reference tied to it. The constructor stores the level and then lets
 * BreakPointPresets fill the numeric fields for that level, so later setter calls override the
 * preset. Setters return this so calls can be chained.
 */
package app.grid;

public class BreakPoint implements Cloneable {
    private String adapter;
    private int column;
    /**
     * columnValue and referenceComponentId have no setters in this class, so they stay 0; clone
     * and toString only pass them along.
     */
    private int columnValue;
    private int gutter;
    private int level;
    private int margin;
    private String reference;
    private int referenceComponentId;
    private int span;
    private int value;

    public BreakPoint(int i) {
        // The level must be stored before the preset runs, because applyPreset switches on
        // getLevel(); levels without a preset leave the other fields at 0 or null.
        this.level = i;
        BreakPointPresets.applyPreset(this);
    }

    public BreakPoint clone() {
        try {
            // This class implements Cloneable, so Object.clone already copies every field and the
            // catch is not reached; the assignments below restate the same values.
            BreakPoint breakPoint = (BreakPoint) super.clone();
            breakPoint.level = this.level;
            breakPoint.adapter = this.adapter;
            breakPoint.reference = this.reference;
            breakPoint.referenceComponentId = this.referenceComponentId;
            breakPoint.value = this.value;
            breakPoint.column = this.column;
            breakPoint.gutter = this.gutter;
            breakPoint.margin = this.margin;
            breakPoint.span = this.span;
            breakPoint.columnValue = this.columnValue;
            return breakPoint;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    public int getSpan() {
        return this.span;
    }

    public int getColumn() {
        return this.column;
    }

    public int getGutter() {
        return this.gutter;
    }

    public int getLevel() {
        return this.level;
    }

    public int getMargin() {
        return this.margin;
    }

    public int getValue() {
        return this.value;
    }

    public BreakPoint setAdapter(String str) {
        this.adapter = str;
        return this;
    }

    public BreakPoint setSpan(int i) {
        this.span = i;
        return this;
    }

    public BreakPoint setColumn(int i) {
        this.column = i;
        return this;
    }

    public BreakPoint setGutter(int i) {
        this.gutter = i;
        return this;
    }

    public BreakPoint setMargin(int i) {
        this.margin = i;
        return this;
    }

    public BreakPoint setReference(String str) {
        this.reference = str;
        return this;
    }

    public BreakPoint setValue(int i) {
        this.value = i;
        return this;
    }

    public String toString() {
        return "BreakPoint{level=" + this.level + ", adapter=" + this.adapter + ", reference=" + this.reference + ", referenceComponentId=" + this.referenceComponentId + ", value=" + this.value + ", column=" + this.column + ", gutter=" + this.gutter + ", margin=" + this.margin + ", columnValue=" + this.columnValue + '}';
    }
}
