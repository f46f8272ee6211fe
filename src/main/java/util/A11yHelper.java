package util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.bbkcalculator.BBKCalculatorApplication;

/**
 * Accessibility helpers of the settings rows: what a screen reader announces for them.
 */
public final class A11yHelper {
    private A11yHelper() {
    }

    /**
     * Whether a screen reader (or another accessibility service) is on.
     */
    public static boolean isAccessibilityEnabled() {
        // With no application instance there is nothing to ask, so accessibility counts as off.
        Context context = BBKCalculatorApplication.getInstance();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * The row is announced as a check box; its state is spoken from the content description.
     */
    public static void applyCheckBoxAccessibility(View view) {
        // Only the announced class changes. No checked state is set on the node, so the content
        // description must carry it.
        applyClassName(view, CheckBox.class.getName());
    }

    /**
     * The row is announced as a button that opens something.
     */
    public static void applyPreferenceAccessibility(View view) {
        applyClassName(view, Button.class.getName());
    }

    /**
     * view must not be null. This replaces any delegate already set on it.
     */
    private static void applyClassName(View view, final String className) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // The default node info is kept, and only the class name is overridden.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }
}
