/*
 * Declares a delegate contract for a search view in which every method has a default body. Setters
 * and lifecycle hooks do nothing, object getters return null, getSysSearchState returns -1 and
 * onKeyDown returns false. An implementation overrides only what it backs, so callers must expect
 * nulls and silent no-ops from any method it leaves alone. SearchCallback is the callback type
 * passed in through setSearchListener: its four abstract methods must be implemented, while its
 * two progress hooks are optional.
 */
package com.torviria.widget.search;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vivo.common.animation.SearchControl;
import com.vivo.common.animation.SearchView;

public interface SearchViewDelegate {
    /**
     * Returns null unless overridden, so check the result before styling or reading the button.
     */
    default Button getRightButton() {
        return null;
    }

    /**
     * Returns null unless overridden; callers must null-check before reading text or attaching
     * watchers.
     */
    default EditText getSearchEdit() {
        return null;
    }

    default void hideSearchList() {}

    default void requestSearchFocus() {}

    default void setBackgroundColorResId(int colorResId) {}

    default void setBlurEnable(boolean isEnable) {}

    default void setCardStyle(boolean isUse) {}

    default void setClearIcon(Drawable drawable) {}

    default void setCollapseDistance(int distanceDP) {}

    default void setDividerAlpha(float dividerAlpha) {}

    default void setEnabledImpl(boolean enabled) {}

    default void setFollowSystemColor(boolean followSystemColor) {}

    default void setFontScaleLevel(int level) {}

    default void setRightButtonBackground(Drawable background) {}

    default void setRightButtonLineColor(int colorValue) {}

    default void setRightButtonOnClickListener(View.OnClickListener listener) {}

    default void setRightButtonText(CharSequence text) {}

    default void setRightButtonTextColor(int color) {}

    /**
     * This is one of two overloads, taking an int or a ColorStateList. An implementation that
     * overrides only one leaves the other as a silent no-op.
     */
    default void setRightButtonTextColor(ColorStateList colors) {}

    default void setSearchContentBackground(Drawable background) {}

    default void setSearchContentBackgroundColor(int newColor) {}

    default void setSearchContentLineColor(int colorValue) {}

    default void setSearchEditTextCursor(Drawable cursorDrawable) {}

    /**
     * The Drawable and resource-id overloads are separate defaults, so each one must be overridden
     * for both to take effect; the same holds for setSearchSecondIcon.
     */
    default void setSearchFirstIcon(Drawable drawable) {}

    default void setSearchFirstIcon(int resId) {}

    default void setSearchFirstIconContentDescription(String contentDescription) {}

    default void setSearchFirstIconOnClickListener(View.OnClickListener listener) {}

    default void setSearchFirstIconVisible(boolean visible) {}

    default void setSearchHint(String newHintString) {}

    default void setSearchHintTextColor(int hintColor) {}

    default void setSearchIcon(Drawable icon) {}

    default void setSearchInputType(int type) {}

    default void setSearchList(View list) {}

    default void setSearchListMask(View mask) {}

    /**
     * By default nothing is stored, so a SearchCallback handed to an implementation that does not
     * override this is never called.
     */
    default void setSearchListener(SearchCallback callback) {}

    default void setSearchResultBackground(Drawable background) {}

    default void setSearchResultShadowAlpha(int alpha) {}

    default void setSearchSecondIcon(Drawable drawable) {}

    default void setSearchSecondIcon(int resId) {}

    default void setSearchSecondIconContentDescription(
            String contentDescription) {}

    default void setSearchSecondIconOnClickListener(
            View.OnClickListener listener) {}

    default void setSearchSecondIconVisible(boolean visible) {}

    default void setSearchStateMarginTop(int topDp) {}

    default void setSearchText(CharSequence text) {}

    default void setSearchTextColor(int color) {}

    default void setShowSearchView(boolean showSearch) {}

    default void setSwitchWithAnimator(boolean withExpandAnimation) {}

    /**
     * The methods prefixed with Sys take SearchControl and SearchView types from the imported
     * animation package and do nothing by default.
     */
    default void setSysAnimationListener(SearchControl.AnimationListener listener) {}

    default void setSysDisableShadowProgess(float progress) {}

    default void setSysEnableInnerButtonClickProcess(boolean enable) {}

    default void setSysScrollLockImp(SearchView.IScrollLock scrollLockImp) {}

    default void setSysSearchAnimatorDuration(int distance) {}

    default void setSysSearchDisableShadow(Drawable disableShadow) {}

    default void setSysSearchDivider(boolean divider) {}

    default void setSysSearchListener(SearchView.SearchLinstener listener) {}

    default void setSysSearchMarginLeft(int left) {}

    default void setSysSearchMarginRight(int right) {}

    default void setSysSearchType(int type) {}

    default void setTopBlurViewContainerBackgroundAlpha(float alpha) {}

    default void setTopEnter(boolean isTopEnter) {}

    default void setTopSearchLayout(View layout) {}

    default void setWindowBackgroundColor(int color) {}

    default void setWindowBackgroundResId(int resid) {}

    /**
     * Like the other object getters, this returns null by default.
     */
    default View getSearchList() {
        return null;
    }

    default View getSearchListMask() {
        return null;
    }

    default String getSearchText() {
        return null;
    }

    default SearchControl getSysSearchControl() {
        return null;
    }

    /**
     * An implementation that does not track search state reports -1 here.
     */
    default int getSysSearchState() {
        return -1;
    }

    default SearchView getSysSearchView() {
        return null;
    }

    default void setSearchState(int searchState) {}

    /**
     * Returns false by default, which under the usual key-handling convention leaves the event
     * unconsumed.
     */
    default boolean onKeyDown(KeyEvent event) {
        return false;
    }

    /**
     * Layout, configuration, draw and resume hooks all have empty defaults, so calling them on a
     * bare implementation has no effect.
     */
    default void onLayout(
            boolean changed, int left, int top, int right, int bottom) {}

    default void onConfigurationChanged(Configuration newConfig) {}

    default void setRightButtonTintList(
            ColorStateList colorStateList, PorterDuff.Mode mode) {}

    default void onDraw(Canvas canvas) {}

    default void onResume() {}

    default void dismissSearch() {}

    /**
     * 用于更新搜索框的搜索状态
     */
    interface SearchCallback {
        //用于更新搜索列表展示的状态
        void setSearchListVisible(boolean isVisible);
        //获取当前搜索列表是否展示
        boolean isSearchShown();
        //使按钮可用或者不可用，恢复原来的状态
        void setSearchEnabled(boolean enable);
        //搜索内容发生变化
        void onSearchTextChanged(String text);
        /**
         * 获取当前搜索动画展开的progress
         * @param progress 进度: [ 0 , 1 ]
         */
        default void onAnimationProgress(float progress) {}

        /**
         * 获取当前搜索动画展开过程中遮罩alpha的变化
         * @param alpha 进度: [ 0 , 1 ]
         */
        default void onShadowAlphaChanged(float alpha) {}
    }

}
