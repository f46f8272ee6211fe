/*
 * Lets a view expose indent settings by forwarding each call to the helper returned by
 * getIndentHelper. Every default method checks that helper for null and then calls getIndentHelper
 * a second time to forward, so an implementation must return the same value on both calls. With no
 * helper, setters do nothing, int getters return 0 and getVGridDelegate returns null.
 */
package app.scroll.indent;

import android.content.res.Configuration;

public interface IndentHelperHolder {
    /**
     * The helper is itself an IndentHelperHolder, so an implementation that returns this without
     * overriding the defaults would recurse until the stack overflows.
     */
    IndentHelperHolder getIndentHelper();

    default void setOffset(int newLimit) {
        if (getIndentHelper() != null) getIndentHelper().setOffset(newLimit);
    }

    default int getOffset() {
        if (getIndentHelper() != null) return getIndentHelper().getOffset();
        return 0;
    }

    default int getFoldPageMargin() {
        if (getIndentHelper() != null) return getIndentHelper().getFoldPageMargin();
        return 0;
    }

    default void setFoldPageMargin(int newLimit) {
        if (getIndentHelper() != null) getIndentHelper().setFoldPageMargin(newLimit);
    }

    default void setCardStyle(boolean newCardStyle) {
        if (getIndentHelper() != null) getIndentHelper().setCardStyle(newCardStyle);
    }

    default void setSplitScreen(boolean newSplitScreen) {
        if (getIndentHelper() != null) getIndentHelper().setSplitScreen(newSplitScreen);
    }

    default void setLeftSplitScreen(boolean newLeftSplitScreen) {
        if (getIndentHelper() != null) getIndentHelper().setLeftSplitScreen(newLeftSplitScreen);
    }

    default void setIndentType(int newLimit) {
        if (getIndentHelper() != null) getIndentHelper().setIndentType(newLimit);
    }

    default int getIndentType() {
        if (getIndentHelper() != null) return getIndentHelper().getIndentType();
        return 0;
    }

    default int getCustomDefaultIndent() {
        if (getIndentHelper() != null) return getIndentHelper().getCustomDefaultIndent();
        return 0;
    }

    default void setCustomDefaultIndent(int newLimit) {
        if (getIndentHelper() != null) getIndentHelper().setCustomDefaultIndent(newLimit);
    }

    default void setGridIndent(boolean newGridindent) {
        if (getIndentHelper() != null) getIndentHelper().setGridIndent(newGridindent);
    }

    default int getGridIndent() {
        if (getIndentHelper() != null) return getIndentHelper().getGridIndent();
        return 0;
    }

    /**
     * Forwards the configuration as is; when there is no helper, nothing reacts to the change.
     */
    default void applyConfiguration(Configuration newConfiguration) {
        if (getIndentHelper() != null) getIndentHelper().applyConfiguration(newConfiguration);
    }

    default Object getVGridDelegate() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getVGridDelegate();
        }
        return null;
    }
}
