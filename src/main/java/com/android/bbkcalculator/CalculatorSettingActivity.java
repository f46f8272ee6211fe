/*
 * Shows the calculator settings screen: a toolbar above a nested scroll area that holds
 * CalculatorSettingFragment, with a help link below. Scroll events from the NestedScrollLayout go
 * to a ScrollBlurCalculator. That calculator calls back into onBlurAlphaChanged on this activity,
 * which fades in either the toolbar blur or its title divider. The toolbar's navigation button
 * closes the screen, and tapping its title scrolls back to the top. The help link opens a URL read
 * from the app's manifest meta-data.
 */
package com.android.bbkcalculator;

import scroll.NestedScrollListener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.blur.view.BlurCallback;
import app.blur.view.ScrollBlurCalculator;
import app.ui.CalculatorSettingFragment;
import app.util.AppVersion;
import app.util.CalculatorUtils;
import app.util.DeviceUtils;

import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.ResourceValues;
import com.torviria.widget.scrollbar.VFastNestedScrollView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import vivo.util.VLog;

public class CalculatorSettingActivity extends BaseActivity implements BlurCallback {
    private static final String TAG = "BBKCalculator/CalculatorSettingActivity";
    private TextView helpLinkView;
    private RelativeLayout rootLayout;
    private VToolbar toolbar;
    private Fragment fragment;
    private NestedScrollLayout nestedScrollLayout;
    private VFastNestedScrollView scrollView;
    /**
     * Created once per instance and given to the toolbar in onCreate; a navigation tap ends the
     * activity through onCloseClick.
     */
    private View.OnClickListener mNavigationClickListener = view -> onCloseClick(view);

    /**
     * The package manager throws NameNotFoundException for a package that is not installed, so the
     * result is true only when the lookup resolves.
     */
    private boolean isPackageInstalled(String str) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(str, 1);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void scrollToTop(View view) {
        scrollView.scrollTo(0, 0);
    }

    /**
     * The target URL comes from the "calculatorIpcUrl" meta-data entry, and FLAG_ACTIVITY_NEW_TASK
     * starts the viewer in its own task. The intent is tied to one browser package only when
     * isPackageInstalled finds it; otherwise any app that handles ACTION_VIEW may open it.
     * Failures such as no matching handler are logged instead of thrown, so a tap cannot crash the
     * screen.
     */
    private void openHelpLink(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CalculatorUtils.getMetaDataString(this, "calculatorIpcUrl")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isPackageInstalled("com.vivo.browser")) {
                intent.setPackage("com.vivo.browser");
            }
            startActivity(intent);
        } catch (Exception e) {
            VLog.e(TAG, "Exception e: " + e.getMessage());
        }
    }

    private void setupHelpLink() {
        helpLinkView = findViewById(R.id.help_link);
        ViewTools.setHandPointer(helpLinkView);
        // The format string takes the app name as its argument, so the link text names the
        // calculator.
        helpLinkView.setText(String.format(getString(R.string.calculator_setting_online_links_more_help), getString(R.string.calculator_name)));
        Typeface typeface = BBKCalculatorApplication.getInstance().getTypeface(7);
        helpLinkView.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        // At large display density the drawable beside the text gets no padding, unless a foldable
        // device is unfolded.
        if (CalculatorUtils.isLargeDensity(getApplicationContext())
                && !CalculatorUtils.isFoldableExpanded(getApplicationContext())) {
            helpLinkView.setCompoundDrawablePadding(0);
        }
        helpLinkView.setOnClickListener(view -> openHelpLink(view));
    }

    /**
     * ScrollBlurCalculator calls this as scrolling changes, with f as the new alpha. If the
     * toolbar reports that its blur succeeded, f drives the blur; otherwise only the title divider
     * fades, so the toolbar still stands apart from the content.
     */
    @Override
    public void onBlurAlphaChanged(float f) {
        VToolbar vToolbar = toolbar;
        if (vToolbar != null) {
            if (vToolbar.isBlurSuccess()) {
                toolbar.setVToolbarBlureAlpha(f);
            } else {
                toolbar.setTitleDividerAlpha(f);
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
        // SDK_INT above 30 means API 31 or later. Cutout padding is re-posted only in multi-window
        // mode and only after onCreate has created the fragment.
        if (isInMultiWindowMode() && Build.VERSION.SDK_INT > 30 && fragment != null) {
            CalculatorUtils.postCutoutPadding(this, rootLayout, true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_calculator_setting);
        this.rootLayout = findViewById(R.id.root_layout);
        this.toolbar = findViewById(R.id.toolbar);
        this.nestedScrollLayout = findViewById(R.id.nestedScrollLayout);
        this.scrollView = findViewById(R.id.scroll_view);
        View viewById = findViewById(R.id.setting_toolbar_layout);
        // 8 and 0 are View.GONE and View.VISIBLE, so pad mode hides the whole toolbar container.
        viewById.setVisibility(DeviceUtils.isPadMode() ? 8 : 0);
        if (this.toolbar != null) {
            this.toolbar.setTitle(getResources().getString(R.string.setting_title_label));
            this.toolbar.setNavigationIcon(3859);
            this.toolbar.setNavigationOnClickListener(this.mNavigationClickListener);
            this.toolbar.bringToFront();
            // Blur and divider start fully transparent; the scroll listener raises them once
            // content moves under the toolbar.
            this.toolbar.setVToolbarBlureAlpha(0.0f);
            this.toolbar.setTitleDividerAlpha(0);
            this.toolbar.setVToolbarFitSystemBarHeight(true);
            this.toolbar.setFitSystemHeightByWindowInsets(true);
            // Each branch applies one background colour to the window, the toolbar container and
            // the navigation bar so their edges match. The first branch also lets the toolbar draw
            // the card-style system background; the second paints the toolbar with the same
            // colour.
            if (AppVersion.isVersion7Or15()) {
                this.toolbar.setUseVToolbarOSBackground(true);
                this.toolbar.setCardStyle(true);
                getWindow().getDecorView().setBackgroundColor(getColor(R.color.bg_color));
                viewById.setBackgroundColor(getColor(R.color.bg_color));
                getWindow().setNavigationBarColor(getColor(R.color.bg_color));
            } else {
                getWindow().getDecorView().setBackgroundColor(getColor(R.color.calculator_setting_bg));
                viewById.setBackgroundColor(getColor(R.color.calculator_setting_bg));
                this.toolbar.setCustomVToolBarBackground(getDrawable(R.color.calculator_setting_bg));
                getWindow().setNavigationBarColor(getColor(R.color.calculator_setting_bg));
            }
            this.toolbar.setTitleDividerVisibility(true);
            this.toolbar.setOnTitleClickListener(view -> scrollToTop(view));
        }
        setupHelpLink();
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
                // Blur is recomputed from the scroll view's current position; the raw scroll
                // deltas are ignored.
                scrollBlurCalculator.calculateScroll(CalculatorSettingActivity.this.scrollView, marginTopPx, 0, CalculatorSettingActivity.this.toolbar, null, CalculatorSettingActivity.this);
            }

            @Override
            public void onScrollProgress(float f) {
                // The nested layout's overscroll progress f is forwarded, so the blur also follows
                // the spring stretch.
                scrollBlurCalculator.calculateNestedScroll(CalculatorSettingActivity.this.scrollView, marginTopPx, 0, CalculatorSettingActivity.this.toolbar, null, f, CalculatorSettingActivity.this);
            }
        });
        // A fragment is created on every onCreate, so the null check in onConfigurationChanged
        // passes. It is committed only on a fresh start; after recreation the fragment manager
        // restores the earlier fragment into the container.
        this.fragment = new CalculatorSettingFragment();
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.fragment).disallowAddToBackStack().commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any themeColorSecondary other than -1 replaces the window and navigation bar colours set
        // in onCreate, except in night mode. Because this runs on each resume, a changed value
        // takes effect on return.
        if (BBKCalculatorApplication.themeColorSecondary != -1 && !CalculatorUtils.isNightMode(this)) {
            getWindow().getDecorView().setBackgroundColor(BBKCalculatorApplication.themeColorSecondary);
            getWindow().setNavigationBarColor(BBKCalculatorApplication.themeColorSecondary);
        }
    }
}
