/*
 * A mix-in interface whose default methods forward each grid-host call, one to one, to the object
 * returned by getGridContainer. An implementing class supplies only that method and gets the whole
 * ResponsiveGridHost API. Every setter and getter goes through the same accessor, so a value
 * written through this interface can be read back only while getGridContainer keeps returning the
 * same object. No state is kept here. Every call fetches the container again and passes its
 * arguments and return value straight through.
 */
package app.responsive;

import android.content.res.Configuration;

import gridrule.GridRule;

public interface GridContainerDelegate extends ResponsiveGridHost {

    @Override
    default boolean dispatchResponsive(int event, Configuration newConfig, ResponsiveState responsiveState, Object customDefaultMode) {
        // dispatchResponsive comes from the parent host type. The container's boolean result is
        // returned as is, with no handling added here.
        return getGridContainer().dispatchResponsive(event, newConfig, responsiveState, customDefaultMode);
    }

    @Override
    default boolean isFullColumn() {
        return getGridContainer().isFullColumn();
    }

    @Override
    default void updateGridLayout() {
        getGridContainer().updateGridLayout();
    }

    @Override
    default ResponsiveStateManager getBaseStateManager() {
        return getGridContainer().getBaseStateManager();
    }

    @Override
    default int getCalculateBarHeight() {
        return getGridContainer().getCalculateBarHeight();
    }

    @Override
    default int getCustomDefaultIndent() {
        return getGridContainer().getCustomDefaultIndent();
    }

    @Override
    default int getFoldPageMargin() {
        return getGridContainer().getFoldPageMargin();
    }

    @Override
    default int getGridIndent() {
        return getGridContainer().getGridIndent();
    }

    @Override
    default GridRule getGridRule() {
        // The grid rule is whatever the container holds at the moment of the call, not a copy
        // taken when this interface was set up.
        return getGridContainer().getGridRule();
    }

    @Override
    default int getIndentType() {
        return getGridContainer().getIndentType();
    }

    @Override
    default boolean getIsDisplayCutout() {
        return getGridContainer().getIsDisplayCutout();
    }

    @Override
    default int getOffset() {
        return getGridContainer().getOffset();
    }

    @Override
    default ResponsiveState getResponsiveState() {
        return getGridContainer().getResponsiveState();
    }

    @Override
    default void setCardStyle(boolean cardStyle) {
        // Card style and every other setting are stored in the container. If getGridContainer
        // returns a different object later, settings made here no longer apply to it.
        getGridContainer().setCardStyle(cardStyle);
    }

    @Override
    default void setCustomDefaultIndent(int customDefaultIndent) {
        getGridContainer().setCustomDefaultIndent(customDefaultIndent);
    }

    @Override
    default void setCustomResponsiveState(ResponsiveState responsiveState) {
        getGridContainer().setCustomResponsiveState(responsiveState);
    }

    @Override
    default void setFoldPageMargin(int pageMargin) {
        getGridContainer().setFoldPageMargin(pageMargin);
    }

    @Override
    default void setFullColumn(boolean enable) {
        getGridContainer().setFullColumn(enable);
    }

    @Override
    default void setGridIndent(boolean grid) {
        getGridContainer().setGridIndent(grid);
    }

    @Override
    default void setGridIndentListener(GridIndentListener gridIndentListener) {
        getGridContainer().setGridIndentListener(gridIndentListener);
    }

    @Override
    default void setIndentStyle(int indentStyle) {
        getGridContainer().setIndentStyle(indentStyle);
    }

    @Override
    default void setIndentType(int indentType) {
        getGridContainer().setIndentType(indentType);
    }

    @Override
    default void setLeftSplitScreen(boolean leftSplitScreen) {
        getGridContainer().setLeftSplitScreen(leftSplitScreen);
    }

    @Override
    default void setOffset(int offset) {
        getGridContainer().setOffset(offset);
    }

    @Override
    default void setSplitScreen(boolean enable) {
        getGridContainer().setSplitScreen(enable);
    }

    @Override
    default void setUseDisplayCutout(boolean useDisplayCutout) {
        getGridContainer().setUseDisplayCutout(useDisplayCutout);
    }

    /**
     * The one abstract method. Every default method calls it again on each use. Returning the
     * implementing object itself would make each default method call itself until the stack
     * overflows. Returning null makes every forwarded call throw NullPointerException.
     */
    ResponsiveGridHost getGridContainer();

}
