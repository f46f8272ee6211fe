// Stands in for the maker's hover-effect library (com.vivo.widget.hover.HoverEffect): pointer hover
// highlights on registered target views.
package com.vivo.widget.hover;

import android.view.MotionEvent;
import android.view.View;

import com.vivo.widget.hover.base.Scene;

import java.util.HashMap;
import java.util.Map;

public class HoverEffect {
    private final Map<View, Scene> targets = new HashMap<>();

    /** Registers a target: while a pointer hovers over it, the view shows its hovered state. */
    public void addHoverTarget(View target, Scene scene, int widthDp, int heightDp, int radiusDp) {
        if (target == null) {
            return;
        }
        targets.put(target, scene);
        target.setOnHoverListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                v.setHovered(true);
            } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                v.setHovered(false);
            }
            return false;
        });
    }

    /** Removes the target and its hover listener. */
    public void clearTargetsByParent(View target) {
        if (target != null && targets.remove(target) != null) {
            target.setOnHoverListener(null);
            target.setHovered(false);
        }
    }

    /** Positions are read from the views when a hover arrives; nothing is cached to update. */
    public void updateTargetsPosition(View target) {
        if (target != null && !targets.containsKey(target)) {
            target.setHovered(false);
        }
    }
}
