/*
 * A vertical LinearLayout that inflates a refresh header with a progress bar and adds it as a
 * child during construction. The constructor forces vertical orientation, adds the header, then
 * calls setHeadViewPaddingTop(-1), which hides the whole layout. Only a later call with 0 makes
 * the layout visible again and shows the header container. setHeadViewPaddingTop changes
 * visibility only and never touches padding.
 */
package com.android.bbkcalculator.exchange;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bbkcalculator.R;
import com.torviria.widget.components.progress.VProgressBar;

public class RefreshLinearLayout extends LinearLayout {
    private Context context;
    private LinearLayout headContainer;
    private View headView;
    private int headHeight = 44;
    private VProgressBar progressBar;
    private Animatable2.AnimationCallback animatableCallback;

    public RefreshLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Runs before the header is added so its default layout params follow the vertical
        // orientation.
        this.ensureVerticalOrientation();
        this.initHeadView();
        this.initHeadPadding();
    }

    public void initHeadView() {
        // With a null parent the root's layout attributes are ignored, and addView gives it
        // default params, which in a vertical LinearLayout are MATCH_PARENT wide and WRAP_CONTENT
        // tall.
        this.headView = LayoutInflater.from(this.context).inflate(R.layout.swipe_refresh_header, null);
        this.addView(this.headView);
        // These lookups find the header's views only because the header was added just above; a
        // missing id leaves progressBar null and the next line throws.
        this.headContainer = (LinearLayout)this.findViewById(R.id.swipe_refresh_header_container);
        this.progressBar = (VProgressBar)this.findViewById(R.id.head_progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
     }

    public void ensureVerticalOrientation() {
        if (this.getOrientation() == HORIZONTAL) {
            this.setOrientation(VERTICAL);
        }

    }

    public void initHeadPadding() {
        this.setHeadViewPaddingTop(-1);
    }

    public void onRefreshFinished() {
    }

    public Animatable2.AnimationCallback getAnimatableCallback() {
        // Each call creates and stores a new callback whose onAnimationEnd does nothing.
        this.animatableCallback = new Animatable2.AnimationCallback() {
            public void onAnimationEnd(Drawable drawable) {
            }
        };
        return this.animatableCallback;
    }

    public void setHeadViewPaddingTop(int paddingTop) {
        // 0 shows the layout and its header container; any other value, such as the -1 from
        // initHeadPadding, sets the whole layout to GONE.
        if (paddingTop == 0) {
            this.setVisibility(View.VISIBLE);
            if (this.headContainer.getVisibility() == View.VISIBLE) {
                return;
            }

            this.headContainer.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
