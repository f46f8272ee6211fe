// Stands in for a phone-ROM addition to android.widget (BbkMoveBoolButton): the ROM's on/off
// switch button, here a CompoundButton that tells its listener of each change.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BbkMoveBoolButton extends CompoundButton {
    private OnCheckedChangeListener bbkListener;

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        this.bbkListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && bbkListener != null) {
            bbkListener.onCheckedChanged(this, checked);
        }
    }

    public interface OnCheckedChangeListener {
        default void onCheckedChanged(BbkMoveBoolButton button, boolean checked) {
        }
    }
}
