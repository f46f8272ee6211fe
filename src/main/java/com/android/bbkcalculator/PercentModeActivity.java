/*
 * Shows the percent-mode screen, with PercentModeFragment inside a nested scroll area under a
 * toolbar. Nested scroll events feed a ScrollBlurCalculator, which calls onBlurAlphaChanged here
 * to fade in the toolbar blur or its divider. The navigation button finishes the activity, and a
 * title tap scrolls to the top.
 */
package com.android.bbkcalculator;

import scroll.NestedScrollListener;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.blur.view.BlurCallback;
import app.blur.view.ScrollBlurCalculator;
import app.ui.PercentModeFragment;
import app.util.AppVersion;
import app.util.CalculatorUtils;

import com.torviria.core.utils.ResourceValues;
import com.torviria.widget.scrollbar.VFastNestedScrollView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import vivo.util.VLog;

public class PercentModeActivity extends BaseActivity implements BlurCallback {
    private static final String TAG = "BBKCalculator/PercentModeActivity";
    /**
     * Given to the toolbar as its navigation listener in onCreate.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PercentModeActivity.this.finish();
        }
    };
    private Fragment fragment;
    private NestedScrollLayout nestedScrollLayout;
    private RelativeLayout rootLayout;
    private VFastNestedScrollView scrollView;
    private VToolbar toolbar;

    private void scrollToTop(View view) {
        this.scrollView.scrollTo(0, 0);
    }

    /**
     * ScrollBlurCalculator calls this with f as the new alpha. f drives the toolbar blur when the
     * blur succeeded; otherwise it drives only the title divider.
     */
    @Override
    public void onBlurAlphaChanged(float f) {
        VToolbar vToolbar = this.toolbar;
        if (vToolbar != null) {
            if (vToolbar.isBlurSuccess()) {
                this.toolbar.setVToolbarBlureAlpha(f);
            } else {
                this.toolbar.setTitleDividerAlpha(f);
            }
        }
    }

    @Override
    public void onBlurRadiusChanged(float f) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        VLog.d(TAG, "onConfigurationChanged  isInMultiWindowMode() = " + isInMultiWindowMode());
        // API 31 or later, in multi-window mode and only after onCreate has made the fragment,
        // re-posts cutout padding on the root layout.
        if (isInMultiWindowMode() && Build.VERSION.SDK_INT > 30 && this.fragment != null) {
            CalculatorUtils.postCutoutPadding(this, this.rootLayout, true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_percent_mode);
        this.rootLayout = (RelativeLayout) findViewById(R.id.percent_root_layout);
        this.toolbar = (VToolbar) findViewById(R.id.percent_toolbar);
        this.nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.percent_nested_scroll_layout);
        this.scrollView = (VFastNestedScrollView) findViewById(R.id.scroll_view);
        if (this.toolbar != null) {
            this.toolbar.setTitle(getResources().getString(R.string.percent_mode_title));
            this.toolbar.setNavigationIcon(3859);
            this.toolbar.setNavigationOnClickListener(this.closeClickListener);
            this.toolbar.bringToFront();
            // Blur and divider start fully transparent and are raised only by the scroll listener.
            this.toolbar.setVToolbarBlureAlpha(0.0f);
            this.toolbar.setTitleDividerAlpha(0);
            // Each branch sets the window background and toolbar style. The navigation bar colour
            // is left as it is here.
            if (AppVersion.isVersion7Or15()) {
                this.toolbar.setUseVToolbarOSBackground(true);
                this.toolbar.setCardStyle(true);
                getWindow().getDecorView().setBackgroundColor(getColor(R.color.bg_color));
            } else {
                getWindow().getDecorView().setBackgroundColor(getColor(R.color.calculator_setting_bg));
                this.toolbar.setCustomVToolBarBackground(getDrawable(R.color.calculator_setting_bg));
            }
            this.toolbar.setTitleDividerVisibility(true);
            this.toolbar.setOnTitleClickListener(view -> scrollToTop(view));
        }
        final ScrollBlurCalculator scrollBlurCalculator = new ScrollBlurCalculator();
        // This 12 dp offset goes into every blur calculation as the content's top margin.
        final int marginTopPx = ResourceValues.dpToPx(12);
        this.nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScrollCancel() {
            }

            @Override
            public void onScrollChanged(View view, int i, int i2, int i3, int i4) {
                // Blur is recomputed from the scroll view's current position; the raw deltas are
                // ignored.
                scrollBlurCalculator.calculateScroll(PercentModeActivity.this.scrollView, marginTopPx, 0, PercentModeActivity.this.toolbar, null, PercentModeActivity.this);
            }

            @Override
            public void onScrollProgress(float f) {
                // Overscroll progress f is forwarded so the blur follows the spring stretch.
                scrollBlurCalculator.calculateNestedScroll(PercentModeActivity.this.scrollView, marginTopPx, 0, PercentModeActivity.this.toolbar, null, f, PercentModeActivity.this);
            }
        });
        // A fragment is created on every onCreate so the null check in onConfigurationChanged
        // passes. It is committed only on a fresh start; on recreation the fragment manager
        // restores the earlier one.
        this.fragment = new PercentModeFragment();
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.fragment).disallowAddToBackStack().commit();
        }
    }
}
