/*
 * Declares optional hooks, each with an empty default, for reporting toolbar title state changes:
 * edit mode, title, subtitle and centre title text, their colours and alpha, and toolbar height
 * with navigation icon padding; implementers override only the hooks they need.
 */
package androidx.appcompat.widget;

import android.content.res.ColorStateList;

public interface VToolBarTitleCallBack extends callback.BaseCallBack {
    default void callSetEditMode(boolean enable) {
    }

    default void callbackUpdateTitle(CharSequence title) {
    }

    default void callbackUpdateSubTitle(CharSequence subTitle) {
    }

    default void callbackUpdateCenterTitle(CharSequence centerTitle) {
    }

    default void callbackUpdateCenterTitleViewAplha(float alpha) {
    }

    default void callbackUpdateTitleColor(ColorStateList colorStateList) {
    }

    default void callbackUpdateCenterTitleColor(ColorStateList colorStateList) {
    }

    default void callbackUpdateTitleTextViewAplha(float alpha) {
    }

    default void callbackUpdateTitleTextViewVisibility(float alpha) {
    }

    default void callbackVToolbarHeightChange(int height, int navigationIconStartPadding) {

    }
}
