/*
 * Maps the ViewActionListener callbacks onto the view's pressed state, so its background shows
 * pressed while the touch is on the key. The click callback becomes performClick, which runs any
 * OnClickListener set on the key.
 */
package com.android.bbkcalculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import listener.ViewActionListener;

/**
 * Key of the touch-area keypad (ColorLayout): the layout drives its pressed state and click.
 */
public class KeyButton extends AppCompatTextView implements ViewActionListener {

    public KeyButton(Context context) {
        super(context);
    }

    public KeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPressed(View view) {
        setPressed(true);
    }

    @Override
    public void onReleased(View view) {
        setPressed(false);
    }

    @Override
    public void onMovedInside(View view) {
        setPressed(true);
    }

    @Override
    public void onClick(View view) {
        performClick();
    }

    @Override
    public void onReset(View view) {
        // Reset clears the pressed look without clicking.
        setPressed(false);
    }
}
