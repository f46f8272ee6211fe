/*
 * Settings row that shows a worked example of how the percent key behaves. Every constructor ends
 * in the four-argument one, which swaps in a custom row layout. onBindViewHolder then styles the
 * bound row, keeps its title and summary views, and calls setValueMode with the current mode from
 * CalculatorUtils, so each rebind shows the text for that mode.
 */
package com.android.bbkcalculator.settings;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.bbkcalculator.R;

import app.util.CalculatorUtils;
import app.util.OutlineUtils;
import app.util.ReflectUtils;
import app.util.TalkBackUtils;

import vivo.util.VLog;

public class PercentDemoPreference extends Preference {
    private TextView titleView;
    private TextView summaryView;

    public PercentDemoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLayout();
    }

    public PercentDemoPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PercentDemoPreference(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public PercentDemoPreference(Context context) {
        this(context, null);
    }

    /**
     * With true, the title names value mode and the summary shows 100+0.2=100.2 with the added
     * number in red. With false, it shows input mode and 100+(100×20%)=120, where the red part is
     * the percentage taken of the first operand. Both branches fill the same summary format
     * string.
     */
    public void setValueMode(boolean b) {
        VLog.d("PercentDemoPreference", "changeToValueMode valueMode =" + b);
        // The views exist only after onBindViewHolder has bound the row, so calls made earlier
        // change nothing and rely on onBindViewHolder to apply the mode.
        if (titleView != null && summaryView != null) {
            if (b) {
                titleView.setText(R.string.percent_value_mode);
                // The argument carries an HTML font tag, so the formatted text goes through
                // Html.fromHtml with flags 0 (legacy mode) to render the red span instead of
                // showing the tag as text.
                String scanCst = getContext().getResources().getString(R.string.percent_input_mode_summary, "100+<font color='red'>0.2</font>=100.2");
                summaryView.setText(Html.fromHtml(scanCst,0));
            } else {
                titleView.setText(R.string.percent_input_mode);
                String valueCst = getContext().getResources().getString(R.string.percent_input_mode_summary, "100+<font color='red'>(100\u00d720%)</font>=120");
                summaryView.setText(Html.fromHtml(valueCst,0));
            }
        }
    }

    public void applyLayout() {
        setLayoutResource(R.layout.percent_demo_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View v = holder.itemView;
        // A bind can hand over a reused row view, so the background, corner radius and night-mode
        // setting are applied again on every bind.
        v.setBackgroundColor(getContext().getColor(R.color.settings_preference_demo_normal));
        OutlineUtils.applyCornerRadius(v, getContext().getResources().getDimensionPixelSize(R.dimen.percent_demo_corner_radius));
        ReflectUtils.setNightMode(v, 0);
        titleView = (TextView) v.findViewById(R.id.percent_demo_title_view);
        // Clearing both focus flags keeps the title from taking focus on its own.
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        summaryView = (TextView) v.findViewById(R.id.percent_demo_summary_view);
        // Both views must be assigned before this call, since setValueMode does nothing while
        // either is null.
        setValueMode(CalculatorUtils.isPercentMode());
        TalkBackUtils.clearTwoClickAction(v);
    }
}
