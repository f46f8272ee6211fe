/*
 * Checked text row for dialog choice lists that installs a ChoiceBackgroundDrawable background,
 * chosen by feature flag and ROM version and tinted with the surface color from ROM 15 on. When
 * VDialogUtils.isDialogTextColorEnabled is true, it also applies a themed text color. The
 * background is rebuilt on every configuration change, after the onReset hook runs. Backgrounds
 * and text both pass through VersionMark before reaching the platform.
 */
package app.overscroll;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torviria.core.utils.VersionMark;
import com.torviria.core.utils.ThemeResources;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.resmap.attr.BaseViewAttr;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.resmap.attr.TextViewAttr;

import drawable.ChoiceBackgroundDrawable;

public abstract class DialogCheckedTextView extends CheckedTextView {
   public DialogCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);

      // Any failure while styling is logged and swallowed, so construction still succeeds and the
      // view keeps the platform defaults.
      try {
         if (VDialogUtils.isFeatureDisabled()) {
            // The platform View's setBackground delegates to setBackgroundDrawable, so this
            // drawable also goes through the override below.
            this.setBackground(new ChoiceBackgroundDrawable(this.getContext()));
         } else if (DeviceInfo.getRomVersion(context) >= 15.0F) {
            this.setBackground(new ChoiceBackgroundDrawable(context, context.getResources().getColor(ColorRes.colorSurface)));
         } else {
            this.setBackground(new ChoiceBackgroundDrawable(context));
         }

         if (VDialogUtils.isDialogTextColorEnabled(context)) {
            // A zero id is treated as not found, and the text color is then left unchanged.
            int resIdColor = ThemeResources.getIdentifier(context, "dialog_text_color", "color", "vivo");
            if (resIdColor != 0) {
               this.setTextColor(context.getResources().getColor(resIdColor));
            }

            // The same id is also stored as the global text color on the view's TextViewAttr, when
            // the parser returns one.
            BaseViewAttr viewAttr = ParserUtil.getOrCreateViewAttr(this);
            if (viewAttr instanceof TextViewAttr) {
               ((TextViewAttr)viewAttr).setGlobalTextColor(resIdColor);
            }
         }
      } catch (Exception e) {
         DebugLog.error("error = " + e);
      }

   }

   protected void onReset() {
   }

   @Override
   protected void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // onReset runs first, so subclasses can clear their state before the background is rebuilt
      // for the new configuration.
      this.onReset();
      if (VDialogUtils.isFeatureDisabled()) {
         this.setBackground(new ChoiceBackgroundDrawable(this.getContext()));
      } else if (DeviceInfo.getRomVersion(this.getContext()) >= 15.0F) {
         this.setBackground(new ChoiceBackgroundDrawable(this.getContext(), this.getContext().getResources().getColor(ColorRes.colorSurface)));
      } else {
         this.setBackground(new ChoiceBackgroundDrawable(this.getContext()));
      }

   }

   @Override
   public void setBackgroundDrawable(Drawable background) {
      // Both the drawable and the text pass through VersionMark with the same version string before
      // reaching the superclass.
      super.setBackgroundDrawable(VersionMark.e(background, "6.0.1.1"));
   }

   @Override
   public void setText(CharSequence text, TextView.BufferType type) {
      super.setText(VersionMark.f(text, "6.0.1.1"), type);
   }
}
