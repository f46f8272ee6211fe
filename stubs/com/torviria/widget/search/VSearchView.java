// Stands in for the maker's UI library search box (com.torviria.widget.search.VSearchView): a
// small working search bar on framework views with the members the app calls, answering through
// the first commit's SearchViewDelegate interface and its SearchCallback.
package com.torviria.widget.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VSearchView extends LinearLayout implements SearchViewDelegate {
    private final EditText searchEdit;
    private final Button rightButton;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SearchCallback searchCallback;
    private View searchList;
    private int shadowAlpha = 35;
    private boolean blurEnable;
    private boolean followSystemColor = true;

    public VSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int pad = dp(12);
        setPadding(pad, 0, pad, 0);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightButton = new Button(context);
        rightButton.setBackground(null);
        rightButton.setAllCaps(false);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMarginStart(dp(8));
        addView(rightButton, buttonParams);
        linePaint.setStrokeWidth(Math.max(1, dp(1) / 2f));
        linePaint.setColor(0x33000000);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchCallback != null) {
                    searchCallback.onSearchTextChanged(s.toString());
                }
            }
        });
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the search state: the search list shows over the content, the edit text takes the
     * focus and the soft keyboard opens.
     */
    public void switchToSearch() {
        if (searchList != null) {
            searchList.setVisibility(VISIBLE);
            searchList.bringToFront();
        }
        if (searchCallback != null) {
            searchCallback.setSearchListVisible(true);
        }
        requestSearchFocus();
    }

    /**
     * Back to the normal state: the text is cleared, the keyboard closes and the search list hides.
     */
    public void switchToNormal() {
        searchEdit.setText("");
        hideKeyboard();
        searchEdit.clearFocus();
        hideSearchList();
        if (searchCallback != null) {
            searchCallback.setSearchListVisible(false);
        }
    }

    public void setCursorColor(ColorStateList list, PorterDuff.Mode mode) {
        if (list == null) {
            return;
        }
        int color = list.getDefaultColor();
        if (searchEdit.getTextCursorDrawable() != null) {
            searchEdit.getTextCursorDrawable().setTintList(list);
            searchEdit.getTextCursorDrawable().setTintMode(mode);
        }
        searchEdit.setHighlightColor((color & 0x00ffffff) | 0x55000000);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void requestSearchFocus() {
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void hideSearchList() {
        if (searchList != null) {
            searchList.setVisibility(GONE);
        }
    }

    @Override
    public void dismissSearch() {
        switchToNormal();
    }

    @Override
    public Button getRightButton() {
        return rightButton;
    }

    @Override
    public EditText getSearchEdit() {
        return searchEdit;
    }

    @Override
    public View getSearchList() {
        return searchList;
    }

    @Override
    public String getSearchText() {
        return searchEdit.getText().toString();
    }

    @Override
    public void setSearchText(CharSequence text) {
        searchEdit.setText(text);
        searchEdit.setSelection(searchEdit.length());
    }

    @Override
    public void setBackgroundColorResId(int colorResId) {
        setBackgroundColor(getContext().getColor(colorResId));
    }

    @Override
    public void setBlurEnable(boolean isEnable) {
        // In this stub the flag is only stored; no code here reads it, so nothing is blurred
        // whatever the value.
        blurEnable = isEnable;
    }

    @Override
    public void setFollowSystemColor(boolean followSystemColor) {
        // Only stored in this stub; no code here reads it, so the colours stay those given to the
        // colour setters.
        this.followSystemColor = followSystemColor;
    }

    @Override
    public void setSearchHint(String newHintString) {
        searchEdit.setHint(newHintString);
    }

    @Override
    public void setSearchHintTextColor(int hintColor) {
        searchEdit.setHintTextColor(hintColor);
    }

    @Override
    public void setSearchTextColor(int color) {
        searchEdit.setTextColor(color);
    }

    @Override
    public void setSearchListener(SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    @Override
    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    @Override
    public void setRightButtonTextColor(ColorStateList colors) {
        rightButton.setTextColor(colors);
    }

    @Override
    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /**
     * The colour of the short line drawn between the search field and the right button.
     */
    @Override
    public void setRightButtonLineColor(int colorValue) {
        linePaint.setColor(colorValue);
        invalidate();
    }

    @Override
    public void setRightButtonTintList(ColorStateList colorStateList, PorterDuff.Mode mode) {
        rightButton.setBackgroundTintList(colorStateList);
        rightButton.setBackgroundTintMode(mode);
    }

    /**
     * The search list is hidden until search opens; its background dims the content below by the
     * shadow alpha.
     */
    @Override
    public void setSearchList(View list) {
        searchList = list;
        if (list != null) {
            list.setVisibility(GONE);
            list.setBackgroundColor(shadowAlpha << 24);
            list.bringToFront();
        }
    }

    @Override
    public void setSearchResultShadowAlpha(int alpha) {
        shadowAlpha = alpha & 0xff;
        if (searchList != null) {
            searchList.setBackgroundColor(shadowAlpha << 24);
        }
    }

    @Override
    public void setEnabledImpl(boolean enabled) {
        searchEdit.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        if (searchCallback != null) {
            searchCallback.setSearchEnabled(enabled);
        }
    }

    /**
     * View's onDraw and the delegate's onDraw meet here; the view's own drawing is all there is.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The view's and the delegate's versions meet here; the view's own handling is all there is.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rightButton.getVisibility() == VISIBLE && rightButton.getWidth() > 0) {
            float x = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? rightButton.getRight() : rightButton.getLeft();
            float top = getHeight() * 0.35f;
            canvas.drawLine(x, top, x, getHeight() - top, linePaint);
        }
    }
}
