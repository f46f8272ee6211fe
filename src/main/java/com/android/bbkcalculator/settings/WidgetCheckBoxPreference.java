package com.android.bbkcalculator.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.android.bbkcalculator.R;

/**
 * A check-box row whose check box is replaced by a view the screen supplies (the percent-mode
 * radios). The view goes at the row's end, beside the row's title.
 */
public class WidgetCheckBoxPreference extends CheckBoxPreference {
    private View widgetView;

    public WidgetCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This row layout replaces the default one. Widget layout 0 means no check box is
        // inflated.
        setLayoutResource(R.layout.preference_widget_row);
        setWidgetLayoutResource(0);
    }

    public WidgetCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WidgetCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.preference.R.attr.checkBoxPreferenceStyle);
    }

    public WidgetCheckBoxPreference(Context context) {
        this(context, null);
    }

    /**
     * Puts the view into the row in place of the check box; null removes it.
     */
    public void setWidgetView(View view) {
        // Setting the same view again does nothing. A replaced view leaves its row, and
        // notifyChanged makes the row bind again with the new one.
        if (widgetView != view) {
            detach(widgetView);
            widgetView = view;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup row = (ViewGroup) holder.itemView;
        // A recycled row may still hold the view of the row it showed before.
        for (int i = row.getChildCount() - 1; i >= 0; i--) {
            View child = row.getChildAt(i);
            // Only views carrying this tag were added here, so the row's own children are kept.
            if (child != widgetView && child.getTag(R.id.preference_custom_widget) != null) {
                row.removeViewAt(i);
            }
        }
        // A view can have only one parent, so it is detached before the add. The tag marks it for
        // removal when the row is reused.
        if (widgetView != null && widgetView.getParent() != row) {
            detach(widgetView);
            widgetView.setTag(R.id.preference_custom_widget, Boolean.TRUE);
            row.addView(widgetView);
        }
    }

    private static void detach(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
}
