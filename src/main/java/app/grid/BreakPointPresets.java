/*
 * Fills a BreakPoint's value, column count, span, margin and gutter from its level, using fixed
 * numbers for level 1 and margin constants from GridSystemFactory for levels 2, 4, 8 and 16.
 */
package app.grid;

import app.responsive.GridSystemFactory;

public abstract class BreakPointPresets {
    public static void applyPreset(BreakPoint breakPoint) {
        // Levels 3, 5 to 7 and any other unlisted value fall to the default and leave the
        // BreakPoint unchanged; levels 8 and 16 share one preset.
        switch (breakPoint.getLevel()) {
            case 1:
                breakPoint.setValue(200).setColumn(2).setSpan(8).setMargin(8).setGutter(8);
                return;
            case 2:
                breakPoint.setValue(480).setColumn(4).setSpan(GridSystemFactory.Grid480Margins.cardMargins).setMargin(GridSystemFactory.Grid480Margins.margins).setGutter(8);
                return;
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                return;
            case 4:
                breakPoint.setValue(920).setColumn(8).setSpan(GridSystemFactory.Grid920Margins.cardMargins).setMargin(GridSystemFactory.Grid920Margins.margins).setGutter(8);
                return;
            case 8:
            case 16:
                breakPoint.setValue(2000).setColumn(12).setSpan(GridSystemFactory.Grid2000Margins.cardMargins).setMargin(GridSystemFactory.Grid2000Margins.margins).setGutter(8);
                return;
        }
    }
}
