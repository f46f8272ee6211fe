// Stands in for a phone-ROM addition to android.preference (VivoCheckBoxPreference): the ROM's
// check-box preference, here the framework CheckBoxPreference whose row is drawn on the drawable
// the preference names (VivoPreferenceBackground).
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VivoCheckBoxPreference extends CheckBoxPreference {
    public VivoCheckBoxPreference(Context context) {
        super(context);
    }

    public VivoCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (this instanceof VivoPreferenceBackground) {
            int res = ((VivoPreferenceBackground) this).getBackgroundRes();
            if (res != 0) {
                view.setBackgroundResource(res);
            }
        }
    }
}
