/*
 * Drives animated text effects on a single TextView through two lazily created helpers:
 * GenerateTextEffectHelper for generated or appended text tasks, and ReplaceTextEffectHelper for a
 * loading state. The public methods take plain Object arguments and cast them before calling
 * private overloads, so a wrong argument type fails at that cast with ClassCastException. The host
 * view has to call draw from its own drawing, which paints the generate effect first and then the
 * replace effect. Generating and loading exclude each other through isLoading checks, and when the
 * debug switches are off, text is set directly or an empty interceptor is returned.
 */
package androidx.appcompat.widget.view;

import android.graphics.Canvas;
import android.widget.TextView;

import com.torviria.core.utils.OverlayController;
import com.torviria.widget.motiontext.callback.GeneratedTextStateCallback;
import com.torviria.widget.motiontext.callback.LoadingInterceptor;
import com.torviria.widget.motiontext.config.GenerateTextEffectConfig;
import com.torviria.widget.motiontext.config.LoadingTextEffectConfig;
import com.torviria.widget.motiontext.helper.GenerateTextEffectHelper;
import com.torviria.widget.motiontext.helper.ReplaceTextEffectHelper;
import com.torviria.widget.motiontext.task.GenerateEffectAnimateTask;
import com.torviria.widget.motiontext.task.PerTextGenerateEffectAnimateTask;
import com.torviria.widget.motiontext.util.DebugUtils;

public class LuminTextWrapper {
    private static final String TAG = "LuminTextWrapper";
    /**
     * The view that every helper and task is created for.
     */
    private TextView mLuminTextView;

    private ReplaceTextEffectHelper mReplaceTextEffectHelper;
    private GenerateTextEffectHelper mGenerateTextEffectHelper;

    public LuminTextWrapper(TextView luminTextView) {
        mLuminTextView = luminTextView;
    }

    // 以Object传参的入口，参数会被强转为motiontext中的类型
    public void setGeneratedText(CharSequence text, Object config, Object callback) {
        setGeneratedText(text, (GenerateTextEffectConfig) config, (GeneratedTextStateCallback) callback);
    }

    public void appendGeneratedText(CharSequence text, Object config, Object callback) {
        appendGeneratedText(text, (GenerateTextEffectConfig) config, (GeneratedTextStateCallback) callback);
    }

    public boolean interruptCurrentTask(Object handler, boolean invalidDrawing) {
        return interruptCurrentTask((GenerateEffectAnimateTask.IGenerateInterruptHandler) handler, invalidDrawing);
    }

    public Object setTextLoading(Object config) {
        return setTextLoading((LoadingTextEffectConfig) config);
    }

    /**
     * Both helpers can exist at once; each paints only after it has been created.
     */
    public void draw(Canvas canvas) {
        if (mGenerateTextEffectHelper != null) {
            mGenerateTextEffectHelper.onDraw(canvas);
        }
        if (mReplaceTextEffectHelper != null) {
            mReplaceTextEffectHelper.onDraw(canvas);
        }
    }


    /**
     * Has no effect until a generate call has created the helper.
     */
    public void setPerTextEffectValidStart(int validStart) {
        if (mGenerateTextEffectHelper != null) {
            mGenerateTextEffectHelper.setPerTextEffectValidStart(validStart);
        }
    }

    private void setGeneratedText(CharSequence text, GenerateTextEffectConfig config, GeneratedTextStateCallback callback) {
        // Refuses, with an error log and the text left unchanged, while the replace helper is
        // loading.
        if (mReplaceTextEffectHelper != null && mReplaceTextEffectHelper.isLoading()) {
            OverlayController.error("Can't loading two text at same time");
            return;
        }

        if (mGenerateTextEffectHelper == null) {
            mGenerateTextEffectHelper = new GenerateTextEffectHelper(mLuminTextView);
        }
        // Generate type 2 selects the per-text task behind its own debug switch; every other type
        // queues a GenerateEffectAnimateTask with first argument 1, whereas appendGeneratedText
        // passes 0.
        if (config.getGenerateType() == 2) {
            if (!DebugUtils.isApplyPerTextEffect()) {
                OverlayController.debug(TAG, "PerText effect disabled");
                // With the switch off, the text is set directly and the callback is never handed
                // to any task.
                mLuminTextView.setText(text);
                return;
            }
            mGenerateTextEffectHelper.applyPerTextGenerateTask(new PerTextGenerateEffectAnimateTask(
                    text, config, mLuminTextView, callback));
        } else {
            if (!DebugUtils.isApplyEffect()) {
                OverlayController.debug(TAG, "Lumin effect disabled");
                mLuminTextView.setText(text);
                return;
            }
            mGenerateTextEffectHelper.addGeneratedTask(new GenerateEffectAnimateTask(1,
                    text, config, mLuminTextView, callback));
        }
    }

    /**
     * Unlike setGeneratedText, no debug switch is checked here, so the task is queued even when
     * effects are disabled.
     */
    private void appendGeneratedText(CharSequence text, GenerateTextEffectConfig config, GeneratedTextStateCallback callback) {
        if (mReplaceTextEffectHelper != null && mReplaceTextEffectHelper.isLoading()) {
            OverlayController.error("Can't loading two text at same time");
            return;
        }

        if (mGenerateTextEffectHelper == null) {
            mGenerateTextEffectHelper = new GenerateTextEffectHelper(mLuminTextView);
        }
        mGenerateTextEffectHelper.addGeneratedTask(new GenerateEffectAnimateTask(0,
                text, config, mLuminTextView, callback));
    }

    private boolean interruptCurrentTask(GenerateEffectAnimateTask.IGenerateInterruptHandler handler, boolean invalidDrawing) {
        if (mGenerateTextEffectHelper != null) {
            // With effects disabled, the handler is given the full current text length and true is
            // returned without involving the helper.
            if (!DebugUtils.isApplyEffect()) {
                handler.onInterrupting(mLuminTextView.getText().length());
                return true;
            }
            return mGenerateTextEffectHelper.interruptCurrentTask(handler, invalidDrawing);
        }
        // False when no generate call has created the helper yet.
        return false;
    }


    private LoadingInterceptor setTextLoading(LoadingTextEffectConfig config) {
        // The helper is created before the switch check, so it exists even when the empty
        // interceptor is returned.
        if (mReplaceTextEffectHelper == null) {
            mReplaceTextEffectHelper = new ReplaceTextEffectHelper(mLuminTextView);
        }

        if (!DebugUtils.isApplyEffect()) {
            // Returns a non-null interceptor even when effects are off, so callers need no special
            // case for it.
            return new LoadingInterceptor() {
            };
        }

        // Null here means a load or a generate is already in progress; callers must handle a null
        // result.
        if ((mReplaceTextEffectHelper != null && mReplaceTextEffectHelper.isLoading()) || (mGenerateTextEffectHelper != null && mGenerateTextEffectHelper.isLoading())) {
            OverlayController.error("Can't loading two text at same time");
            return null;
        }

        return mReplaceTextEffectHelper.startLoading(config);
    }

}
