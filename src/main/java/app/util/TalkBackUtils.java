/*
 * Gives screen-reader users better spoken output and actions. Most methods first call
 * isTalkBackEnabled, which requires both accessibility and touch exploration to be on, and do
 * nothing otherwise. Several helpers install an AccessibilityDelegateCompat that adds or strips
 * click and long-click actions, focus flags or custom labels whenever node info is built.
 * ViewCompat.setAccessibilityDelegate replaces the view's delegate, so the last of these calls on
 * a view wins. Other helpers set descriptions and headings, announce text, send delayed focus
 * events or prefix spoken text.
 */
package app.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.bbkcalculator.BBKCalculatorApplication;

import vivo.util.VLog;

public abstract class TalkBackUtils {
    /**
     * None of these public flags is read or written in this class; other code sets and reads them
     * as shared mutable state.
     */
    public static boolean talkBackFlag1 = false;
    public static boolean talkBackFlag2 = false;
    public static boolean talkBackFlag3 = false;
    public static boolean talkBackFlag4 = false;
    public static boolean talkBackFlag5 = false;
    public static boolean talkBackFlag6 = false;
    public static boolean talkBackFlag7 = false;
    // true while the window focus or orientation of the calculator is changing
    public static boolean focusChanging = false;
    public static boolean historyResultSelected = false;

    /**
     * The node reports click and long-click actions and both clickable flags even when the view
     * itself is not clickable, because the delegate sets them on every node-info build.
     */
    public static void addLongClickAction(View view) {
        if (!isTalkBackEnabled() || view == null) {
            VLog.e("BBKCalculator/TalkBackUtils", "addLongClickAction is null return");
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                info.setClickable(true);
                info.setLongClickable(true);
            }
        });
    }

    /**
     * Returns "" when TalkBack is off or str is empty, so the result is not a pass-through. The
     * speech service package's metadata key aiservice.tts.version decides the version. Below 4, or
     * when the value is not an Integer and the version stays 0, str comes back unchanged. From 4
     * upward, commas are removed and "[calc]" is prefixed, so "1,234" becomes "[calc]1234". A
     * missing package or null metadata throws into the catch, which also returns str.
     */
    public static String addTalkbackFrontText(String str) {
        String finalStr = "";
        if (!isTalkBackEnabled() || TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            int talkBackVersion = 0;
            Bundle metaData = BBKCalculatorApplication.getInstance().getPackageManager().getApplicationInfo("com.vivo.aiservice", 128).metaData;
            Object metaDataVersion = metaData.get("aiservice.tts.version");
            if (metaDataVersion instanceof Integer) {
                talkBackVersion = Integer.parseInt(metaDataVersion.toString());
            }
            VLog.d("BBKCalculator/TalkBackUtils", "<addTalkbackFrontText>  version :  " + talkBackVersion);
            if (talkBackVersion < 4) {
                return str;
            }
            if (str.contains(",")) {
                str = str.replace(",", "");
            }
            StringBuilder sb = new StringBuilder();
            finalStr = "[calc]" + str;
            sb.append("addTalkbackFrontText finalStr : ");
            sb.append(finalStr);
            VLog.d("BBKCalculator/TalkBackUtils", sb.toString());
        } catch (Exception e) {
            VLog.e("BBKCalculator/TalkBackUtils", "Exception e :  " + e);
            return str;
        }
        return finalStr;
    }

    /**
     * Marks the node focusable and focused on each node-info build, replacing any delegate
     * installed earlier.
     */
    public static void enableAccessibilityFlags(View view) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setFocusable(true);
                info.setFocused(true);
            }
        });
    }

    /**
     * Undoes addLongClickAction by removing both actions and clearing both clickable flags, again
     * through a replacing delegate.
     */
    public static void clearLongClickAction(View view) {
        if (!isTalkBackEnabled() || view == null) {
            VLog.e("BBKCalculator/TalkBackUtils", "clearLongClickAction is null return");
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                info.setClickable(false);
                info.setLongClickable(false);
            }
        });
    }

    /**
     * Strips only the click action and the clickable flag; whatever long-click state the view
     * reports is left as it is.
     */
    public static void clearTwoClickAction(View view) {
        if (!isTalkBackEnabled() || view == null) {
            VLog.e("BBKCalculator/TalkBackUtils", "clearTwoClickAction is null return");
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
            }
        });
    }

    /**
     * Works whether or not TalkBack is on. A TextView yields its trimmed text, then its hint, then
     * the empty trimmed text; for example, text "  " with hint "0" gives "0". Other views yield
     * their content description, or "".
     */
    public static String getViewText(View view) {
        if (view == null) {
            return "";
        }
        if (view instanceof TextView) {
            String trim = ((TextView) view).getText().toString().trim();
            if (!TextUtils.isEmpty(trim)) {
                return trim;
            }
            CharSequence hint = ((TextView) view).getHint();
            return hint != null ? hint.toString() : trim;
        }
        CharSequence contentDescription = view.getContentDescription();
        return contentDescription != null ? contentDescription.toString() : "";
    }

    /**
     * "accessibility" is the Context.ACCESSIBILITY_SERVICE name. If accessibility is enabled but
     * no service turns on touch exploration, the result is false.
     */
    public static boolean isTalkBackEnabled() {
        boolean enabled = false;
        AccessibilityManager accessibilityManager = (AccessibilityManager) BBKCalculatorApplication.getInstance().getSystemService("accessibility");
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Called only from sendFocusDelayed, which has already checked for TalkBack and a null view.
     */
    private static void sendAccessibilityFocusEvent(View view) {
        view.sendAccessibilityEvent(128);
    }

    public static void announceText(View view, String str) {
        if (view != null && isTalkBackEnabled()) {
            view.announceForAccessibility(str);
        }
    }

    /**
     * The check is inverted: focus is requested only when TalkBack is off, leaving focus to the
     * screen reader otherwise.
     */
    public static void requestFocusIfNotTalkBack(View view) {
        if (!isTalkBackEnabled() && view != null) {
            view.requestFocus();
        }
    }

    /**
     * TalkBack is checked when the task is scheduled, not when it runs, so the event still fires
     * if TalkBack is turned off during the delay.
     */
    public static void sendFocusDelayed(final View view, long delayMillis) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            public void run() {
                TalkBackUtils.sendAccessibilityFocusEvent(view);
            }
        }, delayMillis);
    }

    /**
     * The content description becomes label + labelSuffix only when label is non-null; a null
     * suffix appends the text "null". The role description is always set to extraText, and the
     * class name becomes a single space. The custom click label keeps the ACTION_CLICK id, so
     * activating the node still performs a normal click.
     */
    public static void addCustomAction(View view, final String label, final String labelSuffix, final String extraText, final String clickActionLabel) {
        if (isTalkBackEnabled() && view != null) {
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(view, info);
                    if (label != null) {
                        info.setContentDescription(label + labelSuffix);
                    }
                    info.setRoleDescription(extraText);
                    info.setClassName(" ");
                    if (!TextUtils.isEmpty(clickActionLabel)) {
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), clickActionLabel));
                    }
                }
            });
        }
    }

    /**
     * The description is applied only while TalkBack is on; a call made while it is off is not
     * replayed later.
     */
    public static void setDescription(View view, String contentDescription) {
        if (isTalkBackEnabled() && view != null) {
            view.setContentDescription(contentDescription);
        }
    }

    public static void setHeading(View view) {
        if (isTalkBackEnabled() && view != null) {
            view.setAccessibilityHeading(true);
        }
    }
}
