/*
 * Builds a search bar inside a host RelativeLayout and animates it between a resting state and an
 * active search state. At construction it picks one of two modes. In one, it adds the system
 * SearchView and passes most public calls to it. In the other, it builds its own row: a container
 * holding the search icon, the edit text, the clear icon and optional first and second icons, plus
 * a cancel button beside the container. It also draws underline and divider strokes. The host view
 * must forward onLayout, onDraw, configuration changes, attach and detach, visibility and key
 * events, because line positions, colours and the text watcher depend on those calls. Entering
 * search sets isSearching first; inSearchState changes only when the switch finishes, and it
 * drives back-key handling, accessibility and the window-height listener.
 */
package com.torviria.widget.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.ViewNames;
import com.torviria.core.utils.B_2;
import com.torviria.core.utils.TextViewWeight;
import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.HighContrastText;
import com.torviria.core.utils.WindowBlur;
import com.torviria.core.utils.DeviceType;
import com.torviria.core.utils.RtlCheck;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.q_2;
import com.torviria.core.utils.DpConverter;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.core.utils.RoundedBackground;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.button.VButton;
import com.vivo.common.animation.SearchControl;
import com.vivo.common.animation.SearchView;

import blurui.BlurStateListener;
import app.ui.resources.ViewTags;

import ui.search.AttrIds;
import searchui.ColorIds;
import searchui.DimenIds;
import ui.search.SearchEditText;
import searchui.SearchStyleable;
import ui.search.StringIds;
import searchui.ThemeDrawableManager;
import ui.search.ThemeIds;
import ui.search.TouchAreaExpander;
import searchui.ViewIds;
import searchui.ViewLayoutHelper;
import searchui.XmlIds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Most public methods branch on useSystemSearch first, because in system mode none of the custom
 * child views exist. The class also passes itself to VThemeIconUtils.deliverSystemColor, which is
 * how the setSystemColor and setMyDynamicColor methods below receive palette updates.
 */
public class VSearchViewImpl implements SearchViewDelegate, VThemeIconUtils.ISystemColorRom14 {
    /**
     * Alpha byte for the black backdrop behind the result list by day. init and
     * onConfigurationChanged swap it for the night value.
     */
    private static int DEFAULT_SHADOW_ALPHA = 35;
    /**
     * Night counterpart of the backdrop alpha. It is chosen when the masked uiMode reports night.
     */
    private static int DEFAULT_SHADOW_ALPHA_NIGHT = 220;
    /**
     * Compat values read from the compatMode style attribute. shouldUseSystemSearch treats AUTO
     * and any unknown value alike, LATEST as never using the system view, and TO_ROM11 as a
     * version check without the context.
     */
    public static int COMPAT_AUTO = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    private View.OnClickListener secondIconClickListener;
    private int savedContentLineColor;
    private int savedRightLineColor;
    private SearchViewDelegate.SearchListener searchListener;
    private int cursorColor;
    private ColorStateList savedCursorColorList;
    /**
     * Result list supplied by the client. When it is null, onSwitchToSearchStart,
     * onSwitchingToSearch and handleTextChange return early, so entering search shows neither the
     * list nor the cancel button.
     */
    private View searchList;
    /**
     * Optional overlay between the content and the list. When present it carries the shadow
     * backdrop and alpha fades, and the list itself fades in only once text is typed.
     */
    private View searchListMask;
    /**
     * Present only in system mode, and created in init with the unmapped base context.
     */
    private SearchView sysSearchView;
    private View toolbar;
    /**
     * Content view that is pushed up by collapseDistance during search and whose height is
     * stretched to match. Each use checks it for null, so without it the bar animates in place.
     */
    private View windowContentView;
    private int iconSpacing;
    private int searchIconResId;
    /**
     * Created only in the custom branch of init. It drives the new-animation path through
     * animCallback.
     */
    private SearchAnimator searchAnimator;
    private Paint linePaint;
    private int clearIconResId;
    private SearchAnimator.AnimCallback animCallback;
    private int firstIconResId;
    private int contentLineColor;
    private int secondIconResId;
    private int rightLineColor;
    private int contentLineColorResId;
    /**
     * contentStartX through lineY are the pixel endpoints of the two underline segments.
     * updateLinePositions computes them on layout, and the line animators move contentLineEndX and
     * rightLineStartX between rootEndX and their search positions.
     */
    private float contentStartX;
    private int rightLineColorResId;
    private int editStartMargin;
    private float contentEndX;
    private int hintColorResId;
    private boolean isRtl;
    private float rightButtonStartX;
    private int textColorResId;
    private float rootEndX;
    private int rightButtonColorResId;
    private float contentLineEndX;
    private boolean blurEnable;
    private float rightLineStartX;
    private float lineY;
    private View topSearchLayout;
    private int contentCornerRadius;
    private VButton actionButton;
    private int cornerRadius;
    private int rightButtonTextColor;
    private int uiMode;
    private Context context;
    private ValueAnimator switchToNormalAnimator;
    private int orientation;
    private EditText searchEdit;
    private ValueAnimator titleToNormalAnimator;
    private ImageView clearIconView;
    private ValueAnimator rightLineToNormalAnimator;
    private ImageView firstIconView;
    private ValueAnimator rightButtonHideAnimator;
    private float normalBlurAlpha;
    private ImageView secondIconView;
    private ValueAnimator contentLineToNormalAnimator;
    private float activeBlurBgAlpha;
    private ValueAnimator listAlphaHideAnimator;
    private View topBlurViewContainer;
    private Drawable clearImage;
    private ValueAnimator switchToSearchAnimator;
    /**
     * Alternative to topBlurViewContainer. The helpers that use blur views check the container
     * first and fall back to this array.
     */
    private View[] topBlurViews;
    private Drawable firstImage;
    private ValueAnimator titleToSearchAnimator;
    private int windowBackgroundResId;
    private Drawable secondImage;
    private ValueAnimator rightLineToSearchAnimator;
    private int windowBackgroundColor;
    private ImageView searchIconView;
    private ValueAnimator rightButtonShowAnimator;
    /**
     * Set only when onSwitchToSearchStart forced the top blur alpha to 1 because no normal blur
     * alpha was configured. The return path resets the blur alpha only while this is true, so a
     * configured alpha is never overwritten.
     */
    private boolean topBlurAlphaApplied;
    private Drawable searchIcon;
    private ValueAnimator contentLineToSearchAnimator;
    private int backgroundColorResId;
    private SearchContainerLayout contentLayout;
    private ValueAnimator listAlphaShowAnimator;
    private Button rightButton;
    private ValueAnimator topLayoutSlideInAnimator;
    private int rightButtonMarginStart;
    private ValueAnimator topLayoutAlphaInAnimator;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ValueAnimator listTranslateInAnimator;
    private float rightButtonTextSize;
    private ValueAnimator topLayoutSlideOutAnimator;
    private ValueAnimator topLayoutAlphaOutAnimator;
    private ValueAnimator listTranslateOutAnimator;
    private int dividerColorResId;
    private ValueAnimator listFadeOutAnimator;
    private int dividerColor;
    private ValueAnimator listFadeInAnimator;
    private float dividerHeight;
    private Paint dividerPaint;
    /**
     * Width removed from the container in search, equal to the cancel button width plus its start
     * margin. With a 120 px button and a 16 px margin it is 136.
     */
    private int contentWidthDelta;
    private float dividerWidth;
    /**
     * Full container width captured when a switch starts. setContentWidthProgress shrinks from it,
     * so a 1000 px container at progress 0.5 with a delta of 136 is laid out at 932 px.
     */
    private int contentWidth;
    private float dividerY;
    private View.OnClickListener rightButtonClickListener;
    private Drawable searchContentBackground;
    private View.OnClickListener firstIconClickListener;
    private int contentBackgroundColor;
    /**
     * This tag is used as the log tag throughout, and init passes the matching version string to
     * VersionMark.mark.
     */
    private final String versionTag;
    /**
     * Becomes true as soon as a switch to search is requested and false as soon as a return is
     * requested. The guards in switchToSearch, switchToNormal and the click listener use it to
     * ignore repeated requests.
     */
    private boolean isSearching;
    private boolean firstIconVisible;
    private boolean secondIconVisible;
    private int rightButtonWidth;
    private Drawable resultBackground;
    private int resultBackgroundResId;
    private boolean switchWithAnimator;
    /**
     * While true, the text watcher ignores edits, so clearText can empty the field without
     * notifying the listener or starting list fades.
     */
    private boolean suppressTextChange;
    private int searchStateMarginTop;
    private int searchShadowAlpha;
    /**
     * Becomes true only in onSwitchToSearchEnd and false only in onSwitchToNormalEnd. The back
     * key, accessibility focus and the layout listener read it to know that the search state has
     * fully settled.
     */
    private boolean inSearchState;
    private boolean lineEnabled;
    private boolean isNewStyle;
    /**
     * Horizontal offset that the cancel button slides from in the new style: button width plus gap
     * plus root end padding, recomputed whenever the button is re-measured.
     */
    private int rightButtonSlideDistance;
    private int fontScaleLevel;
    private boolean romFlag;
    /**
     * Forces updateLinePositions to reset the line ends on the next layout even when the layout
     * bounds did not change.
     */
    private boolean lineResetPending;
    private boolean followSystemColor;
    private boolean systemColorRom14;
    private boolean showResultBackground;
    private int compatMode;
    /**
     * Fixed once in init from shouldUseSystemSearch. Nearly every public method checks it before
     * touching custom views.
     */
    private boolean useSystemSearch;
    private boolean globalTheme;
    private boolean topEnter;
    private boolean listTranslateDisabled;
    private boolean clearPending;
    /**
     * Distance the window content is shifted up while searching. It is recomputed at each search
     * start from the toolbar, and setCollapseDistance can set it directly.
     */
    private int collapseDistance;
    private boolean showSearchViewOnly;
    private boolean reservedFlag;
    /**
     * originActivityHeight holds the content height from before the search stretch, which
     * onSwitchToNormalEnd restores. previousActivityHeight is the last app-bounds height seen by
     * the layout listener, used to skip repeated relayouts.
     */
    private int originActivityHeight;
    private int previousActivityHeight;
    private boolean cardStyleEnabled;
    private boolean isCardStyle;
    private boolean needShowBackground;
    /**
     * Records that onDetachedFromWindow removed the text watcher, so onAttachedToWindow re-adds it
     * once rather than stacking duplicates.
     */
    private boolean textWatcherDetached;
    private boolean supportsCardStyle;
    /**
     * Selects the SearchAnimator callback path and themed icon loading over the older individual
     * ValueAnimators. init sets it from the ROM version checks.
     */
    private boolean useNewAnimation;
    /**
     * Start offset for the container during a top-enter switch, so the search field begins under
     * the toolbar search icon. initIconAnimationParams computes it.
     */
    private int searchIndicatorStart;
    /**
     * Icon morph values for the top-enter animation. The alpha runs from baseIconAlpha toward the
     * alpha of iconColor, and the scale runs from iconScale down to 1.
     */
    private float baseIconAlpha;
    private float iconAlphaDelta;
    private int iconColor;
    private float iconScale;
    private int indicatorSizeDelta;
    /**
     * Reused path-name-to-colour map passed to B_2.e on every morph frame. It is cleared before
     * each put so it only ever holds one entry.
     */
    HashMap iconColorMap;
    private boolean isSearchIconFirstItem;
    /**
     * Compared with SearchAnimator.shortDuration and fadeMode in the callbacks to choose between
     * hiding the toolbar content, cross-fading the toolbar, or morphing the icon.
     */
    private int animationMode;
    /**
     * These four listeners are built in the constructor before init runs, because the init helpers
     * attach them to the views they create.
     */
    private final View.OnClickListener buttonClickListener;
    private final View.OnLongClickListener buttonLongClickListener;
    private final TextWatcher textWatcher;
    private final View.OnFocusChangeListener focusChangeListener;
    private ViewGroup rootLayout;

    /**
     * In custom mode the colour is saved in rightButtonTextColor. The dynamic and system colour
     * paths compare against it and leave the button alone when their accent equals it.
     */
    @Override
    public void setRightButtonTextColor(int color) {
        if (useSystemSearch) {
            sysSearchView.setButtonTextColor(color);
        } else {
            setRightButtonTextColorInternal(color, true);
        }
    }

    /**
     * A custom Drawable passes custom=true, which clears firstIconResId so refreshColors no longer
     * reloads a resource over it.
     */
    @Override
    public void setSearchFirstIcon(Drawable drawable) {
        applyFirstIconDrawable(drawable, null, true);
    }

    @Override
    public void setSearchSecondIcon(Drawable drawable) {
        applySecondIconDrawable(drawable, null, true);
    }

    /**
     * Keeps the resource id so that refreshColors can reload this icon after a day/night change.
     */
    @Override
    public void setSearchFirstIcon(int resId) {
        firstIconResId = resId;
        applyFirstIconDrawable(ResourceValues.k(context, resId), null, false);
    }

    @Override
    public void setSearchSecondIcon(int resId) {
        secondIconResId = resId;
        applySecondIconDrawable(ResourceValues.k(context, resId), null, false);
    }

    /**
     * Custom mode keeps only the default colour of the list, so pressed or disabled states are not
     * applied to the button.
     */
    @Override
    public void setRightButtonTextColor(ColorStateList colors) {
        if (useSystemSearch) {
            sysSearchView.setButtonTextColor(colors);
        } else {
            setRightButtonTextColorInternal(colors.getDefaultColor(), true);
        }
    }

    /**
     * Assigns every default, builds the four shared listeners, stores the root layout and only
     * then calls init. init and its helpers attach the listeners and add children to rootLayout,
     * so both must be set before it runs.
     */
    public VSearchViewImpl(Context context, AttributeSet attributeSet, RelativeLayout relativeLayout) {
        versionTag = "vsearchview_6.0.1.3_de";
        isSearching = false;
        firstIconVisible = false;
        secondIconVisible = false;
        rightButtonWidth = 100;
        resultBackground = null;
        resultBackgroundResId = -1;
        switchWithAnimator = true;
        suppressTextChange = false;
        searchStateMarginTop = 0;
        searchShadowAlpha = DEFAULT_SHADOW_ALPHA;
        inSearchState = false;
        lineEnabled = true;
        isNewStyle = false;
        rightButtonSlideDistance = 0;
        // Font scale level used by ScreenClass.k for the edit text and button. init lowers it to 4
        // or 5 when the new animation is used.
        fontScaleLevel = 6;
        romFlag = DeviceType.isFoldableFullColumn();
        lineResetPending = false;
        // Start values for system colour following, read from VThemeIconUtils.
        // setFollowSystemColor can change the first later.
        followSystemColor = VThemeIconUtils.hasDynamicColor();
        systemColorRom14 = VThemeIconUtils.o();
        showResultBackground = false;
        compatMode = COMPAT_AUTO;
        useSystemSearch = false;
        globalTheme = false;
        topEnter = false;
        listTranslateDisabled = false;
        clearPending = false;
        collapseDistance = 0;
        showSearchViewOnly = false;
        reservedFlag = false;
        originActivityHeight = 0;
        previousActivityHeight = 0;
        cardStyleEnabled = false;
        isCardStyle = false;
        needShowBackground = true;
        textWatcherDetached = false;
        supportsCardStyle = false;
        useNewAnimation = false;
        searchIndicatorStart = 0;
        baseIconAlpha = 0.0F;
        iconAlphaDelta = 0.0F;
        iconColor = 0;
        iconScale = 0.0F;
        indicatorSizeDelta = 0;
        iconColorMap = new HashMap<>();
        isSearchIconFirstItem = false;
        animationMode = SearchAnimator.shortDuration;
        // One listener serves the cancel button, the edit text, the search icon, the clear icon
        // and both extra icons. It tells them apart by comparing the clicked view with each field.
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel button: switches back only when searching and idle. The client listener
                // is called either way, even in the middle of an animation.
                if (VSearchViewImpl.this.rightButton.equals(view)) {
                    if (VSearchViewImpl.this.isSearching && !VSearchViewImpl.this.isAnimating()) {
                        VSearchViewImpl.this.switchToNormal();
                        ViewTools.L0(VSearchViewImpl.this.actionButton, 8);
                        VSearchViewImpl.this.clearPending = false;
                    }
                    if (VSearchViewImpl.this.rightButtonClickListener != null) {
                        VSearchViewImpl.this.rightButtonClickListener.onClick(VSearchViewImpl.this.rightButton);
                    }
                } else if (!VSearchViewImpl.this.searchEdit.equals(view) && !VSearchViewImpl.this.searchIconView.equals(view)) {
                    // Clear icon: refocuses the edit text and then empties it. The emptying goes
                    // through the text watcher, which hides the clear icon and notifies the
                    // listener.
                    if (VSearchViewImpl.this.clearIconView.equals(view)) {
                        VSearchViewImpl.this.requestSearchFocus();
                        ViewTools.L0(VSearchViewImpl.this.actionButton, 8);
                        VSearchViewImpl.this.clearPending = false;
                        VSearchViewImpl.this.searchEdit.setText("");
                    } else if (VSearchViewImpl.this.firstIconView != null && VSearchViewImpl.this.firstIconView.equals(view)) {
                        if (VSearchViewImpl.this.firstIconVisible && !VSearchViewImpl.this.isAnimating()
                                && VSearchViewImpl.this.firstIconClickListener != null) {
                            VSearchViewImpl.this.firstIconClickListener.onClick(VSearchViewImpl.this.firstIconView);
                        }
                    } else if (VSearchViewImpl.this.secondIconView.equals(view) && VSearchViewImpl.this.secondIconVisible
                            && !VSearchViewImpl.this.isAnimating() && VSearchViewImpl.this.secondIconClickListener != null) {
                        VSearchViewImpl.this.secondIconClickListener.onClick(VSearchViewImpl.this.secondIconView);
                    }
                } else {
                    // A listener whose isSearchShown returns false blocks entering search. Without
                    // a listener, the switch proceeds.
                    if (VSearchViewImpl.this.searchListener != null && !VSearchViewImpl.this.searchListener.isSearchShown()) {
                        return;
                    }
                    if (!VSearchViewImpl.this.isSearching && !VSearchViewImpl.this.isAnimating()) {
                        VSearchViewImpl.this.switchToSearch();
                    }
                }
            }
        };
        // Outside search, long presses are consumed (true) so they cannot open text selection on
        // the resting bar. A long press on the edit text also enters search when the listener
        // allows it. Inside search it returns false, so the edit text keeps its default long-press
        // behaviour.
        buttonLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (VSearchViewImpl.this.isSearching) {
                    return false;
                }
                if (VSearchViewImpl.this.searchEdit.equals(view) && VSearchViewImpl.this.searchListener != null) {
                    if (!VSearchViewImpl.this.searchListener.isSearchShown()) {
                        return true;
                    }
                    if (!VSearchViewImpl.this.isSearching && !VSearchViewImpl.this.isAnimating()) {
                        VSearchViewImpl.this.switchToSearch();
                    }
                }
                return true;
            }
        };
        // Only afterTextChanged does any work. It keeps the clear icon and extra icons in sync
        // with whether the text is empty, then routes the text to handleTextChange and the
        // listener.
        textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!VSearchViewImpl.this.suppressTextChange) {
                    // Empty text hides the clear icon unless clearPending holds it, and re-shows
                    // any extra icon whose visible flag is set.
                    if (editable.toString().equals("")) {
                        if (VSearchViewImpl.this.clearIconView.getVisibility() != 8 && !VSearchViewImpl.this.clearPending) {
                            VSearchViewImpl.this.clearIconView.setVisibility(8);
                        }
                        if (VSearchViewImpl.this.firstIconView != null && VSearchViewImpl.this.firstIconVisible) {
                            VSearchViewImpl.this.firstIconView.setVisibility(0);
                        }
                        if (VSearchViewImpl.this.secondIconView != null && VSearchViewImpl.this.secondIconVisible) {
                            VSearchViewImpl.this.secondIconView.setVisibility(0);
                        }
                    } else if (VSearchViewImpl.this.clearIconView.getVisibility() == 8) {
                        VSearchViewImpl.this.clearIconView.setVisibility(0);
                        if (VSearchViewImpl.this.firstIconView != null && VSearchViewImpl.this.firstIconVisible) {
                            VSearchViewImpl.this.firstIconView.setVisibility(8);
                        }
                        if (VSearchViewImpl.this.secondIconView != null && VSearchViewImpl.this.secondIconVisible) {
                            VSearchViewImpl.this.secondIconView.setVisibility(8);
                        }
                    }
                    // handleTextChange returns true only when it started the list fade-out. That
                    // fade's end listener notifies the search listener, so it is not called here
                    // as well.
                    boolean handled = VSearchViewImpl.this.handleTextChange(editable.toString());
                    if (VSearchViewImpl.this.searchListener != null && !handled) {
                        VSearchViewImpl.this.searchListener.onSearchTextChanged(editable.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };
        // One-shot fallback registered by requestSearchFocus when the window had no focus yet. It
        // shows the keyboard on the first focus gain and then unregisters itself.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                DebugLog.debug("vsearchview_6.0.1.3_de",
                        "Show inputmethod when edit gain focus delayed, view focused is " + VSearchViewImpl.this.searchEdit.hasFocus());
                if (hasFocus && VSearchViewImpl.this.searchEdit.hasFocus()) {
                    DebugLog.debug("vsearchview_6.0.1.3_de", "Show inputmethod when edit gain focus delayed");
                    VSearchViewImpl.this.showInputMethod();
                    ((SearchEditText) VSearchViewImpl.this.searchEdit).removeFocusChangeListener(VSearchViewImpl.this.focusChangeListener);
                }
            }
        };
        rootLayout = relativeLayout;
        init(context, attributeSet);
    }

    /**
     * Called on every frame of a switch to search with progress from 0 to 1. It moves the window
     * content, redraws blur views, notifies the listener and shades the list or mask.
     */
    private void onSwitchingToSearch(float progress) {
        if (searchList == null) {
            return;
        }
        translateContentView(progress);
        // Blur views are invalidated on each frame so their blurred image keeps up with the
        // content moving underneath them.
        if (blurEnable && (topBlurViewContainer != null || (topBlurViews != null && topBlurViews.length > 0))) {
            if (topBlurViewContainer != null) {
                topBlurViewContainer.invalidate();
            }
            if (topBlurViews != null) {
                for (View view : topBlurViews) {
                    view.invalidate();
                }
            }
        }
        if (searchListener != null) {
            searchListener.onSwitchingToSearch(progress);
        }
        if (!showResultBackground) {
            // shadow alpha goes into the top byte of the color
            if (searchListMask != null) {
                // With searchShadowAlpha 220 and progress 0.5, the alpha byte is 110, giving a
                // black backdrop at about 43 percent opacity.
                searchListMask.setBackgroundColor((int) (progress * searchShadowAlpha) << 24);
            } else {
                searchList.setBackgroundColor((int) (progress * searchShadowAlpha) << 24);
            }
        } else {
            // With a result background configured, the list gets it at once instead of the
            // animated shade. A ColorDrawable is applied as a plain colour.
            if (resultBackground instanceof ColorDrawable) {
                searchList.setBackgroundColor(((ColorDrawable) resultBackground).getColor());
            } else {
                searchList.setBackground(resultBackground);
            }
        }
    }

    /**
     * Shows the soft keyboard for the edit text. It does nothing if the service is unavailable.
     */
    private void showInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(searchEdit, 0);
        }
    }

    /**
     * Padding comes from the landscape or portrait dimension depending on orientation (2 is
     * landscape), unless DeviceType.n reports true for the value ViewTools.findActivity gives for this context.
     */
    private void updateOrientationPadding() {
        if (!DeviceType.n(ViewTools.findActivity(context))) {
            int startResId = orientation == 2 ? DimenIds.landscapePaddingStart : DimenIds.portraitPaddingStart;
            int endResId = orientation == 2 ? DimenIds.landscapePaddingEnd : DimenIds.portraitPaddingEnd;
            rootLayout.setPaddingRelative(ResourceValues.getDimensionPixelSize(context, startResId), rootLayout.getPaddingTop(),
                    ResourceValues.getDimensionPixelSize(context, endResId), rootLayout.getPaddingBottom());
        }
    }

    /**
     * Stops the height tracking started by addGlobalLayoutListener. Called from
     * onSwitchToNormalStart.
     */
    private void removeGlobalLayoutListener() {
        if (windowContentView != null && globalLayoutListener != null) {
            windowContentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Measures the button at its natural width. In the new style, if the text is ellipsized while
     * already at the max width (a third of what DeviceType.d returns), the text shrinks once to the
     * minimum size and the method re-measures. The recursion stops because the second pass finds
     * the text size already at the minimum.
     */
    private void updateRightButtonWidth() {
        int width = measureRightButtonWidth();
        if (isNewStyle && isEllipsized(rightButton)) {
            float minTextSize = ResourceValues.getDimensionPixelSize(context, DimenIds.rightButtonMinTextSize);
            if (width == rightButton.getMaxWidth() && minTextSize != rightButton.getTextSize()) {
                rightButton.setTextSize(0, minTextSize);
                updateRightButtonWidth();
                return;
            }
        }
        // Stores the measured width for the search-state width delta. Example new-style slide
        // distance: width 120, gap 16 and end padding 24 give 160.
        rightButtonWidth = width;
        rightButton.getLayoutParams().width = rightButtonWidth;
        if (isNewStyle) {
            int gap = ResourceValues.getDimensionPixelSize(context, DimenIds.rightButtonGap);
            rightButtonSlideDistance = rightButtonWidth + gap + rootLayout.getPaddingEnd();
        }
        rightButton.requestLayout();
    }

    /**
     * Recolors the named path of a vector drawable only when both DeviceInfo.isRom14OrLater and HighContrastText.isEnabled hold for the
     * context and a path name is given. Otherwise the drawable is left as it is.
     */
    private void tintVectorDrawable(Drawable drawable, String pathName) {
        if (DeviceInfo.isRom14OrLater(context) && HighContrastText.isEnabled(context) && drawable instanceof VectorDrawable && !TextUtils.isEmpty(pathName)) {
            HashMap map = new HashMap<>();
            map.put(pathName, ResourceValues.getColor(context, ColorIds.highTextIcon));
            B_2.e(drawable, map);
        }
    }

    /**
     * Records the blur flag before calling WindowBlur.y, because the callback and other helpers
     * read blurEnable.
     */
    private void applyBlur(View view, boolean enable) {
        blurEnable = enable;
        WindowBlur.y(view, 2, false, enable, globalTheme, false, 1, new BlurStateListener() {
            @Override
            public void onBlurStateChanged(boolean blurred) {
                // needShowBackground turns false while blur is active, which makes setCardStyle
                // ignore requests. When blur is off and no global theme is used, the solid root
                // background from backgroundColorResId is restored.
                VSearchViewImpl.this.needShowBackground = !blurred;
                if (!VSearchViewImpl.this.globalTheme && !blurred) {
                    VSearchViewImpl.this.rootLayout.setBackgroundColor(
                            ResourceValues.getColor(VSearchViewImpl.this.context, VSearchViewImpl.this.backgroundColorResId));
                }
            }
        });
    }

    /**
     * Has an effect only while blur is enabled. The container takes the colour when present, and
     * the blur view array is used only when there is no container.
     */
    private void setBlurViewsBackgroundColor(int color) {
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de",
                    "setBlurViewsBackgroundColor mIsBlurEnable:" + blurEnable + " mWindowBackgroundColor:"
                    + Integer.toHexString(color));
        }
        if (blurEnable) {
            if (topBlurViewContainer != null) {
                topBlurViewContainer.setBackgroundColor(color);
            } else if (topBlurViews != null && topBlurViews.length > 0) {
                for (View view : topBlurViews) {
                    view.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * With the new animation and a non-custom icon, ThemeDrawableManager loads a themed clear icon
     * for clearIconResId. The given drawable is used only when that load returns null. Custom
     * icons skip the manager.
     */
    private void applyClearIconDrawable(Drawable drawable, String pathName, boolean custom) {
        if (useNewAnimation && !custom) {
            boolean tintable = DeviceInfo.isRom14OrLater(context) && HighContrastText.isEnabled(context) && drawable instanceof VectorDrawable && !TextUtils.isEmpty(pathName);
            int tintColor = ResourceValues.getColor(context, ColorIds.highTextIcon);
            if (ThemeDrawableManager.getInstance().loadClearIcon(context, clearIconView, clearIconResId, tintable, tintColor) == null) {
                clearIconView.setImageDrawable(drawable);
            }
        } else {
            tintVectorDrawable(clearImage, pathName);
            clearIconView.setImageDrawable(drawable);
        }
    }

    /**
     * Moves the content up by collapseDistance times progress. With a distance of 120 and progress
     * 0.25, the content sits at y = -30.
     */
    private void translateContentView(float progress) {
        if (windowContentView != null) {
            windowContentView.setY((int) (-collapseDistance * progress));
            ViewLayoutHelper.setContentProgress(windowContentView, progress);
        }
    }

    /**
     * save=false is used for transient palette colours, so setViewDefaultColor can still restore
     * rightButtonTextColor.
     */
    private void setRightButtonTextColorInternal(int color, boolean save) {
        rightButton.setTextColor(color);
        if (save) {
            rightButtonTextColor = color;
        }
    }

    /**
     * The layout listener is created once and then reused. onSwitchToSearchEnd registers it and
     * onSwitchToNormalStart removes it. While searching it keeps the content height at the app
     * bounds plus collapseDistance, so the content still fills the window after being pushed up.
     */
    private void addGlobalLayoutListener() {
        if (windowContentView != null) {
            if (globalLayoutListener == null) {
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams layoutParams = windowContentView.getLayoutParams();
                        Rect rect = getAppBounds(context.getResources().getConfiguration());
                        if (DebugLog.enabled) {
                            DebugLog.debug("vsearchview_6.0.1.3_de", "onGlobalLayout bounds " + rect);
                        }
                        // A null bounds result from getAppBounds means the reflection read failed.
                        // In that case the listener uses the heights it has stored instead.
                        if (rect == null) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("vsearchview_6.0.1.3_de",
                                        "onGlobalLayout bounds is null request layout mPreviousActivityHeight:"
                                        + previousActivityHeight + " mOriginActivityHeight:" + originActivityHeight);
                            }
                            // Acts only on the first pass (previous height 0) or when the previous
                            // height grew past the original. A non-zero previous height at or
                            // below the original leaves the layout untouched.
                            if (previousActivityHeight == 0 || previousActivityHeight > originActivityHeight) {
                                if (previousActivityHeight == 0) {
                                    previousActivityHeight = originActivityHeight;
                                    layoutParams.height = previousActivityHeight;
                                    updateContentOffset(false);
                                } else {
                                    layoutParams.height = previousActivityHeight + collapseDistance;
                                    previousActivityHeight = originActivityHeight;
                                    updateContentOffset(true);
                                }
                                windowContentView.setLayoutParams(layoutParams);
                                windowContentView.requestLayout();
                            }
                        } else if (rect.height() != previousActivityHeight) {
                            previousActivityHeight = rect.height();
                            collapseDistance = topEnter ? ViewLayoutHelper.getTopEnterCollapseDistance(toolbar)
                                    : getDefaultCollapseDistance();
                            layoutParams.height = rect.height() + collapseDistance;
                            updateContentOffset(true);
                            translateContentView(1.0F);
                            windowContentView.setLayoutParams(layoutParams);
                            windowContentView.requestLayout();
                            if (DebugLog.enabled) {
                                DebugLog.debug("vsearchview_6.0.1.3_de",
                                        "onGlobalLayout mPreviousActivityHeight:" + previousActivityHeight
                                        + " mOriginActivityHeight:" + originActivityHeight);
                            }
                        }
                        // While in search the container is already narrowed, so the delta is added
                        // back. contentWidth must stay the full width that setContentWidthProgress
                        // subtracts from.
                        if (contentLayout.getWidth() != contentWidth) {
                            contentWidth = contentLayout.getWidth();
                            if (inSearchState) {
                                contentWidth = contentWidth + contentWidthDelta;
                            }
                        }
                    }
                };
            }
            windowContentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Skips the tint when the requested default colour equals contentBackgroundColor. A null list
     * always reaches ViewTools.P0.
     */
    private void tintContentBackground(ColorStateList list, PorterDuff.Mode mode) {
        if (list == null || list.getDefaultColor() != contentBackgroundColor) {
            Drawable drawable = ViewTools.P0(contentLayout.getBackground(), list, mode);
            contentLayout.setBackground(drawable);
        }
    }

    private void setTitleAlpha(float alpha) {
        ViewLayoutHelper.setToolbarTitleAlpha(toolbar, alpha);
    }

    /**
     * Passes followSystemColor and this instance. VThemeIconUtils then calls back into the colour
     * setters that this class overrides.
     */
    private void updateSystemColor() {
        VThemeIconUtils.deliverSystemColor(context, followSystemColor, this);
    }

    /**
     * Text cursor drawable APIs need SDK 29 or newer. The call is skipped when the default colour
     * equals the cursorColor already applied.
     */
    private void setCursorTint(ColorStateList list, PorterDuff.Mode mode, boolean save) {
        if (Build.VERSION.SDK_INT >= 29 && (list == null || list.getDefaultColor() != cursorColor)) {
            Drawable cursorDrawable = searchEdit.getTextCursorDrawable();
            searchEdit.setTextCursorDrawable(ViewTools.P0(cursorDrawable, list, mode));
            setSelectHandleTint(list, PorterDuff.Mode.SRC_IN);
            // The highlight uses the same color at 0.35 alpha as passed to ViewTools.e.
            searchEdit.setHighlightColor(ViewTools.e(list.getDefaultColor(), 0.35F));
            // Only saved calls replace savedCursorColorList, which setViewDefaultColor restores.
            // Palette-driven calls pass false.
            if (save) {
                savedCursorColorList = list;
            }
            cursorColor = list.getDefaultColor();
        }
    }

    /**
     * Empties the field without firing the watcher. The extra icons are restored here because the
     * watcher was suppressed. The clear icon is hidden later by the return animation or
     * switchWithoutAnimation.
     */
    private void clearText() {
        suppressTextChange = true;
        searchEdit.setText("");
        suppressTextChange = false;
        if (firstIconView != null && firstIconVisible) {
            firstIconView.setVisibility(0);
        }
        if (secondIconView != null && secondIconVisible) {
            secondIconView.setVisibility(0);
        }
    }

    /**
     * In system mode no view is updated, but the resource id is still dropped for custom
     * drawables. When ensureFirstIconView creates the view, it re-enters this method with
     * custom=false. That nested call finds the view already set, so it does not recurse again.
     */
    private void applyFirstIconDrawable(Drawable drawable, String pathName, boolean custom) {
        if (!useSystemSearch) {
            firstImage = drawable;
            ensureFirstIconView(drawable);
            tintVectorDrawable(firstImage, pathName);
            firstIconView.setImageDrawable(firstImage);
        }
        if (custom && firstIconResId != -1) {
            firstIconResId = -1;
        }
    }

    /**
     * Builds each direction once and caches it with its listeners. The return branch also hides
     * the keyboard and drops edit focus on every call, before the caller starts the set.
     */
    private ValueAnimator createContentWidthAnimator(boolean toSearch) {
        if (toSearch) {
            if (switchToSearchAnimator == null) {
                (switchToSearchAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
                switchToSearchAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
                switchToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        setContentWidthProgress(value);
                        onSwitchingToSearch(value);
                    }
                });
                switchToSearchAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        onSwitchToSearchEnd();
                    }

                    // Focus and the keyboard are requested when the expansion starts rather than
                    // at its end, so typing can begin while the bar animates.
                    @Override
                    public void onAnimationStart(Animator animator) {
                        requestSearchFocus();
                        onSwitchToSearchStart();
                    }
                });
            }
            return switchToSearchAnimator;
        }
        if (switchToNormalAnimator == null) {
            (switchToNormalAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(500L);
            switchToNormalAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
            switchToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    setContentWidthProgress(value);
                    onSwitchingToNormal(value);
                }
            });
            switchToNormalAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    onSwitchToNormalEnd();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    onSwitchToNormalStart();
                }
            });
        }
        hideInputMethod(true);
        return switchToNormalAnimator;
    }

    /**
     * Runs for 250 ms, half the switch duration. Alpha follows the value. In the new style the
     * button slides in from rightButtonSlideDistance, mirrored for RTL: a distance of 160 at value
     * 0.25 gives an offset of 120. The container width follows the same value.
     */
    private ValueAnimator createRightButtonAnimator(boolean show) {
        if (show) {
            if (rightButtonShowAnimator == null) {
                (rightButtonShowAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(250L);
                rightButtonShowAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
                rightButtonShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        rightButton.setAlpha(value);
                        if (isNewStyle) {
                            float offset = rightButtonSlideDistance * (1.0F - value);
                            rightButton.setTranslationX(isRtl ? -offset : offset);
                            setContentWidthProgress(value);
                        }
                    }
                });
            }
            return rightButtonShowAnimator;
        }
        if (rightButtonHideAnimator == null) {
            (rightButtonHideAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(250L);
            rightButtonHideAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
            rightButtonHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    rightButton.setAlpha(value);
                    if (isNewStyle) {
                        float offset = rightButtonSlideDistance * (1.0F - value);
                        rightButton.setTranslationX(isRtl ? -offset : offset);
                        setContentWidthProgress(value);
                    }
                }
            });
        }
        return rightButtonHideAnimator;
    }

    private void applySearchIconDrawable(Drawable drawable, String pathName, boolean custom) {
        if (useNewAnimation && !custom) {
            boolean tintable = DeviceInfo.isRom14OrLater(context) && HighContrastText.isEnabled(context) && drawable instanceof VectorDrawable && !TextUtils.isEmpty(pathName);
            int tintColor = ResourceValues.getColor(context, ColorIds.highTextIcon);
            if ((searchIcon = (Drawable) ThemeDrawableManager.getInstance().loadSearchIcon(context, searchIconView, searchIconResId, tintable, tintColor)) == null) {
                searchIconView.setImageDrawable(drawable);
            }
        } else {
            tintVectorDrawable(searchIcon, pathName);
            searchIconView.setImageDrawable(drawable);
        }
    }

    /**
     * Moves the start of the right underline from rootEndX at value 0 to rightButtonStartX at
     * value 1. With rootEndX 1000 and a button start of 880, value 0.5 gives 940. Each frame
     * invalidates the root so onDraw picks it up.
     */
    private ValueAnimator createRightLineAnimator(boolean toSearch) {
        if (toSearch) {
            if (rightLineToSearchAnimator == null) {
                (rightLineToSearchAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
                rightLineToSearchAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
                rightLineToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        rightLineStartX = rootEndX - (rootEndX - rightButtonStartX) * value;
                        rootLayout.invalidate();
                    }
                });
            }
            return rightLineToSearchAnimator;
        }
        if (rightLineToNormalAnimator == null) {
            (rightLineToNormalAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(500L);
            rightLineToNormalAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
            rightLineToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    rightLineStartX = rootEndX - (rootEndX - rightButtonStartX) * value;
                    rootLayout.invalidate();
                }
            });
        }
        return rightLineToNormalAnimator;
    }

    private void applySecondIconDrawable(Drawable drawable, String pathName, boolean custom) {
        if (!useSystemSearch) {
            secondImage = drawable;
            ensureSecondIconView(drawable);
            tintVectorDrawable(secondImage, pathName);
            secondIconView.setImageDrawable(secondImage);
        }
        if (custom && secondIconResId != -1) {
            secondIconResId = -1;
        }
    }

    /**
     * Moves the end of the content underline from rootEndX toward contentEndX with the same
     * interpolation as the right line, so at value 1 the line ends at the container edge.
     */
    private ValueAnimator createContentLineAnimator(boolean toSearch) {
        if (toSearch) {
            if (contentLineToSearchAnimator == null) {
                (contentLineToSearchAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
                contentLineToSearchAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
                contentLineToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        contentLineEndX = rootEndX - (rootEndX - contentEndX) * value;
                        rootLayout.invalidate();
                    }
                });
            }
            return contentLineToSearchAnimator;
        }
        if (contentLineToNormalAnimator == null) {
            (contentLineToNormalAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(500L);
            contentLineToNormalAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
            contentLineToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    contentLineEndX = rootEndX - (rootEndX - contentEndX) * value;
                    rootLayout.invalidate();
                }
            });
        }
        return contentLineToNormalAnimator;
    }

    /**
     * Applies the cursor tint to whichever selection handles the edit text has. Null handles are
     * left unset.
     */
    private void setSelectHandleTint(ColorStateList list, PorterDuff.Mode mode) {
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable handleLeft = searchEdit.getTextSelectHandleLeft();
            Drawable handleRight = searchEdit.getTextSelectHandleRight();
            Drawable handle = searchEdit.getTextSelectHandle();
            if (handleLeft != null) {
                searchEdit.setTextSelectHandleLeft(ViewTools.P0(handleLeft, list, mode));
            }
            if (handleRight != null) {
                searchEdit.setTextSelectHandleRight(ViewTools.P0(handleRight, list, mode));
            }
            if (handle != null) {
                searchEdit.setTextSelectHandle(ViewTools.P0(handle, list, mode));
            }
        }
    }

    /**
     * For the show direction with showSearchViewOnly, the list fades directly. Otherwise the mask
     * takes the fade when present, then the list. Hiding always prefers the mask.
     */
    private ValueAnimator createListAlphaAnimator(boolean show) {
        if (show) {
            if (listAlphaShowAnimator == null) {
                (listAlphaShowAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(200L);
                listAlphaShowAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
                listAlphaShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        if (showSearchViewOnly && searchList != null) {
                            searchList.setAlpha(value);
                            return;
                        }
                        if (searchListMask != null) {
                            searchListMask.setAlpha(value);
                        } else if (searchList != null) {
                            searchList.setAlpha(value);
                        }
                    }
                });
            }
            return listAlphaShowAnimator;
        }
        if (listAlphaHideAnimator == null) {
            (listAlphaHideAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(200L);
            listAlphaHideAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
            listAlphaHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    if (searchListMask != null) {
                        searchListMask.setAlpha(value);
                    } else if (searchList != null) {
                        searchList.setAlpha(value);
                    }
                }
            });
        }
        return listAlphaHideAnimator;
    }

    /**
     * The container path goes through ViewLayoutHelper. Otherwise each blur view is set through
     * WindowBlur.setBlurAlpha. With neither present, only an error is logged.
     */
    private void setTopBlurViewBlurAlpha(float alpha) {
        if (topBlurViewContainer != null) {
            ViewLayoutHelper.setBlurContainerAlpha(topBlurViewContainer, alpha);
        } else {
            DebugLog.debug("vsearchview_6.0.1.3_de", "mTopBlurViewContainer is null");
            if (topBlurViews != null && topBlurViews.length > 0) {
                for (View view : topBlurViews) {
                    WindowBlur.setBlurAlpha(view, alpha);
                }
            } else {
                DebugLog.error("vsearchview_6.0.1.3_de",
                        "setTopBlurViewBlurAlpha mTopBlurViewContainer or mTopBlurViews is null");
            }
        }
    }

    /**
     * Both animators run from 0 to 1. The fade-out writes 1 - value to the list alpha, and its end
     * listener notifies the search listener and makes the list INVISIBLE.
     */
    private void startListFadeAnimator(boolean fadeOut, String text) {
        if (fadeOut) {
            if (listFadeOutAnimator == null) {
                (listFadeOutAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(200L);
                listFadeOutAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
                listFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        searchList.setAlpha(1.0F - value);
                    }
                });
                listFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (searchListener != null) {
                            searchListener.onSearchTextChanged(text);
                        }
                        searchList.setVisibility(4);
                    }
                });
            }
            listFadeOutAnimator.start();
        } else {
            if (listFadeInAnimator == null) {
                (listFadeInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(200L);
                listFadeInAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
                listFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        searchList.setAlpha(value);
                    }
                });
                // The fade-in makes the list visible and applies the result background as soon as
                // it starts, before the alpha rises.
                listFadeInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        searchList.setVisibility(0);
                        if (resultBackground instanceof ColorDrawable) {
                            searchList.setBackgroundColor(((ColorDrawable) resultBackground).getColor());
                        } else {
                            searchList.setBackground(resultBackground);
                        }
                    }
                });
            }
            listFadeInAnimator.start();
        }
    }

    private void setViewEnabledAlpha(View view, boolean enabled) {
        boolean newStyleTheme = VThemeIconUtils.isNightMode(context);
        float enabledAlpha = 1.0F;
        if (newStyleTheme) {
            // Disabled alpha is 0.4 in the theme that VThemeIconUtils.isNightMode reports, and 0.3
            // otherwise.
            view.setAlpha(!enabled ? 0.4F : enabledAlpha);
        } else {
            view.setAlpha(!enabled ? 0.3F : enabledAlpha);
        }
    }

    /**
     * Going to search, the title fades from 1 to 0 and, with a normal blur alpha set, the blur
     * background goes through ViewTools.h with 1 - value. The return direction takes 400 ms after
     * a 100 ms delay under the new animation, and 200 ms otherwise.
     */
    private ValueAnimator createTitleAlphaAnimator(boolean toSearch) {
        long duration = 200L;
        if (toSearch) {
            if (titleToSearchAnimator == null) {
                (titleToSearchAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(200L);
                titleToSearchAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
                titleToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        setTitleAlpha(value);
                        if (DebugLog.enabled) {
                            DebugLog.debug("vsearchview_6.0.1.3_de",
                                    "createTitleAlphaAnimator to search alpha:" + value
                                    + " mNormalMaterialBlurAlpha:" + normalBlurAlpha + " mActiveBlurViewsBgAlpha:"
                                    + activeBlurBgAlpha);
                        }
                        if (normalBlurAlpha > 0.0F && blurEnable) {
                            setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, 1.0F - value));
                        }
                    }
                });
            }
            return titleToSearchAnimator;
        }
        if (titleToNormalAnimator == null) {
            (titleToNormalAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(useNewAnimation ? 400L : duration);
            titleToNormalAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
            if (useNewAnimation) {
                titleToNormalAnimator.setStartDelay(100L);
            }
            titleToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    setTitleAlpha(value);
                    if (DebugLog.enabled) {
                        DebugLog.debug("vsearchview_6.0.1.3_de",
                                "createTitleAlphaAnimator to normal alpha:" + value + " mNormalMaterialBlurAlpha:"
                                + normalBlurAlpha + " mActiveBlurViewsBgAlpha:" + activeBlurBgAlpha);
                    }
                    if (blurEnable) {
                        // The blur colour follows the title only when both blur alphas are 0, or
                        // when a normal alpha exists and the active alpha is exactly 1. Any other
                        // mix leaves the background colour as it is.
                        if (normalBlurAlpha == 0.0F && activeBlurBgAlpha == 0.0F) {
                            setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, value));
                        } else if (normalBlurAlpha > 0.0F && activeBlurBgAlpha == 1.0F) {
                            setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, 1.0F - value));
                        }
                    }
                }
            });
        }
        return titleToNormalAnimator;
    }

    /**
     * Passes the collapsed flag and the current collapseDistance to ViewLayoutHelper, and does
     * nothing without a content view.
     */
    private void updateContentOffset(boolean collapsed) {
        if (windowContentView != null) {
            ViewLayoutHelper.setContentOffset(windowContentView, collapsed, collapseDistance);
        }
    }

    /**
     * The slide distance is the toolbar height when the top layout is the root itself, and
     * otherwise its measured height. The distance is captured when the animator is first built, so
     * later size changes do not affect it.
     */
    private ValueAnimator createTopLayoutSlideAnimator(boolean slideIn) {
        View layout = topSearchLayout;
        int height;
        if (layout == rootLayout) {
            height = ViewLayoutHelper.getToolbarHeight(toolbar);
        } else {
            height = layout.getMeasuredHeight();
        }
        if (slideIn) {
            if (topLayoutSlideInAnimator == null) {
                (topLayoutSlideInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
                topLayoutSlideInAnimator.setInterpolator(SearchAnimator.SLIDE_INTERPOLATOR);
                int distance = height;
                topLayoutSlideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        // Slide-in moves y from -distance at value 0 to 0 at value 1.
                        topSearchLayout.setY(-(1.0F - value) * distance);
                    }
                });
                // At slide-in start the layout is put at +distance and
                // switchWithoutAnimation(true) is called. That method posts its work, so the
                // search-state setup runs on a later frame.
                topLayoutSlideInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        topSearchLayout.setY(distance);
                        switchWithoutAnimation(true);
                    }
                });
            }
            return topLayoutSlideInAnimator;
        }
        if (topLayoutSlideOutAnimator == null) {
            (topLayoutSlideOutAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
            topLayoutSlideOutAnimator.setInterpolator(SearchAnimator.SLIDE_INTERPOLATOR);
            int distance = height;
            topLayoutSlideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    // Slide-out moves y from 0 up to -distance.
                    topSearchLayout.setY(-value * distance);
                }
            });
        }
        return topLayoutSlideOutAnimator;
    }

    /**
     * Builds the cancel button with the right-button style and adds it to the root beside the
     * container. The button starts GONE; onSwitchToSearchStart shows it.
     */
    private void initRightButton(TypedArray array) {
        (rightButton = new Button(context, null, AttrIds.rightButtonStyle)).setId(ViewIds.rightButton);
        // Text weight is 500 when DeviceType.e() returns true, and the regular weight otherwise.
        if (DeviceType.e()) {
            TextViewWeight.setWeight(rightButton, 500);
        } else {
            TextViewWeight.setRegularWeight(rightButton);
        }
        rightButton.setText(android.R.string.cancel);
        com.torviria.core.utils.ScreenClass.k(context, rightButton, fontScaleLevel);
        // Remembers the starting text size so setRightButtonText can undo a shrink made by
        // updateRightButtonWidth for a longer label.
        rightButtonTextSize = rightButton.getTextSize();
        // The global theme reads the button colour from a theme colour looked up by name. The new
        // style takes it from VThemeIconUtils.z(context). Both paths save it as
        // rightButtonTextColor.
        if (globalTheme) {
            setRightButtonTextColor(ResourceValues.f(context,
                    com.torviria.core.utils.ThemeResources.getIdentifier(context, "vigour_title_btn_text_internet_dark", "color", "vivo")));
        } else if (isNewStyle) {
            setRightButtonTextColor(VThemeIconUtils.z(context));
        }
        rightButton.setOnClickListener(buttonClickListener);
        ViewTools.setHandPointer(rightButton);
        rightButton.setVisibility(8);
        // The attribute margin is used in the old style only. The new style replaces it with a
        // dimension below.
        rightButtonMarginStart = array.getDimensionPixelOffset(SearchStyleable.rightButtonMarginStart, 0);
        if (isNewStyle) {
            // In the new style the button is capped at a third of what DeviceType.d returns, and it has
            // no horizontal padding, so its width is its text width.
            rightButton.setMaxWidth(DeviceType.d(context) / 3);
            rightButtonMarginStart = ResourceValues.getDimensionPixelSize(context, DimenIds.rightButtonMarginStart);
            rightButton.setPaddingRelative(0, rightButton.getPaddingTop(), 0, rightButton.getPaddingBottom());
        }
        rightButtonWidth = measureRightButtonWidth();
        // The button is vertically centred, has its top and bottom aligned to the container, and
        // sits at the parent end. The container is later anchored to its start side in search.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(15);
        int anchorId = ViewIds.contentLayout;
        params.addRule(6, anchorId);
        params.addRule(8, anchorId);
        params.addRule(21);
        params.setMarginStart(rightButtonMarginStart);
        if (isNewStyle) {
            int gap = ResourceValues.getDimensionPixelSize(context, DimenIds.rightButtonGap);
            rightButtonSlideDistance = rightButtonWidth + gap + rootLayout.getPaddingEnd();
        }
        rootLayout.addView(rightButton, params);
    }

    /**
     * Shares switchToSearchAnimator and switchToNormalAnimator with createContentWidthAnimator.
     * Whichever method builds an instance first fixes its listeners, and isAnimating checks these
     * same fields.
     */
    private ValueAnimator createTopEnterAnimator(boolean toSearch) {
        if (toSearch) {
            if (switchToSearchAnimator == null) {
                (switchToSearchAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
                switchToSearchAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
                switchToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        onSwitchingToSearch(value);
                        // Along with the switch progress, the blur background colour and the
                        // inverse title alpha are driven from the same value, so the title fades
                        // out as the search bar arrives.
                        if (normalBlurAlpha > 0.0F && blurEnable) {
                            setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, value));
                        }
                        setTitleAlpha(1.0F - value);
                    }
                });
                switchToSearchAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        onSwitchToSearchEnd();
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // If the top layout is not VISIBLE, the root gets toolbar bottom minus its
                        // measured height through ViewTools.y0 before the layout is shown. With a
                        // toolbar bottom of 200 and a height of 150, that value is 50.
                        if (topSearchLayout != null && topSearchLayout.getVisibility() != 0) {
                            int toolbarBottom = ViewLayoutHelper.getToolbarBottom(toolbar);
                            int measuredHeight = rootLayout.getMeasuredHeight();
                            ViewTools.y0(rootLayout, toolbarBottom - measuredHeight);
                            topSearchLayout.setVisibility(0);
                        }
                        requestSearchFocus();
                        onSwitchToSearchStart();
                    }
                });
            }
            return switchToSearchAnimator;
        }
        if (switchToNormalAnimator == null) {
            (switchToNormalAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(500L);
            switchToNormalAnimator.setInterpolator(SearchAnimator.SWITCH_INTERPOLATOR);
            switchToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    onSwitchingToNormal(value);
                    // Unlike the search direction, this branch does not check normalBlurAlpha: any
                    // enabled blur follows the value.
                    if (blurEnable) {
                        setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, value));
                    }
                    setTitleAlpha(1.0F - value);
                }
            });
            switchToNormalAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    onSwitchToNormalEnd();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    onSwitchToNormalStart();
                }
            });
        }
        hideInputMethod(true);
        return switchToNormalAnimator;
    }

    /**
     * Creates the clear icon, which stays GONE until the text watcher sees text. It shares
     * buttonClickListener, which empties the field.
     */
    private void initClearIcon(TypedArray array) {
        (clearIconView = new ImageView(context)).setId(ViewIds.clearIcon);
        Drawable drawable;
        // The global theme loads its drawable from a named theme resource. Otherwise the styleable
        // attribute provides it. Either way it goes through applyClearIconDrawable as a non-custom
        // icon, so themed loading may replace it.
        if (globalTheme) {
            drawable = ResourceValues.k(context,
                    com.torviria.core.utils.ThemeResources.getIdentifier(context, "vigour_btn_list_search_delete_light", "drawable", "vivo"));
        } else {
            drawable = array.getDrawable(SearchStyleable.clearIcon);
        }
        applyClearIconDrawable(drawable, "ACCESSIBILITY_HIGH_TEXT_PATH_NAME", false);
        clearIconView.setOnClickListener(buttonClickListener);
        clearIconView.setVisibility(8);
        clearIconView.setContentDescription(context.getString(StringIds.clearDescription));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        if (isNewStyle) {
            params.setMarginEnd(ResourceValues.h(context, DimenIds.clearIconMarginEnd));
        }
        params.gravity = 16;
        ViewTools.setHandPointer(clearIconView);
        contentLayout.addView(clearIconView, params);
    }

    /**
     * Passes the alpha to ViewTools.K0 for the top search layout on each frame: 0 to 1 when
     * showing, 1 to 0 when hiding, over 200 ms.
     */
    private ValueAnimator createTopLayoutAlphaAnimator(boolean show) {
        if (show) {
            if (topLayoutAlphaInAnimator == null) {
                (topLayoutAlphaInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(200L);
                topLayoutAlphaInAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
                topLayoutAlphaInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        ViewTools.K0(topSearchLayout, value);
                    }
                });
            }
            return topLayoutAlphaInAnimator;
        }
        if (topLayoutAlphaOutAnimator == null) {
            (topLayoutAlphaOutAnimator = ValueAnimator.ofFloat(1.0F, 0.0F)).setDuration(200L);
            topLayoutAlphaOutAnimator.setInterpolator(SearchAnimator.ALPHA_INTERPOLATOR);
            topLayoutAlphaOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    ViewTools.K0(topSearchLayout, value);
                }
            });
        }
        return topLayoutAlphaOutAnimator;
    }

    /**
     * The new style uses a RoundedBackground, and its color is remembered in
     * contentBackgroundColor so tintContentBackground can skip no-op tints.
     */
    private void initContentContainer(TypedArray array) {
        contentLayout = new SearchContainerLayout(context);
        // The new style takes the minimum height from a fixed dimension and ignores the attribute.
        int minHeight = isNewStyle ? ResourceValues.getDimensionPixelSize(context, DimenIds.contentMinHeight)
                : array.getDimensionPixelOffset(SearchStyleable.contentMinHeight, 0);
        contentLayout.setMinimumHeight(minHeight);
        contentLayout.setId(ViewIds.contentLayout);
        if (isNewStyle) {
            cornerRadius = ResourceValues.getDimensionPixelSize(context, DimenIds.cornerRadiusLevel1);
            int color = ResourceValues.getColor(context, ColorIds.searchContentBackgroundDefault);
            RoundedBackground background = (RoundedBackground) (searchContentBackground = new RoundedBackground(cornerRadius, color));
            contentBackgroundColor = color;
            contentLayout.setBackground(background);
        }
        if (globalTheme && !isNewStyle) {
            Drawable drawable = searchContentBackground = ResourceValues.k(context,
                    com.torviria.core.utils.ThemeResources.getIdentifier(context, "vigour_list_search_bg_normal_light", "drawable", "vivo"));
            contentLayout.setBackground(drawable);
        }
        // Initially matches the parent and is pinned to both parent edges. Search drops the end
        // rule, which lets the explicit widths from setContentWidthProgress apply.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(20);
        params.addRule(21);
        rootLayout.addView(contentLayout, params);
    }

    /**
     * Uses the same distance rule as the top-layout slide. With a 200 px distance at value 0.25,
     * slide-in passes 50 to ViewTools.y0 and slide-out passes 150.
     */
    private ValueAnimator createListTranslateAnimator(boolean slideIn) {
        View layout = topSearchLayout;
        int height;
        if (layout == rootLayout) {
            height = ViewLayoutHelper.getToolbarHeight(toolbar);
        } else {
            height = layout.getMeasuredHeight();
        }
        if (slideIn) {
            if (listTranslateInAnimator == null) {
                (listTranslateInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
                listTranslateInAnimator.setInterpolator(SearchAnimator.SLIDE_INTERPOLATOR);
                int distance = height;
                listTranslateInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        ViewTools.y0(searchList, (int) (value * distance));
                    }
                });
            }
            return listTranslateInAnimator;
        }
        if (listTranslateOutAnimator == null) {
            (listTranslateOutAnimator = ValueAnimator.ofFloat(0.0F, 1.0F)).setDuration(500L);
            listTranslateOutAnimator.setInterpolator(SearchAnimator.SLIDE_INTERPOLATOR);
            int distance = height;
            listTranslateOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    ViewTools.y0(searchList, distance - (int) (value * distance));
                }
            });
        }
        return listTranslateOutAnimator;
    }

    /**
     * Builds the edit text and adds it to the container after the search icon. initSearchIcon must
     * run first, because it sets editStartMargin.
     */
    private void initEditText() {
        (searchEdit = new SearchEditText(context, null, AttrIds.editTextStyle)).setId(ViewIds.searchEdit);
        // Saving is disabled, so the view does not store or restore its own state, including its
        // text, across instance state restore.
        searchEdit.setSaveEnabled(false);
        searchEdit.addTextChangedListener(textWatcher);
        textWatcherDetached = false;
        searchEdit.setOnClickListener(buttonClickListener);
        searchEdit.setOnLongClickListener(buttonLongClickListener);
        com.torviria.core.utils.ScreenClass.k(context, searchEdit, fontScaleLevel);
        // Picks the default cursor colour list that setViewDefaultColor later restores. The global
        // theme also uses a themed hint colour.
        if (globalTheme) {
            searchEdit.setHintTextColor(ResourceValues.getColor(context,
                    com.torviria.core.utils.ThemeResources.getIdentifier(context, "edittext_hint_color_light", "color", "vivo")));
            savedCursorColorList = ColorStateList.valueOf(ResourceValues.getColor(context,
                    com.torviria.core.utils.ThemeResources.b(context, ColorIds.titleButtonText, globalTheme, "title_btn_text_defualt_normal_light")));
        } else {
            savedCursorColorList = ColorStateList.valueOf(VThemeIconUtils.z(context));
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The IME search action clears focus and hides the keyboard without making the
                // edit text unfocusable. Returning false lets default editor handling run as well.
                if (actionId == 3) {
                    searchEdit.clearFocus();
                    hideInputMethod(false);
                }
                return false;
            }
        });
        // Zero width with weight 1 makes the edit text take all the space left between the icons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
        params.weight = 1.0F;
        params.gravity = 16;
        if (ThemeDrawableManager.shouldApplyEditMargin(context)) {
            params.setMarginStart(editStartMargin);
        } else {
            params.setMarginStart(0);
        }
        contentLayout.addView(searchEdit, params);
        ViewTools.L0(actionButton, 8);
        // The touch area of the edit text is expanded only in the new-animation mode.
        if (useNewAnimation) {
            TouchAreaExpander.expandTouchArea(rootLayout, searchEdit, contentLayout);
        }
    }

    /**
     * On ROM 14 colors the radius follows the system level from VThemeIconUtils.u, but only when
     * DeviceInfo.isRom15OrLater holds. Otherwise the fixed level-1 radius is used.
     */
    private void updateCornerRadius() {
        if (isNewStyle) {
            if (systemColorRom14) {
                if (DeviceInfo.isRom15OrLater(context)) {
                    int radiusResId = VThemeIconUtils.u(DimenIds.cornerRadiusLevel0, DimenIds.cornerRadiusLevel1,
                            DimenIds.cornerRadiusLevel2, DimenIds.cornerRadiusLevel3);
                    setContentCornerRadius(ResourceValues.getDimensionPixelSize(context, radiusResId));
                }
            } else {
                setContentCornerRadius(cornerRadius);
            }
        }
    }

    /**
     * Creates the icon view at most once and appends it to the container after the views already
     * there. Its margins depend on whether the second icon exists yet, so creation order changes
     * the spacing.
     */
    private void ensureFirstIconView(Drawable drawable) {
        if (firstIconView == null) {
            (firstIconView = new ImageView(context)).setId(ViewIds.firstIcon);
            // A null drawable, as passed by the visibility and description setters, creates an
            // empty view that a later setSearchFirstIcon call fills.
            if (drawable != null) {
                applyFirstIconDrawable(drawable, "ACCESSIBILITY_HIGH_TEXT_PATH_NAME", false);
            }
            firstIconView.setOnClickListener(buttonClickListener);
            firstIconView.setVisibility(8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            if (isNewStyle) {
                if (secondIconView != null) {
                    params.setMarginStart(iconSpacing);
                } else {
                    params.setMarginStart(iconSpacing);
                    params.setMarginEnd(iconSpacing);
                }
            } else {
                params.setMarginStart(iconSpacing);
            }
            params.gravity = 16;
            ViewTools.setHandPointer(firstIconView);
            contentLayout.addView(firstIconView, params);
        }
    }

    /**
     * Reads Configuration.windowConfiguration and calls getBounds on it by reflection. Any
     * failure, including a missing field or method, is caught and returns null, which the layout
     * listener treats as a separate case.
     */
    private Rect getAppBounds(Configuration configuration) {
        try {
            Field field = Configuration.class.getField("windowConfiguration");
            field.setAccessible(true);
            Object windowConfiguration = field.get(configuration);
            Rect rect = (Rect) windowConfiguration.getClass().getMethod("getBounds").invoke(windowConfiguration);
            // For full-width bounds, where the width equals DeviceType.d(context), a mismatch with
            // the parent measured height makes the method copy the rect and reduce its bottom by
            // q_2.b(context). The copy leaves the configuration's own rect unchanged.
            if (rect != null && rect.width() == DeviceType.d(context)) {
                View view = windowContentView;
                if (view != null && ((View) view.getParent()).getMeasuredHeight() != rect.height()) {
                    rect = new Rect(rect);
                    rect.bottom -= q_2.b(context);
                }
            }
            if (DebugLog.enabled) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "appBounds: " + rect);
            }
            return rect;
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "getAppBounds error " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Creates the search icon and hides it from accessibility, since the container is the
     * announced node outside search. A tap on it starts search through buttonClickListener.
     */
    private void initSearchIcon(TypedArray array) {
        (searchIconView = new ImageView(context)).setId(ViewIds.searchIcon);
        searchIconView.setOnClickListener(buttonClickListener);
        searchIconView.setImportantForAccessibility(2);
        Drawable drawable;
        if (globalTheme) {
            drawable = ResourceValues.k(context, com.torviria.core.utils.ThemeResources.getIdentifier(context, "vigour_list_search_icon_light", "drawable", "vivo"));
        } else {
            drawable = array.getDrawable(SearchStyleable.searchIcon);
        }
        applySearchIconDrawable(drawable, "ACCESSIBILITY_HIGH_TEXT_PATH_NAME", false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = 16;
        // Also stores editStartMargin, which initEditText applies when
        // ThemeDrawableManager.shouldApplyEditMargin allows. The icon itself gets the start margin
        // only in the new style.
        int marginStart = editStartMargin = ResourceValues.getDimensionPixelSize(context, DimenIds.searchIconMarginStart);
        if (isNewStyle) {
            params.setMarginStart(marginStart);
        }
        params.setMarginEnd(array.getDimensionPixelOffset(SearchStyleable.searchIconMarginEnd, 0));
        ViewTools.setHandPointer(searchIconView);
        contentLayout.addView(searchIconView, params);
    }

    /**
     * Measures with UNSPECIFIED specs to get the natural width. TextView still caps it at the max
     * width, which is what lets updateRightButtonWidth compare the result with getMaxWidth. Layout
     * params are set first because a fresh button has none yet.
     */
    private int measureRightButtonWidth() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        RelativeLayout.LayoutParams params = layoutParams == null ? new RelativeLayout.LayoutParams(-2, -2)
                : layoutParams;
        rightButton.setLayoutParams(params);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        rightButton.measure(widthSpec, heightSpec);
        return rightButton.getMeasuredWidth();
    }

    /**
     * Mirror of ensureFirstIconView. When the first icon already exists, the second gets only an
     * end margin in the new style.
     */
    private void ensureSecondIconView(Drawable drawable) {
        if (secondIconView == null) {
            (secondIconView = new ImageView(context)).setId(ViewIds.secondIcon);
            if (drawable != null) {
                applySecondIconDrawable(drawable, "ACCESSIBILITY_HIGH_TEXT_PATH_NAME", false);
            }
            secondIconView.setOnClickListener(buttonClickListener);
            secondIconView.setVisibility(8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            if (isNewStyle) {
                if (firstIconView != null) {
                    params.setMarginEnd(iconSpacing);
                } else {
                    params.setMarginStart(iconSpacing);
                    params.setMarginEnd(iconSpacing);
                }
            } else {
                params.setMarginStart(iconSpacing);
            }
            params.gravity = 16;
            ViewTools.setHandPointer(secondIconView);
            contentLayout.addView(secondIconView, params);
        }
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree has none. getSearchEdit uses it to reach the system view's field.
     */
    private EditText findEditText(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = group.getChildAt(index);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Focusability is restored first, because hideInputMethod(true) removes it. The keyboard
     * request is posted so focus and window focus have settled. If they have not,
     * focusChangeListener shows the keyboard later.
     */
    private void requestSearchFocus() {
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                if (searchEdit.isFocused() && searchEdit.hasWindowFocus()) {
                    showInputMethod();
                } else {
                    DebugLog.debug("vsearchview_6.0.1.3_de", "SearchEdit gain focus but window has no focus");
                    if (searchEdit instanceof SearchEditText) {
                        ((SearchEditText) searchEdit).addFocusChangeListener(focusChangeListener);
                    }
                }
            }
        });
    }

    /**
     * A toolbar height of 168 with a search margin top of 24 gives 144. Without a toolbar the
     * current collapseDistance is kept.
     */
    private int getDefaultCollapseDistance() {
        return ViewLayoutHelper.hasToolbar(toolbar) ? ViewLayoutHelper.getToolbarHeight(toolbar) - searchStateMarginTop
                : collapseDistance;
    }

    /**
     * AUTO and any value other than the two named ones check DeviceInfo.getRomVersion(context). TO_ROM11 checks
     * DeviceInfo.getRomVersion(). Either way the system view is used only when RomCompat.isRom15OrLater() is false and the version is
     * below 14. LATEST never uses it.
     */
    private boolean shouldUseSystemSearch() {
        int mode = compatMode;
        if (mode != COMPAT_TO_ROM11 && mode != COMPAT_LATEST) {
            float romVersion = DeviceInfo.getRomVersion(context);
            if (!RomCompat.isRom15OrLater() && romVersion < 14.0F) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "compat to mergedRom");
                return true;
            }
        } else {
            if (mode == COMPAT_LATEST) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "user set COMPAT_LATEST");
                return false;
            }
            float romVersion = DeviceInfo.getRomVersion();
            if (!RomCompat.isRom15OrLater() && romVersion < 14.0F) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "user set COMPAT_TO_ROM11");
                return true;
            }
        }
        return false;
    }

    /**
     * With clearFocus, making the edit text unfocusable drops its focus. requestSearchFocus turns
     * focusability back on before the next search. The keyboard is then hidden using the edit
     * text's window token.
     */
    private void hideInputMethod(boolean clearFocus) {
        if (clearFocus) {
            searchEdit.setFocusable(false);
            searchEdit.setFocusableInTouchMode(false);
            searchEdit.requestFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Hides the clear icon at once, then plays the return animators together. The title fade is
     * added only with a toolbar. The new animation hands the switch to SearchAnimator, and the old
     * one adds the underline animators only outside the new style.
     */
    private void startSwitchToNormalAnimation() {
        if (clearIconView.getVisibility() == 0) {
            clearIconView.setVisibility(8);
        }
        AnimatorSet set = new AnimatorSet();
        if (toolbar != null) {
            set.playTogether(createTitleAlphaAnimator(false));
        }
        ValueAnimator listAnimator = createListAlphaAnimator(false);
        if (useNewAnimation) {
            ensureAnimCallback();
            set.playTogether(listAnimator, searchAnimator.createSwitchAnimator(false, animCallback));
        } else {
            ValueAnimator rightLineAnimator = createRightLineAnimator(false);
            ValueAnimator rightButtonAnimator = createRightButtonAnimator(false);
            ValueAnimator contentLineAnimator = createContentLineAnimator(false);
            set.playTogether(rightButtonAnimator, listAnimator, createContentWidthAnimator(false));
            if (!isNewStyle) {
                set.playTogether(rightLineAnimator, contentLineAnimator);
            }
        }
        set.start();
    }

    /**
     * Chooses the resource context, reads the style, then builds either the system view or the
     * custom row. Later steps depend on this order: flags such as isNewStyle and useNewAnimation
     * must be set before readResourceIds and the view builders read them.
     */
    private void init(Context baseContext, AttributeSet set) {
        // The global theme uses an isolated resource map loaded from XML. Otherwise the
        // version-mapped context is used as is.
        if (globalTheme = isGlobalTheme(baseContext, set)) {
            context = ResMapManager.byRomVer(baseContext).loadIsolateResourceXml(XmlIds.isolateResMap);
        } else {
            context = ResMapManager.byRomVer(baseContext);
        }
        com.torviria.core.utils.VersionMark.mark(rootLayout, "6.0.1.3");
        TypedArray array = ResMapManager.obtainTypedArray(context, set, SearchStyleable.searchView,
                AttrIds.searchViewStyle, ThemeIds.defaultStyle);
        int compatIndex = SearchStyleable.compatMode;
        // compatMode must be read before shouldUseSystemSearch, which interprets it.
        if (array.hasValue(compatIndex)) {
            compatMode = array.getInt(compatIndex, COMPAT_AUTO);
        }
        isRtl = RtlCheck.isRtl(context);
        if (useSystemSearch = shouldUseSystemSearch()) {
            DebugLog.debug("vsearchview_6.0.1.3_de", "show System Search_vsearchview_6.0.1.3");
            // In system mode the typed array is recycled at once, and none of the custom views,
            // paints or SearchAnimator are created, so their fields stay null.
            array.recycle();
            sysSearchView = new SearchView(baseContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            rootLayout.addView(sysSearchView, params);
        } else {
            DebugLog.debug("vsearchview_6.0.1.3_de", "show VSearchView_vsearchview_6.0.1.3");
            searchAnimator = new SearchAnimator();
            boolean isVos = RomCompat.isRom15OrLater();
            boolean blur = true;
            // Card style needs version 15 or later when RomCompat.isRom15OrLater() is false, and 7 or later when it
            // is true. The new animation needs 16 or later, or 7 or later, under the same split.
            supportsCardStyle = !isVos && DeviceInfo.getRomVersion(context) >= 15.0F || RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) >= 7.0F;
            useNewAnimation = !RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) >= 16.0F || RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(context) >= 7.0F;
            int cardStyleIndex = SearchStyleable.cardStyle;
            // isCardStyle keeps the requested value, while cardStyleEnabled also requires support.
            // Without the attribute both stay false.
            if (array.hasValue(cardStyleIndex)) {
                cardStyleEnabled = (isCardStyle = array.getBoolean(cardStyleIndex, false)) && supportsCardStyle;
            }
            backgroundColorResId = cardStyleEnabled ? ColorIds.cardBackground : ColorIds.normalBackground;
            // The new style is the new animation on any device where
            // DeviceType.isFoldableFullColumn() is false.
            if (useNewAnimation && !DeviceType.isFoldableFullColumn()) {
                isNewStyle = true;
            }
            if (isNewStyle) {
                int minHeight = ResourceValues.getDimensionPixelSize(context, DimenIds.minHeight);
                rootLayout.setMinimumHeight(minHeight);
            } else {
                int minHeight = ResourceValues.getDimensionPixelSize(context, DimenIds.defaultMinHeight);
                rootLayout.setMinimumHeight(array.getDimensionPixelOffset(SearchStyleable.minHeight, minHeight));
            }
            int paddingStart = array.getDimensionPixelOffset(SearchStyleable.paddingStart, 0);
            int paddingEnd = array.getDimensionPixelOffset(SearchStyleable.paddingEnd, 0);
            int paddingTop = array.getDimensionPixelOffset(SearchStyleable.paddingTop, 0);
            int paddingBottom = array.getDimensionPixelOffset(SearchStyleable.paddingBottom, 0);
            // The new style uses the same top and bottom padding and turns off padding clipping,
            // so children may draw into the padding.
            if (isNewStyle) {
                paddingTop = ResourceValues.getDimensionPixelSize(context, DimenIds.paddingVertical);
                rootLayout.setClipToPadding(false);
                paddingBottom = paddingTop;
            }
            if (useNewAnimation) {
                if (DeviceType.e()) {
                    fontScaleLevel = 4;
                } else {
                    fontScaleLevel = 5;
                }
                searchStateMarginTop = ResourceValues.getDimensionPixelSize(context, DimenIds.searchStateMarginTop);
            }
            // Must run before the view builders, because the icon setup passes searchIconResId and
            // clearIconResId to ThemeDrawableManager.
            readResourceIds(set, array);
            // Padding is set before initRightButton, which reads the end padding for the slide
            // distance.
            rootLayout.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
            // The container is built first because the icon, edit text and clear icon are added to
            // it, and the cancel button is anchored to its id. The search icon comes before the
            // edit text so editStartMargin is ready.
            initContentContainer(array);
            initSearchIcon(array);
            initEditText();
            initClearIcon(array);
            initRightButton(array);
            initDivider();
            initLinePaint(array);
            // iconSpacing is read before the extra icons are created, because their margins use
            // it. It comes from the same attribute that initSearchIcon used for its end margin.
            int spacingIndex = SearchStyleable.searchIconMarginEnd;
            if (array.hasValue(spacingIndex)) {
                iconSpacing = array.getDimensionPixelOffset(spacingIndex, 0);
            }
            int firstIconIndex = SearchStyleable.firstIcon;
            if (array.hasValue(firstIconIndex)) {
                int resId = firstIconResId = array.getResourceId(firstIconIndex, -1);
                ensureFirstIconView(ResourceValues.k(context, resId));
            }
            int secondIconIndex = SearchStyleable.secondIcon;
            if (array.hasValue(secondIconIndex)) {
                int resId = secondIconResId = array.getResourceId(secondIconIndex, -1);
                ensureSecondIconView(ResourceValues.k(context, resId));
            }
            // The result background is loaded with the base context, not the mapped one. The
            // global theme then replaces it with a named theme drawable.
            resultBackground = ResourceValues.k(baseContext, resultBackgroundResId = array.getResourceId(SearchStyleable.resultBackground, -1));
            if (globalTheme) {
                rootLayout.setBackgroundColor(ResourceValues.getColor(context,
                        com.torviria.core.utils.ThemeResources.getIdentifier(context, "vivo_window_statusbar_bg_color", "color", "vivo")));
                resultBackground = ResourceValues.k(context,
                        com.torviria.core.utils.ThemeResources.getIdentifier(context, "vigour_window_settting_background_light", "drawable", "vivo"));
            }
            array.recycle();
            if (isNightMode()) {
                searchShadowAlpha = DEFAULT_SHADOW_ALPHA_NIGHT;
            }
            rootLayout.setWillNotDraw(false);
            Configuration configuration = context.getResources().getConfiguration();
            // Only the night bits of uiMode are stored, so onConfigurationChanged reacts to
            // day/night changes and not to other uiMode changes.
            uiMode = configuration.uiMode & 0x30;
            orientation = configuration.orientation;
            updateOrientationPadding();
            if (!useSystemSearch) {
                updateRightButtonWidth();
            }
            initAccessibility();
            // Blur needs the two WindowBlur checks and no global theme.
            if (!WindowBlur.isSystemBlurEnabled(baseContext) || !WindowBlur.isBlurEnabled() || globalTheme) {
                blur = false;
            }
            blurEnable = blur;
            setBlurEnable(blur);
            // Passes an empty click listener for rootLayout to ViewTools.setClickListener.
            ViewTools.setClickListener(rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
        }
    }

    /**
     * Plays the SearchAnimator switch, title and edit animators together, all reporting through
     * the shared animCallback.
     */
    private void startTopSwitchToNormalAnimation() {
        ensureAnimCallback();
        ValueAnimator switchAnimator = searchAnimator.createSwitchAnimator(false, animCallback);
        ValueAnimator titleAnimator = searchAnimator.createTitleAnimator(false, animCallback);
        ValueAnimator editAnimator = searchAnimator.createEditAnimator(false, animCallback);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(switchAnimator, titleAnimator, editAnimator);
        set.start();
    }

    /**
     * The divider colour id comes from the theme resources, so onConfigurationChanged can reload
     * it. The paint starts from ViewTools.h(dividerColor, 0.0F), and setDividerAlpha later
     * recolours it.
     */
    private void initDivider() {
        int colorResId = dividerColorResId = com.torviria.core.utils.ThemeResources.getThemeResId(context, ColorIds.dividerColor, globalTheme,
                "vigour_tmbsel_text_color_light", "color", "vivo");
        dividerColor = ResourceValues.getColor(context, colorResId);
        int heightResId;
        // Uses the alternate divider height when DeviceType.isFoldableFullColumn() is true.
        if (DeviceType.isFoldableFullColumn()) {
            heightResId = DimenIds.dividerHeightAlt;
        } else {
            heightResId = DimenIds.dividerHeight;
        }
        dividerHeight = ResourceValues.getDimensionPixelSize(context, heightResId);
        (dividerPaint = new Paint(1)).setStrokeWidth(dividerHeight);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(ViewTools.h(dividerColor, 0.0F));
        dividerPaint.setAntiAlias(false);
    }

    /**
     * Takes the width snapshot before any animator runs: a 120 px button with a 16 px margin gives
     * a delta of 136, so a 1000 px container ends at 864.
     */
    private void startSwitchToSearchAnimation() {
        contentWidthDelta = rightButtonWidth + rightButtonMarginStart;
        contentWidth = contentLayout.getWidth();
        AnimatorSet set = new AnimatorSet();
        // Without a toolbar there is no title fade, and the old animators are used even when
        // useNewAnimation is set.
        if (toolbar != null) {
            ValueAnimator titleAnimator = createTitleAlphaAnimator(true);
            ValueAnimator listAnimator = createListAlphaAnimator(true);
            if (useNewAnimation) {
                ensureAnimCallback();
                set.playTogether(titleAnimator, listAnimator, searchAnimator.createSwitchAnimator(true, animCallback));
            } else {
                set.playTogether(titleAnimator, createRightLineAnimator(true), createRightButtonAnimator(true),
                        createContentLineAnimator(true), listAnimator, createContentWidthAnimator(true));
            }
        } else {
            set.playTogether(createRightLineAnimator(true), createRightButtonAnimator(true), createContentLineAnimator(true),
                    createListAlphaAnimator(true), createContentWidthAnimator(true));
        }
        set.start();
    }

    /**
     * Runs on every host layout. RTL mirrors each x to the opposite side. In LTR, a 1080 px root
     * with 48 px end padding and a 120 px button gives rightButtonStartX 912 and rootEndX 1032.
     */
    private void updateLinePositions(boolean changed) {
        contentStartX = !isRtl ? contentLayout.getLeft() : contentLayout.getRight();
        contentEndX = !isRtl ? contentLayout.getRight() : contentLayout.getLeft();
        rightButtonStartX = !isRtl ? rootLayout.getWidth() - rootLayout.getPaddingEnd() - rightButton.getWidth()
                : rootLayout.getPaddingEnd() + rightButton.getWidth();
        rootEndX = !isRtl ? rootLayout.getWidth() - rootLayout.getPaddingEnd() : rootLayout.getPaddingEnd();
        dividerWidth = rootLayout.getWidth();
        // The divider runs across the full root width along its bottom edge.
        dividerY = rootLayout.getHeight() - dividerHeight;
        // Line ends are reset only on a real layout change or a pending reset, so ordinary
        // relayouts do not undo the positions that the line animators set.
        if (changed || lineResetPending) {
            // In a settled top-enter search the lines are placed at their search positions.
            // Otherwise both segments collapse to rootEndX and draw nothing.
            if (inSearchState && topEnter) {
                contentLineEndX = contentEndX;
                rightLineStartX = rightButtonStartX;
            } else {
                rightLineStartX = contentLineEndX = rootEndX;
            }
            // The underline sits 5 units, converted by DpConverter.dpToPx, below the content row.
            lineY = contentLayout.getBottom() + DpConverter.dpToPx(5.0F);
            lineResetPending = false;
        }
    }

    /**
     * Immediate switch with no animation. It calls the start, progress and end hooks in the same
     * order the animators would, so listeners see the same sequence.
     */
    private void switchWithoutAnimation(boolean toSearch) {
        if (toSearch) {
            // The search path is posted so the container has been laid out and getWidth returns
            // real values.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    requestSearchFocus();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentWidthDelta = rightButtonWidth + rightButtonMarginStart;
                    contentWidth = contentLayout.getWidth();
                    rightButton.setAlpha(1.0F);
                    layoutParams.width = contentWidth - contentWidthDelta;
                    contentLayout.setLayoutParams(layoutParams);
                    onSwitchToSearchStart();
                    onSwitchingToSearch(1.0F);
                    onSwitchToSearchEnd();
                    setTitleAlpha(0.0F);
                    // The line ends are set in a second post, after the width change has been laid
                    // out and contentEndX has been updated.
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLineEndX = contentEndX;
                            rightLineStartX = rightButtonStartX;
                            rootLayout.invalidate();
                        }
                    });
                }
            });
        } else {
            // The return path runs synchronously: keyboard off, full width back, clear icon
            // hidden, lines collapsed to the end and the title fully shown.
            hideInputMethod(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentWidth = contentLayout.getWidth();
            rightButton.setAlpha(0.0F);
            layoutParams.width = contentWidth;
            contentLayout.setLayoutParams(layoutParams);
            if (clearIconView.getVisibility() == 0) {
                clearIconView.setVisibility(8);
            }
            rightLineStartX = contentLineEndX = rootEndX;
            rootLayout.invalidate();
            onSwitchToNormalStart();
            onSwitchingToNormal(0.0F);
            onSwitchToNormalEnd();
            setTitleAlpha(1.0F);
        }
    }

    /**
     * Sets up the paint for the two underline segments. Their colours come from named global
     * colours or the style attributes, and copies are saved for later restores.
     */
    private void initLinePaint(TypedArray array) {
        (linePaint = new Paint(1)).setStrokeWidth(context.getResources().getDimensionPixelOffset(DimenIds.lineStrokeWidth));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (globalTheme) {
            contentLineColor = ResourceValues.getColor(context, ColorIds.contentLineGlobal);
            rightLineColor = ResourceValues.getColor(context, ColorIds.rightLineGlobal);
            // In the global theme, a colour equal to either parsed literal is replaced with 0,
            // which draws nothing.
            if (contentLineColor == Color.parseColor("#0D000000")) {
                contentLineColor = 0;
            }
            if (rightLineColor == Color.parseColor("#505050")) {
                rightLineColor = 0;
            }
        } else {
            contentLineColor = array.getColor(SearchStyleable.contentLineColor, 0);
            rightLineColor = array.getColor(SearchStyleable.rightButtonLineColor, 0);
        }
        // The saved copies are what the system colour callbacks and setViewDefaultColor reapply,
        // so they must start equal to the live colours.
        savedContentLineColor = contentLineColor;
        savedRightLineColor = rightLineColor;
    }

    /**
     * Top-enter return. The new animation delegates to startTopSwitchToNormalAnimation. The old
     * one plays the slide out, alpha out, list fade and the top-enter switch, with the list
     * translation included unless listTranslateDisabled is set.
     */
    private void startTopEnterToNormalAnimation() {
        if (clearIconView.getVisibility() == 0) {
            clearIconView.setVisibility(8);
        }
        if (useNewAnimation) {
            startTopSwitchToNormalAnimation();
        } else {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator slideAnimator = createTopLayoutSlideAnimator(false);
            ValueAnimator alphaAnimator = createTopLayoutAlphaAnimator(false);
            ValueAnimator listAlphaAnimator = createListAlphaAnimator(false);
            ValueAnimator listTranslateAnimator = createListTranslateAnimator(false);
            ValueAnimator enterAnimator = createTopEnterAnimator(false);
            if (listTranslateDisabled) {
                set.playTogether(slideAnimator, alphaAnimator, listAlphaAnimator, enterAnimator);
            } else {
                set.playTogether(slideAnimator, alphaAnimator, listAlphaAnimator, listTranslateAnimator, enterAnimator);
            }
            set.start();
        }
    }

    /**
     * Stores resource ids, rather than resolved colours, so refreshColors can re-resolve them
     * after a theme change.
     */
    private void readResourceIds(AttributeSet set, TypedArray array) {
        searchIconResId = array.getResourceId(SearchStyleable.searchIcon, 0);
        clearIconResId = array.getResourceId(SearchStyleable.clearIcon, 0);
        contentLineColorResId = array.getResourceId(SearchStyleable.contentLineColor, 0);
        rightLineColorResId = array.getResourceId(SearchStyleable.rightButtonLineColor, 0);
        // The same styleable array is read twice, once with the edit text default style and once
        // with the button default style, to get each one's text colour id.
        int[] attrs = SearchStyleable.searchView;
        TypedArray editArray = context.obtainStyledAttributes(set, attrs, AttrIds.editTextStyle, 0);
        hintColorResId = editArray.getResourceId(SearchStyleable.textColorHint, 0);
        int textColorIndex = SearchStyleable.textColor;
        textColorResId = editArray.getResourceId(textColorIndex, 0);
        editArray.recycle();
        TypedArray buttonArray = context.obtainStyledAttributes(set, attrs, AttrIds.rightButtonStyle, 0);
        rightButtonColorResId = buttonArray.getResourceId(textColorIndex, 0);
        // The new style always uses a fixed colour id for the button, whatever the style provides.
        if (isNewStyle) {
            rightButtonColorResId = ColorIds.rightButtonText;
        }
        buttonArray.recycle();
    }

    /**
     * Only updates a RoundedBackground. Other drawables keep their radius, but contentCornerRadius
     * is still recorded.
     */
    private void setContentCornerRadius(int radius) {
        if (radius != contentCornerRadius) {
            Drawable background = contentLayout.getBackground();
            if (background instanceof RoundedBackground) {
                ((RoundedBackground) background).setRadius(radius);
            }
            contentCornerRadius = radius;
        }
    }

    /**
     * Computes the icon morph for a top-enter switch from the toolbar. A 72 px toolbar icon and a
     * 48 px indicator give iconScale 1.5 and indicatorSizeDelta 24, half of which is added to the
     * start offset.
     */
    private void initIconAnimationParams() {
        int toolbarIconSize = ViewLayoutHelper.getSearchIconSize(toolbar);
        int indicatorIconSize = ResourceValues.getDimensionPixelSize(context, DimenIds.searchIndicatorIconSize);
        indicatorSizeDelta = toolbarIconSize - indicatorIconSize;
        float toolbarSize = toolbarIconSize;
        float indicatorSize = indicatorIconSize;
        iconScale = toolbarSize / indicatorSize;
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de",
                    "vToolbarSearchIconSize :" + DpConverter.pxToDp(toolbarSize) + " searchIndicatorIconSize:" + DpConverter.pxToDp(indicatorSize));
        }
        float scale = iconScale;
        // A scale of exactly 1 needs no change, and 0, which a zero-size toolbar icon would give,
        // is skipped so the icon is not scaled away.
        if (scale != 1.0F && scale != 0.0F) {
            searchIconView.setScaleX(scale);
            searchIconView.setScaleY(iconScale);
        }
        baseIconAlpha = ViewLayoutHelper.getSearchIconAlpha(context, toolbar);
        int color = iconColor = ResourceValues.getColor(context, ColorIds.searchIconColor);
        // The delta is the toolbar icon alpha minus the alpha fraction of iconColor, so at full
        // progress the morph reaches the indicator's own alpha.
        iconAlphaDelta = baseIconAlpha - Color.alpha(color) / 255.0F;
        int iconStart = ViewLayoutHelper.getSearchIconStart(toolbar);
        int marginResId = DimenIds.searchIconMarginStart;
        // The start offset is the toolbar icon start minus the search icon margin and the offset
        // from ViewLayoutHelper, plus half the size difference, so the icon centres line up.
        searchIndicatorStart = iconStart - ResourceValues.getDimensionPixelSize(context, marginResId)
                - ViewLayoutHelper.getSearchIconOffset(toolbar, rootLayout.getPaddingStart()) + Math.round(indicatorSizeDelta / 2.0F);
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de",
                    "searchMenuAnimStart searchViewIcon padding start:" + DpConverter.pxToDp(ResourceValues.getDimensionPixelSize(context, marginResId))
                    + " mSearchIndicatorSizeRangeValue :" + DpConverter.pxToDp(Math.round(indicatorSizeDelta / 2.0F)) + " mIsSearchIconFirstItem:"
                    + isSearchIconFirstItem);
        }
    }

    /**
     * Outside search the container is the single accessible node and the edit text is hidden.
     * onSwitchToSearchEnd swaps these roles, and onSwitchToNormalEnd swaps them back.
     */
    private void initAccessibility() {
        contentLayout.setFocusable(true);
        contentLayout.setImportantForAccessibility(1);
        searchEdit.setImportantForAccessibility(2);
        contentLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // In search the delegate moves focus to the edit text. Outside search it reports
                // the text, or the hint when the text is empty, as a clickable search box with a
                // role description.
                if (inSearchState) {
                    if (!searchEdit.hasFocus()) {
                        searchEdit.requestFocus();
                    }
                } else {
                    CharSequence text = searchEdit.getText();
                    CharSequence hint = searchEdit.getHint();
                    boolean empty = TextUtils.isEmpty(text);
                    String emptyValue = "";
                    String textValue;
                    if (empty) {
                        textValue = "";
                    } else {
                        textValue = text.toString();
                    }
                    String hintValue = !TextUtils.isEmpty(hint) ? hint.toString() : emptyValue;
                    info.setContentDescription(TextUtils.isEmpty(textValue) ? hintValue : textValue);
                    info.setClickable(true);
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", ResourceValues.getString(context, StringIds.searchBoxRole));
                }
                // The click action is labelled with the platform string named
                // whichEditApplicationLabel.
                int labelId = ResourceValues.q(context, "whichEditApplicationLabel", "string", "android");
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(16, ResourceValues.getString(context, labelId)));
            }
        });
        // Once text exists, the hint is removed from the node so it is not announced together with
        // the text.
        searchEdit.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    DebugLog.debug("vsearchview_6.0.1.3_de", "SearchEdit accessibility set hint text null");
                    info.setHintText(null);
                }
            }
        });
    }

    /**
     * Created once and reused for every SearchAnimator animator. It connects their start, update
     * and end events to this class's switch hooks.
     */
    private void ensureAnimCallback() {
        if (animCallback == null) {
            animCallback = new SearchAnimator.AnimCallback() {
                @Override
                public void onToNormalEnd(Animator animator) {
                    onSwitchToNormalEnd();
                    // After a top-enter return, the root becomes INVISIBLE, the toolbar content
                    // returns, and the container is set to its full-progress geometry for the next
                    // entry.
                    if (topEnter) {
                        rootLayout.setVisibility(4);
                        ViewLayoutHelper.setToolbarContentVisibility(toolbar, 0);
                        updateContentLayoutForTopEnter(1.0F, 1.0F);
                    }
                }

                @Override
                public void onEditAlphaToSearch(float alpha) {
                    searchEdit.setAlpha(alpha);
                }

                @Override
                public void onEditAlphaToNormal(float alpha) {
                    searchEdit.setAlpha(alpha);
                }

                @Override
                public void onToNormalStart(Animator animator) {
                    hideInputMethod(true);
                    if (topEnter) {
                        ViewLayoutHelper.setSearchMenuVisibility(toolbar, 0);
                        initIconAnimationParams();
                    }
                    onSwitchToNormalStart();
                }

                // For top enter, zeroes the search icon margins when the toolbar search icon is
                // the first item. The short mode hides the toolbar content. The root is shown with
                // the edit text fully transparent, and the edit alpha callbacks fade it in later.
                @Override
                public void onToSearchStart(Animator animator) {
                    requestSearchFocus();
                    onSwitchToSearchStart();
                    if (topEnter) {
                        isSearchIconFirstItem = ViewLayoutHelper.isSearchIconFirstItem(toolbar);
                        if (isSearchIconFirstItem) {
                            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) searchIconView.getLayoutParams();
                            layoutParams.setMarginStart(0);
                            layoutParams.setMarginEnd(0);
                            searchIconView.setLayoutParams(layoutParams);
                        }
                        if (animationMode == SearchAnimator.shortDuration) {
                            ViewLayoutHelper.setToolbarContentVisibility(toolbar, 4);
                        }
                        rootLayout.setVisibility(0);
                        searchEdit.setAlpha(0.0F);
                        initIconAnimationParams();
                    }
                }

                @Override
                public void onTitleAlphaToSearch(float alpha) {
                    setTitleAlpha(alpha);
                }

                @Override
                public void onTitleAlphaToNormal(float alpha) {
                    setTitleAlpha(alpha);
                }

                // Progress runs from 0 to 1. The cancel button uses the same alpha and slide
                // formula as the old animator.
                @Override
                public void onToSearchUpdate(float progress) {
                    rightButton.setAlpha(progress);
                    float distance = rightButtonSlideDistance;
                    float remaining = 1.0F - progress;
                    float offset = distance * remaining;
                    rightButton.setTranslationX(isRtl ? -offset : offset);
                    onSwitchingToSearch(progress);
                    if (topEnter) {
                        // The margin progress reaches 1 at a third of the way through: progress
                        // 0.2 gives 0.6.
                        updateContentLayoutForTopEnter(progress, Math.min(3.0F * progress, 1.0F));
                        // Fade mode cross-fades the toolbar out and the root in. The other modes
                        // morph the search icon and fade in the container background instead.
                        if (animationMode == SearchAnimator.fadeMode) {
                            ViewLayoutHelper.setToolbarAlpha(toolbar, remaining);
                            rootLayout.setAlpha(progress);
                        } else {
                            updateSearchIconForTopEnter(progress);
                            updateContentBackgroundAlpha(progress);
                            if (normalBlurAlpha > 0.0F && blurEnable) {
                                setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, progress));
                            }
                        }
                    } else {
                        setContentWidthProgress(progress);
                    }
                }

                @Override
                public void onToSearchEnd(Animator animator) {
                    onSwitchToSearchEnd();
                    if (topEnter) {
                        ViewLayoutHelper.setSearchMenuVisibility(toolbar, 4);
                    }
                }

                // Mirror of onToSearchUpdate with progress running from 1 down to 0, so the cancel
                // button slides back out and the container widens again.
                @Override
                public void onToNormalUpdate(float progress) {
                    rightButton.setAlpha(progress);
                    float distance = rightButtonSlideDistance;
                    float remaining = 1.0F - progress;
                    float offset = distance * remaining;
                    rightButton.setTranslationX(isRtl ? -offset : offset);
                    onSwitchingToNormal(progress);
                    if (topEnter) {
                        if (normalBlurAlpha > 0.0F && blurEnable) {
                            setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, progress));
                        }
                        updateContentLayoutForTopEnter(progress, Math.min(3.0F * progress, 1.0F));
                        if (animationMode == SearchAnimator.fadeMode) {
                            ViewLayoutHelper.setToolbarAlpha(toolbar, remaining);
                            rootLayout.setAlpha(progress);
                        } else {
                            updateSearchIconForTopEnter(progress);
                            updateContentBackgroundAlpha(progress);
                        }
                    } else {
                        setContentWidthProgress(progress);
                    }
                }
            };
        }
    }

    /**
     * Only a RoundedBackground is faded. Its colour is passed through ViewTools.h with Color.alpha
     * times progress divided by 255: a colour alpha of 20 at progress 0.5 gives about 0.039.
     */
    private void updateContentBackgroundAlpha(float progress) {
        if (searchContentBackground instanceof RoundedBackground) {
            int color = ResourceValues.getColor(context, ColorIds.searchContentBackground);
            int alphaColor = ViewTools.h(color, Color.alpha(color) * progress / 255.0F);
            ((RoundedBackground) searchContentBackground).j(alphaColor);
            setSearchContentBackground(searchContentBackground);
        }
    }

    /**
     * Width is contentWidth minus progress times the delta. With 1000 and 136, progress 0.25 gives
     * 966.
     */
    private void setContentWidthProgress(float progress) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = (int) (contentWidth - progress * contentWidthDelta);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * True when the night bits of uiMode equal UI_MODE_NIGHT_YES.
     */
    private boolean isNightMode() {
        return (context.getResources().getConfiguration().uiMode & 0x30) == 32;
    }

    /**
     * The start margin shrinks from searchIndicatorStart plus the icon margin at progress 0 to 0
     * at progress 1, and it is subtracted from the width so the end edge stays put. With 40 plus
     * 16 at progress 0.5 the margin is 28, and a 1000 px container with a 136 delta gets a width
     * of 904.
     */
    private void updateContentLayoutForTopEnter(float progress, float marginProgress) {
        int iconMarginStart;
        if (isSearchIconFirstItem) {
            ViewGroup.MarginLayoutParams iconParams = (LinearLayout.LayoutParams) searchIconView.getLayoutParams();
            iconMarginStart = ResourceValues.getDimensionPixelSize(context, DimenIds.searchIconMarginStart);
            int iconMarginEnd = ResourceValues.getDimensionPixelSize(context, DimenIds.searchIconMarginEnd);
            iconParams.setMarginStart((int) (iconMarginStart * marginProgress));
            iconParams.setMarginEnd((int) (iconMarginEnd * marginProgress));
            searchIconView.setLayoutParams(iconParams);
        } else {
            iconMarginStart = 0;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        int contentMarginStart = (int) ((searchIndicatorStart + iconMarginStart) * (1.0F - progress));
        layoutParams.setMarginStart(contentMarginStart);
        layoutParams.width = (int) (contentWidth - progress * contentWidthDelta) - contentMarginStart;
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Checks only the last line. It returns false before the first layout, when the layout is
     * null.
     */
    private boolean isEllipsized(TextView view) {
        Layout layout = view.getLayout();
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * Blends the icon colour alpha from baseIconAlpha toward the indicator alpha and the scale
     * from iconScale to 1. A scale of 1.5 at progress 0.4 gives 1.3.
     */
    private void updateSearchIconForTopEnter(float progress) {
        float alpha = baseIconAlpha - iconAlphaDelta * progress;
        int color = ViewTools.h(iconColor, alpha);
        iconColorMap.clear();
        iconColorMap.put("ACCESSIBILITY_HIGH_TEXT_PATH_NAME", color);
        Drawable drawable = B_2.e(searchIcon, iconColorMap);
        searchIconView.invalidateDrawable(drawable);
        float scale = iconScale;
        if (scale != 1.0F && scale != 0.0F) {
            float currentScale = scale - (scale - 1.0F) * progress;
            searchIconView.setScaleX(currentScale);
            searchIconView.setScaleY(currentScale);
        }
    }

    /**
     * Defaults to false. Only a successful read of the disable attribute set to true returns
     * early. If reading the attributes fails, the ThemeResources.isNightMode check still decides.
     */
    private boolean isGlobalTheme(Context context, AttributeSet set) {
        boolean result = false;
        check: {
            if (set != null) {
                TypedArray array;
                boolean disabled;
                try {
                    array = context.obtainStyledAttributes(set, SearchStyleable.searchView);
                    disabled = array.getBoolean(SearchStyleable.disableGlobalTheme, false);
                } catch (Exception e) {
                    // A failed attribute read skips the recycle and the disable check, but the
                    // night check below still runs.
                    break check;
                }
                try {
                    array.recycle();
                } catch (Exception e) {}
                if (disabled) {
                    return result;
                }
            }
        }
        if (com.torviria.core.utils.ThemeResources.isNightMode(context)) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when it started the list fade-out, which means the listener will be told
     * when that fade ends. With no list, or with showSearchViewOnly, it does nothing and returns
     * false.
     */
    private boolean handleTextChange(String text) {
        View list = searchList;
        boolean handled = false;
        if (list == null) {
            return false;
        }
        if (showSearchViewOnly) {
            return false;
        }
        // Text cleared without a result background: the mask path fades the list out, and the path
        // without a mask restores the full shadow backdrop on the list.
        if (text.equals("") && !showResultBackground) {
            if (searchListMask != null) {
                handled = true;
                startListFadeAnimator(true, text);
            } else {
                searchList.setBackgroundColor(searchShadowAlpha << 24);
            }
            return handled;
        }
        // ValueAnimator.end jumps a running switch to its final value and fires its end listeners,
        // so the search state has settled before results are shown.
        if (switchWithAnimator) {
            if (switchToSearchAnimator != null && switchToSearchAnimator.isRunning()) {
                switchToSearchAnimator.end();
            }
        }
        // With a mask, the list fades in once, when it is not yet VISIBLE. Without a mask, the
        // list takes the result background directly.
        if (searchListMask != null) {
            if (searchList.getVisibility() != 0) {
                startListFadeAnimator(false, text);
            }
        } else {
            View view = searchList;
            if (view != null) {
                if (resultBackground instanceof ColorDrawable) {
                    view.setBackgroundColor(((ColorDrawable) resultBackground).getColor());
                } else {
                    view.setBackground(resultBackground);
                }
            }
        }
        return false;
    }

    /**
     * Final step of every return path. It restores the original content height and position,
     * undoes the blur alpha that was forced at search start, hides the list and mask, and puts the
     * container back against the parent end.
     */
    private void onSwitchToNormalEnd() {
        inSearchState = false;
        if (windowContentView != null) {
            ViewGroup.LayoutParams layoutParams = windowContentView.getLayoutParams();
            layoutParams.height = originActivityHeight;
            updateContentOffset(false);
            windowContentView.setLayoutParams(layoutParams);
            windowContentView.requestLayout();
            if (DebugLog.enabled) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "reset activity params");
            }
        }
        translateContentView(0.0F);
        // Resets the blur alpha only when this instance forced it and no normal alpha is
        // configured, repeating the mid-animation reset in case no frame dropped below 0.01.
        if (normalBlurAlpha == 0.0F && topBlurAlphaApplied) {
            setTopBlurViewBlurAlpha(0.0F);
            topBlurAlphaApplied = false;
            if (DebugLog.enabled) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "onSwitchToNormalEnd reset mTopBlurViewContainer alpha 0");
            }
        }
        setBlurViewsBackgroundColor(0);
        if (searchList != null) {
            searchList.setVisibility(4);
        }
        if (searchListMask != null) {
            searchListMask.setVisibility(4);
        }
        if (searchListener != null) {
            searchListener.onSwitchEnd(false);
        }
        // Gives accessibility back to the container, as initAccessibility set up.
        contentLayout.setImportantForAccessibility(1);
        searchEdit.setImportantForAccessibility(2);
        // The button translation is cleared so the next show animation starts from a known
        // position.
        if (rightButton != null) {
            rightButton.setVisibility(8);
            rightButton.setTranslationX(0.0F);
        }
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).addRule(21);
    }

    /**
     * Drops the start-of-button anchor so the container can widen, refreshes the window background
     * colour, stops height tracking and hides the divider.
     */
    private void onSwitchToNormalStart() {
        if (searchListener != null) {
            searchListener.onSwitchStart(false);
        }
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).removeRule(16);
        if (blurEnable) {
            if (windowBackgroundResId != -1) {
                windowBackgroundColor = ResourceValues.getColor(context, windowBackgroundResId);
            }
        }
        removeGlobalLayoutListener();
        setDividerAlpha(0.0F);
        ViewLayoutHelper.setContainerDividerAlpha(topBlurViewContainer, 0.0F);
    }

    /**
     * Settles the search state: the listener is told, accessibility moves to the edit text (event
     * 128 is TYPE_VIEW_HOVER_ENTER), the container is anchored to the start of the cancel button,
     * and window height tracking begins.
     */
    private void onSwitchToSearchEnd() {
        inSearchState = true;
        if (searchListener != null) {
            searchListener.onSwitchEnd(true);
        }
        if (rightButton != null) {
            rightButton.setTranslationX(0.0F);
        }
        contentLayout.setImportantForAccessibility(2);
        searchEdit.setImportantForAccessibility(1);
        searchEdit.sendAccessibilityEvent(128);
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).addRule(16, ViewIds.rightButton);
        addGlobalLayoutListener();
    }

    /**
     * Prepares the list for the switch. Without a list it only logs, so the cancel button, content
     * shift and blur setup are all skipped.
     */
    private void onSwitchToSearchStart() {
        View list = searchList;
        if (list == null) {
            DebugLog.error("vsearchview_6.0.1.3_de", "onSwitchToSearchStart mSearchList is null");
            return;
        }
        // showSearchViewOnly shows the bare list at alpha 0 for the list fade. With a mask, the
        // list stays INVISIBLE until text arrives and the mask carries the shade. Without one, the
        // list itself is shaded.
        if (showSearchViewOnly) {
            ViewTools.L0(searchListMask, 8);
            ViewTools.L0(searchList, 0);
            searchList.setAlpha(0.0F);
        } else if (searchListMask != null) {
            list.setVisibility(4);
            searchListMask.setBackgroundColor(0);
            searchListMask.setVisibility(0);
            searchListMask.setAlpha(1.0F);
        } else {
            list.setBackgroundColor(0);
            searchList.setVisibility(0);
            searchList.setAlpha(1.0F);
        }
        // The original height is recorded before the content view is stretched by
        // collapseDistance, so onSwitchToNormalEnd can restore it.
        if (windowContentView != null) {
            if (topEnter) {
                collapseDistance = ViewLayoutHelper.getTopEnterCollapseDistance(toolbar);
            } else {
                collapseDistance = getDefaultCollapseDistance();
            }
            updateContentOffset(true);
            ViewGroup.LayoutParams layoutParams = windowContentView.getLayoutParams();
            originActivityHeight = layoutParams.height;
            layoutParams.height = windowContentView.getMeasuredHeight() + collapseDistance;
            windowContentView.setLayoutParams(layoutParams);
            windowContentView.requestLayout();
        }
        // With blur on, normalBlurAlpha is read through ViewNames.q from the rootLayout tag, with
        // a default of 0. When it is 0, the blur alpha is forced to 1 and topBlurAlphaApplied is
        // set.
        if (blurEnable) {
            normalBlurAlpha = ViewNames.q(ViewTools.getTag(rootLayout, ViewTags.blurMaterialAlpha), 0.0F);
            if (windowBackgroundResId != -1) {
                windowBackgroundColor = ResourceValues.getColor(context, windowBackgroundResId);
            }
            setBlurViewsBackgroundColor(windowBackgroundColor);
            activeBlurBgAlpha = 1.0F;
            if (normalBlurAlpha == 0.0F) {
                setTopBlurViewBlurAlpha(1.0F);
                topBlurAlphaApplied = true;
            }
        }
        if (searchListener != null) {
            searchListener.onSwitchStart(true);
        }
        if (rightButton != null) {
            rightButton.setVisibility(0);
        }
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).removeRule(21);
        setDividerAlpha(0.0F);
        ViewLayoutHelper.setContainerDividerAlpha(topBlurViewContainer, 0.0F);
    }

    /**
     * Called on every frame of a return with progress from 1 to 0. The list and mask alpha follow
     * progress only while they are VISIBLE.
     */
    private void onSwitchingToNormal(float progress) {
        translateContentView(progress);
        if (blurEnable && (topBlurViewContainer != null || (topBlurViews != null && topBlurViews.length > 0))) {
            // The forced blur alpha is reset once progress drops below 0.01. onSwitchToNormalEnd
            // checks again in case it never did.
            if (normalBlurAlpha == 0.0F && topBlurAlphaApplied && progress < 0.01) {
                setTopBlurViewBlurAlpha(0.0F);
                topBlurAlphaApplied = false;
                if (DebugLog.enabled) {
                    DebugLog.debug("vsearchview_6.0.1.3_de", "onSwitchingToNormal reset mTopBlurViewContainer alpha 0");
                }
            }
            if (topBlurViewContainer != null) {
                topBlurViewContainer.invalidate();
            }
            if (topBlurViews != null) {
                for (View view : topBlurViews) {
                    view.invalidate();
                }
            }
        }
        if (searchListener != null) {
            searchListener.onSwitchingToNormal(progress);
        }
        if (searchListMask != null && searchListMask.getVisibility() == 0) {
            searchListMask.setAlpha(progress);
        }
        if (searchList != null && searchList.getVisibility() == 0) {
            searchList.setAlpha(progress);
        }
    }

    /**
     * Re-resolves every themed color from the saved resource ids. It does nothing in the global
     * theme. On versions below 14, by DeviceInfo.getRomVersion(), the system color update is posted with a 100 ms
     * delay.
     */
    public void refreshColors(boolean updateSearchIcon, boolean updateClearIcon, boolean updateContentLine,
            boolean updateRightLine, boolean updateHint, boolean updateText, boolean updateRightButton) {
        // Each reload here runs only outside the global theme, and each flag chooses one group of
        // colours.
        if (!globalTheme) {
            // An id of -1 means a custom drawable was set, which is not reloaded.
            if (firstIconResId != -1) {
                setSearchFirstIcon(firstIconResId);
            }
            if (secondIconResId != -1) {
                setSearchSecondIcon(secondIconResId);
            }
            // The new style re-resolves the rounded background colour and reapplies the
            // background.
            if (isNewStyle && searchContentBackground instanceof RoundedBackground) {
                int color = ResourceValues.getColor(context, ColorIds.searchContentBackground);
                ((RoundedBackground) searchContentBackground).j(color);
                setSearchContentBackground(searchContentBackground);
            }
            if (updateSearchIcon) {
                Drawable drawable = ResourceValues.k(context, searchIconResId);
                if (drawable != null) {
                    applySearchIconDrawable(drawable, "ACCESSIBILITY_HIGH_TEXT_PATH_NAME", false);
                }
            }
            if (updateClearIcon) {
                Drawable drawable = ResourceValues.k(context, clearIconResId);
                if (drawable != null) {
                    applyClearIconDrawable(drawable, "ACCESSIBILITY_HIGH_TEXT_PATH_NAME", false);
                }
            }
            if (updateHint) {
                setSearchHintTextColor(ResourceValues.getColor(context, hintColorResId));
            }
            if (updateText) {
                setSearchTextColor(ResourceValues.getColor(context, textColorResId));
            }
            if (updateRightButton) {
                ColorStateList list = ResourceValues.f(context, rightButtonColorResId);
                if (list != null) {
                    setRightButtonTextColor(list);
                }
            }
            if (resultBackgroundResId != -1) {
                setSearchResultBackground(ResourceValues.k(context, resultBackgroundResId));
            }
            // Only the saved line colours change here. updateSystemColor then reapplies them
            // through the system colour callbacks, which read the saved values.
            if (updateContentLine) {
                savedContentLineColor = ResourceValues.getColor(context, contentLineColorResId);
            }
            if (updateRightLine) {
                savedRightLineColor = ResourceValues.getColor(context, rightLineColorResId);
            }
            if (updateContentLine || updateRightLine) {
                if (DeviceInfo.getRomVersion() < 14.0F) {
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateSystemColor();
                        }
                    }, 100L);
                } else {
                    updateSystemColor();
                }
            }
        }
    }

    /**
     * Custom clear icons bypass the themed loading and drop the reload path, since they pass
     * custom=true.
     */
    public void setClearIconDrawable(Drawable drawable, String pathName) {
        if (useSystemSearch) {
            sysSearchView.setClearMarkImage(drawable);
        } else {
            clearImage = drawable;
            applyClearIconDrawable(drawable, pathName, true);
        }
    }

    /**
     * Unchanged colours are skipped. save=false is used by colour callbacks that must not
     * overwrite the saved value that setViewDefaultColor restores.
     */
    public void setRightLineColor(int color, boolean save) {
        if (!useSystemSearch && rightLineColor != color) {
            rightLineColor = color;
            if (save) {
                savedRightLineColor = color;
            }
            rootLayout.invalidate();
        }
    }

    public void setContentLineColor(int color, boolean save) {
        if (!useSystemSearch && contentLineColor != color) {
            contentLineColor = color;
            if (save) {
                savedContentLineColor = color;
            }
            rootLayout.invalidate();
        }
    }

    /**
     * searchIcon is stored even in system mode. In custom mode it is also the drawable that
     * updateSearchIconForTopEnter recolours.
     */
    public void setSearchIconDrawable(Drawable drawable, String pathName) {
        searchIcon = drawable;
        if (useSystemSearch) {
            sysSearchView.setFindMarkImage(drawable);
        } else {
            applySearchIconDrawable(drawable, pathName, true);
        }
    }

    /**
     * A day/night change re-resolves every colour: themed views, window background, blur, divider,
     * shadow alpha and icon colour. Orientation changes only update the padding.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        int newUiMode = configuration.uiMode & 0x30;
        if (uiMode != newUiMode) {
            refreshColors(true, true, true, true, true, true, true);
            uiMode = newUiMode;
            if (windowBackgroundResId != -1) {
                windowBackgroundColor = ResourceValues.getColor(context, windowBackgroundResId);
            }
            setBlurEnable(blurEnable);
            dividerColor = ResourceValues.getColor(context, dividerColorResId);
            // The divider keeps its current alpha: a paint alpha of 128 becomes 0.502 for
            // ViewTools.h.
            if (dividerPaint != null) {
                int alpha = dividerPaint.getAlpha();
                dividerPaint.setColor(ViewTools.h(dividerColor, alpha / 255.0F));
            }
            int shadowAlpha;
            if (isNightMode()) {
                shadowAlpha = DEFAULT_SHADOW_ALPHA_NIGHT;
            } else {
                shadowAlpha = DEFAULT_SHADOW_ALPHA;
            }
            searchShadowAlpha = shadowAlpha;
            if (searchListMask != null) {
                searchListMask.setBackgroundColor(shadowAlpha << 24);
            }
            iconColor = ResourceValues.getColor(context, ColorIds.searchIconColor);
        }
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de", "onConfigurationChanged:" + configuration);
        }
        int newOrientation = configuration.orientation;
        if (orientation != newOrientation) {
            orientation = newOrientation;
            updateOrientationPadding();
        }
    }

    /**
     * Paired with onAttachedToWindow through textWatcherDetached, so the watcher is re-added only
     * when this method removed it.
     */
    @Override
    public void onDetachedFromWindow() {
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(textWatcher);
            textWatcherDetached = true;
            if (DebugLog.enabled) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "onDetachedFromWindow");
            }
        }
    }

    @Override
    public void setCursorColor(ColorStateList list, PorterDuff.Mode mode) {
        if (!useSystemSearch) {
            setCursorTint(list, mode, true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (searchEdit != null && textWatcherDetached) {
            searchEdit.addTextChangedListener(textWatcher);
            textWatcherDetached = false;
            if (DebugLog.enabled) {
                DebugLog.debug("vsearchview_6.0.1.3_de", "onAttachedToWindow");
            }
        }
    }

    /**
     * A back key release while the search state is settled acts as a cancel tap and is consumed.
     * Key downs and every other key return false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 4 && event.getAction() == 1 && inSearchState) {
            rightButton.callOnClick();
            return true;
        }
        return false;
    }

    /**
     * setWillNotDraw(false) in init lets the root draw. The old style draws the content line and
     * the right line at lineY, and every custom mode draws the divider.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!useSystemSearch) {
            RomCompat.setDrawMode(canvas, 0);
            if (!isNewStyle) {
                linePaint.setColor(contentLineColor);
                canvas.drawLine(contentStartX, lineY, contentLineEndX, lineY, linePaint);
                linePaint.setColor(rightLineColor);
                canvas.drawLine(rightLineStartX, lineY, rootEndX, lineY, linePaint);
            }
            canvas.drawLine(0.0F, dividerY, dividerWidth, dividerY, dividerPaint);
        }
    }

    /**
     * Returns only from a settled or requested search state when no animation runs. The text is
     * cleared silently first, then the top-enter, animated or immediate path is chosen.
     */
    @Override
    public void switchToNormal() {
        if (useSystemSearch) {
            sysSearchView.getSearchControl().switchToNormal();
        } else if (isSearching && !isAnimating()) {
            isSearching = false;
            clearText();
            if (topEnter) {
                startTopEnterToNormalAnimation();
            } else if (switchWithAnimator) {
                startSwitchToNormalAnimation();
            } else {
                switchWithoutAnimation(false);
            }
        }
    }

    @Override
    public Button getRightButton() {
        return rightButton;
    }

    /**
     * In system mode the EditText is found by walking the system view's tree on each call.
     */
    @Override
    public EditText getSearchEdit() {
        if (useSystemSearch) {
            return findEditText(sysSearchView);
        }
        return searchEdit;
    }

    @Override
    public View getSearchList() {
        return searchList;
    }

    @Override
    public View getSearchListMask() {
        return searchListMask;
    }

    @Override
    public String getSearchText() {
        if (useSystemSearch) {
            return sysSearchView.getSearchText();
        }
        return searchEdit.getText().toString();
    }

    @Override
    public SearchControl getSysSearchControl() {
        if (useSystemSearch) {
            return sysSearchView.getSearchControl();
        }
        return null;
    }

    /**
     * Returns -1 in custom mode, where there is no system control.
     */
    @Override
    public int getSysSearchState() {
        if (useSystemSearch) {
            return getSysSearchControl().getSearchState();
        }
        return -1;
    }

    @Override
    public SearchView getSysSearchView() {
        return sysSearchView;
    }

    /**
     * On becoming VISIBLE, system colours and the corner radius are refreshed, since they may have
     * changed while hidden.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        if (!useSystemSearch && visibility == 0) {
            updateSystemColor();
            updateCornerRadius();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!useSystemSearch) {
            updateLinePositions(changed);
        }
    }

    /**
     * System mode calls the system view's declared showSearch method by reflection, and only logs
     * failures. Custom mode sets isSearching before the animation starts, so repeated taps are
     * ignored.
     */
    @Override
    public void switchToSearch() {
        if (useSystemSearch) {
            try {
                Method method = sysSearchView.getClass().getDeclaredMethod("showSearch");
                method.setAccessible(true);
                method.invoke(sysSearchView);
            } catch (Exception e) {
                DebugLog.error("vsearchview_6.0.1.3_de", "System SearchView switchToSearch error, Exception: " + e.getMessage());
            }
        } else if (!isSearching && !isAnimating()) {
            isSearching = true;
            if (switchWithAnimator) {
                startSwitchToSearchAnimation();
            } else {
                switchWithoutAnimation(true);
            }
        }
    }

    /**
     * Covers the two switch animators, the list alpha and fade animators, and SearchAnimator.
     * isStarted also counts animators waiting out a start delay. Button, line, title and
     * top-layout animators are not checked.
     */
    public boolean isAnimating() {
        return (switchToSearchAnimator != null && switchToSearchAnimator.isStarted())
                || (switchToNormalAnimator != null && switchToNormalAnimator.isStarted())
                || (listAlphaShowAnimator != null && listAlphaShowAnimator.isStarted())
                || (listAlphaHideAnimator != null && listAlphaHideAnimator.isStarted())
                || (listFadeInAnimator != null && listFadeInAnimator.isStarted())
                || (listFadeOutAnimator != null && listFadeOutAnimator.isStarted())
                || searchAnimator.isRunning();
    }

    /**
     * The id is always stored, even when blur or the global theme keeps it from being applied, and
     * applyBlur's listener applies it once blur turns off.
     */
    @Override
    public void setBackgroundColorResId(int resId) {
        backgroundColorResId = resId;
        if (!globalTheme && !blurEnable) {
            rootLayout.setBackgroundColor(ResourceValues.getColor(context, resId));
        } else {
            DebugLog.debug("vsearchview_6.0.1.3_de", "setBackgroundColorResId mIsBlurEnable:" + blurEnable + " mIsGlobalTheme:" + globalTheme);
        }
    }

    @Override
    public void setBlurEnable(boolean enable) {
        applyBlur(rootLayout, enable);
    }

    /**
     * Requests are ignored while blur is showing or when the value is unchanged.
     */
    @Override
    public void setCardStyle(boolean cardStyle) {
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de", "setCardStyle:" + cardStyle + " mNeedShowBackground:" + needShowBackground);
        }
        if (needShowBackground && isCardStyle != cardStyle) {
            isCardStyle = cardStyle;
            cardStyleEnabled = cardStyle && supportsCardStyle;
            // On the palette path, taken when DeviceType.e(), followSystemColor and
            // VThemeIconUtils.G(context) hold by day, the root colour comes from the secondary
            // palette. Otherwise the card or normal resource colour is used.
            if (DeviceType.e() && followSystemColor && VThemeIconUtils.G(context) && !VThemeIconUtils.isNightMode(context)) {
                int color = !isCardStyle ? VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.M)
                        : VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.SECONDARY_LEVEL);
                rootLayout.setBackgroundColor(color);
            } else {
                int resId;
                if (cardStyleEnabled) {
                    resId = ColorIds.cardBackground;
                } else {
                    resId = ColorIds.normalBackground;
                }
                backgroundColorResId = resId;
                setBackgroundColorResId(resId);
            }
        }
    }

    @Override
    public void setClearIcon(Drawable drawable) {
        setClearIconDrawable(drawable, null);
    }

    /**
     * 0 means use the toolbar height. A toolbar height of 168 with a margin of 24 gives 144.
     */
    @Override
    public void setCollapseDistance(int distance) {
        collapseDistance = (distance == 0 ? toolbar.getHeight() : distance) - searchStateMarginTop;
    }

    @Override
    public void setDividerAlpha(float alpha) {
        // Negative values are ignored. The alpha is applied to dividerColor through ViewTools.e.
        if (alpha < 0.0F) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de", "setDividerAlpha " + alpha);
        }
        int color = ViewTools.e(dividerColor, alpha);
        if (dividerPaint != null) {
            dividerPaint.setColor(color);
        }
        rootLayout.invalidate();
    }

    /**
     * The cancel button and clear icon are not changed. Only the container is dimmed by
     * setViewEnabledAlpha.
     */
    @Override
    public void setEnabledImpl(boolean enabled) {
        if (useSystemSearch) {
            sysSearchView.setEnabled(enabled);
        } else {
            searchEdit.setEnabled(enabled);
            searchIconView.setEnabled(enabled);
            contentLayout.setEnabled(enabled);
            if (firstIconView != null) {
                firstIconView.setEnabled(enabled);
            }
            if (secondIconView != null) {
                secondIconView.setEnabled(enabled);
            }
            setViewEnabledAlpha(contentLayout, enabled);
        }
    }

    /**
     * Only a real change triggers updateSystemColor.
     */
    @Override
    public void setFollowSystemColor(boolean follow) {
        if (!useSystemSearch && followSystemColor != follow) {
            followSystemColor = follow;
            updateSystemColor();
        }
    }

    /**
     * The button is re-measured afterwards, since a new font scale changes its text width.
     */
    @Override
    public void setFontScaleLevel(int level) {
        if (!useSystemSearch) {
            com.torviria.core.utils.ScreenClass.k(context, searchEdit, level);
            com.torviria.core.utils.ScreenClass.k(context, rightButton, level);
            if (actionButton != null) {
                actionButton.setLimitFontSize(fontScaleLevel);
            }
            updateRightButtonWidth();
        }
    }

    /**
     * Day palette colours. In the new style, the container, cursor and button get palette colours
     * without saving them, so setViewDefaultColor can still restore the defaults.
     */
    @Override
    public void setMyDynamicColor() {
        int textColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.C);
        setSearchTextColor(textColor);
        setSearchHintTextColor(VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.OFF_LEVEL_DAY));
        if (isNewStyle) {
            // The container tint is derived from the text colour through ViewTools.h with 0.05F,
            // and applied only over a RoundedBackground.
            int backgroundColor = ViewTools.h(textColor, 0.05F);
            if (searchContentBackground instanceof RoundedBackground) {
                tintContentBackground(ColorStateList.valueOf(backgroundColor), PorterDuff.Mode.SRC);
            }
            int accentColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
            setCursorTint(ColorStateList.valueOf(accentColor), PorterDuff.Mode.SRC_IN, false);
            if (accentColor != rightButtonTextColor) {
                setRightButtonTextColorInternal(accentColor, false);
            }
            // The root background depends on isCardStyle, with the same palette choice as
            // setCardStyle.
            int rootColor = !isCardStyle ? VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.M)
                    : VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.SECONDARY_LEVEL);
            rootLayout.setBackgroundColor(rootColor);
        }
    }

    /**
     * Night counterpart: 0.2F for the container tint, a night accent for the cursor and button,
     * and the resource root background instead of a palette colour.
     */
    @Override
    public void setMyDynamicColorNightMode() {
        int textColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.OFF_THUMB_LEVEL);
        setSearchTextColor(textColor);
        setSearchHintTextColor(VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE, VThemeIconUtils.OFF_LEVEL_DAY));
        if (isNewStyle) {
            int backgroundColor = ViewTools.h(textColor, 0.2F);
            if (searchContentBackground instanceof RoundedBackground) {
                tintContentBackground(ColorStateList.valueOf(backgroundColor), PorterDuff.Mode.SRC);
            }
            int accentColor = VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
            setCursorTint(ColorStateList.valueOf(accentColor), PorterDuff.Mode.SRC_IN, false);
            if (accentColor != rightButtonTextColor) {
                setRightButtonTextColorInternal(accentColor, false);
            }
            setBackgroundColorResId(backgroundColorResId);
        }
    }

    /**
     * A new background can change the button padding, so its width is measured again.
     */
    @Override
    public void setRightButtonBackground(Drawable drawable) {
        if (useSystemSearch) {
            sysSearchView.setButtonBackground(drawable);
        } else {
            rightButton.setBackground(drawable);
            updateRightButtonWidth();
        }
    }

    @Override
    public void setRightButtonLineColor(int color) {
        if (!useSystemSearch) {
            setRightLineColor(color, true);
        }
    }

    @Override
    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        if (useSystemSearch) {
            sysSearchView.setOnButtonClickLinster(listener);
        } else {
            rightButtonClickListener = listener;
        }
    }

    /**
     * The new style restores the original text size before re-measuring, because a shorter label
     * should not keep the shrink applied for a longer one.
     */
    @Override
    public void setRightButtonText(CharSequence text) {
        if (useSystemSearch) {
            sysSearchView.setButtonText(text.toString());
        } else {
            rightButton.setText(text);
            if (isNewStyle) {
                rightButton.setTextSize(0, rightButtonTextSize);
            }
            updateRightButtonWidth();
        }
    }

    /**
     * The stored drawable is what refreshColors and updateContentBackgroundAlpha recolour, and
     * they act only when it is a RoundedBackground.
     */
    @Override
    public void setSearchContentBackground(Drawable drawable) {
        if (useSystemSearch) {
            sysSearchView.setSearchContentBackground(drawable);
        } else {
            searchContentBackground = drawable;
            contentLayout.setBackground(drawable);
        }
    }

    /**
     * The stored background becomes whatever getBackground returns after the colour is set, so
     * RoundedBackground-only updates apply only if it is one.
     */
    @Override
    public void setSearchContentBackgroundColor(int color) {
        if (!useSystemSearch) {
            contentLayout.setBackgroundColor(color);
            searchContentBackground = contentLayout.getBackground();
        }
    }

    @Override
    public void setSearchContentLineColor(int color) {
        if (!useSystemSearch) {
            setContentLineColor(color, true);
        }
    }

    /**
     * Needs SDK 29 or newer, and has no effect in system mode.
     */
    @Override
    public void setSearchEditTextCursor(Drawable drawable) {
        if (!useSystemSearch && Build.VERSION.SDK_INT >= 29) {
            searchEdit.setTextCursorDrawable(drawable);
        }
    }

    /**
     * Null or empty descriptions are ignored. Otherwise the view is created on demand, with no
     * drawable yet.
     */
    @Override
    public void setSearchFirstIconContentDescription(String description) {
        if (!useSystemSearch && description != null && !description.isEmpty()) {
            ensureFirstIconView(null);
            firstIconView.setContentDescription(description);
        }
    }

    @Override
    public void setSearchFirstIconOnClickListener(View.OnClickListener listener) {
        if (!useSystemSearch) {
            firstIconClickListener = listener;
        }
    }

    /**
     * The flag is what the text watcher and clearText check before re-showing the icon. Hiding
     * sets the view GONE but keeps it in the container.
     */
    @Override
    public void setSearchFirstIconVisible(boolean visible) {
        if (!useSystemSearch) {
            firstIconVisible = visible;
            if (visible) {
                ensureFirstIconView(null);
            }
            if (firstIconView != null) {
                firstIconView.setVisibility(visible ? 0 : 8);
            }
        }
    }

    @Override
    public void setSearchHint(String hint) {
        if (useSystemSearch) {
            sysSearchView.setSearchHint(hint);
        } else {
            searchEdit.setHint(hint);
        }
    }

    /**
     * Ignored in the global theme, which keeps its themed hint colour.
     */
    @Override
    public void setSearchHintTextColor(int color) {
        if (useSystemSearch) {
            sysSearchView.setSearchHintTextColor(color);
        } else if (!globalTheme) {
            searchEdit.setHintTextColor(color);
        }
    }

    @Override
    public void setSearchIcon(Drawable drawable) {
        setSearchIconDrawable(drawable, null);
    }

    @Override
    public void setSearchInputType(int inputType) {
        if (useSystemSearch) {
            sysSearchView.setSoftInputType(inputType);
        } else {
            searchEdit.setInputType(inputType);
        }
    }

    /**
     * System mode casts the view to ListView. Custom mode hides it (GONE) until search starts,
     * then sets the stacking order: list over its siblings and blur container above the list.
     */
    @Override
    public void setSearchList(View view) {
        if (useSystemSearch) {
            getSysSearchControl().setSearchList((ListView) view);
        } else {
            searchList = view;
            if (view != null) {
                view.setVisibility(8);
                searchList.bringToFront();
            }
            if (topBlurViewContainer != null) {
                topBlurViewContainer.bringToFront();
            }
        }
    }

    /**
     * Stacking order is mask, then list, then blur container. The mask is stored even in system
     * mode.
     */
    @Override
    public void setSearchListMask(View view) {
        searchListMask = view;
        if (view != null) {
            view.setVisibility(8);
            searchListMask.bringToFront();
        }
        if (searchList != null) {
            searchList.bringToFront();
        }
        if (topBlurViewContainer != null) {
            topBlurViewContainer.bringToFront();
        }
    }

    /**
     * System mode ignores this. The system view takes setSysSearchListener instead.
     */
    @Override
    public void setSearchListener(SearchViewDelegate.SearchListener listener) {
        if (!useSystemSearch) {
            searchListener = listener;
        }
    }

    @Override
    public void setSearchResultBackground(Drawable drawable) {
        if (useSystemSearch) {
            sysSearchView.setSearchResoultBackground(drawable);
        } else {
            resultBackground = drawable;
        }
    }

    /**
     * Custom mode stores the alpha that is shifted into the top byte of the backdrop colour.
     */
    @Override
    public void setSearchResultShadowAlpha(int alpha) {
        if (useSystemSearch) {
            getSysSearchControl().setShadowAlpha(alpha);
        } else {
            searchShadowAlpha = alpha;
        }
    }

    @Override
    public void setSearchSecondIconContentDescription(String description) {
        if (!useSystemSearch && description != null && !description.isEmpty()) {
            ensureSecondIconView(null);
            secondIconView.setContentDescription(description);
        }
    }

    @Override
    public void setSearchSecondIconOnClickListener(View.OnClickListener listener) {
        if (!useSystemSearch) {
            secondIconClickListener = listener;
        }
    }

    @Override
    public void setSearchSecondIconVisible(boolean visible) {
        if (!useSystemSearch) {
            secondIconVisible = visible;
            if (visible) {
                ensureSecondIconView(null);
            }
            if (secondIconView != null) {
                secondIconView.setVisibility(visible ? 0 : 8);
            }
        }
    }

    @Override
    public void setSearchStateMarginTop(int marginTop) {
        searchStateMarginTop = marginTop;
    }

    /**
     * Unlike clearText, this goes through the text watcher, so the icons, list and listener all
     * react. The cursor moves to the end, or to 0 for empty text, and a failed selection is only
     * logged.
     */
    @Override
    public void setSearchText(CharSequence text) {
        if (useSystemSearch) {
            sysSearchView.setQuery(text);
        } else {
            searchEdit.setText(text);
            try {
                int length = searchEdit.getText().length();
                searchEdit.setSelection(TextUtils.isEmpty(text) ? 0 : length);
            } catch (Exception e) {
                DebugLog.error("vsearchview_6.0.1.3_de", "Set search edit selection failed", e);
            }
        }
    }

    @Override
    public void setSearchTextColor(int color) {
        if (useSystemSearch) {
            sysSearchView.setTextColor(color);
        } else if (!globalTheme) {
            searchEdit.setTextColor(color);
        }
    }

    /**
     * When true, the search list itself is shown and faded, and handleTextChange leaves it alone.
     */
    @Override
    public void setShowSearchView(boolean show) {
        showSearchViewOnly = show;
    }

    /**
     * Decides between animated and immediate switches in both directions.
     */
    @Override
    public void setSwitchWithAnimator(boolean withAnimator) {
        if (useSystemSearch) {
            sysSearchView.getSearchControl().setSwitchWithAnimate(withAnimator);
        } else {
            switchWithAnimator = withAnimator;
        }
    }

    /**
     * These setSys methods take effect only in system mode and do nothing in custom mode.
     */
    @Override
    public void setSysAnimationListener(SearchControl.AnimationListener listener) {
        if (useSystemSearch) {
            getSysSearchControl().setAnimationListener(listener);
        }
    }

    @Override
    public void setSysDisableShadowProgess(float progress) {
        if (useSystemSearch) {
            sysSearchView.setDisableShadowProgess(progress);
        }
    }

    @Override
    public void setSysEnableInnerButtonClickProcess(boolean enable) {
        if (useSystemSearch) {
            sysSearchView.setEnableInnerButtonClickProcess(enable);
        }
    }

    @Override
    public void setSysScrollLockImp(SearchView.IScrollLock lock) {
        if (useSystemSearch) {
            sysSearchView.setScrollLockImp(lock);
        }
    }

    @Override
    public void setSysSearchAnimatorDuration(int duration) {
        if (useSystemSearch) {
            sysSearchView.setAnimatorDuration(duration);
        }
    }

    @Override
    public void setSysSearchDisableShadow(Drawable drawable) {
        if (useSystemSearch) {
            sysSearchView.setDisableShadow(drawable);
        }
    }

    @Override
    public void setSysSearchDivider(boolean show) {
        if (useSystemSearch) {
            sysSearchView.showDivider(show);
        }
    }

    @Override
    public void setSysSearchListener(SearchView.SearchLinstener linstener) {
        if (useSystemSearch) {
            sysSearchView.setSearchLinstener(linstener);
        }
    }

    @Override
    public void setSysSearchMarginLeft(int margin) {
        if (useSystemSearch) {
            sysSearchView.setSearchMarginLeft(margin);
        }
    }

    @Override
    public void setSysSearchMarginRight(int margin) {
        if (useSystemSearch) {
            sysSearchView.setSearchMarginRight(margin);
        }
    }

    @Override
    public void setSysSearchType(int type) {
        if (useSystemSearch) {
            getSysSearchControl().setSearchBarType(type);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // colors[2] is the cursor and button accent by day. At night the cursor uses colors[2]
        // mapped through VThemeIconUtils.getNightColor, while the button uses colors[1].
        setCursorTint(ColorStateList.valueOf(colors[2]), PorterDuff.Mode.SRC_IN, false);
        // Reapplies the saved line colours without saving them again.
        setContentLineColor(savedContentLineColor, false);
        setRightLineColor(savedRightLineColor, false);
        if (isNewStyle) {
            int color = colors[2];
            // The button colour changes only when colors[2] differs from the saved button colour,
            // and the saved value is not replaced.
            if (color != rightButtonTextColor) {
                rightButton.setTextColor(color);
            }
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // Reapplies the saved line colours, then gives the new-style button colors[1] when it
        // differs from the saved button colour, without saving it.
        setCursorTint(ColorStateList.valueOf(VThemeIconUtils.getNightColor(colors[2])), PorterDuff.Mode.SRC_IN, false);
        setContentLineColor(savedContentLineColor, false);
        setRightLineColor(savedRightLineColor, false);
        if (isNewStyle) {
            int color = colors[1];
            if (color != rightButtonTextColor) {
                rightButton.setTextColor(color);
            }
        }
    }

    /**
     * A system theme colour of -1 is treated as absent, and nothing changes.
     */
    @Override
    public void setSystemColorRom13AndLess(float alpha) {
        int color = VThemeIconUtils.getSystemThemeColor();
        if (color != -1) {
            setCursorTint(ColorStateList.valueOf(color), PorterDuff.Mode.SRC_IN, false);
            if (isNewStyle && color != rightButtonTextColor) {
                rightButton.setTextColor(color);
            }
        }
    }

    /**
     * Stores the inverse as activeBlurBgAlpha, which the title animator checks for 0 or 1. An
     * alpha of 0.3 stores 0.7.
     */
    @Override
    public void setTopBlurViewContainerBackgroundAlpha(float alpha) {
        if (DebugLog.enabled) {
            DebugLog.debug("vsearchview_6.0.1.3_de", "setBlurViewsBackgroundAlpha alpha:" + (1.0F - alpha));
        }
        if (blurEnable) {
            float backgroundAlpha = activeBlurBgAlpha = 1.0F - alpha;
            setBlurViewsBackgroundColor(ViewTools.h(windowBackgroundColor, backgroundAlpha));
        }
    }

    /**
     * Must be set before setTopSearchLayout, which ignores its view unless top enter is on.
     */
    @Override
    public void setTopEnter(boolean enter) {
        topEnter = enter;
    }

    @Override
    public void setTopSearchLayout(View view) {
        if (topEnter && view != null) {
            topSearchLayout = view;
        }
    }

    /**
     * Restores the resource colours and saved cursor list. The new style restores the saved button
     * colour, and the old style restores the saved line colours.
     */
    @Override
    public void setViewDefaultColor() {
        setSearchTextColor(ResourceValues.getColor(context, textColorResId));
        setSearchHintTextColor(ResourceValues.getColor(context, hintColorResId));
        if (isNewStyle) {
            rightButton.setTextColor(rightButtonTextColor);
        } else {
            setContentLineColor(savedContentLineColor, false);
            setRightLineColor(savedRightLineColor, false);
        }
        setCursorTint(savedCursorColorList, PorterDuff.Mode.SRC_IN, false);
        setBackgroundColorResId(backgroundColorResId);
    }

    /**
     * Clearing the id stops later refreshes from replacing this colour with a resource colour.
     */
    @Override
    public void setWindowBackgroundColor(int color) {
        windowBackgroundResId = -1;
        windowBackgroundColor = color;
    }

    /**
     * Keeps the id so the colour is re-resolved at search start, at return start and on day/night
     * changes.
     */
    @Override
    public void setWindowBackgroundResId(int resId) {
        windowBackgroundResId = resId;
        windowBackgroundColor = ResourceValues.getColor(context, resId);
    }

    /**
     * LinearLayout subclass with default horizontal orientation. It holds the search icon, edit
     * text, clear icon and extra icons in the order they are added.
     */
    private class SearchContainerLayout extends LinearLayout {
        SearchContainerLayout(Context context) {
            super(context);
        }
    }
}
