/*
 * Pull-to-refresh header view built on RefreshHeaderView. After inflation it looks up its status
 * text and progress indicator by id and makes the indicator visible at once. Refresh completion is
 * left entirely to the base class.
 */
package com.android.bbkcalculator.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.bbkcalculator.R;
import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.springkit.nestedScroll.nestedrefresh.RefreshHeaderView;

public class PullToRefreshHeaderView extends RefreshHeaderView {
    private TextView statusText;
    private VProgressBar progressBar;

    public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, which exist only once onFinishInflate runs.
        // The layout must contain both ids, because without the progress bar the setVisibility
        // call below throws.
        statusText = (TextView) findViewById(R.id.refresh_status_str);
        progressBar = (VProgressBar) findViewById(R.id.refreshing_progress);
        progressBar.setVisibility(View.VISIBLE);
    }
}
