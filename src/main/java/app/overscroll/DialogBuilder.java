/*
 * Builds dialogs through one of two delegate builders, picked once in the constructor from the
 * feature flag and the ROM version. Every setter forwards its arguments to that delegate and
 * returns this builder so calls can be chained. create() asks the delegate for the dialog, then
 * passes it to onDialogCreated, an empty hook that subclasses can override, before returning it to
 * the caller.
 */
package app.overscroll;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torviria.core.utils.DeviceInfo;
import com.torviria.widget.dialog.a_2;
import com.torviria.widget.dialog.c_2;
import com.torviria.widget.dialog.MessageDialogBuilder;

public class DialogBuilder {
   private a_2 delegate = null;
   /**
    * Starts at -1 and is overwritten in the constructor, which is the only place this private
    * field is used.
    */
   private float osVersion = -1.0F;

   /**
    * The OS version is read once here. MessageDialogBuilder is chosen for version 13 or later, or when
    * isFeatureDisabled() is true, and c_2 otherwise.
    */
   public DialogBuilder(Context context, int theme) {
      // Read before the branch, so the value is stored even when the feature-flag branch makes the
      // version irrelevant.
      this.osVersion = DeviceInfo.getRomVersion(context);
      if (VDialogUtils.isFeatureDisabled()) {
         this.delegate = new MessageDialogBuilder(context, theme);
      } else if (this.osVersion >= 13.0F) {
         this.delegate = new MessageDialogBuilder(context, theme);
      } else {
         this.delegate = new c_2(context, theme);
      }
   }

   public Dialog create() {
      Dialog dialog = this.delegate.c();
      // The hook runs after the delegate builds the dialog and before the caller receives it.
      this.onDialogCreated(dialog);
      return dialog;
   }

   public DialogBuilder setIcon(Drawable icon) {
      this.delegate.j(icon);
      return this;
   }

   public DialogBuilder setTitle(CharSequence title) {
      this.delegate.k(title);
      return this;
   }

   public DialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
      this.delegate.l(items, checkedItems, listener);
      return this;
   }

   /**
    * The resource-id and text overloads call separate delegate methods instead of resolving the id
    * here.
    */
   public DialogBuilder setPositiveButton(int res, DialogInterface.OnClickListener listener) {
      this.delegate.m(res, listener);
      return this;
   }

   public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.delegate.n(text, listener);
      return this;
   }

   public DialogBuilder setNegativeButton(int res, DialogInterface.OnClickListener listener) {
      this.delegate.o(res, listener);
      return this;
   }

   public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.delegate.p(text, listener);
      return this;
   }

   public DialogBuilder setNeutralButton(int res, DialogInterface.OnClickListener listener) {
      this.delegate.q(res, listener);
      return this;
   }

   public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
      this.delegate.r(text, listener);
      return this;
   }

   public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
      this.delegate.s(items, checkedItem, listener);
      return this;
   }

   public DialogBuilder setMessage(int messageId) {
      this.delegate.t(messageId);
      return this;
   }

   public DialogBuilder setMessage(CharSequence message) {
      this.delegate.u(message);
      return this;
   }

   public DialogBuilder setCustomView(View view) {
      this.delegate.v(view);
      return this;
   }

   /**
    * Empty by default; override it to adjust the built dialog, which create() passes in before
    * returning it.
    */
   public void onDialogCreated(Dialog dialog) {
   }
}
