/*
 * Holds a String value and edits it in a dialog that this preference builds itself from an
 * inflated layout with an EditText. A click in A0 builds and shows that dialog unless j is set. It
 * then tints the cursor, selection handles, field stroke and text colors through whichever color
 * callback deliverSystemColor chooses. The positive button only records the result; the dismiss
 * listener commits the text through setText and F and then clears the dialog, the field and the
 * cursor-tint cache. The keyboard is raised through t_2.a_2.a on API 30+, or by a retry loop that
 * gives up after 1000 ms. The text survives state saving through SavedState, and SummaryProvider
 * shows it as the summary.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ThemeResources;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.widget.button.VButton;

public class EditTextPreference extends DialogPreference {
    private static final int DEFAULT_INPUT_TYPE = InputType.TYPE_CLASS_TEXT;
    /**
     * Created in r and reused; getOrCreateDialog reconfigures it every time it builds a new
     * dialog, so settings from an earlier dialog are overwritten.
     */
    private androidx.preference.b_2 dialogBuilder;
    private Context context;
    private int layoutResId;
    private CharSequence dialogMessage;
    private CharSequence buttonText;
    /**
     * Set when the dialog layout is inflated and set back to null by the dismiss listener, so it
     * refers to a field only while a dialog exists.
     */
    private EditText editText;
    private CharSequence hint;
    private int inputType = DEFAULT_INPUT_TYPE;
    private String text;
    /**
     * Reset to 0 each time A0 opens the dialog and set to BUTTON_POSITIVE by the positive button;
     * the dismiss listener commits text only for that value.
     */
    private int dialogResult;
    /**
     * Fallback tint for the cursor and handles, filled once by setViewDefaultColor when it is null
     * or its default color is -1, and kept for later dialogs.
     */
    private ColorStateList tintList;
    /**
     * Default color last applied to the cursor, so a repeat with the same color is skipped; -1
     * records a null tint, and dismissal resets it to 0 so the next dialog tints again.
     */
    private int cursorTintColor;
    private Dialog dialog;
    /**
     * Taken from DeviceInfo.isPadOrFoldable; it picks background D_2.c over D_2.b and the thicker
     * stroke in setBackgroundStrokeColor.
     */
    private boolean isDarkMode;
    /**
     * Posted again by showImeWhenReady while a keyboard request is still pending; keeping one
     * instance lets removeCallbacks drop an earlier post.
     */
    private final Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            showImeWhenReady();
        }
    };
    /**
     * -1 means no keyboard request is pending; otherwise it holds the
     * SystemClock.currentThreadTimeMillis value from when the request began.
     */
    private long imeRequestTime = -1;

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // super runs first, so the base preference is set up before this class reads attributes or
        // calls h1.
        super(context, attrs, defStyleAttr, defStyleRes);
        isDarkMode = DeviceInfo.isPadOrFoldable(context);
        final TypedArray a = context.obtainStyledAttributes(attrs, I_2.w,
                defStyleAttr, defStyleRes);
        // When the I_2.x attribute is true, the shared SummaryProvider is installed, so the
        // summary shows the text or the G_2.c fallback.
        if (J_2.b(a, I_2.x, I_2.x,
                false)) {
            h1(EditTextPreference.SummaryProvider.getInstance());
        }
        a.recycle();
        // Runs after recycle, reads this class's own attribute set, and stores the context that
        // dialog inflation needs.
        r(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        // The default style attribute is resolved by J_2.a, with
        // android.R.attr.editTextPreferenceStyle as the fallback.
        this(context, attrs, J_2.a(context, B_2.d,
                android.R.attr.editTextPreferenceStyle));
    }

    @Override
    protected void A0() {
        // With j false this preference shows its own dialog; with j true the base class handles
        // the click.
        if (!j) {
            // Passing null keeps any dialog that is already cached and builds one only if none
            // exists.
            getOrCreateDialog(null);
            // Clears the previous outcome so an earlier positive click cannot commit text on this
            // dismissal.
            dialogResult = 0;
            if (dialog != null) {
                dialog.show();
                // Colors are applied after show because the tint calls need the field created
                // while the dialog was built.
                VThemeIconUtils.deliverSystemColor(dialog.getContext(), VThemeIconUtils.hasDynamicColor(),
                        new VThemeIconUtils.ISystemColorRom14() {

                            @Override
                            public void setSystemColorRom13AndLess(float version) {
                                int color = VThemeIconUtils.getSystemThemeColor();
                                // -1 means there is no system theme color, and the current tints
                                // are left as they are.
                                if (color != -1) {
                                    setCursorTint(ColorStateList.valueOf(color), PorterDuff.Mode.SRC_IN, false);
                                    setSelectHandleTint(ColorStateList.valueOf(color));
                                }
                            }

                            @Override
                            public void setSystemColorByDayModeRom14(int[] swatchLight) {
                                // In day mode the cursor and handles take the third entry of the
                                // light swatch.
                                setCursorTint(ColorStateList.valueOf(swatchLight[2]), PorterDuff.Mode.SRC_IN, false);
                                setSelectHandleTint(ColorStateList.valueOf(swatchLight[2]));
                            }

                            @Override
                            public void setSystemColorNightModeRom14(int[] swatchDark) {
                                // In night mode they take the second entry of the dark swatch.
                                setCursorTint(ColorStateList.valueOf(swatchDark[1]), PorterDuff.Mode.SRC_IN, false);
                                setSelectHandleTint(ColorStateList.valueOf(swatchDark[1]));
                            }

                            @Override
                            public void setMyDynamicColor() {
                                DebugLog.debug("setMyDynamicColor");
                                setCursorTint(ColorStateList.valueOf(
                                        VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE,
                                                VThemeIconUtils.PRIMARY_LEVEL)), PorterDuff.Mode.SRC_IN, false);
                                setSelectHandleTint(ColorStateList.valueOf(
                                        VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE,
                                                VThemeIconUtils.PRIMARY_LEVEL)));
                                // Besides the cursor and handles, the field's background stroke is
                                // recolored to the same primary palette color.
                                setBackgroundStrokeColor(VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE,
                                        VThemeIconUtils.PRIMARY_LEVEL));
                                if (editText != null) {
                                    editText.setHintTextColor(ColorStateList.valueOf(
                                            VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE,
                                                    VThemeIconUtils.OFF_LEVEL_DAY)));
                                    editText.setTextColor(
                                            VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE,
                                                    VThemeIconUtils.C));
                                }
                            }

                            @Override
                            public void setMyDynamicColorNightMode() {
                                DebugLog.debug("setMyDynamicColorNightMode");
                                setCursorTint(ColorStateList.valueOf(
                                        VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE,
                                                VThemeIconUtils.ON_LEVEL_NIGHT)), PorterDuff.Mode.SRC_IN, false);
                                setSelectHandleTint(ColorStateList.valueOf(
                                        VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE,
                                                VThemeIconUtils.ON_LEVEL_NIGHT)));
                                setBackgroundStrokeColor(VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.PRIMARY_PALETTE,
                                        VThemeIconUtils.ON_LEVEL_NIGHT));
                                if (editText != null) {
                                    editText.setHintTextColor(ColorStateList.valueOf(
                                            VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE,
                                                    VThemeIconUtils.OFF_LEVEL_DAY)));
                                    editText.setTextColor(
                                            VThemeIconUtils.getPaletteColor(context, VThemeIconUtils.SECONDARY_PALETTE,
                                                    VThemeIconUtils.OFF_THUMB_LEVEL));
                                }
                            }

                            @Override
                            public void setViewDefaultColor() {
                                // The default tint is computed only when none is stored or the
                                // stored one is -1, so later dialogs reuse it.
                                if (tintList == null || tintList.getDefaultColor() == -1) {
                                    // A value of 15 or more from DeviceInfo.getRomVersion selects C_2.b; anything
                                    // lower selects C_2.a.
                                    if (DeviceInfo.getRomVersion(context) >= 15) {
                                        tintList = ColorStateList.valueOf(
                                                w.a_2.c(context, C_2.b));
                                    } else {
                                        tintList = ColorStateList.valueOf(
                                                w.a_2.c(context, C_2.a));
                                    }
                                }
                                // false keeps setCursorTint from storing the tint again; tintList
                                // already holds it.
                                setCursorTint(tintList, PorterDuff.Mode.SRC_IN, false);
                                setSelectHandleTint(tintList);
                            }
                        });
            }
        } else {
            super.A0();
        }
    }

    @Override
    protected Object D0(@NonNull TypedArray a, int index) {
        // The default value is read from the attribute as a string, which I0 later casts back to
        // String.
        return a.getString(index);
    }

    @Override
    protected void G0(Parcelable state) {
        // The class is compared exactly, so any state other than a SavedState goes to the base
        // class untouched.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.G0(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.G0(myState.getSuperState());
        // The text is restored through setText, so it is persisted and the dependency and change
        // hooks run.
        setText(myState.text);
    }

    @Override
    protected Parcelable H0() {
        final Parcelable superState = super.H0();
        // When o0() is true the base state is returned alone and the text is not saved.
        if (o0()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.text = getText();
        return myState;
    }

    @Override
    protected void I0(Object defaultValue) {
        // defaultValue must be a String or null for this cast to succeed; D0 provides a String.
        setText(a0((String) defaultValue));
    }

    @Nullable
    public CharSequence getHint() {
        return hint;
    }

    public int getInputType() {
        return inputType;
    }

    @Nullable
    EditTextPreference.OnBindEditTextListener getOnBindEditTextListener() {
        // Returns null, so no bind listener is ever offered.
        return null;
    }

    public String getText() {
        return text;
    }

    /**
     * A non-null argument replaces the cached dialog; with null, the cached one is reused or a new
     * one is built. Selection, keyboard request and soft-input mode are applied on every call.
     */
    public Dialog getOrCreateDialog(Dialog dialog) {
        if (dialog != null) {
            this.dialog = dialog;
        }
        if (this.dialog == null) {
            if (dialogBuilder == null) {
                dialogBuilder = new androidx.preference.b_2();
            }
            dialogBuilder.s(2);
            dialogBuilder.l(u1());
            dialogBuilder.m(w1());
            dialogBuilder.p(x1());
            // The negative button records its result and dismisses at once, so the dismiss
            // listener discards the edit.
            dialogBuilder.n(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogResult = DialogInterface.BUTTON_NEGATIVE;
                    dialog.dismiss();
                }
            });
            // The positive button only records its result; the dismiss listener reads it to decide
            // whether to commit.
            dialogBuilder.q(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogResult = DialogInterface.BUTTON_POSITIVE;
                }
            });
            // Inflated without a parent; the builder receives it through t below.
            View customeView = LayoutInflater.from(context).inflate(F_2.e, null);
            // The message row is shown only for a non-empty dialogMessage.
            if (!TextUtils.isEmpty(dialogMessage)) {
                TextView dialogText = customeView.findViewById(E_2.d);
                if (dialogText != null) {
                    dialogText.setText(dialogMessage);
                    dialogText.setVisibility(View.VISIBLE);
                }
            }

            // The extra button is shown only when buttonText is non-empty.
            if (!TextUtils.isEmpty(buttonText)) {
                VButton button = customeView.findViewById(E_2.b);
                if (button != null) {
                    button.setText(buttonText);
                    button.setVisibility(View.VISIBLE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No listener is registered for this button.
                    }
                });
            }
            dialogBuilder.t(customeView);
            this.dialog = a_2.a(context, dialogBuilder)
                    .b();
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The entered string goes to setText first, which persists it, and is then
                    // passed to F.
                    if (dialogResult == DialogInterface.BUTTON_POSITIVE
                            && editText != null) {
                        setText(editText.getText().toString());
                        F(editText.getText().toString());
                    }
                    if (editText != null) {
                        // When z is set, the field is reset to the stored text before it is
                        // released.
                        if (z) {
                            editText.setText(getText());
                        }
                    }
                    if (j() != null) {
                        // After 100 ms the view sends event type 128, the accessibility
                        // hover-enter event, so focus returns to the list item.
                        j().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                j().sendAccessibilityEvent(128);
                            }
                        }, 100);
                    }
                    // Clearing these makes the next A0 build a fresh dialog and field and apply
                    // the cursor tint again.
                    EditTextPreference.this.dialog = null;
                    editText = null;
                    cursorTintColor = 0;
                }
            });
            editText = customeView.findViewById(E_2.a);
            if (editText != null) {
                // Prefilled with the stored value so the edit starts from the current text.
                editText.setText(getText());
                // When c is set, the text color comes from a themed resource instead of the
                // layout's color.
                if (c) {
                    editText.setTextColor(ResourceValues.getColor(N(),
                            ThemeResources.getThemeResId(N(), C_2.f, true,
                                    "text_menu_color", "color", "vivo")));
                }
                editText.setHint(getHint());
                // On ROM 15 or later the hint color from the layout or theme is left unchanged.
                if (!RomCompat.isRom15OrLater()) {
                    // A DeviceInfo.getRomVersion value above 14 selects hint color C_2.d; otherwise C_2.c is used.
                    editText.setHintTextColor(DeviceInfo.getRomVersion(N()) > 14f ? N().getResources().getColor(C_2.d) : N().getResources().getColor(C_2.c));
                }
                editText.setInputType(getInputType());
                // Focus is requested here because showImeWhenReady only shows the keyboard for a
                // focused field.
                editText.requestFocus();
                editText.setTypeface(Typeface.DEFAULT);
                editText.setBackground(context.getResources().getDrawable(
                        isDarkMode ? D_2.c : D_2.b));
                if (DeviceInfo.isPadOrFoldable(context)) {
                    // On pads and foldables on API 30+, the cursor is visible only while the
                    // keyboard is shown; the insets are passed on unchanged.
                    editText.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            if (Build.VERSION.SDK_INT >= 30) {
                                boolean inputMethodVisible = insets.isVisible(WindowInsets.Type.ime());
                                editText.setCursorVisible(inputMethodVisible);
                                DebugLog.h("vandroidxpreference_6.0.0.4",
                                        " inputMethodVisible  = " + inputMethodVisible + ";");
                            }
                            return insets;
                        }
                    });
                }
            }
        }
        // Moves the cursor after the last character, for example to index 3 for "abc"; a failure
        // is logged and the dialog still returns.
        if (this.dialog != null && !TextUtils.isEmpty(getText())) {
            try {
                editText.setSelection(getText().length());
            } catch (Exception e) {
                DebugLog.error("vandroidxpreference_6.0.0.4", "setSelection error:", e);
            }
        }
        if (this.dialog != null) {
            Window dialogWindow = this.dialog.getWindow();
            // API 30+ hands the window to t_2.a_2.a; older versions use the timed retry.
            if (Build.VERSION.SDK_INT >= 30) {
                t_2.a_2.a(dialogWindow);
            } else {
                requestImeFallback();
            }
        }
        // Asks for the keyboard to stay visible and keeps the window from resizing around it; this
        // is applied on every call.
        this.dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return this.dialog;
    }

    protected void requestImeFallback() {
        // Stamps the request time first, because showImeWhenReady does nothing unless a request is
        // pending.
        setImeRequestTime(true);
        showImeWhenReady();
    }

    void showImeWhenReady() {
        // Retries every 50 ms until showSoftInput succeeds or the window closes; a request stamped
        // at 2000 ms is retried up to 3000 ms.
        if (isImeRequestPending()) {
            if (editText != null && editText.isFocused()) {
                InputMethodManager imm =
                        (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                boolean result = imm.showSoftInput(editText, 0);
                if (result) {
                    setImeRequestTime(false);
                } else {
                    // If showSoftInput fails, we aren't done yet. In some cases, the newly
                    // launched view isn't ready yet. In this case, re-post the job on the UI thread.
                    editText.removeCallbacks(showImeRunnable);
                    editText.postDelayed(showImeRunnable, 50);
                }
            } else {
                // Clear the fallback request.
                setImeRequestTime(false);
            }
        }
    }

    private boolean isImeRequestPending() {
        // For a request stamped at 5000, this is true while the clock reads below 6000.
        return imeRequestTime != -1 && imeRequestTime + 1000 > SystemClock.currentThreadTimeMillis();
    }

    private void setImeRequestTime(boolean isRequesting) {
        // Starting a request stores the current thread clock; ending it stores -1.
        imeRequestTime = isRequesting ? SystemClock.currentThreadTimeMillis() : -1;
    }

    /**
     * 设置光标颜色
     *
     * @param tintList       需要设置的颜色
     * @param mode           混合模式
     * @param isNeedSaveTint 是否需要保持该接口设置的颜色在设置其他颜色时保持该颜色不变
     */
    private void setCursorTint(ColorStateList tintList, PorterDuff.Mode mode, boolean isNeedSaveTint) {
        // The cursor drawable getters and setters used here exist only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            //如果光标颜色和当前颜色一致时且不会重置成默认颜色时，直接return
            if (tintList != null && tintList.getDefaultColor() == cursorTintColor) {
                return;
            }

            // Without a field nothing is tinted and cursorTintColor keeps its old value.
            if (editText != null) {
                Drawable textCursorDrawable = editText.getTextCursorDrawable();
                textCursorDrawable = ViewTools.P0(textCursorDrawable, tintList, mode);
                editText.setTextCursorDrawable(textCursorDrawable);
                if (isNeedSaveTint) {
                    this.tintList = tintList;
                }
                // A null tint is recorded as -1, so a later tint of any real color is still
                // applied.
                cursorTintColor = tintList == null ? -1 : tintList.getDefaultColor();
            }
        }
    }

    private void setSelectHandleTint(ColorStateList color) {
        // Each of the left, right and middle handles is recolored with SRC_IN, and only when that
        // handle drawable exists.
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable drawableLeft = editText.getTextSelectHandleLeft();
            Drawable drawableRight = editText.getTextSelectHandleRight();
            Drawable drawableMiddle = editText.getTextSelectHandle();
            if (drawableLeft != null) {
                drawableLeft = ViewTools.P0(drawableLeft, color, PorterDuff.Mode.SRC_IN);
                editText.setTextSelectHandleLeft(drawableLeft);
            }
            if (drawableRight != null) {
                drawableRight = ViewTools.P0(drawableRight, color, PorterDuff.Mode.SRC_IN);
                editText.setTextSelectHandleRight(drawableRight);
            }
            if (drawableMiddle != null) {
                drawableMiddle = ViewTools.P0(drawableMiddle, color, PorterDuff.Mode.SRC_IN);
                editText.setTextSelectHandle(drawableMiddle);
            }
        }
    }

    public void setText(String text) {
        // Blankness is checked before and after the change so s0 runs only on a real transition;
        // for example, "" to "a" gives true then false, if super.m1 stays false.
        final boolean wasBlank = m1();
        this.text = text;
        // O0 receives the new value before any notification.
        O0(text);
        final boolean isBlank = m1();
        if (isBlank != wasBlank) {
            s0(isBlank);
        }
        // r0 runs on every call, including when the text is unchanged.
        r0();
    }

    @Override
    public boolean m1() {
        // Null or empty text counts as blank, and so does anything super.m1 reports as blank.
        return TextUtils.isEmpty(text) || super.m1();
    }

    public interface OnBindEditTextListener {
    }

    public interface ClearButtonListener {

    }

    @Override
    protected void r(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The constructor calls this after super; it also replaces dialogBuilder with a new
        // builder.
        super.r(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        dialogBuilder = new b_2();
        TypedArray a = context.obtainStyledAttributes(attrs, I_2.m1, defStyleAttr,
                defStyleRes);
        // layoutResId defaults to -1 when the attribute is missing.
        layoutResId = a.getResourceId(I_2.G1, -1);
        dialogMessage = a.getText(I_2.H1);
        buttonText = a.getText(I_2.F1);

        // hint and inputType change only when their attributes are present; otherwise hint stays
        // null and inputType stays DEFAULT_INPUT_TYPE.
        if (a.hasValue(I_2.n1)) {
            hint = a.getText(I_2.n1);
        }
        if (a.hasValue(I_2.o1)) {
            inputType = a.getInt(I_2.o1, DEFAULT_INPUT_TYPE);
        }
        a.recycle();
    }

    @Override
    public void z0(@NonNull View holder) {
        // Binds the row through the base class first, then hides its badge when k exists.
        super.z0(holder);
        // Hide the list item's badge
        if (k != null) {
            k.setBadgeVisible(false);
        }
    }

    /**
     * A single instance, created on the first getInstance call and shared by every preference that
     * installs it.
     */
    public static final class SummaryProvider implements r_2.h_2 {
        private static EditTextPreference.SummaryProvider sSimpleSummaryProvider;

        private SummaryProvider() {
        }

        @NonNull
        @Override
        public CharSequence a(r_2 preference) {
            // The cast requires an EditTextPreference; any other type throws ClassCastException.
            return getSummaryText((EditTextPreference) preference);
        }

        public static EditTextPreference.SummaryProvider getInstance() {
            if (sSimpleSummaryProvider == null) {
                sSimpleSummaryProvider = new EditTextPreference.SummaryProvider();
            }
            return sSimpleSummaryProvider;
        }

        public CharSequence getSummaryText(EditTextPreference preference) {
            final CharSequence text = preference.getText();

            // Null or empty text shows the G_2.c string resource instead of a blank summary.
            if (TextUtils.isEmpty(text)) {
                return preference.N().getString(G_2.c);
            } else {
                return preference.getText();
            }
        }
    }

    /**
     * Adds the text after the base class's saved fields; the write order and the read order must
     * match.
     */
    private static class SavedState extends r_2.b_2 {
        public static final Creator<EditTextPreference.SavedState> CREATOR =
                new Creator<EditTextPreference.SavedState>() {
                    @Override
                    public EditTextPreference.SavedState createFromParcel(Parcel in) {
                        return new EditTextPreference.SavedState(in);
                    }

                    @Override
                    public EditTextPreference.SavedState[] newArray(int size) {
                        return new EditTextPreference.SavedState[size];
                    }
                };
        String text;

        SavedState(Parcel source) {
            super(source);
            // Reads text after the base fields, mirroring writeToParcel.
            text = source.readString();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }
    }

    private void setBackgroundStrokeColor(int color) {
        // Expects the background to be a LayerDrawable whose layer 0 is a GradientDrawable; any
        // other shape, or a missing field, throws and is logged with the background left as it
        // was.
        try {
            LayerDrawable layerDrawable
                    = (LayerDrawable) editText.getBackground();
            GradientDrawable gradientDrawable
                    = (GradientDrawable) layerDrawable.getDrawable(0);
            // The width passed to DpConverter.dpToPx is 5f when isDarkMode is set and 1f otherwise.
            gradientDrawable.setStroke(
                    isDarkMode ? com.torviria.core.utils.DpConverter.dpToPx(5f) : com.torviria.core.utils.DpConverter.dpToPx(1f),
                    color);
            // Setting the same LayerDrawable back makes the field show the new stroke.
            editText.setBackground(layerDrawable);
        } catch (Exception e) {
            DebugLog.error("vandroidxpreference_6.0.0.4",
                    "setEditTextBackground======", e);
        }
    }
}
