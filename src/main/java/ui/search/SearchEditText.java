/*
 * An EditText that, on some ROM versions, fades the end of overflowing text while unfocused, caps
 * input at 255 characters, delivers taps to its own click listener and drops focus when the input
 * method is reported hidden. A ShaderSpan reads the shader field at draw time, so updateGradient
 * rebuilds the gradient when width, text colour or size changes and onDraw only adds or removes
 * the span. onTouchEvent, performClick and callOnClick share clickListener and the clickHandled
 * flag so a tap reaches the listener once. The IME observer is registered on attach and
 * unregistered on detach.
 */
package ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.DeviceInfo;

import java.util.HashSet;
import java.util.Set;

public class SearchEditText extends EditText {
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Clears focus when the observed IME state turns to not shown; with fading on, the focus
     * listener below then resets the scroll.
     */
    private final ImeStateObserver.ImeStateListener focusCallback = new ImeStateObserver.ImeStateListener() {
        @Override
        public void onImeStateChanged(boolean shown) {
            if (!shown) {
                clearFocus();
            }
        }
    };
    /**
     * Each is called with hasFocus true whenever the window gains focus; see onWindowFocusChanged.
     */
    private final Set<View.OnFocusChangeListener> focusListeners = new HashSet<>();
    /**
     * Kept here instead of in View, because setOnClickListener never passes it on;
     * hasOnClickListeners reports this field.
     */
    private View.OnClickListener clickListener;
    private boolean longPressed = false;
    private boolean fadingEnabled;
    private Handler handler = new Handler();
    private ImeStateObserver imeObserver;
    private Shader shader;
    private CharacterStyle shaderSpan = new ShaderSpan();
    /**
     * Alpha factors for gradient stops at 0%, 80% and 98% of the width, so text stays almost
     * opaque up to 80% and is transparent from 98% on.
     */
    private final float[] alphaStops = {1.0f, 0.94f, 0.00f};
    private final float[] gradientPositions = {0f, 0.8f, 0.98f};

    // Set when onTouchEvent already delivered the click, so performClick does not deliver it again
    private boolean clickHandled = false;

    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // Posted so the scroll reset runs in a later main-thread message, after the focus
                // change itself has been handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        resetScroll();
                    }
                });
            }
        }
    };

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imeObserver = new ImeStateObserver(mContext);
        // Fading is on for ROMs before 15 reporting version 16 or later, and for ROM 15 or later
        // reporting 7 or later; otherwise the fade code below is skipped.
        if ((!RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(mContext) >= 16.0f)
                || (RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(mContext) >= 7.0f)) {
            fadingEnabled = true;
        } else {
            fadingEnabled = false;
        }
        if (fadingEnabled) {
            setOnFocusChangeListener(focusChangeListener);
        }
        // Goes through the setFilters override, which adds nothing here since the array already
        // holds a LengthLimitFilter.
        setFilters(new InputFilter[]{new LengthLimitFilter()});
    }

    /**
     * Removes every ShaderSpan from the text so it draws at full opacity.
     */
    private void removeFadeSpans() {
        if (fadingEnabled) {
            Editable s = getText();
            ShaderSpan[] spans = s.getSpans(0, getText().length(), ShaderSpan.class);
            for (ShaderSpan span : spans) {
                s.removeSpan(span);
            }
        }
    }

    /**
     * Left-to-right text scrolls back to x 0; right-to-left text scrolls so the first line's right
     * end meets the right padding. Example: lineRight 500, width 300 and paddingRight 20 give
     * scrollX 220, and a result below 0 is clamped to 0.
     */
    private void resetScroll() {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            final Layout layout = getLayout();
            if (layout != null) {
                scrollTo(Math.max(0, (int) (layout.getLineRight(0) - getWidth() + getPaddingRight())), 0);
            }
        } else {
            scrollTo(0, 0);
        }
    }

    /**
     * Builds the fade shader from the current text colour, returning early until the view is
     * measured and laid out. Each stop keeps the colour's RGB and scales its alpha, so alpha 255
     * gives 255, 239 and 0. Left-to-right text fades from x 0 to the width; right-to-left text
     * runs from the first character's horizontal position leftwards across one view width.
     */
    private void updateGradient() {
        int width = getMeasuredWidth();

        if (width <= 0 || getLayout() == null) {
            return;
        }

        int startColor = getCurrentTextColor();
        int[] colors = new int[alphaStops.length];

        int alpha = Color.alpha(startColor);

        if (alpha < 0 || alpha > 255) {
            DebugLog.error("VSearchEditText", "Get origin alpha failed, alpha is " + alpha + " origin color is " + startColor);
            alpha = 0;
        }

        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < alphaStops.length; i++) {
            colors[i] = ((int) (alpha * alphaStops[i])) << 24 | (0x00FFFFFF & startColor);
        }

        if (!isRtl) {
            shader = new LinearGradient(0, 0, width, 0, colors, gradientPositions, Shader.TileMode.CLAMP);
        } else {
            int start = (int) getLayout().getPrimaryHorizontal(0);
            int end = start - getWidth();
            shader = new LinearGradient(start, 0, end, 0, colors, gradientPositions, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean callOnClick() {
        // The super call still runs, but the return value depends only on clickListener, which
        // View never holds.
        super.callOnClick();

        if (clickListener != null) {
            clickListener.onClick(this);
            return true;
        } else {
            return false;
        }
    }

    public void addFocusChangeListener(View.OnFocusChangeListener listener) {
        focusListeners.add(listener);
    }

    public void removeFocusChangeListener(View.OnFocusChangeListener listener) {
        focusListeners.remove(listener);
    }

    @Override
    public boolean hasOnClickListeners() {
        super.hasOnClickListeners();

        return clickListener != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imeObserver.register(focusCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imeObserver.unregister();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An unfocused view whose first line is wider than the view is scrolled to its start and
        // given one ShaderSpan over the whole text; fitting text or a focused view loses the span,
        // so editing shows full opacity.
        if (fadingEnabled) {
            if (!isFocused()) {
                Layout layout = getLayout();
                float textWidth = layout != null ? layout.getLineWidth(0) : 0;
                if (textWidth > getWidth()) {
                    resetScroll();
                    // getSpanStart returns -1 while the span is not attached, so it is set only
                    // once.
                    if (getText().getSpanStart(shaderSpan) == -1) {
                        getText().setSpan(shaderSpan, 0, getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    removeFadeSpans();
                }
            } else {
                removeFadeSpans();
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view width, so it is rebuilt whenever the size changes.
        if (fadingEnabled) {
            updateGradient();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Schedules a long-press marker on the private handler; if it fires before the
                // finger lifts, the tap is not delivered to clickListener and the fade is removed.
                longPressed = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        longPressed = true;
                        removeFadeSpans();
                    }
                }, longPressTimeout);
                break;

            case MotionEvent.ACTION_UP:
                // Clears every pending post on the private handler, including the long-press
                // marker; only a short press released inside the view while enabled reaches the
                // listener here.
                handler.removeCallbacksAndMessages(null);
                if (!longPressed && clickListener != null) {
                    if (ViewTools.isInside(this, event) && isEnabled()) {
                        removeFadeSpans();
                        clickListener.onClick(this);
                        // Marks the click as delivered so performClick, reached through
                        // super.onTouchEvent, does not deliver it again.
                        clickHandled = true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacksAndMessages(null);
                longPressed = false;
                break;

            default:
                break;
        }

        boolean ret = super.onTouchEvent(event);

        if (clickHandled) {
            // The flag is cleared in a later message, so a click that super.onTouchEvent queued
            // still sees it set.
            post(new Runnable() {
                @Override
                public void run() {
                    clickHandled = false;
                }
            });
        }

        return ret;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Each registered listener gets hasFocus true on window focus gain, whether or not this
        // view holds focus; losing window focus notifies no one.
        if (hasWindowFocus && !focusListeners.isEmpty()) {
            for (View.OnFocusChangeListener r : focusListeners) {
                r.onFocusChange(this, hasWindowFocus);
                DebugLog.debug("VSearchEditText", "SearchEdit get delayed windows focus");
            }
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();

        if (clickListener != null) {
            // The click sound plays even when onTouchEvent already delivered the click, and true
            // is returned whenever a listener is set.
            playSoundEffect(SoundEffectConstants.CLICK);

            if (!clickHandled) {
                clickListener.onClick(this);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Appends a LengthLimitFilter unless the array already has one, so the 255-character cap
        // survives callers replacing filters. Example: [A] becomes [A, LengthLimitFilter], while
        // [A, LengthLimitFilter] passes unchanged. A null or empty array goes to super as is, with
        // no cap added.
        if (filters != null && filters.length > 0) {
            boolean exists = false;
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            for (int i = 0; i < newFilters.length; i++) {
                if (i < filters.length) {
                    newFilters[i] = filters[i];
                    if (filters[i] instanceof LengthLimitFilter) {
                        exists = true;
                    }
                }

                // Only the extra last slot triggers the append, after every given filter has been
                // checked.
                if (!exists && i == newFilters.length - 1) {
                    newFilters[i] = new LengthLimitFilter();
                    filters = newFilters;
                }
            }
        }
        super.setFilters(filters);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        // The gradient's colours come from the text colour, so it is rebuilt.
        if (fadingEnabled) {
            updateGradient();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        if (fadingEnabled) {
            updateGradient();
        }
    }

    public static class LengthLimitFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Text still being composed by the input method passes unchanged, since returning null
            // keeps the source as typed.
            if (source instanceof Spanned) {
                Spanned spannedText = (Spanned) source;
                if (spannedText.getSpans(0, spannedText.length(), Object.class).length > 0) {
                    Object[] spans = spannedText.getSpans(0, spannedText.length(), Object.class);
                    for (Object span : spans) {
                        if ((spannedText.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                            return null;
                        }
                    }
                }
            }

            // Input is kept as typed, so the limit counts every character entered.
            CharSequence sourceText = source;
            int sourceTextLength = sourceText.length();

            int dtextLength = dest.length();
            int diff = dend - dstart;
            // keep is how many new characters fit: 255 minus the length left after removing the
            // replaced range. Example: a 250-character text, nothing replaced and source
            // "abcdefgh" from 0 give keep 5, so "abcde" is inserted.
            int keep = (255 - (dtextLength - diff));

            if (keep <= 0) {
                return "";
            } else if (keep >= sourceTextLength - start) {
                return sourceText;
            } else {
                keep += start;
                // If the cut would end on a high surrogate, that half of the pair is dropped too;
                // if nothing else remains, the insertion becomes empty.
                if (Character.isHighSurrogate(sourceText.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return sourceText.subSequence(start, keep);
            }
        }
    }

    /**
     * Applies whatever shader is current when the text is drawn, so a rebuilt gradient takes
     * effect without replacing the span.
     */
    private class ShaderSpan extends CharacterStyle implements UpdateAppearance {
        @Override
        public void updateDrawState(TextPaint p) {
            p.setShader(shader);
        }
    }
}
