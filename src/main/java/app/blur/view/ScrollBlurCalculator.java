/*
 * Turns a NestedScrollView's scroll position into two fractions that ramp over edgeThreshold: a
 * top one, reported through onBlurAlphaChanged as content scrolls up to marginTop, and a bottom
 * one, reported through onBlurRadiusChanged as the content's end nears the bottom view.
 * calculateScroll works from the settled scroll position and stores its results in topPercent and
 * bottomPercent. calculateNestedScroll works from the position after a pending distanceY and reads
 * the stored topPercent, so it depends on calculateScroll having run. When invertPercent is true,
 * every reported value below 1 becomes 0. checkBottomChild switches the bottom distance to the
 * window positions of the last visible child and the bottom view.
 */
package app.blur.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DpConverter;
import com.torviria.core.utils.DeviceInfo;

public class ScrollBlurCalculator {

    private static final String TAG = "VNestScrollViewScrollBlur";

    private float largeOffset = DpConverter.dpToPx(12.0f);

    /**
     * Width of both ramps in pixels; distances beyond it give 0.
     */
    private float edgeThreshold = DpConverter.dpToPx(6.0f);
    private int scrollY;
    /**
     * Read once per instance from the ROM version; it controls the snapping before each callback.
     */
    private final boolean invertPercent = DeviceInfo.isRom15OrLater(DeviceInfo.getRomVersion());

    // 是否根据最底部子view的位置计算底部距离
    private boolean checkBottomChild = false;
    /**
     * Set by calculateScroll and reset to 0 by calculateNestedScroll when the view has no height;
     * calculateNestedScroll reads it to skip the top calculation.
     */
    private float topPercent = 0.f;
    private float bottomPercent = 1.f;

    /**
     * Returns the last visible child of the scroll view's content, searching from the end. It
     * returns the content child itself if that is not a ViewGroup, or null when the search finds
     * no visible child.
     */
    private View findBottomChild(NestedScrollView scrollView) {
        View child = scrollView.getChildAt(0);
        if (child instanceof ViewGroup vp) {
            for (int i = vp.getChildCount(); i >= 0; i--) {
                View temp = ViewTools.getChildAt(vp, i);
                if (ViewTools.isVisible(temp)) {
                    child = temp;
                    break;
                } else {
                    child = null;
                }
            }
        }
        return child;
    }


    /**
     * @param marginTop     topView的margintop值
     * @param marginBottom  bottomView的marginBottom值
     * @param topView       上边距参考的view，可以为空
     * @param bottomView    下边距参考的view，可以为空
     * @param distanceY     滚动的距离
     * @param callback      百分比回调，可以为空
     */
    public void calculateNestedScroll(final NestedScrollView scrollView, int marginTop, int marginBottom, View topView, View bottomView, float distanceY, BlurCallback callback) {
        if (scrollView == null) {
            DebugLog.debug(TAG, "scrollView is null");
            return;
        }
        // Scroll position once the pending scroll is applied, e.g. scrollY 100 with distanceY 20
        // gives 80.
        float y_temp = -distanceY + scrollView.getScrollY();
        int height = scrollView.getHeight();
        int childHeight = scrollView.getChildAt(0).getHeight();
        // Bottom edge of the visible area in content coordinates: scroll position plus height,
        // less vertical padding.
        int t_temp = (int) (y_temp + height - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
        if (topView != null) {
            float topPercentTemp = 1f;
            if (height == 0) {
                // scrollView高度为0，则不进行计算
                this.topPercent = 0f;
                topPercentTemp = 0f;
            } else {
                // Distance still to scroll before the content has moved by marginTop; zero or
                // below means it is past that point.
                float distance_top_temp = marginTop - y_temp;
                // Once topPercent has reached 1 the top reports it as it is, and the bottom view is
                // still worked out. Otherwise either condition alone gives zero; the later
                // distance_top_temp > edgeThreshold test is therefore never reached.
                if (this.topPercent >= 1.f) {
                    topPercentTemp = this.topPercent;
                } else if (y_temp <= 0 || distance_top_temp > edgeThreshold) {
                    if (callback != null) {
                        callback.onBlurAlphaChanged(0f);
                    }
                    topPercentTemp = 0f;
                } else if (y_temp > marginTop || distance_top_temp < 0 || distance_top_temp > edgeThreshold) {
                    topPercentTemp = 1f;
                } else {
                    // 在0-6dp范围内按距离计算百分比
                    topPercentTemp = (float) (Math.round((edgeThreshold - distance_top_temp) / edgeThreshold * 100.0) / 100.0);//如0.23
                    if (DebugLog.enabled) {
                        DebugLog.debug(TAG, "the top sliding of NestScrollView is between 0-6dp, topPercentTemp:" + topPercentTemp);
                    }
                }
            }
            if (DebugLog.enabled) DebugLog.debug(TAG, "NestScrollView calculateNestedScroll topPercentTemp：" + topPercentTemp);
            if (callback != null) {
                float percent = Math.min(topPercentTemp, 1.f);
                // Clamps to 1, then with invertPercent snaps to 0 or 1, e.g. 0.5 becomes 0 and 1
                // stays 1.
                percent = invertPercent ? (percent < 1.f ? 0f : 1.f) : percent;
                callback.onBlurAlphaChanged(percent);
            }
        }
        if (bottomView != null) {
            View child = findBottomChild(scrollView);
            float bottomPercentTemp = 1.f;
            if (checkBottomChild) {
                child = findBottomChild(scrollView);
            }

            // child is null when the content has children but none of them is visible.
            if (height == 0 || child == null) {
                // scrollView高度为0或没有子view时
                this.bottomPercent = 0f;
                bottomPercentTemp = 0f;
            } else {
                // scrollview底部距离bottomview的距离
                int bottomDistance = t_temp + marginBottom - childHeight;
                if (checkBottomChild) {
                    // 用最底部子view的底部与bottomView顶部的距离
                    int[] outloc = new int[2];
                    child.getLocationInWindow(outloc);
                    int childViewBottom = outloc[1] + child.getHeight();
                    int[] outloc2 = new int[2];
                    bottomView.getLocationInWindow(outloc2);
                    int bottomViewTop = outloc2[1];//获取bottomView的top
                    // Window coordinates: positive while the bottom view's top lies below the
                    // child's bottom, negative once they overlap.
                    bottomDistance = bottomViewTop - childViewBottom;
                    if (DebugLog.enabled) {
                        DebugLog.debug(TAG, "calculateNestedScroll bottomDistance=" + bottomDistance + ", bottomViewTop=" + bottomViewTop + ", childViewBottom=" + childViewBottom + ", marginBottom=" + marginBottom);
                    }
                }
                // Negative distances give values above 1; only the callback path clamps them.
                if (bottomDistance > edgeThreshold) {
                    bottomPercentTemp = 0f;
                } else if (bottomDistance <= edgeThreshold) {
                    bottomPercentTemp = (float) (Math.round((edgeThreshold - bottomDistance) / edgeThreshold * 100.0) / 100.0);//如0.23
                    if (DebugLog.enabled) {
                        DebugLog.debug(TAG, "the bottom sliding of NestScrollView is between 0-6dp, bottomPercentTemp:" + bottomPercentTemp);
                    }
                } else {
                    bottomPercentTemp = 1f;
                }
            }
            if (DebugLog.enabled) DebugLog.debug(TAG, "NestScrollView calculateNestedScroll bottomPercentTemp：" + bottomPercentTemp);
            if (callback != null) {
                float percent = Math.min(bottomPercentTemp, 1f);
                percent = invertPercent ? (percent < 1.f ? 0f : (1f)) : percent;
                callback.onBlurRadiusChanged(percent);
            }
        }
    }

    /**
     * @param marginTop    topview的margintop
     * @param marginBottom bottomView的marginBottom
     */
    public void calculateScroll(final NestedScrollView scrollView, int marginTop, int marginBottom, View topView, View bottomView, BlurCallback callback) {
        if (scrollView == null) {
            DebugLog.debug(TAG, "scrollView is null");
            return;
        }
        // Saved in the field; this method uses the scroll position without any pending offset.
        scrollY = scrollView.getScrollY();
        int height = scrollView.getHeight();//可见高度
        int childHeight = scrollView.getChildAt(0).getHeight();//内容实际高度
        int t_temp = scrollY + height - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        if (topView != null) {
            if (height == 0) {
                // scrollView高度为0，则不进行计算
                topPercent = 0f;
            } else {
                int distance_top_temp = marginTop - scrollY;
                // Unlike calculateNestedScroll, the stored topPercent is not consulted and no
                // early 0 is sent, so the top is worked out afresh here.
                if (scrollY <= 0 || distance_top_temp > edgeThreshold) {
                    topPercent = 0f;
                } else if (scrollY > marginTop || distance_top_temp < 0 || distance_top_temp > edgeThreshold) {
                    topPercent = 1f;
                } else {
                    topPercent = (float) (Math.round((edgeThreshold - distance_top_temp) / edgeThreshold * 100.0) / 100.0);//如0.23
                    if (DebugLog.enabled) {
                        DebugLog.debug(TAG, "The distance between NestScrollView and the top is between 0-6dp, topPercent:" + topPercent);
                    }
                }
            }
            if (DebugLog.enabled) DebugLog.debug(TAG, "NestScrollView calculateScroll topPercent：" + topPercent);
            if (callback != null) {
                // Writes the clamped and possibly inverted value back into topPercent. That stored
                // value is what makes calculateNestedScroll report 1 without working out the top.
                topPercent = Math.min(topPercent, 1.f);
                topPercent = invertPercent ? topPercent < 1.f ? 0f : 1f : topPercent;
                callback.onBlurAlphaChanged(topPercent);
            }
        }
        if (bottomView != null) {
            // Content-based distance, as in calculateNestedScroll; it is replaced by the
            // window-based gap only when checkBottomChild is set and a visible child exists.
            int bottomDistance = t_temp + marginBottom - childHeight;
            if (checkBottomChild) {
                View child = findBottomChild(scrollView);

                if (height == 0 || child == null) {
                    // scrollView高度为0或没有子view时
                    bottomPercent = 0f;
                } else {
                    // 用最底部子view的底部与bottomView顶部的距离
                    int[] outloc = new int[2];
                    child.getLocationInWindow(outloc);
                    int childViewBottom = outloc[1] + child.getHeight();
                    int[] outloc2 = new int[2];
                    bottomView.getLocationInWindow(outloc2);
                    int bottomViewTop = outloc2[1];//获取bottomView的top
                    bottomDistance = bottomViewTop - childViewBottom;
                    if (DebugLog.enabled) {
                        DebugLog.debug(TAG, "calculateNestedScroll bottomDistance:" + bottomDistance + ", childViewBottom:" + childViewBottom + ", bottomViewTop:" + bottomViewTop);
                    }
                }
            }
            if (bottomDistance > edgeThreshold) {
                bottomPercent = 0f;
            } else if (bottomDistance <= edgeThreshold) {
                bottomPercent = (float) (Math.round((edgeThreshold - bottomDistance) / edgeThreshold * 100.0) / 100.0);//如0.23
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "the bottom sliding of NestScrollView is between 0-6dp, bottomPercent:" + bottomPercent);
                }
            } else {
                bottomPercent = 1f;
            }
            if (DebugLog.enabled) DebugLog.debug(TAG, "NestScrollView calculateScroll bottomPercent：" + bottomPercent);
            if (callback != null) {
                // Like the top value, the clamped and snapped result is stored back in
                // bottomPercent, but only when a callback is given.
                bottomPercent = Math.min(bottomPercent, 1f);
                bottomPercent = invertPercent ? (bottomPercent < 1.f ? 0f : 1f) : bottomPercent;
                callback.onBlurRadiusChanged(bottomPercent);
            }
        }
    }
}
