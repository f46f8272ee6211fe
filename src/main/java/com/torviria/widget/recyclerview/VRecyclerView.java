/*
 * Extends RecyclerView with responsive grid handling, scroll tracking, tap-during-fling detection
 * and an optional overlay fast scroller. Many responsive-layout calls are forwarded to a
 * VGridDelegate built in the constructor. apply takes incoming grid operations and rewrites the
 * span count and spacing decoration whenever the column sum changes. onScrolled accumulates
 * absolute scroll offsets and samples a velocity; onScrollStateChanged clears that velocity on
 * idle, and onInterceptTouchEvent reads it on touch down. The fast scroller is built from XML
 * attributes on attach, or through setVFastScrollerEnable, and replaces the standard vertical
 * scrollbar while it is active.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.grid.GridOp;
import app.grid.GridOpApplier;
import app.responsive.GridContainerDelegate;
import app.responsive.GridIndentListener;
import app.responsive.ResponsiveGridHost;
import app.responsive.ResponsiveState;
import app.responsive.ResponsiveStateManager;
import app.responsive.VGridDelegate;
import app.scroll.indent.OverlayController;
import app.scroll.indent.ScrollbarBuilder;

import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.PixelUtils;
import com.torviria.core.utils.ResUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 自定义RecyclerView。<br />
 * com.torviria.widget.recyclerview.VRecyclerView.<br />
 * 该组件RecyclerView扩展，提供了列表在大、小屏下自适应列数展示的布局能力，具备以下功能：<br />
 * <ul>
 * <li>支持大、小屏下自适应列数展示。LinearLayoutManager时使用特性动态调整缩进展示，GridLayoutManager时提供设定span能力。</li>
 * </ul>
 */
public class VRecyclerView extends RecyclerView implements GridContainerDelegate, GridOpApplier {
	private static final String TAG = "VRecyclerView";
    private final boolean isSplitScreen;
	private GridOp curGridOp;
	/**
	 * When true, onLayout posts a responsive dispatch after every layout pass.
	 */
	private boolean needFilterBreakPoint;
	/** Current horizontally scrolled distance */
	private int scrolledDx = 0;
	/** Current vertically scrolled distance */
	private int scrolledDy = 0;
	/**
	 * While true, the next onScrolled seeds scrolledDx and scrolledDy from the view's computed
	 * offsets. onAttachedToWindow sets it to true again.
	 */
	private boolean isFirstScroll = true;
	private long longDuration = 600L;
	private long shortDuration = 350L;
	private long secondShortDuration = 350L;
	private Drawable backgroundDrawable = null;
	private int backgroundColor = 0;
	private int foregroundColor = 0;
	private ColorDrawable colorDrawable = null;
	private View anchorView = null;
	// 当前计算滚动速度距离
	private int lastScrollDistance;
	/**
	 * Time in milliseconds of the last velocity sample. 0 means there is no sample yet, so the
	 * first event only records a baseline.
	 */
	private long lastScrollTime;
	/**
	 * The interpolator is defined with the following points:
	 * <li>{@code (0, 0)}
	 * <li>{@code (0.2, 0.9)}
	 * <li>{@code (0.1, 1.0)}
	 * <li>{@code (1.0f, 1.0f)}
	 */
	private Interpolator springInterpolator = new PathInterpolator(0.2f, 0.9f, 0.1f, 1.0f);
	private boolean vFastScrollerEnable = false;
	private Object vFastScroller; // 支持FastScroller功能
	private boolean scrollClickable = true;
	private Rect vFastScrollerPadding = new Rect();
	/**
	 * Column sum of the last applied grid operation. It starts at 0, and apply does nothing while
	 * the incoming sum equals it.
	 */
	private int spanSum;
	private VGridDelegate gridContainer;
	/**
	 * Sampled speed in pixels per second, read by onInterceptTouchEvent and reset to 0 when
	 * scrolling goes idle.
	 */
	private float currentVelocity = 0.0F;
	private boolean isSpringEffect;
	/**
	 * Written by the color callbacks in getDefaultHightColor and returned from that method.
	 */
	private int highlightColor;

	public VRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		com.torviria.core.utils.ViewVersionUtils.setVersion(this,"6.0.0.4");
        this.isSplitScreen = com.torviria.core.utils.DeviceUtils.isSplitScreen(context);
		// Built only here, so every forwarding method below and onConfigurationChanged use this
		// single instance.
		gridContainer = new VGridDelegate(this, context, attrs, defStyleAttr, RecyclerStyleRes.styleDefault);
		initAttributes(attrs, defStyleAttr);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// Clearing the velocity on idle means a touch down after the list has stopped is never
		// treated as a tap during a fling. When scrollClickable is false, the value is left as it
		// is.
		if (state == SCROLL_STATE_IDLE) {
			scrollTopBack = false;
			if (scrollClickable) {
				currentVelocity = 0.0F;
			}
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		// Both counters must still be zero. The offset before this event is rebuilt from the
		// computed offset: if computeVerticalScrollOffset returns 500 and dy is 20, scrolledDy
		// starts at 480 and becomes 500 after the addition below.
		if (scrolledDy == 0 && scrolledDx == 0 && isFirstScroll) {
			scrolledDx = computeHorizontalScrollOffset() - dx;
			scrolledDy = computeVerticalScrollOffset() - dy;
			isFirstScroll = false;
			com.torviria.core.utils.LogUtils.d(TAG, "onScrolled isFirstScroll mScrolledDx:" + scrolledDx + ", mScrolledDy:" + scrolledDy);
		}
		//获取当前滚动距离
		scrolledDx += dx;
		scrolledDy += dy;
		// 消除±1像素的偏差
		scrolledDx = scrolledDx >= -1 && scrolledDx <= 1 ? 0 : scrolledDx;
		scrolledDy = scrolledDy >= -1 && scrolledDy <= 1 ? 0 : scrolledDy;
		/**
		 * 计算当前滚动速度,预判点击
		 */
		if (scrollClickable && getScrollState() != SCROLL_STATE_IDLE) {
			// The axis with the larger delta is used, and equal deltas count as vertical.
			boolean isVertical = Math.abs(dx) <= Math.abs(dy);
			long mCurrentTouchMoveTime = System.currentTimeMillis();
			// A zero or non-increasing clock skips the calculation and keeps the previous
			// velocity.
			if (0 != lastScrollTime && mCurrentTouchMoveTime - lastScrollTime > 0) {
				// Velocity is the change between consecutive deltas, not the delta itself. For dy
				// 40 and then dy 30 ten milliseconds apart, this gives |30 - 40| * 1000 / 10 =
				// 1000. The integer division happens before conversion to float.
				currentVelocity = Math.abs((isVertical ? dy : dx) - lastScrollDistance) * 1000 / (mCurrentTouchMoveTime - lastScrollTime);
			}
			lastScrollTime = mCurrentTouchMoveTime;
			lastScrollDistance = isVertical ? dy : dx;
			com.torviria.core.utils.LogUtils.d(TAG, "mCurrentVelocity: " + currentVelocity + "isVertical:" + isVertical);
		}
	}

	/**
	 * Set by callers through setScrollTopBack and cleared by onScrollStateChanged when scrolling
	 * goes idle.
	 */
	private boolean scrollTopBack = false;

	public void setScrollTopBack(boolean isVMScrollTopBack) {
		this.scrollTopBack = isVMScrollTopBack;
	}

    @Override
    public void apply(GridOp gridOp) {
        LogUtils.d(TAG, "onBreakPointChange : " + gridOp.toString());
        // Stored before the span check, so getCurGridOp returns the latest operation even when
        // nothing is laid out again.
        curGridOp = gridOp;
        int gridSpace = PixelUtils.toPx(gridOp.getGridLayout().getSpace());
        int gridMargins = PixelUtils.toPx(gridOp.getGridLayout().getDisplayMargins());
        int spanSum = gridOp.getGridLayout().getSum();
        int span = (int) gridOp.getGridPair().getSpan();
        int childSpan = (int) gridOp.getGridChild().getChildSpan();
        LogUtils.d(TAG,
                "onBreakPointChange gridSpace:" + gridSpace + ", gridMargins:" + gridMargins + ", span:" + span + ", spanSum:" + spanSum + ", childSpan:" + childSpan);
        // The cached spanSum is stored in every branch once the layout manager has been updated.
        if (this.spanSum != spanSum) {
			LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
				// GridLayoutManager takes the pair span directly as its column count and uses the
				// full gap between items.
				resetGridDecoration(span, gridSpace, gridMargins);
				((GridLayoutManager) layoutManager).setSpanCount(span);
				this.spanSum = spanSum;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Staggered grids derive the column count as spanSum / childSpan; for example, 12
                // / 4 = 3. Half the gap is passed because GridSpacingItemDecoration puts the full
                // value on both sides of each staggered item. A childSpan of 0 throws
                // ArithmeticException.
                int mSpanCount = spanSum / childSpan;
				resetGridDecoration(mSpanCount, gridSpace / 2, gridMargins - gridSpace / 2);
				((StaggeredGridLayoutManager) layoutManager).setSpanCount(mSpanCount);
				this.spanSum = spanSum;
            } else {
                // Other layout managers only record the sum, so the same operation is not
                // processed again.
                this.spanSum = spanSum;
            }
        }
    }

    public void setIsSpringEffect(boolean springEffect) {
        isSpringEffect = springEffect;
    }

    /**
     * This and the other responsive overrides below forward straight to the grid delegate returned
     * by getGridContainer.
     */
    @Override
    public int getCustomDefaultIndent() {
        return getGridContainer().getCustomDefaultIndent();
    }

    @Override
    public void setCustomDefaultIndent(int indent) {
        getGridContainer().setCustomDefaultIndent(indent);
    }

    @Override
    public boolean isFullColumn() {
        return getGridContainer().isFullColumn();
    }

    @Override
    public void setFullColumn(boolean fullColumn) {
        getGridContainer().setFullColumn(fullColumn);
    }

    @Override
    public void setCardStyle(boolean isCardStyle) {
        getGridContainer().setCardStyle(isCardStyle);
    }

    @Override
    public void updateGridLayout() {
        getGridContainer().updateGridLayout();
    }

    @Override
    public int getIndentType() {
        return getGridContainer().getIndentType();
    }

    @Override
    public void setIndentType(int indentType) {
        getGridContainer().setIndentType(indentType);
    }

    @Override
    public void setSplitScreen(boolean isSplitScreen) {
        getGridContainer().setSplitScreen(isSplitScreen);
    }

    @Override
    public void setGridIndent(boolean isGridIndent) {
        getGridContainer().setGridIndent(isGridIndent);
    }

    @Override
    public int getOffset() {
        return getGridContainer().getOffset();
    }

    /**
     * 设置偏移量
     */
    @Override
    public void setOffset(int offset) {
        getGridContainer().setOffset(offset);
    }

    @Override
    public int getGridIndent() {
        return getGridContainer().getGridIndent();
    }

    @Override
    public int getFoldPageMargin() {
        return getGridContainer().getFoldPageMargin();
    }

    @Override
    public void setFoldPageMargin(int margin) {
        getGridContainer().setFoldPageMargin(margin);
    }

    public GridOpApplier getBreakPointChangeListener() {
        return this;
    }

    public GridOp getCurGridOp() {
        return curGridOp;
    }

    @Override
    public LayoutManager getLayoutManager() {
        return super.getLayoutManager();
    }

    public void setGridSpanListener(GridSpanListener listener) {

    }

    public void setScrollTopExpandListener(ScrollTopExpandListener listener) {
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fast scroller enabled from XML is created here, once the view is attached.
		updateVFastScroller();
		//重新attach后需要重新计算offset距离
		isFirstScroll = true;
	}

	private void updateVFastScroller() {
		// Does nothing unless the scroller is enabled. setVFastScrollerEnableInternal builds a
		// scroller only when none exists, so repeated attaches reuse it.
		if (!vFastScrollerEnable) {
			return;
		}
		setVFastScrollerEnableInternal(true);
	}

	/**
	 * 获取vFastScroller的padding
	 */
	public Rect getVFastSCrollerPadding() {
		return vFastScrollerPadding;
	}

	/**
	 * 设置vFastScroller的padding
	 */
	public void setVFastSCrollerPadding(Rect padding) {
		// Null or unchanged padding is ignored. While no OverlayController exists, the call stores
		// nothing, so the XML padding is still the one a later scroller is built with.
		if (padding == null || padding.equals(vFastScrollerPadding)) {
			return;
		}
		Object vFastScroller = this.vFastScroller;
		if (!(vFastScroller instanceof OverlayController)) {
			return;
		}
		vFastScrollerPadding.set(padding);
		((OverlayController) vFastScroller).setPaddingRect(vFastScrollerPadding);
	}

	public OverlayController getVFastScroller() {
		Object object = vFastScroller;
		// Returns null whenever the fast scroller is disabled or was never built.
		if (!(object instanceof OverlayController)) {
			return null;
		}
		return (OverlayController) object;
	}

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.gridContainer.updateConfiguration(newConfig);
    }

    // ************************************** translation ******************************************************************************************
    private final static int TYPE_TRANSLATION_X = 1;
    private final static int TYPE_TRANSLATION_Y = 2;
    private final static int TYPE_TRANSLATION_Z = 3;
    private Set scrollListeners = new HashSet();
    private boolean translationXEnable = true;

    public void setTranslationXEnable(boolean enable) {
        translationXEnable = enable;
    }

    @Override
    public void setTranslationX(float translationX) {
        // Disabling the flag only blocks the view's own movement; the value is still dispatched.
        if (translationXEnable) {
            super.setTranslationX(translationX);
        }
        dispatchTranslation(translationX, TYPE_TRANSLATION_X);
    }

    private boolean translationYEnable = true;

    public void setTranslationYEnable(boolean enable) {
        translationYEnable = enable;
    }

    @Override
    public void setTranslationY(float translationY) {
        if (translationYEnable) {
            super.setTranslationY(translationY);
        }
        // The fast scroller receives the Y offset even when translationYEnable is false.
        updateFastScrollerOffset(translationY);
        dispatchTranslation(translationY, TYPE_TRANSLATION_Y);
    }

    private boolean translationZEnable = true;

    public void setTranslationZEnable(boolean enable) {
        translationZEnable = enable;
    }

    @Override
    public void setTranslationZ(float translationZ) {
        if (translationZEnable) {
            super.setTranslationZ(translationZ);
        }
        dispatchTranslation(translationZ, TYPE_TRANSLATION_Z);
    }

    private void dispatchTranslation(float translation, int type) {
        if (!isInvalidTranslationType(type)) {
            Set listeners = scrollListeners;
            if (listeners != null && !listeners.isEmpty()) {
                for (Object listener : scrollListeners) {
                    java.util.Objects.requireNonNull(listener);
                    if (type == TYPE_TRANSLATION_X) {
                        throw null;
                    }
                    if (type == TYPE_TRANSLATION_Y) {
                        throw null;
                    }
                    if (type == TYPE_TRANSLATION_Z) {
                        throw null;
                    }
                }
            }
        }
    }

    private void updateFastScrollerOffset(float offsetY) {
        // Without an enabled and built scroller, the offset is dropped.
        if (!vFastScrollerEnable) {
            return;
        }
        OverlayController scroller = getVFastScroller();
        if (scroller != null) {
            scroller.setTranslationOffset(offsetY);
        }
    }
    // translation ***************************************************************************************************************************

	private static boolean isInvalidTranslationType(int type) {
		return type != TYPE_TRANSLATION_X && type != TYPE_TRANSLATION_Y && type != TYPE_TRANSLATION_Z;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private boolean highlightEnable = true;
	private boolean animEnable = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		com.torviria.core.utils.LogUtils.d(TAG, "onInterceptTouchEvent: " + MotionEvent.actionToString(ev.getAction()) + ", mCurrentVelocity:" + currentVelocity + ", isScrollClickable:" + scrollClickable);
		//如果是惯性碰巧有小势能进入点击拦截为false让其实现点击
		if (scrollClickable && ev.getAction() == MotionEvent.ACTION_DOWN && currentVelocity > 0 && currentVelocity < 160) {
			// The velocity must lie strictly between 0 and 160 pixels per second. An idle list has
			// 0 and falls through, and faster flings go to the default interception.
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		// Without attributes the defaults stay in place: fast scroller off, zero padding and
		// scrollClickable true.
		if (attrs == null) {
			return;
		}

		final TypedArray a = getContext().obtainStyledAttributes(attrs, RecyclerAttrRes.styleable, defStyle, 0);
		vFastScrollerEnable = a.getBoolean(RecyclerAttrRes.fastScrollerEnable, false);

		// 填充fastScroller的insets
		vFastScrollerPadding.left = a.getDimensionPixelSize(RecyclerAttrRes.fastScrollerPaddingLeft, 0);
		vFastScrollerPadding.top = a.getDimensionPixelSize(RecyclerAttrRes.fastScrollerPaddingTop, 0);
		vFastScrollerPadding.right = a.getDimensionPixelSize(RecyclerAttrRes.fastScrollerPaddingRight, 0);
		vFastScrollerPadding.bottom = a.getDimensionPixelSize(RecyclerAttrRes.fastScrollerPaddingBottom, 0);
		/**
		 * 是否支持预判点击处理
		 */
		scrollClickable = a.getBoolean(RecyclerAttrRes.scrollClickable, true);
		// Releases the TypedArray, so it must not be read after this line.
		a.recycle();
	}

	private void resetGridDecoration(int span, int gridSpace, int gridMargins) {
		// Every decoration is removed, including any a caller added, so exactly one spacing
		// decoration remains afterwards.
		while (getItemDecorationCount() > 0) {
			removeItemDecorationAt(0);
		}
		// includeEdge is false, so only the gaps between items receive spacing.
		addItemDecoration(new GridSpacingItemDecoration(span, gridSpace, false));
	}

	// Fastscroller模式和普通滚动条模式互斥存在
	private void setVFastScrollerEnableInternal(boolean enable) {
		vFastScrollerEnable = enable;
		// Any value that is not an OverlayController is treated as no scroller.
		final OverlayController scrollEffect = (vFastScroller instanceof OverlayController) ? (OverlayController) vFastScroller : null;
		if (enable) {
			if (scrollEffect == null) {
				vFastScroller = (new ScrollbarBuilder(this).setInsetsRect(vFastScrollerPadding).resetDefaults().build());
			}
		} else {
			if (scrollEffect != null) {
				scrollEffect.setFastScrollEnable(enable);
			}
			vFastScroller = null;
		}
		// The standard vertical scrollbar is shown exactly when the fast scroller is off.
		setVerticalScrollBarEnabled(!enable);
	}

	public void setVFastScrollerEnable(boolean enable) {
		// Repeating the current state is a no-op, so an existing scroller is never rebuilt or
		// disabled twice.
		if (enable == vFastScrollerEnable) {
			return;
		}
		setVFastScrollerEnableInternal(enable);
	}

	@Override
	public void setLeftSplitScreen(boolean enable) {
		getGridContainer().setLeftSplitScreen(enable);
	}

	@Override
	public ResponsiveState getResponsiveState() {
		return getGridContainer().getResponsiveState();
	}

	@Override
	public void setCustomResponsiveState(ResponsiveState state) {
		getGridContainer().setCustomResponsiveState(state);
	}

	@Override
	public void setGridIndentListener(GridIndentListener listener) {
		getGridContainer().setGridIndentListener(listener);
	}

	@Override
	public ResponsiveGridHost getGridContainer() {
		return gridContainer;
    }

    @Override
    public ResponsiveStateManager getBaseStateManager() {
        return getGridContainer().getBaseStateManager();
    }

	protected int getDefaultHightColor() {
		// With system colors on, the highlight is whatever the callback run by applySystemColor
		// stored, and the field is returned after that call.
		if (com.torviria.core.utils.SystemColorUtils.isSystemColorEnabled()) {
			VThemeIconUtils.applySystemColor(getContext(), true, new VThemeIconUtils.ISystemColorRom14() {
				@Override
				public void setMyDynamicColor() {
					final int accentColor = VThemeIconUtils.getSystemColor(VRecyclerView.this.getContext(), VThemeIconUtils.COLOR_ACCENT, VThemeIconUtils.SHADE_DAY);
					// Keeps the accent RGB and scales its alpha to 15%. An opaque accent with
					// alpha 255 gives (int) 38.25 = 38.
					highlightColor = ((int) (Color.alpha(accentColor) * 0.15f)) << 24 | (accentColor & 0xFFFFFF);
				}
				@Override
				public void setMyDynamicColorNightMode() {
					final int accentColor = VThemeIconUtils.getSystemColor(VRecyclerView.this.getContext(), VThemeIconUtils.COLOR_ACCENT, VThemeIconUtils.SHADE_NIGHT);
					// Night mode uses 20% alpha, so an alpha of 255 becomes 51.
					highlightColor = ((int) (Color.alpha(accentColor) * 0.2f)) << 24 | (accentColor & 0xFFFFFF);
				}
				@Override
				public void setViewDefaultColor() {
					highlightColor = ResUtils.getColor(getContext(), RecyclerColorRes.colorHighlightLight);
				}
			});
			return highlightColor;
		}

        int colorHighlightRes = 0;
        // In split screen a named color resource from another package is tried first. An invalid
        // id falls through to the fixed resources below.
        if (isSplitScreen) {
            colorHighlightRes = ResUtils.getIdentifier(getContext(), "color_list_item_background_highlight", "color", "vivo");
        }
        if (!com.torviria.core.utils.ResUtils.isValidResId(colorHighlightRes)) {
            // ROM version 15 or above uses the dark highlight resource; older versions use the
            // light one.
            if (com.torviria.core.utils.RomUtils.getRomVersion(getContext()) >= 15) {
                colorHighlightRes = RecyclerColorRes.colorHighlightDark;
            } else {
                colorHighlightRes = RecyclerColorRes.colorHighlightLight;
            }
        }
		return ResUtils.getColor(getContext(), colorHighlightRes);
	}

	public int getScrolledDx() {
		return scrolledDx;
	}

	public int getScrolledDy() {
		return scrolledDy;
	}

	protected boolean getReverseLayout() {
		LayoutManager layoutManager = getLayoutManager();
		// GridLayoutManager is a LinearLayoutManager subclass, so the first branch covers it. Any
		// other manager reports false.
		boolean reverseLayout = false;
		if (layoutManager instanceof LinearLayoutManager) {
			reverseLayout = ((LinearLayoutManager) layoutManager).getReverseLayout();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			reverseLayout = ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
		}
		return reverseLayout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (needFilterBreakPoint) {
			// Posted so that the dispatch runs after this layout pass rather than inside it.
			post(new Runnable() {
				@Override
				public void run() {
					com.torviria.core.utils.LogUtils.d(TAG, "onLayout filterBreakPoint");
					dispatchResponsive(-2, null, null, null);
				}
			});
		}
	}
}
