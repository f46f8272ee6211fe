/*
 * Abstract scroll edge-effect helper. A subclass builds its content object for a ViewGroup at
 * construction, then handles the reset, progress, touch, bounds, enable and release calls.
 * create() returns an OverScrollHelper.
 */
package app.overscroll;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 滚动效果辅助抽象类
 */
public abstract class ScrollEffectHelper {
    public Object view = null;

    public ScrollEffectHelper(ViewGroup viewGroup) {
        // createContent runs before subclass constructors finish, so their fields are not yet set.
        this.view = createContent(viewGroup);
    }

    public static ScrollEffectHelper create(ViewGroup viewGroup) {
        return new OverScrollHelper(viewGroup);
    }

    public abstract Object getContent();

    protected abstract Object createContent(ViewGroup viewGroup);

    public abstract void reset();

    public abstract void setProgress(float progress);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void release();

    public abstract void setBounds(int left, int top, int right, int bottom);

    public abstract void setEnabled(boolean enabled);
}
