/*
 * Settings row for the upgrade entry, inflated from its own layout. Each bind caches the title,
 * remark, arrow and progress-stub views, sets the title size by locale language, writes the
 * version text for the check-upgrade key, and shows or clears a red dot on the title. setLoading
 * swaps the arrow and remark for a lazily inflated progress bar using the views cached by that
 * bind. Both setters call notifyChanged to request a rebind.
 */
package com.android.bbkcalculator.upgrade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.VivoPreferenceBackground;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.bbkcalculator.R;

import java.util.Locale;

import util.A11yHelper;
import util.DisplayUtils;

public class UpgradePreference extends Preference implements VivoPreferenceBackground {
    private TextView titleView;
    private Context context;
    private TextView remarkView;
    private ImageView arrowView;
    private ViewStub progressStub;
    private ProgressBar progressBar;
    /**
     * Whether the next bind draws the red dot; it is set through setShowRedPoint.
     */
    private boolean showRedPoint;
    private boolean loading;
    private PreferenceViewHolder viewHolder;

    public UpgradePreference(Context context) {
        this(context, null);
    }

    public UpgradePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradePreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public UpgradePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        showRedPoint = false;
        loading = false;
        setContext(context);
        setLayoutResource(R.layout.settings_upgrade_item);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * The holder of the row as last bound, or null before the row is shown.
     */
    public PreferenceViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Must be called only after onBindViewHolder, which sets the stub and views; before that,
     * progressStub is null and this throws.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (progressBar == null) {
            // A ViewStub can be inflated only once, so the resulting bar is kept and reused on
            // later calls.
            progressBar = (ProgressBar) progressStub.inflate();
        }

        if (this.loading) {
            arrowView.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Asks the preference framework to rebind the row.
        notifyChanged();
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        viewHolder = holder;
        View view = holder.itemView;
        titleView = (TextView) view.findViewById(R.id.title);
        String PRC = "zh";
        // Rows in a locale whose language is zh get a title size of 16, and all other languages
        // 14, in the scaled units that setTextSize(float) uses.
        String s = Locale.getDefault().getLanguage();
        if (PRC.equals(s)) {
            titleView.setTextSize(16);
        } else {
            titleView.setTextSize(14);
        }
        remarkView = (TextView) view.findViewById(R.id.preference_remark);
        progressStub = (ViewStub) view.findViewById(R.id.progressbar_stub);
        arrowView = (ImageView) view.findViewById(R.id.ic_arrow);
        titleView.setText(getTitle());
        // The key must be set, since it is dereferenced here. Only the check-upgrade row gets the
        // version_flag text followed by the app's version name.
        if (getKey().equals("preferences_check_upgrade")) {
            String n = context.getResources().getString(R.string.version_flag);
            remarkView.setText(n + DisplayUtils.getVersionName(context));
        }
        // A row with no remark text caps the title at 300 dp.
        if (TextUtils.isEmpty(remarkView.getText())) {
            titleView.setMaxWidth(DisplayUtils.dip2px(context, 300));
        }

        if (showRedPoint) {
            // The dot is an 8 dp square, placed at the title's left in right-to-left layouts and
            // at its right otherwise, 8 dp from the text. A missing drawable clears the title
            // drawables instead.
            Drawable drawable = context.getDrawable(R.drawable.redpoint);
            if (drawable == null) {
                titleView.setCompoundDrawables(null, null, null, null);
            } else {
                int size = DisplayUtils.dip2px(context, 8);
                drawable.setBounds(0, 0, size, size);
                if (DisplayUtils.isRtl()) {
                    titleView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    titleView.setCompoundDrawables(null, null, drawable, null);
                }
                titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(context,  8));
            }
        }else {
            // Cleared explicitly because the bound row view may still carry the dot from an
            // earlier bind.
            titleView.setCompoundDrawables(null, null, null, null);
        }

        A11yHelper.applyPreferenceAccessibility(view);
    }

    public int getBackgroundRes() {
        return R.drawable.setting_item_selector;
    }
}
