/*
 * Abstract receiver of target lifecycle events (enter, move, update, exit and click), each given
 * the TargetView concerned; subclasses can report completion through the HandlerCallback stored by
 * setCallback.
 */
package com.vivo.widget.hover.base;

import com.vivo.widget.hover.view.TargetView;

public abstract class HoverTargetHandler {

    protected HandlerCallback callback;
    public abstract void onTargetEnter(final TargetView newTarget);
    public abstract void onTargetMove(final TargetView target);
    public abstract void onTargetUpdate(final TargetView target);
    public abstract void onTargetExit(final TargetView oldTarget);
    public abstract void onTargetClick(final TargetView clickTarget);

    public void setCallback(HandlerCallback callback) {
        this.callback = callback;
    }

    public static interface HandlerCallback {
        public void onFinished();
    }
}
