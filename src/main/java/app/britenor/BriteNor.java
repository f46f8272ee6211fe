/*
 * Draws and drives a two-state switch on top of ImageView, with two rendering paths that the
 * constructor picks. When legacyMode is 0, bitmap drawables are shown and a hand drawable is moved
 * by Handler messages. Otherwise a track, an outline, a thumb and a loading arc are painted on the
 * canvas from a progress value between 0 and 1, which ValueAnimators drive. Touch, click,
 * accessibility and setChecked calls update the checked field and start one of these animations,
 * and listener callbacks go out at once or when the animation ends, according to callbackType.
 * Colours come from ColorStateLists, theme keys or system palettes, are resolved into begin and
 * end colours, and are blended by progress in refreshColors, which drawSwitch then reads. The
 * ViewTools tags ringColorTag and interpolatedColorTag carry colours between the loading
 * animators, the toggle animators and refreshColors.
 */
package app.britenor;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.animatable.AnimatableDrawable;
import app.animatable.AnimatableListener;
import app.blur.drawable.DiffuseLightEffect;
import app.diffuselight.DiffuseLightSupport;
import app.reflect.ReflectUtils;
import app.switchres.ColorIds;
import app.switchres.DimenIds;
import app.switchres.ViewTagKeys;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Switch;

import com.torviria.core.utils.SystemProps;
import com.torviria.core.utils.ViewTools;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VersionMark;
import com.torviria.core.utils.ThemeResources;
import com.torviria.core.utils.DynamicColors;
import com.torviria.core.utils.DebugLog;
import com.torviria.core.utils.NightMode;
import com.torviria.core.utils.Easing;
import com.torviria.core.utils.RomCompat;
import com.torviria.core.utils.ResourceValues;
import com.torviria.core.utils.DeviceInfo;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Besides Checkable, implements VThemeIconUtils.ISystemColorRom14. applyFollowSystemColor passes
 * this view to VThemeIconUtils.deliverSystemColor, and the overriding setSystemColor...,
 * setMyDynamicColor... and setViewDefaultColor methods near the end of the class turn the colours
 * they receive into the begin and end colours that refreshColors blends.
 */
public class BriteNor extends ImageView implements Checkable, VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "vcomponents_6.0.1.4";
    /**
     * Effect id passed as the first argument of the reflective call in vibrate(); nothing else
     * reads it.
     */
    private static final int VIBRATION_EFFECT_ID = 113;
    /**
     * Name of the method vibrate() looks up with parameters (int, long, int). getDeclaredMethod
     * searches only the runtime class itself, so a method inherited from a superclass is not found
     * and the call ends in the logged exception.
     */
    private static final String VIBRATE_METHOD = "vibratorPro";

    /**
     * Read once when the class is initialised and shared by every instance; only the exact
     * property value "1" turns it on. The touch and click handlers call vibrate() only while it is
     * true, so a later change of the property has no effect in a running process.
     */
    private static boolean lraSupported = "1".equals(SystemProps.get("persist.vivo.support.lra", "0"));

    /**
     * Padding in pixels chosen by initDimens or initLegacyDrawables for the current size class.
     * initDimens also pushes it into the View with setPadding, but drawSwitch, onMeasure and
     * updateDiffuseLight read these fields directly, so padding changed on the View from outside
     * does not move the drawing.
     */
    protected int paddingStart;
    protected int paddingEnd;
    protected int paddingTop;
    protected int paddingBottom;
    /**
     * 是否勾选
     */
    protected boolean checked = true;
    /**
     * 状态改变的监听器
     */
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * 是否在等待动画,如果是,则无法变更状态
     */
    private boolean waitingAnimation = false;
    /**
     * Loading style flag, 0 by default. When it is 1, a tap on the bitmap path reports at once
     * instead of animating, onDraw stops painting the canvas switch while loading is active,
     * startLoading shows the loading drawable on ROM 11 and later, and onVisibilityChanged starts
     * or stops loading.
     */
    private int loadingMode = 0;
    /**
     * Set when startLoading puts the animated loading drawable in place, and cleared by
     * stopLoading on the canvas path.
     */
    private boolean loadingDrawableShown = false;
    /**
     * loadingStarted marks the fade-in of the loading dots and loadingStopping their fade-out;
     * message 3 in the handler moves the loadingPaint alpha until the fade completes, then clears
     * the matching flag.
     */
    private boolean loadingStarted = false;
    private boolean loadingStopping = false;
    /**
     * True from startLoading, or from the start of the fade-in animator, until loading has fully
     * faded out. While it is set, onTouchEvent returns false for every event and
     * performAccessibilityAction does not announce the new state.
     */
    private boolean loadingActive = false;
    /**
     * Copied from statusAlpha when loading starts, and reported by getStatus as a fraction of 256.
     */
    private int loadingState = 0;
    private int statusAlpha = 0;
    /**
     * Loading drawables for the bitmap path. setLoadingState picks the animated pair while loading
     * runs and the still frames otherwise, and within each pair the On variant when checked.
     */
    private Drawable loadingFrameOff = null;
    private Drawable loadingFrameOn = null;
    private Drawable loadingAnimOff = null;
    private Drawable loadingAnimOn = null;
    AnimatableDrawable loadingDrawable;
    /**
     * Gradient colours, alphas and stops handed to the diffuse light effect. refreshColors
     * overwrites both colour entries with currentColor at 65% alpha at night or 35% by day, so the
     * two entries are equal after each refresh.
     */
    private int[] trackStateColors = new int[] {0, 0};
    private float[] trackAlphas = new float[] {1.0f, 0.6f};
    private float[] trackPositions = new float[] {0.0f, 1.0f};
    /**
     * Reused by every clipOutCircle call and reset first, so no Path is allocated while drawing.
     */
    private Path clipPath = new Path();//实现切割圆形
    /**
     * Fills the thumb area before the track is drawn when blur material is on. onDraw asks for a
     * vibrancy effect on this paint by reflection on every frame.
     */
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DiffuseLightEffect diffuseLightEffect;
    private boolean compactRom = false;
    AnimatableListener drawableCallback = new AnimatableListener() {
        @Override
        public void onAnimationStart(Drawable who) {
            super.onAnimationStart(who);
        }
    };
    /**
     * Whether programmatic state changes report onCheckedChanged; setCheckedCallBack sets it. On
     * the attached canvas path it is copied into needCallback, so the report then comes from the
     * end listener, and only when callbackType is 1 or SwitchHelper.isTalkBackActive is true.
     */
    private boolean callbackOnChange = false;
    /**
     * 标记该控件是否跟随系统颜色设置,默认跟随
     */
    private boolean followSystemColor = true;
    /**
     * On and off primary and secondary colours filled by the system-colour callbacks. -1 means not
     * set: updateSwitchColor2 returns early when all four are -1 and skips each single one that is
     * -1.
     */
    private int onPrimaryColor = -1;
    private int onSecondaryColor = -1;
    private int offPrimaryColor = -1;
    private int offSecondaryColor = -1;
    //是否朗读反馈
    private boolean announceStatus = true;
    /**
     * Value returned from ACTION_DOWN. When it is false the framework sends no further events of
     * that gesture to this view, so neither a drag nor the tap on ACTION_UP changes the state.
     */
    protected boolean touchIntercept = true;
    /**
     * onConfigurationChanged reloads the blur material, the colour lists and the system colours on
     * a uiMode change only when this is true.
     */
    private boolean adaptNightMode = false;
    /**
     * Start angle and sweep of the loading arc around the thumb, in degrees. spinnerAnimator moves
     * angleStart from -90 to 270 each second, the end of the fade-out resets it to -90, and
     * drawSwitch sets the sweep to 90, or -90 when rtlFlag is set.
     */
    private float angleStart = -90f, angleSweep = 90f;
    /**
     * Current loading fade value between 0 and 1. Both loading animators write it, and it is used
     * as the alpha factor of the arc colour and as the blend factor of the ring colour.
     */
    private float loadingAlpha = 0f;
    /**
     * Colour of the loading arc: onLoadingColor or offLoadingColor scaled by loadingAlpha, or the
     * colour saved in interpolatedColorTag while fading out.
     */
    private int interpolatedColor;
    private int offLoadingColor;
    private int onLoadingColor;
    /**
     * Ring colour a checked switch blends toward while loading: at loadingAlpha 1 currentColor
     * equals it, and at 0 it equals ringEndColor.
     */
    private int loadingRingColor;
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Last value of ringColorTag seen by refreshColors; null when no loading fade is overriding
     * the ring end colour.
     */
    private Object ringColorOverride;
    /**
     * loadingAnimator fades the arc out in stopLoadingAnimation, loadingAlphaAnimator fades it in,
     * and spinnerAnimator turns it. All three are created lazily, and their listeners are removed
     * and added again on each use so that listeners do not pile up.
     */
    private ValueAnimator loadingAnimator;
    private ValueAnimator loadingAlphaAnimator;
    private ValueAnimator spinnerAnimator;
    /**
     * Set by onAttachedToWindow and onLayout and cleared by onDetachedFromWindow. setChecked
     * animates only when both this and isAttachedToWindow() are true; otherwise it jumps straight
     * to the end state.
     */
    private boolean attachedToWindow = false;
    /**
     * When true, the disabled alpha fading in the colour setup is skipped and drawLegacyThumb
     * keeps the normal hand drawable, so a disabled switch keeps its enabled look.
     * setLoadingBriteNorEnabledFlag sets it.
     */
    private boolean loadingEnabledFlag;
    /**
     * Cached high text contrast setting. applyHighContrastColors swaps the ring and background
     * begin colours only when it is set and DeviceInfo agrees.
     */
    private boolean highTextContrast = false;
    /**
     * The Open flags hold the requested state and the Support flags what the device reports.
     * setOpenBlurMaterial and setOpenDiffuseLight force Open to false when support or system
     * colour is missing. Diffuse light starts out requested; blur does not.
     */
    private boolean mIsOpenDiffuseLight = true;
    private boolean mIsOpenBlurMaterial = false;
    private boolean mIsSupportDiffuseLight = false;
    private boolean mIsSupportBlurMaterial = false;
    /**
     * Spacing handed to the diffuse light effect; set only in the large and small size classes of
     * initDimens.
     */
    private int thumbSpacing;
    /**
     * Pixel offset added to the diffuse light positions in updateDiffuseLight.
     */
    private int ringOffset;
    /**
     * Vertical centre of the diffuse light, computed once when the effect is created: half of the
     * switch height plus vertical padding, plus ringOffset.
     */
    private float lightCenterY;
    /**
     * Colours in use for the off (begin) and on (end) ends of the background, thumb and ring;
     * refreshColors blends each pair by progress.
     */
    protected int bgBeginColor;
    protected int bgEndColor;
    protected int thumbBeginColor;
    protected int thumbEndColor;
    /**
     * Horizontal distance in pixels over which a canvas drag moves dragProgress from 0 to 1.
     */
    protected float dragDistance;
    /**
     * Thumb sizes on the compatible version: the normal and pressed size for each state, plus the
     * animated current values. The press animators move from the normal to the pressed size on
     * ACTION_DOWN, and the release animators go back.
     */
    protected float offThumbSize;
    protected float onThumbSize;
    protected float offThumbSizeCurrent;
    protected float onThumbSizeCurrent;
    protected float offThumbPressedSize;
    protected float onThumbPressedSize;
    protected int ringBeginColor;
    protected int ringEndColor;
    /**
     * Track size in pixels from initAnimators, with the large values when
     * CompatSwitch.isSupported.
     */
    protected int trackHeight;
    protected int trackWidth;
    /**
     * Default easing for the toggle and thumb-size animators. The drag code swaps in
     * overshootInterpolator, and the end listeners put this one back.
     */
    protected Interpolator interpolator = Easing.cubicBezier(0.2f, 0.4f, 0.2f, 1.0f);
    protected OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.8f);
    /**
     * offAnimator runs progress from 1 to 0 and onAnimator from 0 to 1, both through
     * progressUpdateListener. The press and release animators are built only on the compatible
     * version and stay null otherwise, so every use checks CompatSwitch.isCompatibleVersion first.
     */
    protected ValueAnimator offAnimator;
    protected ValueAnimator onAnimator;
    protected ValueAnimator offThumbPressAnimator;
    protected ValueAnimator onThumbPressAnimator;
    protected ValueAnimator offThumbReleaseAnimator;
    protected ValueAnimator onThumbReleaseAnimator;
    /**
     * Duration in ms of every toggle and thumb-size animator. It also scales setCurrentPlayTime,
     * so a reversal resumes at the current progress: at progress 0.8, offAnimator starts (1 - 0.8)
     * * 250 = 50 ms in.
     */
    protected int animationDuration = 250;
    /**
     * True between onAnimationStart and onAnimationEnd or onAnimationCancel of a toggle animator.
     * While it is set, the loading fade-out leaves currentColor and ringColorTag alone, so the two
     * animations do not overwrite each other's ring colour.
     */
    protected boolean animating;
    /**
     * Tells the end listeners whether to call finishAnimation and, with it, onCheckedChanged.
     * ACTION_DOWN clears it, the touch paths set it to the negation of
     * SwitchHelper.isTalkBackActive, the canvas performClick sets it true, and setChecked copies
     * callbackOnChange into it.
     */
    protected boolean needCallback;
    /**
     * Layout direction cached by onMeasure. onDraw mirrors the canvas and the drag code reverses
     * the drag direction when it is true.
     */
    protected boolean rtlLayout;
    /**
     * Animated position of the canvas switch: 0 is off and 1 is on. Overshoot easing can carry it
     * slightly past either end. Colours and widths clamp it, but drawSwitch uses it unclamped for
     * the thumb centre, so the thumb itself overshoots.
     */
    protected float progress;
    /**
     * Drag position mapped onto 0..1 while dragging; it is compared with 0.6 and 0.4 to decide a
     * flip.
     */
    protected float dragProgress;
    /**
     * X position where the drag began after passing touchSlop. Drag distance is measured from
     * here, while touchStartX moves with every event.
     */
    protected float touchDownX;
    /**
     * Lists that setupColors reads the begin and end colours from for the current drawable state.
     * setSwitchColors and applySwitchColors replace them, and updateColorStateLists restores the
     * defaults.
     */
    protected ColorStateList bgBeginStateColors;
    protected ColorStateList bgEndStateColors;
    protected ColorStateList thumbBeginStateColors;
    protected ColorStateList thumbEndStateColors;
    protected ColorStateList ringBeginStateColors;
    protected ColorStateList ringEndStateColors;
    protected ColorStateList loadingEndStateColors;
    protected ColorStateList loadingRingStateColors;
    /**轨道颜色当前值*/
    protected int currentColor;
    /**点颜色当前值*/
    protected int thumbColor;
    /**
     * refreshColors recomputes thumbRadius between thumbMinRadius at progress 0 and thumbMaxRadius
     * at progress 1.
     */
    protected float thumbRadius;
    protected float thumbMinRadius;
    protected float thumbMaxRadius;
    /**
     * Progress clamped to 0..1 by drawSwitch for the current frame.
     */
    protected float progressClamped;
    /**
     * Stroke width of the off outline, stroke width of the thumb ring, and height of the off
     * outline track.
     */
    protected float ringStrokeWidth;
    protected float thumbStrokeWidth;
    protected float trackStrokeHeight;
    /**
     * Shared by all track, outline and thumb drawing in drawSwitch. Each use sets its style,
     * colour and, where needed, stroke width first, because the previous draw leaves its own
     * settings on the paint.
     */
    Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Listener for the 0 to 1 direction, attached to both onAnimator and onThumbReleaseAnimator.
     */
    private Animator.AnimatorListener onAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
            DebugLog.debug(TAG, "off->on: onAnimationCancel,mChecked=" + checked + " needCallback=" + needCallback + " mCallBackType=" + callbackType);
            // A cancel does not call finishAnimation here. The framework follows onAnimationCancel
            // with onAnimationEnd, and that handler makes the callback decision.
            animating = false;
            ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            // The drag code may have swapped in the overshoot interpolator. Restoring the default
            // keeps the next tap or setChecked on the normal curve.
            onAnimator.setInterpolator(interpolator);
            DebugLog.debug(TAG, "off->on: onAnimationEnd,mChecked=" + checked + " needCallback=" + needCallback + " mCallBackType=" + callbackType);
            // The callback goes through finishAnimation only when needCallback is set and either
            // SwitchHelper.isTalkBackActive is true or callbackType is 1. With callbackType 0, the
            // touch paths already called onCheckedChanged on release.
            if ((SwitchHelper.isTalkBackActive(viewContext) && needCallback)) {
                finishAnimation();
            } else if (needCallback && callbackType == 1) {
                finishAnimation();
            }
            // Drops any ring colour the loading animators stored, so later refreshColors calls
            // blend toward ringEndColor again.
            ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            // On the compatible version the thumb is set back to its normal size as the toggle
            // starts.
            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                onThumbSizeCurrent = onThumbSize;
            }
        }
    };
    protected Animator.AnimatorListener offAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
            DebugLog.debug(TAG, "on->off: onAnimationCancel,mChecked=" + checked + " needCallback=" + needCallback + " mCallBackType=" + callbackType);
            animating = false;
            ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            offAnimator.setInterpolator(interpolator);
            DebugLog.debug(TAG, "on->off: onAnimationEnd,mChecked=" + checked + " needCallback=" + needCallback + " mCallBackType=" + callbackType);
            if (SwitchHelper.isTalkBackActive(viewContext) && needCallback) {
                finishAnimation();
            } else if (needCallback && callbackType == 1) {
                finishAnimation();
            }
            ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                offThumbSizeCurrent = offThumbSize;
            }
        }
    };
    /**
     * Each of these three update listeners stores the animated value and, on the canvas path,
     * calls refreshColors, which recomputes colours, radius and diffuse light and invalidates.
     */
    protected ValueAnimator.AnimatorUpdateListener offThumbSizeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            offThumbSizeCurrent = (Float) animation.getAnimatedValue();
            if (useNewDrawing) {
                refreshColors();
            }
        }
    };
    protected ValueAnimator.AnimatorUpdateListener onThumbSizeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            onThumbSizeCurrent = (Float) animation.getAnimatedValue();
            if (useNewDrawing) {
                refreshColors();
            }
        }
    };
    protected ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (Float) animation.getAnimatedValue();
            if (useNewDrawing) {
                refreshColors();
            }
        }
    };
    /** 0 idle, 1 pressed, 2 dragging */
    private int touchState;
    /**
     * Drag threshold in pixels: 1.5 times the system scaled touch slop, set in initDimens.
     */
    protected int touchSlop;
    /**
     * Bitmap-path thumb geometry. thumbPosition counts pixels from the on end: 0 is on and
     * thumbTravel is off, and drawLegacyThumb places the hand at thumbStartX - thumbPosition.
     * lastThumbPosition trails it during the timed animation.
     */
    private float touchStartX;
    private int thumbStartX;
    private int thumbPosition;
    private int lastThumbPosition;
    /**
     * Start and target of the current bitmap-path animation, and its start time in elapsedRealtime
     * ms.
     */
    private int animStartPosition;
    private int thumbTargetPosition;
    long animStartTime;
    private int thumbTravel;
    /**
     * Intrinsic heights of the on background and of the hand drawable; their difference is
     * subtracted from thumbTravel.
     */
    private int onHeight;
    private int offHeight;
    /**
     * Holds the interpolator and duration for message 0. It is not started; message 0 reads only
     * its interpolator.
     */
    private ValueAnimator thumbAnimator;
    private PathInterpolator pathInterpolator;
    protected Drawable onDrawable;
    protected Drawable offDrawable;
    private Drawable handDrawable;
    private Drawable handLeftDrawable;
    private Drawable handRightDrawable;
    private Drawable handDisabledDrawable;
    private Drawable handLeftDisabledDrawable;
    private Drawable handLeftDisabledDrawableAlt;
    private Paint loadingPaint;
    /**
     * Main-thread handler that drives the bitmap path and the loading dots. Message 0 runs the
     * timed 250 ms thumb animation, 1 the halving snap animation, 3 one frame of the loading dots,
     * and 4 finishes an animation. Each step posts the next message itself, so a loop stops only
     * when its end condition is met or its messages are removed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Runs only on the bitmap path; on the canvas path the message is dropped and
                    // no next one is posted.
                    if (!legacyDrawing && (romVersion < 11.0f || legacyMode == 0)) {
                        // Fraction of the fixed 250 ms since animStartTime, clamped to 0..1 and
                        // then eased: 125 ms in gives 0.5 before easing.
                        float elapsed = (SystemClock.elapsedRealtime() - animStartTime) / 250.0f;
                        float fraction = Math.max(Math.min(elapsed, 1.0f), 0.0f);
                        float interpolation = thumbAnimator.getInterpolator().getInterpolation(fraction);
                        thumbPosition = animStartPosition + (int) ((thumbTargetPosition - animStartPosition) * interpolation);
                        // lastThumbPosition follows the same curve delayed by 0.27 of the
                        // duration, about 68 ms, so it reaches the target about 318 ms after the
                        // start.
                        if (elapsed > 0.27f) {
                            float delayedFraction = Math.max(Math.min(elapsed - 0.27f, 1.0f), 0.0f);
                            float delayedInterpolation = thumbAnimator.getInterpolator().getInterpolation(delayedFraction);
                            lastThumbPosition = animStartPosition + (int) ((thumbTargetPosition - animStartPosition) * delayedInterpolation);
                        }
                        // The loop continues while elapsed is under 1.27, until the delayed curve
                        // has also finished. The next step is posted with no delay, so frames run
                        // as fast as the main queue delivers them.
                        boolean keepAnimating = elapsed - 0.27f < 1.0f;
                        invalidate();
                        if (keepAnimating) {
                            handler.sendEmptyMessage(0);
                        } else if (!((AccessibilityManager) viewContext.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
                            handler.sendEmptyMessageDelayed(4, 20L);
                        } else {
                            handler.sendEmptyMessageDelayed(4, 200L);
                        }
                    }
                    break;
                case 1:
                    if (!legacyDrawing && (romVersion < 11.0f || legacyMode == 0)) {
                        // Each step moves half the remaining distance, using integer division,
                        // every 20 ms, and snaps once within 2 pixels. From 60 to 0 the steps are
                        // 30, 15, 8, 4, 2 and 0, after which the next message calls
                        // finishAnimation.
                        if (animStartPosition != thumbTargetPosition) {
                            if (Math.abs(animStartPosition - thumbTargetPosition) <= 2) {
                                animStartPosition = thumbTargetPosition;
                            } else {
                                animStartPosition = animStartPosition + (thumbTargetPosition - animStartPosition) / 2;
                            }
                            thumbPosition = animStartPosition;
                            invalidate();
                            handler.sendEmptyMessageDelayed(1, 20L);
                        } else {
                            finishAnimation();
                            invalidate();
                        }
                    }
                    break;
                case 3:
                    // One loading-dots frame every 16 ms. The angle advances 4.27 degrees per
                    // frame. The dot alpha falls by 15 per frame when stopping (255 to 0 in 17
                    // frames) or rises by 20 when starting (0 to 255 in 13 frames, capped). Off
                    // the bitmap path no next frame is posted.
                    if (loadingActive && !waitingAnimation) {
                        if (romVersion < 11.0f || legacyMode == 0) {
                            spinnerAngle += spinnerSpeed;
                            if (spinnerAngle >= Float.MAX_VALUE - spinnerSpeed) {
                                spinnerAngle = 0.0f;
                            }
                            if (loadingStopping) {
                                int alpha = Math.max(loadingPaint.getAlpha() - 15, 0);
                                loadingPaint.setAlpha(alpha);
                                // At alpha 0 the fade-out is complete and all three loading flags
                                // clear, so the next frame takes the else branch and removes the
                                // loop.
                                if (alpha == 0) {
                                    loadingActive = false;
                                    loadingStarted = false;
                                    loadingStopping = false;
                                }
                            } else if (loadingStarted) {
                                int alpha = Math.min(loadingPaint.getAlpha() + 20, 255);
                                loadingPaint.setAlpha(alpha);
                                if (alpha == 255) {
                                    loadingStarted = false;
                                    loadingStopping = false;
                                }
                            }
                            postInvalidate();
                            handler.sendEmptyMessageDelayed(3, 16L);
                        }
                    } else {
                        handler.removeMessages(3);
                    }
                    break;
                case 4:
                    finishAnimation();
                    break;
            }
        }
    };
    /**
     * When false, taps, drags and clicks on both paths leave the state unchanged; ACTION_UP on the
     * bitmap path then only vibrates.
     */
    private boolean notWait = true;
    /**
     * With 0, onCheckedChanged is called as the finger lifts; with 1, it is deferred to the end of
     * the toggle animation through finishAnimation.
     */
    private int callbackType = 0;
    /**
     * True while colours come from the default resources and theme. setSwitchColors and
     * applySwitchColors clear it, so setupColors and the system-colour callbacks stop overriding
     * the custom lists; updateColorStateLists sets it again.
     */
    protected boolean defaultColor = true;
    private boolean vibrateEnabled = true;
    /**
     * Rotation of the loading dots in degrees, and its step per 16 ms frame.
     */
    private float spinnerAngle = 0f, spinnerSpeed = 4.27f;
    /**
     * Extra switches read by startCheckAnimation, snapToNearestState and updateImageForPosition;
     * both start false.
     */
    private boolean pendingFlag = false;
    private boolean pendingLegacyFlag = false;
    /**
     * Context as passed in, before ResMapManager.byRomVer replaces it; the high contrast check
     * uses it.
     */
    private Context baseContext;
    /**
     * ROM version as DeviceInfo reports it; on non-compatible versions the constructor raises it
     * to at least 13. Branches throughout compare it with 9, 11, 14 and 15.
     */
    protected float romVersion;
    /**
     * Layout direction of the default locale, set only in the constructor's non-compatible branch.
     * It reverses the loading arc.
     */
    private boolean rtlFlag;
    /**
     * Last seen configuration uiMode, so onConfigurationChanged reacts only when uiMode actually
     * changes.
     */
    private int uiMode;
    /**
     * Rendering-mode flags, which the constructor sets together. A device accepted by
     * SwitchHelper.isSupportedDevice gets useNewDrawing and legacyDrawing false with legacyMode 0:
     * the bitmap path. Any other device gets both true with legacyMode -1: the canvas path driven
     * by progress.
     */
    protected boolean useNewDrawing;
    protected boolean legacyDrawing;
    protected int legacyMode;
    protected Context viewContext;
    /**
     * Checked state as last reported or settled. The touch code compares checked with it to decide
     * whether a listener call and a vibration are due.
     */
    private boolean lastChecked;
    /**
     * Framework status strings looked up by name, announced by performAccessibilityAction after a
     * click.
     */
    private CharSequence onDescription;
    private CharSequence offDescription;
    /**
     * Result of DynamicColors.isSupported; blur material and diffuse light are allowed only when
     * it is true.
     */
    private boolean systemColorSupported;
    private Vibrator vibrator;
    /**
     * Colours before the disabled fading; the faded results go into the fields without the Base
     * suffix.
     */
    protected int bgBeginColorBase;
    protected int bgEndColorBase;
    protected int thumbBeginColorBase;
    protected int thumbEndColorBase;
    protected int ringBeginColorBase;
    protected int ringEndColorBase;

    public BriteNor(Context context) {
        this(context, null);
    }

    public BriteNor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BriteNor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseContext = context;
        // Reads the secure setting through getContext() before the context is remapped on the next
        // line.
        initHighTextContrast();
        // From here on the remapped context is used for resources, and it is also stored as
        // viewContext.
        context = ResMapManager.byRomVer(context);
        // On the compatible version the ROM version is used as reported. Otherwise it is raised to
        // at least 13, and rtlFlag is read from the default locale.
        if (CompatSwitch.isCompatibleVersion(context)) {
            romVersion = DeviceInfo.getRomVersion(context);
        } else {
            romVersion = Math.max(13.0f, DeviceInfo.getRomVersion(context));
            rtlFlag = 1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        }
        uiMode = context.getResources().getConfiguration().uiMode;
        useNewDrawing = true;
        legacyDrawing = true;
        // Picks the rendering path. initDimens and most later code branch on these values, so this
        // must come before initDimens.
        if (SwitchHelper.isSupportedDevice(context)) {
            useNewDrawing = false;
            legacyDrawing = false;
            legacyMode = 0;
        } else {
            legacyMode = -1;
        }
        SwitchHelper.logDebug(TAG, "mRomVersion=" + romVersion + " mMaxHandWidth=" + legacyMode);
        viewContext = context;
        // checked starts true, so lastChecked starts true too.
        lastChecked = isChecked();
        // Calls SwitchHelper.setNightModeByReflection with this view and 0; onDraw makes the same
        // call for each Canvas.
        SwitchHelper.setNightModeByReflection("android.view.View", this, 0);
        // Looks up framework string resources by name, so the announced words follow the system
        // language.
        onDescription = ResourceValues.getString(context, ThemeResources.getIdentifier(viewContext, "accessibility_shortcut_menu_item_status_on", "string", "android"));
        offDescription = ResourceValues.getString(context, ThemeResources.getIdentifier(viewContext, "accessibility_shortcut_menu_item_status_off", "string", "android"));
        // Must follow the path choice and the viewContext assignment: on the canvas path it also
        // builds the animators and resolves colours, which read viewContext.
        initDimens(context);
        compactRom = isCompactRom();
        systemColorSupported = DynamicColors.isSupported();
        // initMaterialSupport reads systemColorSupported, so it runs after that is set.
        // initBlurMaterialEffect then does nothing unless blur was requested.
        initMaterialSupport();
        initBlurMaterialEffect();
        // The delegate fills each accessibility node through setAccessibilityNodeInfo, which
        // reports the checkable state and the current value.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                setAccessibilityNodeInfo(info);
            }
        });
        vibrator = getContext().getSystemService(Vibrator.class);
        setFocusable(true);
        VersionMark.mark(this, "6.0.1.4");
    }

    /**
     * Bitmap-path snap: sets checked, updates the image state, plays the click sound and starts
     * the halving animation through message 1. waitingAnimation stays true until finishAnimation,
     * so setChecked and startLoading are refused in the meantime. A negated state_checked in the
     * state array marks the unchecked state.
     */
    private void animateToChecked(boolean checked) {
        this.checked = checked;
        if (romVersion >= 9.0 || CompatSwitch.isCompatibleVersion(viewContext)) {
            setImageState(new int[] {(this.checked ? 1 : -1) * android.R.attr.state_checked}, true);
        }
        int targetPosition = checked ? 0 : thumbTravel;
        playSoundEffect(SoundEffectConstants.CLICK);
        waitingAnimation = true;
        animStartPosition = thumbPosition;
        thumbTargetPosition = targetPosition;
        handler.sendEmptyMessage(1);
    }

    /**
     * Asks the view to accept a material by reflection. Any exception, including a null result
     * that cannot be unboxed, leaves blur unsupported.
     */
    private void initMaterialSupport() {
        mIsSupportDiffuseLight = DiffuseLightSupport.isSupported(viewContext);
        DebugLog.debug(TAG, "is support DiffuseLight? mIsSupportDiffuseLight = " + mIsSupportDiffuseLight);
        try {
            mIsSupportBlurMaterial = (Boolean) ReflectUtils.invokeMethodAll(this, "setMaterial", 0, 3);
        } catch (Exception e) {
            mIsSupportBlurMaterial = false;
            DebugLog.debug(TAG, " setMaterial Exception " + e.getMessage());
        }
        DebugLog.debug(TAG, "is support BlurMaterial? mIsOpenBlurMaterial = " + mIsSupportBlurMaterial);
        // Diffuse light stays requested only when it is supported and system colours are
        // available.
        mIsOpenDiffuseLight = (mIsOpenDiffuseLight && mIsSupportDiffuseLight && systemColorSupported);
    }

    /**
     * Reflective counterpart of the material calls; any failure is only logged.
     */
    private void clearBlurMaterial() {
        try {
            ReflectUtils.invokeMethodAll(this, "clearMaterial");
        } catch (Exception e) {
            DebugLog.debug(TAG, " clearMaterial Exception " + e.getMessage());
        }
    }

    /**
     * Bitmap-path timed animation: records the position, target and start time and posts message
     * 0, which plays 250 ms of eased movement. The target is 0 when checked and thumbTravel when
     * unchecked. On the bitmap path legacyMode is 0, so the condition holds there.
     */
    private void startCheckAnimation(boolean checked) {
        if (!legacyDrawing && ((romVersion < 11.0f && !CompatSwitch.isCompatibleVersion(viewContext)) || legacyMode == 0 || pendingFlag)) {
            int targetPosition = checked ? 0 : thumbTravel;
            playSoundEffect(SoundEffectConstants.CLICK);
            waitingAnimation = true;
            ensureThumbAnimator();
            animStartPosition = thumbPosition;
            thumbTargetPosition = targetPosition;
            animStartTime = SystemClock.elapsedRealtime();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Saves the canvas and clips a circle out of it, leaving the save open. Every caller must call
     * canvas.restore() after drawing, or all later drawing stays clipped.
     */
    private void clipOutCircle(Canvas canvas, float cx, float cy, float ringR) {
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, ringR, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
    }

    /**
     * ValueAnimator.setInterpolator(null) falls back to linear easing, so the curve depends on
     * initLegacyDrawables having created pathInterpolator first.
     */
    private void initThumbAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(pathInterpolator);
        thumbAnimator = animator.setDuration(250L);
    }

    /**
     * Canvas path only. Creates the diffuse light effect once, placing its circle from the thumb
     * radius, track width and measured height. On every refresh it updates the gradient and moves
     * the light to the thumb centre. The radius argument grows with clamped progress: at progress
     * 0.5 it is half the thumb radius plus a quarter of the thumb stroke.
     */
    private void updateDiffuseLight() {
        if (legacyMode == 0 || !mIsOpenDiffuseLight) {
            return;
        }
        if (diffuseLightEffect == null) {
            float x = thumbRadius + thumbStrokeWidth / 4.0f;
            float y = paddingStart + trackWidth - thumbMaxRadius;
            int switchHeight = viewContext.getResources().getDimensionPixelSize(DimenIds.switchDefaultSize);
            float centerY = ((CompatSwitch.isSupported(viewContext)
                    ? getResources().getDimensionPixelSize(DimenIds.switchDefaultSizeLarge) : switchHeight)
                    + paddingBottom + paddingTop) / 2.0f;
            lightCenterY = centerY + ringOffset;
            diffuseLightEffect = DiffuseLightEffect.create(this).prepare();
            diffuseLightEffect.setType(false, 1)
                    .setCircle(getId(), x, y + ringOffset, lightCenterY)
                    .setOffsetX(getId(), x)
                    .setPosition(getId(), 0)
                    .setGradient(getId(), trackStateColors, trackAlphas, trackPositions)
                    .setSpacing(getId(), thumbSpacing)
                    .apply(getId());
        }
        // Clamps progress to 0..1 for the light radius.
        float progressRatio = 0.0f;
        if (!(progress < 0.0f)) {
            progressRatio = 1.0f;
            if (!(progress > 1.0f)) {
                progressRatio = progress;
            }
        }
        // Same thumb-centre formula as drawSwitch, plus ringOffset, using unclamped progress.
        float thumbCX = paddingStart + thumbMinRadius + progress * (trackWidth - thumbMinRadius - thumbMaxRadius) + ringOffset;
        float rectVal = thumbRadius * 2.0f + thumbStrokeWidth;
        diffuseLightEffect.setGradient(getId(), trackStateColors, trackAlphas, trackPositions);
        diffuseLightEffect.update(getId(), rectVal, rectVal, progressRatio * thumbRadius + thumbStrokeWidth / 4.0f, thumbCX, lightCenterY);
    }

    private void drawThumbCircle(Canvas canvas, float cx, float cy) {
        trackPaint.setColor(thumbColor);
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(cx, cy, thumbRadius, trackPaint);
    }

    /**
     * Draws six dots of radius 3 px, 60 degrees apart (1.0471976 rad is pi/3), around the centre
     * of the hand bounds and rotated by the loading angle. The dots sit a quarter of the bounds
     * width from the centre, with integer division: for a 40 px wide hand, halfWidth is 20 and the
     * distance is 10. When loading is off it only zeroes the paint alpha.
     */
    private void drawLoadingDots(Canvas canvas, Rect r, float angle) {
        if (!loadingActive) {
            if (loadingPaint.getAlpha() != 0) {
                loadingPaint.setAlpha(0);
            }
            return;
        }

        float[] center = new float[]{(r.left + r.right) / 2, (r.top + r.bottom) / 2};
        canvas.save();
        canvas.rotate(angle, center[0], center[1]);

        int halfWidth = r.width() / 2;
        float[][] points = new float[6][];
        for (int i = 0; i < 6; i++) {
            points[i] = offsetPointOnCircle(halfWidth / 2, 1.0471976f * i, center);
        }
        for (int i = 0; i < 6; i++) {
            float[] p = points[i];
            canvas.drawCircle(p[0], p[1], 3.0f, loadingPaint);
        }
        canvas.restore();
    }

    /**
     * Starts the canvas loading fade-out: loadingAlpha runs from its current value to 0 over 150
     * ms. If a fade-out is already running it returns. If the fade-in is still running, the
     * fade-in's current value becomes the start, so the arc does not jump. The end and cancel
     * handlers clear the colour tags, stop the spinner, reset the arc angle and clear
     * loadingActive.
     */
    private void stopLoadingAnimation() {
        if (!loadingActive) {
            return;
        }

        float curAlpha = 1;
        int duration = 150;
        if (loadingAnimator != null) {
            if (loadingAnimator.isRunning()) {
                return;
            }

            loadingAnimator.removeAllUpdateListeners();
            loadingAnimator.removeAllListeners();
        }
        if (loadingAlphaAnimator != null) {
            if (loadingAlphaAnimator.isRunning()) {
                curAlpha = (Float) loadingAlphaAnimator.getAnimatedValue("loadingAlpha");
                loadingAlphaAnimator.cancel();
            }

            loadingAlphaAnimator.removeAllUpdateListeners();
            loadingAlphaAnimator.removeAllListeners();
        }
        if (loadingAnimator == null) {
            loadingAnimator = new ValueAnimator();
            loadingAnimator.setInterpolator(Easing.cubicBezier(0.33f, 0f, 0.67f, 1f));
        }
        loadingAnimator.setDuration(duration);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingAlpha = (Float) animation.getAnimatedValue("loadingAlpha");
                // While checked and no toggle runs, the ring blends from loadingRingColor back
                // toward ringEndColor as the alpha falls, and the result goes into ringColorTag
                // for refreshColors.
                if (checked) {
                    if (!animating) {
                        currentColor = blendColor(loadingAlpha, ringEndColor, loadingRingColor);
                        ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, currentColor);
                    }

                    // Fades from the arc colour the fade-in stored, if any, rather than from the
                    // default loading colour.
                    Object obj = ViewTools.getTag(BriteNor.this, ViewTagKeys.interpolatedColorTag);
                    if (obj == null) {
                        interpolatedColor = withAlpha(onLoadingColor, loadingAlpha);
                    } else {
                        interpolatedColor = withAlpha((Integer) obj, loadingAlpha);
                    }

                } else {
                    Object obj = ViewTools.getTag(BriteNor.this, ViewTagKeys.interpolatedColorTag);
                    if (obj == null) {
                        interpolatedColor = withAlpha(offLoadingColor, loadingAlpha);
                    } else {
                        interpolatedColor = withAlpha((Integer) obj, loadingAlpha);
                    }

                }

                invalidate();
            }
        });
        loadingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel repeats this same cleanup, so a cancelled fade-out also leaves loading
                // inactive and the spinner stopped.
                if (!animating) {
                    ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, null);
                }

                ViewTools.setTag(BriteNor.this, ViewTagKeys.interpolatedColorTag, null);

                if (spinnerAnimator != null) {
                    if (spinnerAnimator.isRunning()) {
                        spinnerAnimator.cancel();
                    }
                    spinnerAnimator.removeAllUpdateListeners();
                    spinnerAnimator.removeAllListeners();
                }
                angleStart = -90f;
                loadingActive = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!animating) {
                    ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, null);
                }

                ViewTools.setTag(BriteNor.this, ViewTagKeys.interpolatedColorTag, null);

                if (spinnerAnimator != null) {
                    if (spinnerAnimator.isRunning()) {
                        spinnerAnimator.cancel();
                    }
                    spinnerAnimator.removeAllUpdateListeners();
                    spinnerAnimator.removeAllListeners();
                }
                angleStart = -90f;
                loadingActive = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Fades from curAlpha, which is 1 unless an interrupted fade-in supplied its current
        // value.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("loadingAlpha", curAlpha, 0);
        loadingAnimator.setValues(alphaHolder);
        loadingAnimator.start();
    }

    /**
     * Ends a pending check: clears waitingAnimation so that setChecked and startLoading work
     * again, calls onCheckedChanged with the current state, and resets the bitmap trailing
     * position and the touch state.
     */
    private void finishAnimation() {
        waitingAnimation = false;
        if (checkedChangeListener != null) {
            DebugLog.debug(TAG, "endOfAnimation: mChecked=" + checked);
            checkedChangeListener.onCheckedChanged(this, checked);
        }
        lastThumbPosition = thumbPosition;
        touchState = 0;
    }

    /**
     * Converts a polar offset, with the angle in radians, into a point relative to center.
     */
    private float[] offsetPointOnCircle(float distance, float angle, float[] center) {
        float[] offset = polarToCartesian(distance, angle);
        offset[0] += center[0];
        offset[1] += center[1];
        return offset;
    }

    private float[] polarToCartesian(float distance, float angle) {
        return new float[]{(float) (distance * Math.cos(angle)), (float) (distance * Math.sin(angle))};
    }

    /**
     * Applies blur material by reflection when it is requested and the view is enabled: a vibrancy
     * effect, a customized material using the blur colour with 0.2 alpha at night or 0.3 by day,
     * and an optimisation level. Any failure clears the material again.
     */
    private void initBlurMaterialEffect() {
        if (!mIsOpenBlurMaterial || !isEnabled()) {
            return;
        }
        int blurColor = getResources().getColor(ColorIds.blurMaterialColor);
        float plumpAlpha;
        boolean isNightMode = NightMode.isActive(viewContext);
        try {
            ReflectUtils.invokeMethodAll(this, "setVibrancyEffect", 0, 1);
            plumpAlpha = (isNightMode) ? 0.2f : 0.3f;
            ReflectUtils.invokeMethodAll(this, "setMaterialCustomized",
                    0.1f, 0f, blurColor, plumpAlpha,
                    0, 0, 0.0f,
                    0, 1.0f, 0);
            ReflectUtils.invokeMethodAll(this, "setVibrancyEffectOptLevel", 4);
        } catch (Exception e) {
            clearBlurMaterial();
            DebugLog.error(TAG, "initBlurMaterial exception: " + e.getMessage());
        }
    }

    /**
     * Outside ROM 15 and later the field keeps its previous value.
     */
    private void initHighTextContrast() {
        if (RomCompat.isRom15OrLater()) {
            highTextContrast = Settings.Secure.getInt(getContext().getContentResolver(),
                    "high_text_contrast_enabled", 0) != 0;
        }
    }

    /**
     * Treats a colour as too weak for the on ring in three cases: it is mostly transparent (alpha
     * under 64); it is a light near-grey, with red and green within 1 of blue and red above 160
     * (0xFFC8C8C8 qualifies); or it is near white, with every channel at 238 or more.
     * updateSwitchColor2 keeps the old colours when the on primary colour matches.
     */
    private boolean isLowContrastColor(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        return ((alpha < 64)
                || (Math.abs(red - blue) < 2 && Math.abs(green - blue) < 2 && red > 160)
                || (red >= 238 && blue >= 238 && green >= 238));
    }

    /**
     * True when the ROM version is at least 7 on overseas builds, or at least 16 otherwise.
     */
    private boolean isCompactRom() {
        if (DeviceInfo.isOverseas()) {
            return DeviceInfo.getRomVersion(viewContext) >= 7.0f;
        }
        return DeviceInfo.getRomVersion(viewContext) >= 16.0f;
    }

    /**
     * Reloads the ring and background begin colours. In each call, the assignment inside the
     * argument first stores the resource colour in the Base field, and getThemedKeyColor's result
     * then overwrites it, so the resource value survives only as the fallback.
     */
    private void updateRingColors() {
        ringBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor",
                ringBeginColorBase = viewContext.getResources().getColor(ColorIds.ringBeginColorRes));
        bgBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_beginColor",
                bgBeginColorBase = viewContext.getResources().getColor(ColorIds.bgBeginColorRes));
        // When the view is disabled and not flagged as loading, colours are faded to 60% alpha or
        // 30% alpha, depending on VThemeIconUtils.isNightMode.
        bgBeginColor = (isEnabled() || loadingEnabledFlag) ? bgBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                withAlpha(bgBeginColorBase, 0.6f) : withAlpha(bgBeginColorBase, 0.3f));
        ringBeginColor = (isEnabled() || loadingEnabledFlag) ? ringBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                withAlpha(ringBeginColorBase, 0.6f) : withAlpha(ringBeginColorBase, 0.3f));
    }

    /**
     * Bitmap path: draws the hand at thumbStartX - thumbPosition, vertically centred, on a canvas
     * mirrored for RTL, then draws the loading dots over it. The disabled drawable is used unless
     * loadingEnabledFlag keeps the normal one.
     */
    private void drawLegacyThumb(Canvas canvas) {
        canvas.save();
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            canvas.translate(getWidth(), 0);
            canvas.scale(-1, 1);
        }
        Drawable drawable = handDrawable;
        if (!isEnabled() && !loadingEnabledFlag) {
            drawable = handDisabledDrawable;
        }
        int drawWidth = drawable.getIntrinsicWidth();
        int drawHeight = drawable.getIntrinsicHeight();
        if (romVersion < 11 || legacyMode == 0) {
            Rect handBounds = new Rect(thumbStartX - thumbPosition, (getHeight() - drawHeight) / 2,
                    thumbStartX - thumbPosition + drawWidth,
                    (getHeight() - drawHeight) / 2 + drawHeight);
            if (!legacyDrawing) {
                drawable.setBounds(handBounds);
                drawable.draw(canvas);
            }
            drawLoadingDots(canvas, handBounds, spinnerAngle);
        }

        canvas.restore();
    }

    /**
     * Switches the background image during a bitmap drag. Past two thirds of thumbTravel (half on
     * older ROMs) the off image and unchecked state are shown, otherwise the on ones; with a
     * travel of 60 the switch point is 40.
     */
    private void updateImageForPosition(int position) {
        if (!legacyDrawing) {
            if (position >= ((romVersion >= 11 || CompatSwitch.isCompatibleVersion(viewContext)) ? thumbTravel * 2 / 3 : thumbTravel / 2)) {
                if (romVersion >= 11 || CompatSwitch.isCompatibleVersion(viewContext)) {
                    if (legacyMode != 0 && loadingMode == 1 && !pendingLegacyFlag) {
                        return;
                    }
                }
                setImageDrawable(offDrawable);
                setImageState(new int[] { -android.R.attr.state_checked }, true);
            } else {
                if (!legacyDrawing) {
                    setImageDrawable(onDrawable);
                }
                setImageState(new int[] { android.R.attr.state_checked }, true);
            }
        }
    }

    /**
     * ACTION_UP on the bitmap path. After a drag, the hand snaps to the nearer state and vibrates
     * only if that changed the state. A tap flips checked, vibrates, updates the image and runs
     * the timed animation; with loadingMode 1 it calls finishAnimation instead, which reports the
     * new state at once. onStateChanged is called in both cases.
     */
    private void handleClickUp() {
        if (touchState == 2) {
            snapToNearestState();
            if ((lastChecked != checked) && lraSupported) {
                vibrate();
            }
            lastChecked = checked;
            // Lets the parent intercept touches again after the drag had blocked it.
            getParent().requestDisallowInterceptTouchEvent(false);
            if (checkedChangeListener != null) {
                checkedChangeListener.onStateChanged(checked);
            }
        } else {
            checked = !checked;
            if (lraSupported) {
                vibrate();
            }
            lastChecked = checked;
            if (romVersion >= 9.0 || CompatSwitch.isCompatibleVersion(viewContext)) {
                if (loadingMode == 1) {
                    finishAnimation();
                } else if (checked) {
                    setImageDrawable(onDrawable);
                    setImageState(new int[]{android.R.attr.state_checked},
                            true);
                } else {
                    setImageDrawable(offDrawable);
                    setImageState(new int[]{-android.R.attr.state_checked},
                            true);
                }
            }
            if (loadingMode != 1) {
                startCheckAnimation(checked);
            }
            if (checkedChangeListener != null) {
                checkedChangeListener.onStateChanged(checked);
            }
        }
    }

    /**
     * performClick on the bitmap path: a click during a drag snaps to the nearer state; otherwise
     * the click flips checked and animates. Unlike handleClickUp it never vibrates and ignores
     * loadingMode.
     */
    private void handlePerformClick() {
        if (touchState == 2) {
            snapToNearestState();
        } else {
            checked = !checked;
            if (romVersion >= 9.0 || CompatSwitch.isCompatibleVersion(viewContext)) {
                if (checked) {
                    setImageDrawable(onDrawable);
                    setImageState(new int[]{android.R.attr.state_checked},
                            true);
                } else {
                    setImageDrawable(offDrawable);
                    setImageState(new int[]{-android.R.attr.state_checked},
                            true);
                }
            }
            startCheckAnimation(checked);
        }
        touchState = 0;
    }

    /**
     * Both the cached flag and a fresh DeviceInfo check on the original context must agree. Called
     * at the end of the default colour setup, so it overrides the faded begin colours.
     */
    private void applyHighContrastColors() {
        if (highTextContrast && DeviceInfo.isHighTextContrast(baseContext)) {
            ringBeginColor = getResources().getColor(ColorIds.ringBeginHighContrastRes);
            bgBeginColor = getResources().getColor(ColorIds.bgBeginHighContrastRes);
        }
    }

    /**
     * Starts from the current ring and background colours. When system colour mode is on and a
     * seed colour exists, the on colours become the seed and the seed at 20% alpha, and are
     * applied through updateSwitchColor2. Without a seed only the four fields change.
     */
    private void setSystemColorsOs2() {
        onPrimaryColor = ringEndColor;
        onSecondaryColor = bgEndColor;
        offPrimaryColor = ringBeginColor;
        offSecondaryColor = bgBeginColor;

        SwitchHelper.logDebug(TAG, "-->setSystemColor_OS2_0(), "
                + " mEndPrimaryColor=" + Integer.toHexString(onPrimaryColor) + " mEndSecondaryColor=" + Integer.toHexString(onSecondaryColor)
                + " mBeginPrimaryColor=" + Integer.toHexString(offPrimaryColor) + " mBeginSecondaryColor=" + Integer.toHexString(offSecondaryColor)
                + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
        );
        boolean systemColorMode = VThemeIconUtils.isSystemColorModeOn();
        int seedColor = VThemeIconUtils.getSystemThemeColor();
        if (systemColorMode && seedColor != -1) {
            onPrimaryColor = seedColor;
            onSecondaryColor = withAlpha(seedColor, 0.2f);
            updateSwitchColor2();
        }
    }

    /**
     * Bitmap-path jump without animation: moves the hand to the end for the new state and swaps
     * the image. It does nothing when the state is unchanged and never calls the listener.
     */
    private void setCheckedDirectly_globaltheme(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            lastChecked = checked;
            if (checked) {
                thumbPosition = 0;
                setImageDrawable(onDrawable);
                setImageState(new int[] { android.R.attr.state_checked }, true);
            } else {
                thumbPosition = thumbTravel;
                setImageDrawable(offDrawable);
                setImageState(new int[] { -android.R.attr.state_checked }, true);
            }
            invalidate();
        }
    }

    /**
     * Bitmap-path jump used by setChecked: also syncs the trailing position on the compatible
     * version and calls onCheckedChanged when callbackOnChange is set.
     */
    private void setChecked_globaltheme(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            lastChecked = checked;

            if (checked) {
                thumbPosition = 0;
                if (CompatSwitch.isCompatibleVersion(viewContext)) {
                    lastThumbPosition = thumbPosition;
                }
                if (!CompatSwitch.isCompatibleVersion(viewContext) || legacyMode == 0 || isEnabled()) {
                    setImageDrawable(onDrawable);
                }
                setImageState(new int[]{android.R.attr.state_checked}, true);
            } else {
                thumbPosition = thumbTravel;
                if (CompatSwitch.isCompatibleVersion(viewContext)) {
                    lastThumbPosition = thumbPosition;
                }
                if (!CompatSwitch.isCompatibleVersion(viewContext) || legacyMode == 0 || isEnabled()) {
                    setImageDrawable(offDrawable);
                }
                setImageState(new int[] {-android.R.attr.state_checked}, true);
            }

            DebugLog.debug(TAG, "setChecked_globaltheme: mChecked=" + this.checked + " mLastStat=" + lastChecked
                    + " mCheckedCallBack=" + callbackOnChange + " mOnBBKCheckedChangeListener=" + checkedChangeListener);
            if (callbackOnChange && (checkedChangeListener != null)) {
                checkedChangeListener.onCheckedChanged(this, this.checked);
            }

            invalidate();
        }
    }

    /**
     * Shows the drawable and starts it when it is an AnimationDrawable, unless the image the
     * ImageView now holds is an AnimatableDrawable.
     */
    private void setLoadingAnimatedDrawable(Drawable lAOffDrawable) {
        setImageDrawable(lAOffDrawable);
        Drawable d = getDrawable();
        if (!(d instanceof AnimatableDrawable) && lAOffDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) lAOffDrawable).start();
        }
    }

    /**
     * true selects the animated loading drawable and false the still frame, each matching the
     * checked state.
     */
    private void setLoadingState(boolean val) {
        Drawable d;
        if (val) {
            d = checked ? loadingAnimOn : loadingAnimOff;
        } else {
            d = checked ? loadingFrameOn : loadingFrameOff;
        }
        setLoadingAnimatedDrawable(d);
    }

    /**
     * Starts the canvas loading fade-in and spinner, and returns at once when loading is already
     * active. A running fade-out is cancelled and its value becomes the start. The fade-in takes
     * 150 ms to reach alpha 1, and its start handler sets loadingActive. The spinner turns the arc
     * linearly from -90 to 270 degrees every 1000 ms, repeating until the fade-out stops it. Every
     * path returns true.
     */
    private boolean startLoadingAnimators() {
        if (loadingActive) {
            return true;
        }

        float curAlpha = 0;
        int duration = 150;
        if (loadingAnimator != null) {
            if (loadingAnimator.isRunning()) {
                curAlpha = (Float) loadingAnimator.getAnimatedValue("loadingAlpha");
                loadingAnimator.cancel();
            }
            loadingAnimator.removeAllUpdateListeners();
            loadingAnimator.removeAllListeners();
        }
        if (loadingAlphaAnimator != null) {
            if (loadingAlphaAnimator.isRunning()) {
                return true;
            }
            loadingAlphaAnimator.removeAllUpdateListeners();
            loadingAlphaAnimator.removeAllListeners();
        }
        if (loadingAlphaAnimator == null) {
            loadingAlphaAnimator = new ValueAnimator();
            loadingAlphaAnimator.setInterpolator(Easing.cubicBezier(0.33f, 0f, 0.67f, 1f));
        }
        loadingAlphaAnimator.setDuration(duration);
        loadingAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // While checked, the ring blends toward loadingRingColor with the alpha and is
                // stored in ringColorTag. The arc colour is stored as well, so a later fade-out
                // can start from it.
                loadingAlpha = (Float) animation.getAnimatedValue("loadingAlpha");
                if (checked) {
                    currentColor = blendColor(loadingAlpha, ringEndColor, loadingRingColor);
                    ViewTools.setTag(BriteNor.this, ViewTagKeys.ringColorTag, currentColor);

                    interpolatedColor = withAlpha(onLoadingColor, loadingAlpha);
                } else {
                    interpolatedColor = withAlpha(offLoadingColor, loadingAlpha);
                }

                ViewTools.setTag(BriteNor.this, ViewTagKeys.interpolatedColorTag, interpolatedColor);

                invalidate();
            }
        });
        loadingAlphaAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        loadingActive = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }
        );
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("loadingAlpha", curAlpha, 1);
        loadingAlphaAnimator.setValues(alphaHolder);
        loadingAlphaAnimator.start();

        // A spinner that is already running is left alone, so only one set of listeners drives it.
        if (spinnerAnimator != null) {
            if (spinnerAnimator.isRunning()) {
                return true;
            }
            spinnerAnimator.removeAllUpdateListeners();
            spinnerAnimator.removeAllListeners();
        }
        if (spinnerAnimator == null) {
            spinnerAnimator = new ValueAnimator();
            spinnerAnimator.setInterpolator(null);
        }
        spinnerAnimator.setDuration(1000);
        spinnerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angleStart = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        PropertyValuesHolder angleHolder = PropertyValuesHolder.ofFloat("angle", -90f, 270f);
        spinnerAnimator.setValues(angleHolder);
        spinnerAnimator.start();

        return true;
    }

    /**
     * Chooses the nearer state after a bitmap drag and animates there. A checked switch goes off
     * once the hand has moved at least 20% of the travel, and an unchecked one goes on once it is
     * within 80%. With thumbTravel 60, a checked switch at position 12 or more turns off, an
     * unchecked one at 48 or less turns on, and anything else returns to its state.
     */
    private void snapToNearestState() {
        if (romVersion >= 9.0 || CompatSwitch.isCompatibleVersion(viewContext)) {
            if (legacyDrawing || ((romVersion >= 11 || CompatSwitch.isCompatibleVersion(viewContext)) && legacyMode != 0 && !(loadingMode == 1 && pendingLegacyFlag))) {
                return;
            }
            if (checked && thumbPosition >= thumbTravel * 0.2) {
                animateToChecked(false);
            } else if (!checked && thumbPosition <= thumbTravel * 0.8) {
                animateToChecked(true);
            } else {
                animateToChecked(checked);
            }
        }
    }

    /**
     * Applies the four on/off colours to the ring and background ends and refreshes. Nothing
     * changes when all four are unset (-1) or when the on primary colour matches
     * isLowContrastColor. Disabled views get the on colours at half alpha; the off colours are
     * used as they are.
     */
    private void updateSwitchColor2() {
        SwitchHelper.logDebug(TAG, "-->updateSwitchColor(), (1)");
        if (onPrimaryColor == -1 && onSecondaryColor == -1 && offPrimaryColor == -1 && offSecondaryColor == -1) {
            return;
        }
        if (isLowContrastColor(onPrimaryColor)) {
            return;
        }
        if (onPrimaryColor != -1) {
            ringEndColor = (isEnabled() ? onPrimaryColor : withAlpha(onPrimaryColor, 0.5f));
        }

        if (onSecondaryColor != -1) {
            bgEndColor = (isEnabled() ? onSecondaryColor : withAlpha(onSecondaryColor, 0.5f));
        }
        if (offPrimaryColor != -1) {
            ringBeginColor = offPrimaryColor;
        }
        if (offSecondaryColor != -1) {
            bgBeginColor = offSecondaryColor;
        }

        SwitchHelper.logDebug(TAG, "-->updateSwitchColor(), (2): "
                + " bg_beginColor=" + Integer.toHexString(bgBeginColor) + " bg_endColor=" + Integer.toHexString(bgEndColor)
                + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
        );

        refreshColors();
    }

    /**
     * Applies system colours to the canvas switch. On ROM 14 and later the thumb colours are first
     * reloaded from the theme and resources. On the compatible version the four colours are used
     * unchanged; otherwise disabled views that are not flagged for loading get faded alphas. Ends
     * with refreshColors.
     */
    private void updateSwitchColorOs4() {
        if (DeviceInfo.isRom14OrLater(viewContext)) {
            thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor",
                    thumbBeginColorBase = viewContext.getResources().getColor(ColorIds.thumbBeginColorRes));
            thumbEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor",
                    thumbEndColorBase = viewContext.getResources().getColor(ColorIds.thumbEndColorRes));
            // The on colours are faded to 40% when disabled, while the off colours are faded to
            // 60%, under the same isDarkMode branch.
            thumbBeginColor = (isEnabled() || loadingEnabledFlag) ? thumbBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                    withAlpha(thumbBeginColorBase, 0.6f) : withAlpha(thumbBeginColorBase, 0.3f));
            thumbEndColor = (isEnabled() || loadingEnabledFlag) ? thumbEndColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                    withAlpha(thumbEndColorBase, 0.4f) : withAlpha(thumbEndColorBase, 0.3f));
        }
        if (CompatSwitch.isCompatibleVersion(viewContext)) {
            ringEndColor = onPrimaryColor;
            bgEndColor = onSecondaryColor;
            ringBeginColor = offPrimaryColor;
            bgBeginColor = offSecondaryColor;
            SwitchHelper.logDebug(TAG, "-->updateSwitchColor_OS4(), "
                    + " bg_beginColor=" + Integer.toHexString(bgBeginColor) + " bg_endColor=" + Integer.toHexString(bgEndColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                    + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
            );
        } else {
            ringEndColor = (isEnabled() || loadingEnabledFlag) ? onPrimaryColor : (VThemeIconUtils.isNightMode(viewContext) ?
                    withAlpha(onPrimaryColor, 0.4f) : withAlpha(onPrimaryColor, 0.3f));
            bgEndColor = (isEnabled() || loadingEnabledFlag) ? onSecondaryColor : (VThemeIconUtils.isNightMode(viewContext) ?
                    withAlpha(onSecondaryColor, 0.4f) : withAlpha(onSecondaryColor, 0.3f));
            ringBeginColor = (isEnabled() || loadingEnabledFlag) ? offPrimaryColor : (VThemeIconUtils.isNightMode(viewContext) ?
                    withAlpha(offPrimaryColor, 0.6f) : withAlpha(offPrimaryColor, 0.3f));
            bgBeginColor = (isEnabled() || loadingEnabledFlag) ? offSecondaryColor : (VThemeIconUtils.isNightMode(viewContext) ?
                    withAlpha(offSecondaryColor, 0.6f) : withAlpha(offSecondaryColor, 0.3f));

            SwitchHelper.logDebug(TAG, "-->updateSwitchColor_OS4(), "
                    + " bg_beginColor=" + Integer.toHexString(bgBeginColor) + " bg_endColor=" + Integer.toHexString(bgEndColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                    + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
            );
        }
        refreshColors();
    }

    /**
     * Interpolates each ARGB channel linearly, alpha included, with progress clamped to 0..1, and
     * rounds each channel. Halfway between 0xFF000000 and 0xFFFFFFFF each colour channel is 127.5,
     * which rounds to 128, giving 0xFF808080. Shifting the rounded alpha left by 24 puts it in the
     * sign bit, which is how packed ARGB ints are stored.
     */
    protected int blendColor(float progress, int colorStart, int colorEnd) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        //blend色值
        float a0 = colorStart >> 24 & 0xFF;
        float r0 = colorStart >> 16 & 0xFF;
        float g0 = colorStart >> 8 & 0xFF;
        float b0 = colorStart & 0xFF;

        float r = r0 + ((colorEnd >> 16 & 0xFF) - r0) * progress;
        float g = g0 + ((colorEnd >> 8 & 0xFF) - g0) * progress;
        float b = b0 + progress * ((colorEnd & 0xFF) - b0);

        return Math.round(a0 + ((colorEnd >> 24 & 0xFF) - a0) * progress) << 24 | Math.round(r) << 16
                | Math.round(g) << 8 | Math.round(b);
    }

    /**
     * 根据进度刷新圆点和轨道的颜色、半径
     */
    protected void refreshColors() {
        // A ring colour stored by the loading animators replaces ringEndColor as the blend target,
        // so the ring follows the loading fade.
        Object obj = ViewTools.getTag(this, ViewTagKeys.ringColorTag);
        ringColorOverride = obj;
        if (obj == null) {
            currentColor = blendColor(progress, ringBeginColor, ringEndColor);
        } else {
            currentColor = blendColor(progress, ringBeginColor, (Integer) obj);
        }
        // The thumb radius grows linearly with clamped progress; halfway it is the mean of the two
        // radii.
        thumbRadius = thumbMinRadius + (thumbMaxRadius - thumbMinRadius) * (progress < 0 ? 0 : progress > 1 ? 1 : progress);

        thumbColor = blendColor(progress, thumbBeginColor, thumbEndColor);
        if (trackStateColors != null) {
            // Diffuse light gradient colours take the ring colour at 65% alpha at night and 35% by
            // day.
            if (NightMode.isActive(viewContext)) {
                trackStateColors[0] = withAlpha(currentColor, 0.65f);
                trackStateColors[1] = withAlpha(currentColor, 0.65f);
            } else {
                trackStateColors[0] = withAlpha(currentColor, 0.35f);
                trackStateColors[1] = withAlpha(currentColor, 0.35f);
            }
        }
        // updateDiffuseLight returns at once unless diffuse light is open on the canvas path.
        updateDiffuseLight();

        invalidate();
    }

    /**
     * Draws one frame of the canvas switch. A filled background in bgEndColor grows from half the
     * track and becomes fully opaque at progress 0.5. An outline in bgBeginColor fades out as
     * progress grows. The thumb fill, the thumb ring in currentColor and the loading arc are drawn
     * over them. Coordinates start at paddingStart, and onDraw mirrors the canvas for RTL.
     */
    protected void drawSwitch(Canvas canvas) {
        float clamped = progress;
        if (clamped < 0) {
            clamped = 0;
        } else if (clamped > 1) {
            clamped = 1;
        }
        progressClamped = clamped;//滑动的进度
        float cy = getHeight() / 2;
        float trackHeightStroke = trackStrokeHeight / 2;//轨道的粗细
        float trackRadius = trackHeight / 2;//轨道半径
        //计算滑块圆的圆心横坐标
        float thumbCX = paddingStart + thumbMinRadius + progress * (trackWidth - thumbMinRadius - thumbMaxRadius);

        // With blur material, the shadow paint fills the thumb first and the thumb circle is then
        // clipped out, so the track does not paint over it. The matching restore comes further
        // down.
        if (mIsOpenBlurMaterial) {
            shadowPaint.setStrokeWidth(thumbStrokeWidth);
            shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(thumbCX, cy, thumbRadius, shadowPaint);
            clipOutCircle(canvas, thumbCX, cy, thumbRadius);
        }

        // draw background
        trackPaint.setStyle(Paint.Style.FILL);
        // Below the midpoint, the fill keeps half the track width and its alpha factor is twice
        // the progress. At progress 0.25 it covers half the track at half of bgEndColor's alpha;
        // at 0.75 it covers three quarters at full colour.
        trackPaint.setColor((progressClamped < 0.5f) ? withAlpha(bgEndColor, progressClamped * 2) : bgEndColor);
        //绘制背景
        canvas.drawRoundRect(new RectF(paddingStart, cy - trackRadius, paddingStart + (progressClamped < 0.5f ? 0.5f : progressClamped) * trackWidth, cy + trackRadius),
                trackRadius, trackRadius, trackPaint);

        // The outline starts where the fill stops, at most at the midpoint, and fades as 1 -
        // progress, so at progress 1 it is fully transparent.
        trackPaint.setColor(withAlpha(bgBeginColor, 1.0f - progressClamped));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringStrokeWidth);
        canvas.drawRoundRect(new RectF(paddingStart + (progressClamped > 0.5 ? 0.5f : progressClamped) * trackWidth, cy - trackHeightStroke, paddingStart + trackWidth, cy + trackHeightStroke),
                trackHeightStroke, trackHeightStroke, trackPaint);

        // Each branch pairs its clip with one restore. Here the clip made above is restored; in
        // the else branch a new clip is made for the diffuse light and restored right after.
        if (mIsOpenBlurMaterial) {
            if (mIsOpenDiffuseLight && legacyMode != 0) {
                diffuseLightEffect.draw(canvas);
            }
            canvas.restore();
        } else {
            if (mIsOpenDiffuseLight && legacyMode != 0) {
                clipOutCircle(canvas, thumbCX, cy, thumbRadius);
                diffuseLightEffect.draw(canvas);
                canvas.restore();
            }
            // Without blur the thumb is filled in thumbColor; with blur only the shadow-paint fill
            // shows inside it.
            drawThumbCircle(canvas, thumbCX, cy);
        }
        // 画点
        trackPaint.setStrokeWidth(thumbStrokeWidth);
        trackPaint.setColor(currentColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(thumbCX, cy, thumbRadius, trackPaint);
        //画loading小圈
        ringPaint.setColor(interpolatedColor);
        ringPaint.setStrokeWidth(thumbStrokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The arc sweeps a quarter turn, backwards when rtlFlag is set.
        angleSweep = (rtlFlag ? (-90f) : 90f);
        angleStart = rtlFlag ? (180f - angleStart) : angleStart;
        canvas.drawArc(new RectF(thumbCX - thumbRadius, cy - thumbRadius, thumbCX + thumbRadius, cy + thumbRadius), angleStart, angleSweep, false, ringPaint);
    }

    public void setFollowSystemColorEnabled(boolean follow) {
        // Does nothing on the bitmap path or when the value is unchanged; otherwise it reapplies
        // system colours at once.
        if (legacyMode == 0) {
            return;
        }
        if (followSystemColor == follow) {
            return;
        }
        followSystemColor = follow;
        applyFollowSystemColor();
    }

    public boolean stopLoading() {
        // Starts the canvas fade-out when CompatSwitch.isSupported or on ROM 15 and later, then
        // returns false if loading is not active. On the canvas path it also clears loadingActive
        // and the image at once. It then marks the dots as stopping and posts message 3, which
        // fades the bitmap path's dots out.
        if ((CompatSwitch.isSupported(viewContext) || romVersion >= 15.0f) && legacyMode != 0) {
            stopLoadingAnimation();
        }
        if (!loadingActive) {
            return false;
        }
        if (legacyDrawing) {
            loadingActive = false;
            loadingDrawableShown = false;
            setImageDrawable(null);
            invalidate();
        }
        loadingStopping = true;
        loadingStarted = false;
        loadingState = loadingState;
        handler.sendEmptyMessageDelayed(3, 16L);
        return true;
    }

    protected void ensureThumbAnimator() {
        if (thumbAnimator == null) {
            initThumbAnimator();
        }
    }

    /**
     * Multiplies the colour's own alpha by the factor, truncating the result, and keeps the RGB
     * bits; it does not set an absolute alpha. 0x80FF0000 with 0.5 gives alpha 64, that is
     * 0x40FF0000.
     */
    protected int withAlpha(int color, float alpha) {
        int scaledAlpha = (int) (Color.alpha(color) * alpha);
        return scaledAlpha << 24 | (color & 0x00ffffff);
    }

    protected void initDimens(Context context) {
        // Sets the touch slop for both paths. The bitmap path then loads its drawables and
        // returns. The canvas path reads padding, stroke widths and thumb radii for one of three
        // size classes (large when CompatSwitch.isSupported, medium on the compatible version,
        // small otherwise) and builds the animators and colours.
        touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
        if (legacyMode == 0) {
            initLegacyDrawables(context);
            return;
        }
        ringOffset = viewContext.getResources().getDimensionPixelSize(DimenIds.ringOffsetDimen);

        if (CompatSwitch.isSupported(context)) {
            paddingStart = getResources().getDimensionPixelSize(DimenIds.paddingStartLarge);
            paddingEnd = getResources().getDimensionPixelSize(DimenIds.paddingEndLarge);
            paddingBottom = paddingTop = getResources().getDimensionPixelSize(DimenIds.paddingVerticalLarge);
            setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

            ringStrokeWidth = getResources().getDimension(DimenIds.ringStrokeWidthLarge);
            thumbStrokeWidth = getResources().getDimension(DimenIds.thumbStrokeLarge);
            trackStrokeHeight = getResources().getDimension(DimenIds.trackStrokeHeightLarge);
            thumbMinRadius = getResources().getDimension(DimenIds.thumbBaseRadiusLarge);
            thumbMaxRadius = getResources().getDimension(DimenIds.thumbMaxRadiusLarge);

            thumbSpacing = getResources().getDimensionPixelSize(DimenIds.thumbSpacingLarge);

        } else if (CompatSwitch.isCompatibleVersion(context)) {
            paddingStart = paddingEnd = getResources().getDimensionPixelSize(DimenIds.paddingHorizontalMedium);
            paddingBottom = paddingTop = getResources().getDimensionPixelSize(DimenIds.paddingVerticalMedium);
            setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

            ringStrokeWidth = getResources().getDimension(DimenIds.ringStrokeWidthMedium);
            thumbStrokeWidth = getResources().getDimension(DimenIds.thumbStrokeMedium);
            trackStrokeHeight = getResources().getDimension(DimenIds.trackStrokeHeightMedium);
            thumbMinRadius = getResources().getDimension(DimenIds.thumbBaseRadiusMedium);
            thumbMaxRadius = getResources().getDimension(DimenIds.thumbMaxRadiusMedium);
            // The medium class starts in the checked image state, matching checked being true at
            // creation.
            setImageState(new int[] { android.R.attr.state_checked }, true);
        } else {
            paddingStart = paddingEnd = context.getResources().getDimensionPixelSize(DimenIds.paddingHorizontalSmall);
            paddingBottom = paddingTop = context.getResources().getDimensionPixelSize(DimenIds.paddingVerticalSmall);
            setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

            ringStrokeWidth = context.getResources().getDimensionPixelSize(DimenIds.ringStrokeWidthSmall);
            thumbStrokeWidth = context.getResources().getDimensionPixelSize(DimenIds.thumbStrokeSmall);
            trackStrokeHeight = context.getResources().getDimensionPixelSize(DimenIds.trackStrokeHeightSmall);
            thumbMinRadius = context.getResources().getDimensionPixelSize(DimenIds.thumbBaseRadiusSmall);
            thumbMaxRadius = context.getResources().getDimensionPixelSize(DimenIds.thumbMaxRadiusSmall);

            thumbSpacing = getResources().getDimensionPixelSize(DimenIds.thumbSpacingDefault);
            if (romVersion >= 9.0) {
                setImageState(new int[] { android.R.attr.state_checked }, true);
            }

        }
        initAnimators();
    }

    protected void updateColorStateLists() {
        // Loads the default colour lists from one of three resource sets: single colours on ROM 15
        // and later with a version below 6, single colours from the newer set on other ROM 15
        // builds, and full state lists otherwise. The loading lists are loaded only outside the
        // first case, and setupColors does not read them there. defaultColor is set at the end, so
        // custom colours from setSwitchColors are replaced.
        if (RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(viewContext) < 6.0f) {
            bgBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.bgBeginStateColorLegacy));
            bgEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.bgEndStateColorLegacy));
            thumbBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.thumbBeginStateColorLegacy));
            thumbEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.thumbEndStateColorLegacy));
            ringBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.ringBeginStateColorLegacy));
            ringEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.ringEndStateColorLegacy));
        } else {
            if (RomCompat.isRom15OrLater()) {
                bgBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.bgBeginStateColor));
                bgEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.bgEndStateColor));
                thumbBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.thumbBeginStateColor));
                thumbEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.thumbEndStateColor));
                ringBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.ringBeginStateColor));
                ringEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.ringEndStateColor));
            } else {
                bgBeginStateColors = getResources().getColorStateList(ColorIds.bgBeginStateColorDefault);
                bgEndStateColors = getResources().getColorStateList(ColorIds.bgEndStateColorDefault);
                thumbBeginStateColors = getResources().getColorStateList(ColorIds.thumbBeginStateColorDefault);
                thumbEndStateColors = getResources().getColorStateList(ColorIds.thumbEndStateColorDefault);
                ringBeginStateColors = getResources().getColorStateList(ColorIds.ringBeginStateColorDefault);
                ringEndStateColors = getResources().getColorStateList(ColorIds.ringEndStateColorDefault);
            }
            loadingEndStateColors = getResources().getColorStateList(ColorIds.loadingEndStateColorRes);
            loadingRingStateColors = getResources().getColorStateList(ColorIds.loadingRingStateColorRes);
        }
        defaultColor = true;
    }

    protected void initAnimators() {
        // Reads the track and drag sizes and the compatible-version thumb sizes, resolves colours,
        // then builds the toggle animators. setupColors needs the lists that updateColorStateLists
        // loads just before it. The release animators share the toggle end listeners, so a
        // finishing release also clears animating and may call finishAnimation; the press
        // animators have no end listener.
        trackWidth = getResources().getDimensionPixelSize(DimenIds.trackWidthDefault);
        dragDistance = getResources().getDimensionPixelSize(DimenIds.dragDistanceDimen);

        trackHeight = getResources().getDimensionPixelSize(DimenIds.trackHeightDefault);
        if (CompatSwitch.isSupported(viewContext)) {
            trackWidth = getResources().getDimensionPixelSize(DimenIds.trackWidthLarge);
            trackHeight = getResources().getDimensionPixelSize(DimenIds.trackHeightLarge);
        }
        if (CompatSwitch.isCompatibleVersion(viewContext)) {
            offThumbSizeCurrent = offThumbSize = getResources().getDimensionPixelSize(DimenIds.offThumbSizeDimen);
            onThumbSizeCurrent = onThumbSize = getResources().getDimensionPixelSize(DimenIds.onThumbSizeDimen);
            offThumbPressedSize = getResources().getDimensionPixelSize(DimenIds.offThumbPressedSizeDimen);
            onThumbPressedSize = getResources().getDimensionPixelSize(DimenIds.onThumbPressedSizeDimen);
        }

        updateColorStateLists();
        setupColors();

        offAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        offAnimator.setInterpolator(interpolator);
        offAnimator.setDuration(animationDuration);
        offAnimator.addUpdateListener(progressUpdateListener);
        offAnimator.addListener(offAnimatorListener);

        onAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        onAnimator.setInterpolator(interpolator);
        onAnimator.setDuration(animationDuration);
        onAnimator.addUpdateListener(progressUpdateListener);
        onAnimator.addListener(onAnimatorListener);

        if (CompatSwitch.isCompatibleVersion(viewContext)) {
            onThumbReleaseAnimator = ValueAnimator.ofFloat(onThumbPressedSize, onThumbSize);
            onThumbReleaseAnimator.setInterpolator(interpolator);
            onThumbReleaseAnimator.setDuration(animationDuration);
            onThumbReleaseAnimator.addUpdateListener(onThumbSizeUpdateListener);
            onThumbReleaseAnimator.addListener(onAnimatorListener);

            onThumbPressAnimator = ValueAnimator.ofFloat(onThumbSize, onThumbPressedSize);
            onThumbPressAnimator.setInterpolator(interpolator);
            onThumbPressAnimator.setDuration(animationDuration);
            onThumbPressAnimator.addUpdateListener(onThumbSizeUpdateListener);

            offThumbReleaseAnimator = ValueAnimator.ofFloat(offThumbPressedSize, offThumbSize);
            offThumbReleaseAnimator.setInterpolator(interpolator);
            offThumbReleaseAnimator.setDuration(animationDuration);
            offThumbReleaseAnimator.addUpdateListener(offThumbSizeUpdateListener);
            offThumbReleaseAnimator.addListener(offAnimatorListener);

            offThumbPressAnimator = ValueAnimator.ofFloat(offThumbSize, offThumbPressedSize);
            offThumbPressAnimator.setInterpolator(interpolator);
            offThumbPressAnimator.setDuration(animationDuration);
            offThumbPressAnimator.addUpdateListener(offThumbSizeUpdateListener);
        }
    }

    protected void initLegacyDrawables(Context context) {
        // Bitmap-path setup: loads the on and off backgrounds and the hand drawables by name from
        // another package's resources, keeping any already set, then derives the hand geometry.
        // With an on background 100 px wide and 40 px high and a hand 40 px wide and 36 px high,
        // thumbTravel is 100 - 40 - 4 = 56 and thumbStartX is paddingStart + 58.
        paddingTop = getResources().getDimensionPixelSize(DimenIds.legacyPaddingTop);
        paddingBottom = getResources().getDimensionPixelSize(DimenIds.legacyPaddingBottom);

        pathInterpolator = new PathInterpolator(0.2f, 0.4f, 0.2f, 1.0f);
        if (onDrawable == null) {
            onDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_bg_on_light", "drawable", "vivo"));
        }
        if (offDrawable == null) {
            offDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_bg_off_light", "drawable", "vivo"));
        }
        if (handDrawable == null) {
            handDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_hand_normal_light", "drawable", "vivo"));
        }
        if (handDisabledDrawable == null) {
            handDisabledDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_hand_disabled_light", "drawable", "vivo"));
        }
        if (handLeftDrawable == null) {
            handLeftDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_handleft_normal_light", "drawable", "vivo"));
        }
        if (handRightDrawable == null) {
            handRightDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_handright_normal_light", "drawable", "vivo"));
        }
        if (handLeftDisabledDrawable == null) {
            handLeftDisabledDrawable = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_handleft_disabled_light", "drawable", "vivo"));
        }
        if (handLeftDisabledDrawableAlt == null) {
            handLeftDisabledDrawableAlt = getResources().getDrawable(getResources().getIdentifier("vigour_bool_btn_handleft_disabled_light", "drawable", "vivo"));
        }

        onHeight = onDrawable.getIntrinsicHeight();
        offHeight = handDrawable.getIntrinsicHeight();

        thumbStartX = paddingStart + onDrawable.getIntrinsicWidth() - handDrawable.getIntrinsicWidth() - (onHeight - offHeight) / 2;
        thumbTravel = onDrawable.getIntrinsicWidth() - handDrawable.getIntrinsicWidth() - (onHeight - offHeight);

        // The dot paint starts fully transparent; message 3 raises its alpha when loading starts.
        loadingPaint = new Paint();

        if (CompatSwitch.isCompatibleVersion(viewContext)) {
            loadingPaint.setColor(context.getResources().getColor(ColorIds.loadingDotColorOs4));
        } else {
            loadingPaint.setColor(context.getResources().getColor(ColorIds.loadingDotColor));
        }

        loadingPaint.setStyle(Paint.Style.FILL);
        loadingPaint.setAlpha(0);
        loadingPaint.setAntiAlias(true);
        loadingPaint.setStrokeWidth(2f);
        if (CompatSwitch.isCompatibleVersion(viewContext)) {
            if (!legacyDrawing) {
                setImageDrawable(onDrawable);
            }
            setImageState(new int[] { android.R.attr.state_checked }, true);
        } else if (romVersion >= 9.0) {
            if (!legacyDrawing) {
                setImageDrawable(onDrawable);
            }
            setImageState(new int[] { android.R.attr.state_checked }, true);
        }
    }

    public boolean isLoadingActive() {
        return loadingActive;
    }

    public SwitchStatus getStatus() {
        // Reports loading as state 0 (fading in), 2 (fading out), 1 (running) or 3 (idle), tested
        // in that order, with the fades' progress as a fraction of 256. It also removes any
        // pending message 3, which stops the dot loop on the bitmap path.
        SwitchStatus status = new SwitchStatus();
        if (loadingStarted) {
            status.state = 0;
            status.progress = loadingState * 1.0f / 256.0f;
        } else if (loadingStopping) {
            status.state = 2;
            status.progress = 1.0f - statusAlpha * 1.0f / 256.0f;
        } else if (loadingActive) {
            status.state = 1;
        } else {
            status.state = 3;
        }
        stopLoadingMessages();
        return status;
    }

    /**
     * 获取当前控件的勾选状态
     * @return true的话就是开,false就是关
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    protected void reloadColors() {
        // Re-resolves colours from the current lists and redraws on the canvas path.
        setupColors();
        if (useNewDrawing) {
            refreshColors();
        }
    }

    /**
     * 用于更新跟随系统颜色的变化
     */
    public void applyFollowSystemColor() {
        // Does nothing on the bitmap path; otherwise VThemeIconUtils.deliverSystemColor receives
        // this view as the colour callback, together with followSystemColor.
        if (legacyMode == 0) {
            return;
        }
        VThemeIconUtils.deliverSystemColor(viewContext, followSystemColor, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // Restarts the spinner that onDetachedFromWindow cancelled, if loading is still active.
        if (loadingActive && spinnerAnimator != null && !spinnerAnimator.isRunning()) {
            spinnerAnimator.start();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an actual uiMode change reaches the reload, and only with adaptNightMode set. The
        // stored uiMode is updated even when adaptNightMode is false.
        if (uiMode == newConfig.uiMode) {
            return;
        }
        uiMode = newConfig.uiMode;
        if (!adaptNightMode) {
            return;
        }
        initBlurMaterialEffect();
        updateColorStateLists();
        applyFollowSystemColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // The bitmap path stops its dot loop; the canvas path cancels the spinner, which
        // onAttachedToWindow restarts.
        if (legacyMode == 0) {
            stopLoadingMessages();
        } else if (spinnerAnimator != null && spinnerAnimator.isRunning()) {
            spinnerAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Asks shadowPaint for a vibrancy effect by reflection on every frame while blur is on;
        // failures are only logged.
        if (mIsOpenBlurMaterial) {
            try {
                ReflectUtils.invokeMethodAll(shadowPaint, "setVibrancyEffect", Boolean.TRUE);
            } catch (Exception e) {
                DebugLog.error(TAG, "onDraw: ReflectUtils.invokeMethodAll e = " + e.getMessage());
            }
        }

        super.onDraw(canvas);
        // Same SwitchHelper call as in the constructor, here applied to the canvas.
        SwitchHelper.setNightModeByReflection("android.graphics.BaseCanvas", canvas, 0);
        if (legacyMode == 0) {
            drawLegacyThumb(canvas);
            return;
        }

        canvas.save();
        // The canvas switch is drawn unless loading is active with loadingMode 1; during the
        // fade-out it is drawn again.
        if (loadingStopping || !loadingActive || loadingMode == 0) {
            if (rtlLayout) {
                canvas.translate(getWidth(), 0);
                canvas.scale(-1, 1);
            }
            if (useNewDrawing) {
                drawSwitch(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Also marks the view as attached, so a setChecked after layout animates.
        attachedToWindow = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the size is a fixed dimension (the large one when
        // CompatSwitch.isSupported, the on background's intrinsic size on the bitmap path) plus
        // padding. Each measure pass also resets progress to 1 or 0 from checked and caches the
        // layout direction.
        int width = viewContext.getResources().getDimensionPixelSize(DimenIds.switchWidthDefault);
        int height = viewContext.getResources().getDimensionPixelSize(DimenIds.switchDefaultSize);

        if (CompatSwitch.isSupported(viewContext)) {
            width = getResources().getDimensionPixelSize(DimenIds.switchWidthLarge);
            height = getResources().getDimensionPixelSize(DimenIds.switchDefaultSizeLarge);
        }
        if (legacyMode == 0) {
            width = onDrawable.getIntrinsicWidth();
            height = onDrawable.getIntrinsicHeight();
        }
        setMeasuredDimension(paddingStart + width + paddingEnd, paddingTop + height + paddingBottom);
        SwitchHelper.logDebug(TAG, "onMeasure: width=" + width + " height=" + height);
        progress = checked ? 1f : 0f;
        if (useNewDrawing) {
            refreshColors();
        }
        rtlLayout = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while the view is disabled or loading lets the whole gesture go to the
        // parent.
        if (!isEnabled() || loadingActive) {
            return false;
        }

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            // Clears needCallback, starts the thumb press animation on the compatible canvas path,
            // and enters state 1, pressed.
            needCallback = false;
            if (CompatSwitch.isCompatibleVersion(viewContext) && legacyDrawing) {
                if (checked) {
                    offThumbSizeCurrent = offThumbSize;
                    onThumbPressAnimator.start();
                } else {
                    onThumbSizeCurrent = onThumbSize;
                    offThumbPressAnimator.start();
                }
            }
            final float x = event.getX();
            if (isEnabled()) {
                touchState = 1;
                touchStartX = x;
                return touchIntercept;
            }
            return true;
        }
        case MotionEvent.ACTION_MOVE: {
            if (touchState == 1) {
                float newPosX = event.getX();
                // Beyond the slop the gesture becomes a drag: the parent may no longer intercept,
                // and both start points move to the current x, so the drag is measured from here.
                if (Math.abs(newPosX - touchStartX) > touchSlop) {
                    touchState = 2;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchStartX = newPosX;
                    touchDownX = newPosX;//以新的起始点开始滑动
                    return true;
                }
            } else if (touchState == 2) {
                float nowX = event.getX();
                // Bitmap drag: the hand moves by the finger's movement since the last event, kept
                // within 0..thumbTravel. Moving left raises thumbPosition toward the off end.
                int delta = (int) (touchStartX - nowX);
                int newPos = Math.max(0, Math.min(thumbPosition + delta, thumbTravel));
                touchStartX = nowX;
                if (romVersion >= 9.0 || CompatSwitch.isCompatibleVersion(viewContext)) {
                    if (legacyMode == 0 && notWait) {
                        thumbPosition = newPos;
                        updateImageForPosition(newPos);
                        invalidate();
                        return true;
                    }
                    if (legacyDrawing && notWait) {
                        // Canvas drag: dragX is positive when the finger moves toward the on end
                        // (right in LTR, left in RTL). A checked switch maps a move back of
                        // -dragDistance..0 onto 0..1; an unchecked one maps 0..dragDistance onto
                        // 0..1. With dragDistance 40, a checked switch dragged 20 px back gets 0.5
                        // and flips off (below 0.6), and an unchecked one dragged 20 px forward
                        // gets 0.5 and flips on (above 0.4).
                        float dragX = (rtlLayout ? 1 : -1) * (touchDownX - event.getX());
                        if (dragX >= 0 && dragX <= dragDistance) {
                            dragProgress = checked ? 1.0f : dragX / dragDistance;
                        } else if (dragX < 0 && dragX >= -dragDistance) {
                            dragProgress = checked ? (float) (dragX / dragDistance + 1.0) : 0.0f;
                        } else if (dragX > dragDistance) {
                            dragProgress = 1.0f;
                        } else {
                            dragProgress = 0.0f;
                        }
                        boolean wasChecked = checked;
                        // A flip starts at once from the current progress, with overshoot easing
                        // (on the compatible version only when the ROM is above 5). checked
                        // changes during the drag, so dragging back can flip it again.
                        if (wasChecked && dragProgress < 0.6) {
                            onAnimator.cancel();
                            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                                offAnimator.setInterpolator(DeviceInfo.getRomVersion(viewContext) > 5.0f ? overshootInterpolator : interpolator);
                            } else {
                                offAnimator.setInterpolator(overshootInterpolator);
                            }
                            offAnimator.setCurrentPlayTime((long) ((1.0f - progress) * animationDuration));
                            offAnimator.start();
                            checked = false;
                        } else if (!wasChecked && dragProgress > 0.4) {
                            offAnimator.cancel();
                            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                                onAnimator.setInterpolator(DeviceInfo.getRomVersion(viewContext) > 5.0f ? overshootInterpolator : interpolator);
                            } else {
                                onAnimator.setInterpolator(overshootInterpolator);
                            }
                            onAnimator.setCurrentPlayTime((long) (progress * animationDuration));
                            onAnimator.start();
                            checked = true;
                        }
                    }
                }
                invalidate();
                return true;
            }
            return true;
        }
        case MotionEvent.ACTION_CANCEL: {
            // A cancel during a drag snaps to the nearer state on the bitmap path. touchState is
            // not reset here; the next ACTION_DOWN sets it to 1.
            if (touchState == 2) {
                snapToNearestState();
                return true;
            }
            if (legacyDrawing) {
                if (CompatSwitch.isCompatibleVersion(viewContext)) {
                    offThumbPressAnimator.cancel();
                    onThumbPressAnimator.cancel();
                }
                // When no toggle is running, a progress of exactly 0 or 1 settles checked and
                // plays the thumb release. The play time is the share of the size change already
                // made.
                if (!offAnimator.isRunning() && !onAnimator.isRunning()) {
                    if (progress == 0.0f) {
                        if (CompatSwitch.isCompatibleVersion(viewContext)) {
                            // Example: normal size 20, pressed size 16 and current size 18 give
                            // (16 - 18) / (16 - 20) = 0.5, so the release starts 125 ms into 250.
                            offThumbReleaseAnimator.setCurrentPlayTime((long) (animationDuration * (offThumbPressedSize - offThumbSizeCurrent) / (offThumbPressedSize - offThumbSize)));
                            offThumbReleaseAnimator.start();
                        }
                        checked = false;
                    } else if (progress == 1.0f) {
                        if (CompatSwitch.isCompatibleVersion(viewContext)) {
                            onThumbReleaseAnimator.setCurrentPlayTime((long) (animationDuration * (onThumbSizeCurrent - onThumbPressedSize) / (onThumbSizeCurrent - onThumbSize)));
                            onThumbReleaseAnimator.start();
                        }
                        checked = true;
                    }
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onStateChanged(checked);
                    }
                }
                DebugLog.debug(TAG, "ACTION_CANCEL: mChecked=" + checked + " mLastStat=" + lastChecked
                        + " mCallBackType=" + callbackType + " mOnBBKCheckedChangeListener=" + checkedChangeListener);
                // A state change seen on cancel calls onCheckedChanged at once when callbackType
                // is 0; otherwise needCallback lets the end listener report it.
                if (checked != lastChecked) {
                    needCallback = !SwitchHelper.isTalkBackActive(viewContext);
                    if (checkedChangeListener != null && callbackType == 0) {
                        checkedChangeListener.onCheckedChanged(this, checked);
                    }
                }
            }
            touchState = 0;
            return true;
        }
        case MotionEvent.ACTION_UP: {
            // Bitmap path: handleClickUp finishes the tap or drag; when notWait is false, only the
            // vibration happens.
            if (legacyMode == 0) {
                if (notWait) {
                    handleClickUp();
                } else if (lraSupported) {
                    vibrate();
                }
                touchState = 0;
                return true;
            }

            // End of a canvas drag. The state was already flipped during the moves; here the
            // listeners hear about it if it differs from lastChecked, and the vibration, click
            // sound and lastChecked update follow.
            if (touchState == 2) {
                if (legacyDrawing && notWait) {
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        offThumbPressAnimator.cancel();
                        onThumbPressAnimator.cancel();
                    }
                    if (!offAnimator.isRunning() && !onAnimator.isRunning()) {
                        if (progress == 0.0f) {
                            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                                offThumbReleaseAnimator.setCurrentPlayTime((long) (animationDuration * (offThumbPressedSize - offThumbSizeCurrent) / (offThumbPressedSize - offThumbSize)));
                                offThumbReleaseAnimator.start();
                            }
                            checked = false;
                        } else if (progress == 1.0f) {
                            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                                onThumbReleaseAnimator.setCurrentPlayTime((long) (animationDuration * (onThumbSizeCurrent - onThumbPressedSize) / (onThumbSizeCurrent - onThumbSize)));
                                onThumbReleaseAnimator.start();
                            }
                            checked = true;
                        }
                    }
                    DebugLog.debug(TAG, "ACTION_UP->TOUCH_MODE_DRAGGING: mChecked=" + checked + " mLastStat=" + lastChecked
                            + " mCallBackType=" + callbackType + " mOnBBKCheckedChangeListener=" + checkedChangeListener);
                    if (checked != lastChecked) {
                        if (checkedChangeListener != null) {
                            checkedChangeListener.onStateChanged(checked);
                        }
                        needCallback = !SwitchHelper.isTalkBackActive(viewContext);
                        if (checkedChangeListener != null && callbackType == 0) {
                            checkedChangeListener.onCheckedChanged(this, checked);
                        }
                    }
                    if (lastChecked != checked && lraSupported) {
                        vibrate();
                    }
                } else if (lraSupported) {
                    vibrate();
                }
                playSoundEffect(SoundEffectConstants.CLICK);
                lastChecked = checked;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            // A canvas tap flips the state from wherever progress is. onStateChanged is reported
            // at once, and onCheckedChanged at once only for callbackType 0.
            if (legacyDrawing && notWait) {
                if (checked) {
                    onAnimator.cancel();
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        offThumbPressAnimator.cancel();
                        onThumbPressAnimator.cancel();
                    }
                    offAnimator.setCurrentPlayTime((long) ((1.0f - progress) * animationDuration));
                    offAnimator.start();
                    checked = false;
                    lastChecked = false;
                } else {
                    offAnimator.cancel();
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        offThumbPressAnimator.cancel();
                        onThumbPressAnimator.cancel();
                    }
                    onAnimator.setCurrentPlayTime((long) (progress * animationDuration));
                    onAnimator.start();
                    checked = true;
                    lastChecked = true;
                }
                needCallback = !SwitchHelper.isTalkBackActive(viewContext);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onStateChanged(checked);
                }
                DebugLog.debug(TAG, "ACTION_UP->TOUCH_MODE_DOWN: mChecked=" + checked + " mLastStat=" + lastChecked
                        + " mCallBackType=" + callbackType + " mOnBBKCheckedChangeListener=" + checkedChangeListener);
                if (checkedChangeListener != null && callbackType == 0) {
                    checkedChangeListener.onCheckedChanged(this, checked);
                }
            }
            // Vibrates and clicks on every tap, including when notWait is false and nothing
            // changed.
            if (lraSupported) {
                vibrate();
            }
            playSoundEffect(SoundEffectConstants.CLICK);
            return true;
        }
        default:
            return true;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible reapplies system colours; with loadingMode 1, visibility also starts or
        // stops loading.
        if (visibility == View.VISIBLE && followSystemColor) {
            applyFollowSystemColor();
        }

        if (visibility == View.VISIBLE && loadingMode == 1) {
            startLoading();
        } else if (visibility != View.VISIBLE && loadingMode == 1) {
            stopLoading();
        }
    }

    public void applySwitchColors(ColorStateList bgBegin, ColorStateList bgEnd, ColorStateList ringBegin, ColorStateList ringEnd,
                                     ColorStateList thumbBegin, ColorStateList thumbEnd) {
        // Canvas path only: replaces each non-null list, marks colours as custom and reloads. The
        // parameter order is background, ring, thumb.
        if (!legacyDrawing) {
            return;
        }
        if (bgBegin != null) {
            bgBeginStateColors = bgBegin;
        }

        if (bgEnd != null) {
            bgEndStateColors = bgEnd;
        }

        if (thumbBegin != null) {
            thumbBeginStateColors = thumbBegin;
        }

        if (thumbEnd != null) {
            thumbEndStateColors = thumbEnd;
        }

        if (ringBegin != null) {
            ringBeginStateColors = ringBegin;
        }

        if (ringEnd != null) {
            ringEndStateColors = ringEnd;
        }

        defaultColor = false;
        SwitchHelper.logDebug(TAG, "-->setSwitchColors(), mDefaultColor=" + defaultColor);

        reloadColors();
    }

    /**
     * 用于无障碍反馈切换状态
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Disabled views and actions other than 16 go to the superclass. For action 16 the view
        // clicks itself and then announces the new state, unless announcing is off or loading is
        // active. setAccessibilityNodeInfo advertises the same action id.
        if (!isEnabled()) {
            return super.performAccessibilityAction(action, arguments);
        }
        if (action != 16) {
            return super.performAccessibilityAction(action, arguments);
        }
        performClick();
        if (announceStatus && !loadingActive) {
            if (checked) {
                announceForAccessibility(onDescription);
            } else {
                announceForAccessibility(offDescription);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Bitmap path: with notWait set, a click toggles or snaps through handlePerformClick and
        // reports onStateChanged; super.performClick then runs the standard click handling.
        if (legacyMode == 0) {
            if (notWait) {
                handlePerformClick();
                if (checkedChangeListener != null) {
                    checkedChangeListener.onStateChanged(checked);
                }
            }
            touchState = 0;
            return super.performClick();
        }

        // Canvas path: an enabled click flips the state with animation and sets needCallback, so
        // onCheckedChanged then comes from the end listener when callbackType is 1 or
        // SwitchHelper.isTalkBackActive is true. Outside the compatible version the animator
        // starts from its beginning rather than from the current progress. It returns true without
        // calling super, so an OnClickListener is not invoked on this path.
        if (legacyDrawing && notWait) {
            if (isEnabled()) {
                if (checked) {
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        onAnimator.cancel();
                        offAnimator.setCurrentPlayTime((long) ((1.0f - progress) * animationDuration));
                    }
                    offAnimator.start();
                    checked = false;
                    lastChecked = false;
                } else {
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        offAnimator.cancel();
                        onAnimator.setCurrentPlayTime((long) (progress * animationDuration));
                    }
                    onAnimator.start();
                    checked = true;
                    lastChecked = true;
                }
                needCallback = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onStateChanged(checked);
                }
                return true;
            }
            return super.performClick();
        }
        return true;
    }

    protected void setupColors() {
        // Resolves each list for the current drawable state, with 0 when no state matches. The
        // branches below then apply theme overrides unless custom colours are set.
        bgBeginColor = bgBeginStateColors.getColorForState(getDrawableState(), 0);
        bgEndColor = bgEndStateColors.getColorForState(getDrawableState(), 0);
        thumbBeginColor = thumbBeginStateColors.getColorForState(getDrawableState(), 0);
        thumbEndColor = thumbEndStateColors.getColorForState(getDrawableState(), 0);
        ringBeginColor = ringBeginStateColors.getColorForState(getDrawableState(), 0);
        ringEndColor = ringEndStateColors.getColorForState(getDrawableState(), 0);

        if (RomCompat.isRom15OrLater() && DeviceInfo.getRomVersion(viewContext) < 6.0f) {
            SwitchHelper.logDebug(TAG, "-->setupColors(), (1): mDefaultColor=" + defaultColor + " mRomVersion=" + romVersion
                    + " bg_beginColor=" + Integer.toHexString(bgBeginColor) + " bg_endColor=" + Integer.toHexString(bgEndColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                    + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
            );

            // Custom colours keep the values just read from the lists.
            if (!defaultColor) {
                return;
            }

            bgBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_beginColor",
                    bgBeginColorBase = viewContext.getResources().getColor(ColorIds.bgBeginStateColorLegacy));
            bgEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_endColor",
                    bgEndColorBase = viewContext.getResources().getColor(ColorIds.bgEndStateColorLegacy));
            thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor",
                    thumbBeginColorBase = viewContext.getResources().getColor(ColorIds.thumbBeginStateColorLegacy));
            thumbEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor",
                    thumbEndColorBase = viewContext.getResources().getColor(ColorIds.thumbEndStateColorLegacy));
            ringBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor",
                    ringBeginColorBase = viewContext.getResources().getColor(ColorIds.ringBeginStateColorLegacy));
            int ringEndColorRes = ringEndColorBase = viewContext.getResources().getColor(ColorIds.ringEndStateColorLegacy);
            // The end ring colour goes through the VThemeIconUtils.getThemedKeyColor that takes the context, rather
            // than the one without like the others.
            int ringEndThemeColor = ringEndColorBase = VThemeIconUtils.getThemedKeyColor(viewContext, "torviria.britenor.ring_endColor", ringEndColorRes);

            bgBeginColor = bgBeginColorBase;
            bgEndColor = bgEndColorBase;
            thumbBeginColor = thumbBeginColorBase;
            thumbEndColor = thumbEndColorBase;
            ringBeginColor = ringBeginColorBase;
            ringEndColor = ringEndThemeColor;

            SwitchHelper.logDebug(TAG, "-->setupColors(), (2): bg_beginColor=" + Integer.toHexString(bgBeginColor)
                    + " bg_endColor=" + Integer.toHexString(bgEndColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                    + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
            );
        } else {
            // Loading colours are resolved before the custom-colour check, so they also update
            // when custom lists are set.
            offLoadingColor = getResources().getColor(ColorIds.offLoadingColorRes);
            onLoadingColor = loadingEndStateColors.getColorForState(getDrawableState(), 0);
            loadingRingColor = loadingRingStateColors.getColorForState(getDrawableState(), 0);

            SwitchHelper.logDebug(TAG, "-->setupColors(), (1): mDefaultColor=" + defaultColor + " mRomVersion=" + romVersion
                    + " bg_beginColor=" + Integer.toHexString(bgBeginColor) + " bg_endColor=" + Integer.toHexString(bgEndColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                    + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
                    + " loading_endColor=" + Integer.toHexString(onLoadingColor) + " ring_endColorForLoading=" + Integer.toHexString(loadingRingColor)
            );

            if (!defaultColor) {
                return;
            }

            // Older ROMs keep each colour's alpha from the list and take only the RGB from the
            // theme key.
            if (!RomCompat.isRom15OrLater() && !(romVersion >= 14.0f)) {
                int themeBgBegin = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_beginColor", bgBeginColor);
                bgBeginColor = Color.argb(Color.alpha(bgBeginColor), Color.red(themeBgBegin), Color.green(themeBgBegin), Color.blue(themeBgBegin));
                int themeBgEnd = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_endColor", bgEndColor);
                bgEndColor = Color.argb(Color.alpha(bgEndColor), Color.red(themeBgEnd), Color.green(themeBgEnd), Color.blue(themeBgEnd));
                int themeThumbBegin = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor", thumbBeginColor);
                thumbBeginColor = Color.argb(Color.alpha(thumbBeginColor), Color.red(themeThumbBegin), Color.green(themeThumbBegin), Color.blue(themeThumbBegin));
                int themeThumbEnd = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor", thumbEndColor);
                thumbEndColor = Color.argb(Color.alpha(thumbEndColor), Color.red(themeThumbEnd), Color.green(themeThumbEnd), Color.blue(themeThumbEnd));
                int themeRingBegin = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor", ringBeginColor);
                ringBeginColor = Color.argb(Color.alpha(ringBeginColor), Color.red(themeRingBegin), Color.green(themeRingBegin), Color.blue(themeRingBegin));
                int themeRingEnd = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_endColor", ringEndColor);
                ringEndColor = Color.argb(Color.alpha(ringEndColor), Color.red(themeRingEnd), Color.green(themeRingEnd), Color.blue(themeRingEnd));
            } else {
                if (RomCompat.isRom15OrLater()) {
                    bgBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_beginColor",
                            bgBeginColorBase = viewContext.getResources().getColor(ColorIds.bgBeginStateColor));
                    bgEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_endColor",
                            bgEndColorBase = viewContext.getResources().getColor(ColorIds.bgEndStateColor));
                    thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor",
                            thumbBeginColorBase = viewContext.getResources().getColor(ColorIds.thumbBeginStateColor));
                    thumbEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor",
                            thumbEndColorBase = viewContext.getResources().getColor(ColorIds.thumbEndStateColor));
                    ringBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor",
                            ringBeginColorBase = viewContext.getResources().getColor(ColorIds.ringBeginStateColor));
                    int ringEndColorRes = ringEndColorBase = viewContext.getResources().getColor(ColorIds.ringEndStateColor);
                    ringEndColorBase = VThemeIconUtils.getThemedKeyColor(viewContext, "torviria.britenor.ring_endColor", ringEndColorRes);
                } else {
                    bgBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_beginColor",
                            bgBeginColorBase = viewContext.getResources().getColor(ColorIds.bgBeginColorRes));
                    bgEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_endColor",
                            bgEndColorBase = viewContext.getResources().getColor(ColorIds.bgEndColorRes));
                    thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor",
                            thumbBeginColorBase = viewContext.getResources().getColor(ColorIds.thumbBeginColorRes));
                    thumbEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor",
                            thumbEndColorBase = viewContext.getResources().getColor(ColorIds.thumbEndColorRes));
                    ringBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor",
                            ringBeginColorBase = viewContext.getResources().getColor(ColorIds.ringBeginColorRes));
                    int ringEndColorRes = ringEndColorBase = viewContext.getResources().getColor(ColorIds.ringEndColorRes);
                    ringEndColorBase = VThemeIconUtils.getThemedKeyColor(viewContext, "torviria.britenor.ring_endColor", ringEndColorRes);
                }

                bgBeginColor = (isEnabled() || loadingEnabledFlag) ? bgBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(bgBeginColorBase, 0.6f) : withAlpha(bgBeginColorBase, 0.3f));
                bgEndColor = (isEnabled() || loadingEnabledFlag) ? bgEndColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(bgEndColorBase, 0.4f) : withAlpha(bgEndColorBase, 0.3f));
                thumbBeginColor = (isEnabled() || loadingEnabledFlag) ? thumbBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(thumbBeginColorBase, 0.6f) : withAlpha(thumbBeginColorBase, 0.3f));
                thumbEndColor = (isEnabled() || loadingEnabledFlag) ? thumbEndColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(thumbEndColorBase, 0.4f) : withAlpha(thumbEndColorBase, 0.3f));
                ringBeginColor = (isEnabled() || loadingEnabledFlag) ? ringBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(ringBeginColorBase, 0.6f) : withAlpha(ringBeginColorBase, 0.3f));
                ringEndColor = (isEnabled() || loadingEnabledFlag) ? ringEndColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(ringEndColorBase, 0.4f) : withAlpha(ringEndColorBase, 0.3f));
                applyHighContrastColors();
            }
            // Theme keys can override the loading colours as well.
            onLoadingColor = VThemeIconUtils.getThemedKeyColor("torviria.britenor.loading_endColor", onLoadingColor);
            loadingRingColor = VThemeIconUtils.getThemedKeyColor("torviria.britenor.loading_ringEndColor", loadingRingColor);

            SwitchHelper.logDebug(TAG, "-->setupColors(), (2): bg_beginColor=" + Integer.toHexString(bgBeginColor)
                    + " bg_endColor=" + Integer.toHexString(bgEndColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
                    + " ring_beginColor=" + Integer.toHexString(ringBeginColor) + " ring_endColor=" + Integer.toHexString(ringEndColor)
            );
        }
    }

    public void stopLoadingMessages() {
        // Removes only message 3, so a bitmap check animation keeps running.
        handler.removeMessages(3);
    }

    public void setAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        // Reports the view as a checkable android.widget.Switch with the current state.
        info.setCheckable(true);
        info.setChecked(checked);
        info.setClassName(Switch.class.getName());
        info.addAction(16);
    }

    /**
     * 设置适配夜间模式开启或关闭
     * @param mode true为开启
     */
    public void setAdaptNightMode(boolean mode) {
        adaptNightMode = mode;
    }

    public void setAnnounceStatusForAccessibility(boolean value) {
        announceStatus = value;
    }

    /**
     * 点击时的回调
     * @param callBackType 0 表示立即回调，1 表示动画执行完后回调
     */
    public void setCallbackType(int callBackType) {
        callbackType = callBackType;
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored while a bitmap-path animation waits for finishAnimation. The bitmap path jumps
        // through setChecked_globaltheme. The canvas path animates from the current progress when
        // attached, taking the callback decision from callbackOnChange. When detached, it sets
        // progress directly and calls onCheckedChanged at once if callbackOnChange is set.
        if (waitingAnimation) {
            return;
        }
        if (legacyMode == 0) {
            setChecked_globaltheme(checked);
            return;
        }
        if (legacyDrawing) {
            if (this.checked == checked) {
                return;
            }
            if (isAttachedToWindow() && attachedToWindow) {
                if (this.checked) {
                    onAnimator.cancel();
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        offThumbPressAnimator.cancel();
                        onThumbPressAnimator.cancel();
                    }
                    offAnimator.setCurrentPlayTime((long) ((1.0f - progress) * animationDuration));
                    offAnimator.start();
                    this.checked = checked;
                    lastChecked = checked;
                } else {
                    offAnimator.cancel();
                    if (CompatSwitch.isCompatibleVersion(viewContext)) {
                        offThumbPressAnimator.cancel();
                        onThumbPressAnimator.cancel();
                    }
                    onAnimator.setCurrentPlayTime((long) (progress * animationDuration));
                    onAnimator.start();
                    this.checked = checked;
                    lastChecked = checked;
                }
                needCallback = callbackOnChange;
                DebugLog.debug(TAG, "setChecked: needCallback=" + needCallback + " mChecked=" + this.checked + " mLastStat=" + lastChecked);
            } else {
                if (checked) {
                    progress = 1.0f;
                } else {
                    progress = 0.0f;
                }

                if (CompatSwitch.isCompatibleVersion(viewContext)) {
                    offThumbSizeCurrent = offThumbSize;
                    onThumbSizeCurrent = onThumbSize;
                }
                if (useNewDrawing) {
                    refreshColors();
                }
                this.checked = checked;
                lastChecked = checked;
                DebugLog.debug(TAG, "setChecked: mCheckedCallBack=" + callbackOnChange + " mOnBBKCheckedChangeListener=" + checkedChangeListener + " mChecked=" + this.checked + " mLastStat=" + lastChecked);
                if (callbackOnChange && (checkedChangeListener != null)) {
                    checkedChangeListener.onCheckedChanged(this, this.checked);
                }
            }
        }
    }

    /**
     * 用于设置是否回调
     * @param enabled 是否回调
     */
    public void setCheckedCallBack(boolean enabled) {
        callbackOnChange = enabled;
    }

    /**
     * 直接设置开关状态,不播放动画
     * @param useHand 需要直接修改的状态
     */
    public void setCheckedDirectly(boolean useHand) {
        // Never animates. On the bitmap path, the compatible version goes through
        // setChecked_globaltheme, which may call the listener, and other versions through
        // setCheckedDirectly_globaltheme, which does not. On the canvas path progress jumps and no
        // listener is called.
        if (waitingAnimation) {
            return;
        }
        if (legacyMode == 0) {
            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                setChecked_globaltheme(useHand);
            } else {
                setCheckedDirectly_globaltheme(useHand);
            }
            return;
        }
        if (legacyDrawing) {
            if (useHand) {
                progress = 1.0f;
            } else {
                progress = 0.0f;
            }
            if (CompatSwitch.isCompatibleVersion(viewContext)) {
                offThumbSizeCurrent = offThumbSize;
                onThumbSizeCurrent = onThumbSize;
            }

            if (useNewDrawing) {
                refreshColors();
            }
            checked = useHand;
            lastChecked = useHand;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Recomputes the system colours so the disabled fading applies; on the bitmap path this
        // does nothing.
        applyFollowSystemColor();
    }

    public void setFollowSystemColor(boolean follow) {
        setFollowSystemColorEnabled(follow);
    }

    public void setLoadingBriteNorEnabledFlag(boolean enabled) {
        // Keeps full colours while disabled; it is read at the next colour setup, not applied
        // here.
        loadingEnabledFlag = enabled;
    }

    public void setLoadingStatu(boolean state) {
        // Sets the flags only: no fade, spinner or dot loop is started.
        loadingActive = state;
        loadingStarted = state;
    }

    @Override
    public void setMyDynamicColor() {
        // Day palette: the on ring takes the primary palette colour, and its secondary is the same
        // colour at 25% of its alpha; the off ring takes the off palette colour with a secondary
        // at 40%. For an opaque colour the on secondary alpha is (int)(255 * 0.25) = 63.
        int colorOn = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
        int colorOff = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.OFF_LEVEL_DAY);

        onLoadingColor = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
        offLoadingColor = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
        loadingRingColor = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.OFF_LEVEL_DAY);

        onPrimaryColor = colorOn;
        onSecondaryColor = ((int) (Color.alpha(colorOn) * 0.25f) << 24) | (colorOn & 0xffffff);
        offPrimaryColor = colorOff;
        offSecondaryColor = ((int) (Color.alpha(colorOff) * 0.4f) << 24) | (colorOff & 0xffffff);

        SwitchHelper.logDebug(TAG, "-->setMyDynamicColor(), "
                + " mEndPrimaryColor=" + Integer.toHexString(onPrimaryColor) + " mEndSecondaryColor=" + Integer.toHexString(onSecondaryColor)
                + " mBeginPrimaryColor=" + Integer.toHexString(offPrimaryColor) + " mBeginSecondaryColor=" + Integer.toHexString(offSecondaryColor)
                + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
        );

        updateSwitchColorOs4();
    }

    @Override
    public void setMyDynamicColorNightMode() {
        // Night palette: the same scheme, with 30% for the on secondary colour.
        int colorOn = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
        int colorOff = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.OFF_LEVEL_NIGHT);

        onLoadingColor = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
        loadingRingColor = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.OFF_LEVEL_NIGHT);
        offLoadingColor = VThemeIconUtils.getPaletteColor(viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);

        onPrimaryColor = colorOn;
        onSecondaryColor = ((int) (Color.alpha(colorOn) * 0.3f) << 24) | (colorOn & 0xffffff);
        offPrimaryColor = colorOff;
        offSecondaryColor = ((int) (Color.alpha(colorOff) * 0.4f) << 24) | (colorOff & 0xffffff);

        SwitchHelper.logDebug(TAG, "-->setMyDynamicColorNightMode(), "
                + " mEndPrimaryColor=" + Integer.toHexString(onPrimaryColor) + " mEndSecondaryColor=" + Integer.toHexString(onSecondaryColor)
                + " mBeginPrimaryColor=" + Integer.toHexString(offPrimaryColor) + " mBeginSecondaryColor=" + Integer.toHexString(offSecondaryColor)
                + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
        );

        updateSwitchColorOs4();
    }

    /**
     * 设置非等待开关的变更
     * @param noWait false为等待，true为非等待
     */
    public void setNotWait(boolean noWait) {
        notWait = noWait;
    }

    /**
     * 设置开关的回调监听
     * @param listener 是点击开关之后的回调
     */
    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnWaitListener(OnWaitListener listener) {
    }

    /**
     * 设置模糊材质是否可用
     */
    public void setOpenBlurMaterial(boolean openBlurMaterial) {
        // Requesting blur has no effect unless initMaterialSupport found support and system
        // colours are supported; setOpenBlurMaterialAfterInit also applies it at once.
        mIsOpenBlurMaterial = openBlurMaterial;
        if (!mIsSupportBlurMaterial || !systemColorSupported) {
            mIsOpenBlurMaterial = false;
            DebugLog.debug(TAG, "is not support BlurMaterial");
        }
    }

    public void setOpenBlurMaterialAfterInit(boolean openBlurMaterial) {
        setOpenBlurMaterial(openBlurMaterial);
        initBlurMaterialEffect();
    }

    public void setOpenDiffuseLight(boolean openDiffuseLight) {
        // Once this is false, updateDiffuseLight returns early and drawSwitch skips the effect.
        mIsOpenDiffuseLight = openDiffuseLight;
        if (!mIsSupportDiffuseLight || !systemColorSupported) {
            mIsOpenDiffuseLight = false;
            DebugLog.debug(TAG, "is not support DiffuseLight");
        }
    }

    /**
     * 设置开关的颜色ColorStateList,接受6个或8个颜色
     */
    public void setSwitchColors(ColorStateList... colors) {
        if (!legacyDrawing) {
            return;
        }

        // The cases fall through: 8 lists also run the 6-list branch, and every length reaches
        // default, which marks the colours as custom and reloads. Lengths other than 6 or 8 change
        // no list.
        switch (colors.length) {
            case 8:
                if (colors[6] != null) {
                    loadingEndStateColors = colors[6];
                }
                if (colors[7] != null) {
                    loadingRingStateColors = colors[7];
                }
            case 6:
                // Indexes 2 and 3 are the ring colours, and 4 and 5 are the thumb colours. This
                // differs from the order of the parameters in applySwitchColors.
                if (colors[0] != null) {
                    bgBeginStateColors = colors[0];
                }
                if (colors[1] != null) {
                    bgEndStateColors = colors[1];
                }
                if (colors[4] != null) {
                    thumbBeginStateColors = colors[4];
                }
                if (colors[5] != null) {
                    thumbEndStateColors = colors[5];
                }
                if (colors[2] != null) {
                    ringBeginStateColors = colors[2];
                }
                if (colors[3] != null) {
                    ringEndStateColors = colors[3];
                }
            default:
                defaultColor = false;
                SwitchHelper.logDebug(TAG, "-->setSwitchColors(), mDefaultColor=" + defaultColor + " colorsLength=" + colors.length);

                reloadColors();
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // Reads entries 2, 3 and 9, so the array needs at least 10 entries. The off colours come
        // from updateRingColors, and with default colours the thumb colours are refreshed too.
        // When all four on/off colours are non-zero, updateSwitchColorOs4 applies them; otherwise
        // setSystemColorsOs2 takes over.
        onPrimaryColor = colors[2];
        onSecondaryColor = withAlpha(onPrimaryColor, 0.2f);
        updateRingColors();
        offPrimaryColor = ringBeginColor;
        offSecondaryColor = bgBeginColor;
        offLoadingColor = colors[9];
        onLoadingColor = colors[2];
        loadingRingColor = colors[3];
        if (defaultColor) {
            if (romVersion >= 14.0f) {
                thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor",
                        thumbBeginColorBase = viewContext.getResources().getColor(ColorIds.thumbBeginColorRes));
                thumbEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor",
                        thumbEndColorBase = viewContext.getResources().getColor(ColorIds.thumbEndColorRes));
                thumbBeginColor = (isEnabled() || loadingEnabledFlag) ? thumbBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(thumbBeginColorBase, 0.6f) : withAlpha(thumbBeginColorBase, 0.3f));
                thumbEndColor = (isEnabled() || loadingEnabledFlag) ? thumbEndColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(thumbEndColorBase, 0.4f) : withAlpha(thumbEndColorBase, 0.3f));
            } else {
                int themeStartColor = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor", thumbBeginColor);
                thumbBeginColor = Color.argb(Color.alpha(thumbBeginColor), Color.red(themeStartColor), Color.green(themeStartColor), Color.blue(themeStartColor));
                int themeEndColor = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor", thumbEndColor);
                thumbEndColor = Color.argb(Color.alpha(thumbEndColor), Color.red(themeEndColor), Color.green(themeEndColor), Color.blue(themeEndColor));
            }
        }

        if (onPrimaryColor != 0 && onSecondaryColor != 0 && offPrimaryColor != 0 && offSecondaryColor != 0) {
            SwitchHelper.logDebug(TAG, "-->setSystemColorByDayModeRom14(), "
                    + " mEndPrimaryColor=" + Integer.toHexString(onPrimaryColor)
                    + " mEndSecondaryColor=" + Integer.toHexString(onSecondaryColor)
                    + " mBeginPrimaryColor=" + Integer.toHexString(offPrimaryColor)
                    + " mBeginSecondaryColor=" + Integer.toHexString(offSecondaryColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor)
                    + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
            );

            updateSwitchColorOs4();
            return;
        }
        setSystemColorsOs2();
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // Reads entries 1, 2, 3 and 8, so the array needs at least 9 entries. The on colours start
        // from the night variant of entry 2, and the secondary is reduced to 30% of its alpha
        // after any replacement below.
        onPrimaryColor = VThemeIconUtils.getNightColor(colors[2]);
        onSecondaryColor = VThemeIconUtils.getNightColor(colors[2]);
        // When VThemeIconUtils.hasNightColor matches the palette, entry 1 replaces the derived colour for both
        // on colours.
        if (VThemeIconUtils.hasNightColor(colors)) {
            onPrimaryColor = colors[1];
            onSecondaryColor = onPrimaryColor;
        }
        onSecondaryColor = withAlpha(onSecondaryColor, 0.3f);
        updateRingColors();
        offPrimaryColor = ringBeginColor;
        offSecondaryColor = bgBeginColor;
        offLoadingColor = colors[8];
        onLoadingColor = colors[1];
        loadingRingColor = colors[3];
        if (defaultColor) {
            if (romVersion >= 14.0f) {
                thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor",
                        thumbBeginColorBase = viewContext.getResources().getColor(ColorIds.thumbBeginColorRes));
                thumbEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor",
                        thumbEndColorBase = viewContext.getResources().getColor(ColorIds.thumbEndColorRes));
                thumbBeginColor = (isEnabled() || loadingEnabledFlag) ? thumbBeginColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(thumbBeginColorBase, 0.6f) : withAlpha(thumbBeginColorBase, 0.3f));
                thumbEndColor = (isEnabled() || loadingEnabledFlag) ? thumbEndColorBase : (VThemeIconUtils.isNightMode(viewContext) ?
                        withAlpha(thumbEndColorBase, 0.4f) : withAlpha(thumbEndColorBase, 0.3f));
            } else {
                int themeStartColor = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_beginColor", thumbBeginColor);
                thumbBeginColor = Color.argb(Color.alpha(thumbBeginColor), Color.red(themeStartColor), Color.green(themeStartColor), Color.blue(themeStartColor));
                int themeEndColor = VThemeIconUtils.getThemedKeyColor("torviria.britenor.thumb_endColor", thumbEndColor);
                thumbEndColor = Color.argb(Color.alpha(thumbEndColor), Color.red(themeEndColor), Color.green(themeEndColor), Color.blue(themeEndColor));
            }
        }
        if (onPrimaryColor != 0 && onSecondaryColor != 0 && offPrimaryColor != 0 && offSecondaryColor != 0) {
            SwitchHelper.logDebug(TAG, "-->setSystemColorNightModeRom14(), "
                    + " mEndPrimaryColor=" + Integer.toHexString(onPrimaryColor)
                    + " mEndSecondaryColor=" + Integer.toHexString(onSecondaryColor)
                    + " mBeginPrimaryColor=" + Integer.toHexString(offPrimaryColor)
                    + " mBeginSecondaryColor=" + Integer.toHexString(offSecondaryColor)
                    + " thumb_beginColor=" + Integer.toHexString(thumbBeginColor)
                    + " thumb_endColor=" + Integer.toHexString(thumbEndColor)
            );

            updateSwitchColorOs4();
            return;
        }
        setSystemColorsOs2();
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        SwitchHelper.logDebug(TAG, "-->setSystemColorRom13AndLess()");

        // The parameter shadows the romVersion field; only the value passed in decides whether the
        // seed-colour path runs.
        reloadColors();

        if (romVersion >= 13.0f) {
            setSystemColorsOs2();
        }
    }

    public void setThumbDrawale(Drawable drawable) {
    }

    /**
     * 设置该控件是否拦截触摸事件
     * @param intercept true表示拦截消费事件，false表示不拦截。默认为true
     */
    public void setTouchIntercept(boolean intercept) {
        touchIntercept = intercept;
    }

    public void setVibrate(boolean enable) {
        vibrateEnabled = enable;
    }

    @Override
    public void setViewDefaultColor() {
        SwitchHelper.logDebug(TAG, "-->setViewDefaultColor()");

        initHighTextContrast();
        reloadColors();
    }

    public boolean startLoading() {
        // The canvas fade-in starts before the waitingAnimation check, so it runs even when this
        // method returns false. The remaining steps set the flags, show the loading drawable when
        // loadingMode is 1 on ROM 11 and later, and post message 3 for the bitmap dot loop.
        if ((CompatSwitch.isSupported(viewContext) || romVersion >= 15.0f) && legacyMode != 0) {
            startLoadingAnimators();
        }
        if (waitingAnimation) {
            return false;
        }
        if (loadingActive) {
            return true;
        }

        if (romVersion >= 11 && loadingMode == 1) {
            loadingDrawableShown = true;
            setLoadingState(true);
        }

        loadingActive = true;
        loadingStarted = true;
        loadingStopping = false;
        loadingState = statusAlpha;
        handler.sendEmptyMessage(3);
        return true;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so it is ignored while an animation waits.
        setChecked(!checked);
    }

    public void vibrate() {
        // Vibrates only when a Vibrator exists, setVibrate has not turned vibration off, and the
        // system haptic feedback setting is on; a missing setting counts as on.
        if (vibrator != null && vibrateEnabled
                && Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0) {
            //震动
            Class vibratorClass = vibrator.getClass();
            try {
                Method method = vibratorClass.getDeclaredMethod(VIBRATE_METHOD, int.class, long.class, int.class);
                if (method != null) {
                    // Any reflection failure, including a missing method, is only logged.
                    method.invoke(vibrator, VIBRATION_EFFECT_ID, -1, -1);
                }
            } catch (Exception e) {
                DebugLog.error(e.getMessage());
            }
        }
    }

    /**
     * 状态机回调
     */
    public interface OnCheckedChangeListener {
        /**
         * When onCheckedChanged is called depends on callbackType and callbackOnChange;
         * onStateChanged is called right after user input or a click changes the state.
         */
        void onCheckedChanged(BriteNor view, boolean checked);

        default void onStateChanged(boolean checked) {
        }
    }

    public interface OnWaitListener {

    }

    /**
     * Snapshot that getStatus fills; the fields are package-private.
     */
    public static class SwitchStatus {
        float progress;
        int state;
    }
}
