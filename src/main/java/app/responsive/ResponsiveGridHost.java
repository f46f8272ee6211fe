package app.responsive;

import grid.GridRuleHost;

/**
 * Contract for a view or container that lays its content out on the responsive grid: indents,
 * margins, split screen, cutout and card style.
 */
public interface ResponsiveGridHost extends GridRuleHost {

    /**
     * @return true if the full column is used.
     */
    boolean isFullColumn();

    /**
     * update Grid Layout.
     */
    void updateGridLayout();

    /**
     * @return base responsive state manager.
     */
    ResponsiveStateManager getBaseStateManager();

    /**
     * @return calculated bar height.
     */
    int getCalculateBarHeight();

    /**
     * @return The custom page margin specified.
     */
    int getCustomDefaultIndent();

    /**
     * @return page margin for foldable.
     */
    int getFoldPageMargin();

    /**
     * @return current grid layout indent.
     */
    int getGridIndent();

    /**
     * @return current indent type.
     */
    int getIndentType();

    /**
     * @return true if enable use display cutout.
     */
    boolean getIsDisplayCutout();

    /**
     * @return current offset.
     */
    int getOffset();

    /**
     * @return current responsive state.
     */
    ResponsiveState getResponsiveState();

    /**
     * set grid layout to card style.
     *
     * @param cardStyle true set card style.false is cancel .
     */
    void setCardStyle(boolean cardStyle);

    /**
     * Set grid layout custom page margin.
     *
     * @param customDefaultIndent custom page margin.
     */
    void setCustomDefaultIndent(int customDefaultIndent);

    /**
     * set custom responsive state.
     *
     * @param responsiveState target responsive state.
     */
    void setCustomResponsiveState(ResponsiveState responsiveState);

    /**
     * Set grid layout page margin for foldable.
     *
     * @param pageMargin page margin for foldable.
     */
    void setFoldPageMargin(int pageMargin);

    /**
     * Set full screen column.
     *
     * @param enable true, if full screen column.
     */
    void setFullColumn(boolean enable);

    /**
     * set use grid the indent.
     *
     * @param grid true set use indent.
     */
    void setGridIndent(boolean grid);

    /**
     * set grid layout indent listener.
     *
     * @param gridIndentListener indent listener.
     */
    void setGridIndentListener(GridIndentListener gridIndentListener);

    /**
     * set indent style.
     *
     * @param indentStyle indent style.
     */
    void setIndentStyle(int indentStyle);

    /**
     * set indent type.
     *
     * @param indentType grid layout indent type.
     */
    void setIndentType(int indentType);

    /**
     * set left split screen state.
     *
     * @param leftSplitScreen true, left split screen.
     */
    void setLeftSplitScreen(boolean leftSplitScreen);

    /**
     * set offset.
     *
     * @param offset offset value.
     */
    void setOffset(int offset);

    /**
     * set is Split screen state.
     *
     * @param enable true ,it is a split screen.
     */
    void setSplitScreen(boolean enable);

    /**
     * set use display cutout.
     *
     * @param useDisplayCutout true use display cutout.
     */
    void setUseDisplayCutout(boolean useDisplayCutout);

}
