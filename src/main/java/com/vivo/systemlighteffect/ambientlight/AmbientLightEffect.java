/*
 * Keeps a map from scene id to AmbientEffect objects and drives each one through BaseEffect's
 * shape list and per-id animation lists. The add methods create an effect for an id (shape type 1
 * for circle, 2 for rounded rect) or reconfigure an existing one of the same type, and always
 * leave its shape detached. showAmbientEffect attaches the shape and either redraws or runs the
 * appear animation; hideAmbientLightEffect detaches it directly or through the hide animation,
 * then turns HDR off. The remaining setters and updates act only on ids already added. When the
 * setting "ambient_debug_key" reads 1, values from settings replace several caller values.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.os.Trace;

import java.util.HashMap;

import animation.AnimationState;
import effect.BaseEffect;
import helper.AmbientSupportChecker;
import helper.SettingsReader;
import util.DensityUtils;
import util.Logger;

/**
 * 场景氛围光效
 *
 */
public class AmbientLightEffect extends BaseEffect {
    private static final String TAG = "AmbientLightEffect";

    private Context context;
    /**
     * Raw map keyed by the autoboxed effectId, holding AmbientEffect values; nothing in this class
     * removes entries, so an id keeps its effect and shape type once added.
     */
    private HashMap effects = new HashMap(2);

    public AmbientLightEffect(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 添加圆形氛围光效
     *
     * @param effectId 每个场景的唯一ID，用于标识场景
     * @param radius   半径
     * @param centerX  中心点x坐标
     * @param centerY  中心点y坐标
     */
    public void addCircleAmbientEffect(int effectId, float radius, float centerX, float centerY) {
        Logger.d(TAG, "addCircleAmbientEffect effectId = " + effectId + ", radius = " + radius + ", x = " + centerX
                + ", y = " + centerY);
        Trace.beginSection("AmbientLightEffect.addCircleAmbientEffect");

        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);

        // First call for this id: build a type-1 effect, register it, and start its animation only
        // if BaseEffect already reports attached; otherwise animation is left to the base class.
        if (ambientEffect == null) {
            ambientEffect = new AmbientEffect(1, context);
            ambientEffect.setEffectId(effectId);
            effects.put(effectId, ambientEffect);
            ambientEffect.getShape().setVisible(false);
            ambientEffect.init();
            if (attached) {
                ambientEffect.startAnimation();
            }
        } else {
            // An id that already holds another shape type is rejected, and the existing effect is
            // left unchanged.
            if (ambientEffect.getShapeType() != 1) {
                Logger.w(TAG, "addCircleAmbientEffect effectId is not circle");
                return;
            }
        }

        // The caller's radius is applied first so the debug branch can rebuild it from the same
        // input; for example, radius 100 plus a debug offset that converts to 30 px gives 130.
        ambientEffect.setRadius(radius);
        ambientEffect.getShape().setPosition(centerX, centerY);
        //显示debug 配置的数据
        if (SettingsReader.getInt(context, "ambient_debug_key", 0) == 1) {
            ambientEffect.setHdrRatio(SettingsReader.getFloat(context, "ambient_debug_hdr_key", 1.0f));
            ambientEffect.setAnimationDuration(SettingsReader.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
            ambientEffect.setRadius(radius + DensityUtils.dpToPx(context, SettingsReader.getInt(context, "ambient_debug_circle_d_key", 0)));
            ambientEffect.setBlurRadius(SettingsReader.getInt(context, "ambient_debug_radius_key", 100));
        }
        //去掉渐变效果后：在showAmbientEffect()方法中已经重新add了一个shape，此处移除不会影响效果的显示
        removeShape(ambientEffect.getShape());

        Trace.endSection();
    }

    /**
     * 添加矩形氛围光效
     *
     * @param effectId     每个场景的唯一ID，用于标识场景
     * @param effectWidth  光效宽度
     * @param effectHeight 光效高度
     * @param centerX      中心点x坐标
     * @param centerY      中心点y坐标
     * @param matrixWidth  位置X
     * @param matrixHeight 位置Y
     * @param cornerRadiusX  X轴方向的圆角半径
     * @param cornerRadiusY  Y轴方向的圆角半径
     */
    public void addRoundRectAmbientEffect(int effectId, float effectWidth, float effectHeight,
                                          float centerX, float centerY, float matrixWidth, float matrixHeight,
                                          float cornerRadiusX, float cornerRadiusY) {
        Logger.d(TAG, "addRoundRectAmbientEffect effectId = " + effectId
                + ", effectWidth = " + effectWidth + ", effectHeight = " + effectHeight
                + ", centerX = " + centerX + ", centerY = " + centerY
                + ", posX =" + matrixWidth + ", posY = " + matrixHeight
                + ", roundX = " + cornerRadiusX + ", roundY = " + cornerRadiusY);
        Trace.beginSection("AmbientLightEffect.addRoundRectAmbientEffect");

        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        // Same creation path as the circle, but with type 2, and the shape is hidden after init
        // and startAnimation rather than before.
        if (ambientEffect == null) {
            ambientEffect = new AmbientEffect(2, context);
            ambientEffect.setEffectId(effectId);
            effects.put(effectId, ambientEffect);
            ambientEffect.init();
            if (attached) {
                ambientEffect.startAnimation();
            }
            ambientEffect.getShape().setVisible(false);
        } else {
            if (ambientEffect.getShapeType() != 2) {
                Logger.w(TAG, "addRoundRectAmbientEffect effectId is not rect");
                return;
            }
        }
        // setRoundRectPosition receives the center plus matrixWidth and matrixHeight, which the
        // log above labels posX and posY.
        ambientEffect.setSize(effectWidth, effectHeight);
        ambientEffect.setCornerRadius(cornerRadiusX, cornerRadiusY);
        ambientEffect.setRoundRectPosition(centerX, centerY, matrixWidth, matrixHeight);
        //显示debug 配置的数据
        if (SettingsReader.getInt(context, "ambient_debug_key", 0) == 1) {
            ambientEffect.setHdrRatio(SettingsReader.getFloat(context, "ambient_debug_hdr_key", 1.0f));
            ambientEffect.setAnimationDuration(SettingsReader.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
            // Debug width and height deltas are converted from dp and added to the caller's size,
            // then setSize is applied again; for example, 300 wide plus a delta that converts to
            // 24 px gives 324.
            effectWidth += DensityUtils.dpToPx(context, SettingsReader.getInt(context, "ambient_debug_react_width_d_radius_key", 0));
            effectHeight += DensityUtils.dpToPx(context, SettingsReader.getInt(context, "ambient_debug_react_height_d_radius_key", 0));
            ambientEffect.setSize(effectWidth, effectHeight);
            ambientEffect.setBlurRadius(SettingsReader.getInt(context, "ambient_debug_radius_key", 100));
        }
        // Detaching here keeps the effect invisible until showAmbientEffect adds the shape back.
        removeShape(ambientEffect.getShape());
        Trace.endSection();
    }

    /**
     * 隐藏氛围光效
     *
     * @param effectId 每个场景的唯一ID，用于标识场景
     * @param listener 隐藏动画结束的监听器
     */
    public void hideAmbientLightEffect(int effectId, final AmbientEffect.AnimationListener listener) {
        Logger.d(TAG, "hideAmbientLightEffect effectId = " + effectId);
        Trace.beginSection("AmbientLightEffect.hideAmbientLightEffect");

        final AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            // Animation type 0 takes the immediate path, which detaches and redraws without ever
            // calling the listener; only the animated path notifies it.
            if (ambientEffect.getAnimationType() == 0) {
                removeShape(ambientEffect.getShape());
                invalidate();
            } else {
                hideWithAnimation(ambientEffect, listener);
            }
            // HDR is switched off right after the hide starts, whichever path ran, whenever the
            // ratio is above 1.0.
            float ratio = ambientEffect.getHdrRatio();
            if (ratio > 1.0f) {
                ambientEffect.disableHdr();
            }
        }

        Trace.endSection();
    }

    /**
     * 设置动画时长
     *
     * @param effectId 每个场景的唯一ID，用于标识场景
     * @param duration 动画时长（ms）
     */
    public void setAnimationDuration(int effectId, int duration) {
        Logger.d(TAG, "setAnimationDuration effectId = " + effectId + ", duration = " + duration);
        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        // The caller's duration is applied first; in debug mode it is then replaced by the
        // setting, which defaults to 200 ms.
        if (ambientEffect != null) {
            ambientEffect.setAnimationDuration(duration);
        }
        //显示debug 配置的数据
        if (ambientEffect != null && SettingsReader.getInt(context, "ambient_debug_key", 0) == 1) {
            ambientEffect.setAnimationDuration(SettingsReader.getInt(context, "ambient_debug_animation_duration_radius_key", 200));
        }
    }

    /**
     * 设置透明度
     *
     * @param effectId 每个场景的唯一ID，用于标识场景
     * @param alpha    透明度
     */
    public void setEffectAlpha(int effectId, float alpha) {
        // Unknown ids are ignored, and no log is written here.
        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            ambientEffect.setAlpha(alpha);
        }
    }

    /**
     * 设置模糊半径
     *
     * @param effectId 每个场景的唯一ID，用于标识场景
     * @param radius   模糊半径
     */
    public void setBlurRadius(int effectId, float radius) {
        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            Logger.d(TAG, "setBlurRadius effectId = " + effectId + ", blurRadius = " + radius);
            ambientEffect.setBlurRadius(radius);
        }
        //显示debug 配置的数据
        if (ambientEffect != null && SettingsReader.getInt(context, "ambient_debug_key", 0) == 1) {
            ambientEffect.setBlurRadius(SettingsReader.getInt(context, "ambient_debug_radius_key", 100));
        }
    }

    /**
     * 设置颜色
     *
     * @param effectId  每个场景的唯一ID，用于标识场景
     * @param colors    颜色数组
     * @param stops     颜色插值数组
     * @param alphaTable 颜色alpha插值数组
     */
    public void setEffectColors(int effectId, int[] colors, float[] stops, float[] alphaTable) {
        // The three arrays go to the effect unchanged; this method does not check that their
        // lengths agree.
        final AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            ambientEffect.setColors(colors, stops, alphaTable);
        }
    }

    /**
     * 展示氛围光效
     *
     * @param effectId 每个场景的唯一ID，用于标识场景
     */
    public void showAmbientEffect(int effectId) {
        // Unsupported devices return before any lookup or trace section, so the shape stays
        // detached.
        if (!AmbientSupportChecker.isSupported(context)) {
            Logger.d(TAG, "showAmbientEffect effectId = " + effectId + " is not support ambient light");
            return;
        }
        Logger.d(TAG, "showAmbientEffect effectId = " + effectId);
        Trace.beginSection("AmbientLightEffect.showAmbientEffect");

        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            // Removing before adding leaves exactly one copy of the shape attached, even if show
            // is called twice without a hide.
            removeShape(ambientEffect.getShape());
            addShape(ambientEffect.getShape());
            // prepare runs after the shape is attached and before either the redraw or the
            // animation starts.
            ambientEffect.prepare();
            if (ambientEffect.getAnimationType() == 0) {
                invalidate();
            } else {
                ambientEffect.getHdrRatio();
                startAppearAnimation(ambientEffect);
            }
        }
        Trace.endSection();
    }

    /**
     * 启动弹出动画
     *
     * @param ambientEffect 当前动画
     */
    private void startAppearAnimation(final AmbientEffect ambientEffect) {
        // reset comes before the appear state is enabled, so the animation begins from its start
        // values.
        ambientEffect.reset();
        AnimationState appearState = ambientEffect.getAppearState();
        // When the appear animation ends, HDR above 1.0 is turned off and a redraw is requested.
        ambientEffect.setAppearListener(new AmbientEffect.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                Logger.d(TAG, "startAppearAnimation onAnimationEnd effectId:" + ambientEffect.getEffectId() + "; hdrRatio = " + ambientEffect.getHdrRatio());
                if (ambientEffect.getHdrRatio() > 1.0f) {
                    ambientEffect.disableHdr();
                }
                invalidate();
            }
        });

        // The appear state is enabled and registered under the effect id. The hide state is then
        // disabled and unregistered, so a hide still running cannot continue against the appear.
        // Only after that is animation started for the id.
        appearState.enabled = true;
        addAnimation(ambientEffect.getEffectId(), appearState);

        Logger.d(TAG, "effectId:" + ambientEffect.getEffectId() + " startAppearAnimation remove hideAnimation:" + ambientEffect.getHideState().hashCode());

        ambientEffect.getHideState().enabled = false;
        removeAnimation(ambientEffect.getEffectId(), ambientEffect.getHideState());
        startAnimating(ambientEffect.getEffectId());
    }

    /**
     * 启动带动画的隐藏逻辑，结束后通知外部监听器
     *
     * @param ambientEffect         当前效果
     * @param externalListener      外部传入的监听器
     */
    private void hideWithAnimation(final AmbientEffect ambientEffect,
                                   final AmbientEffect.AnimationListener externalListener) {
        // Mirrors startAppearAnimation: the appear state is disabled and removed before the hide
        // state is enabled, added and started.
        final AnimationState hideAnim = ambientEffect.getHideState();
        final AnimationState appearAnim = ambientEffect.getAppearState();

        // 停止可能正在播放的出现动画
        Logger.d(TAG, "effectId:" + ambientEffect.getEffectId() + " hideAnimation remove appearAnimation:" + appearAnim.hashCode());
        appearAnim.enabled = false;
        removeAnimation(ambientEffect.getEffectId(), appearAnim);

        ambientEffect.getHdrRatio();
        hideAnim.enabled = true;
        addAnimation(ambientEffect.getEffectId(), hideAnim);

        // The listener is installed before startAnimating. On the end it calls externalListener
        // without a null check, so the animated hide path needs a non-null listener. It then
        // detaches the shape and unregisters the hide state.
        ambientEffect.setHideListener(new AmbientEffect.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // 执行外部回调
                externalListener.onAnimationEnd();
                // 移除图形和关联动画
                removeShape(ambientEffect.getShape());
                Logger.d(TAG, "effectId:" + ambientEffect.getEffectId() + " hideAnimation onAnimationEnd remove hideAnimation:" + hideAnim.hashCode());
                removeAnimation(ambientEffect.getEffectId(), hideAnim);
            }
        });

        // 启动动画
        startAnimating(ambientEffect.getEffectId());
    }

    /**
     * 更新氛围光效的尺寸和位置
     *
     * @param effectId     每个场景的唯一ID，用于标识场景
     * @param effectWidth  光效宽度
     * @param effectHeight 光效高度
     * @param centerX      中心点x坐标
     * @param centerY      中心点y坐标
     */
    public void updateAmbientLightSizeAndPosition(int effectId, float effectWidth, float effectHeight
            , float centerX, float centerY) {
        Logger.d(TAG, "updateAmbientLightSizeAndPosition" + effectId + ",effectWidth=" + effectWidth + ",effectHeight=" + effectHeight + ",centerX=" + centerX + ",centerY=" + centerY);
        // Each branch sets the size and then places the shape by type. Types 1 and 4 move the
        // shape's position, type 3 calls setCenter, and type 2 passes half the size as the last
        // two arguments (200 by 100 gives 100 and 50). Any other type only redraws.
        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            int type = ambientEffect.getShapeType();
            switch (type) {
                case 1: {
                    ambientEffect.setSize(effectWidth, effectHeight);
                    ambientEffect.getShape().setPosition(centerX, centerY);
                    break;
                }
                case 2: {
                    ambientEffect.setSize(effectWidth, effectHeight);
                    ambientEffect.setRoundRectPosition(centerX, centerY, effectWidth / 2, effectHeight / 2);
                    break;
                }
                case 3: {
                    ambientEffect.setSize(effectWidth, effectHeight);
                    ambientEffect.setCenter(centerX, centerY);
                    break;
                }
                case 4:{
                    ambientEffect.setSize(effectWidth, effectHeight);
                    ambientEffect.getShape().setPosition(centerX, centerY);
                    break;
                }
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * 更新氛围光效的尺寸、半径和位置
     *
     * @param effectId     每个场景的唯一ID，用于标识场景
     * @param effectWidth  光效宽度
     * @param effectHeight 光效高度
     * @param effectRadius 光效半径
     * @param centerX      中心点x坐标
     * @param centerY      中心点y坐标
     */
    public void updateAmbientLightSizeAndRadius(int effectId, float effectWidth, float effectHeight, float effectRadius, float centerX, float centerY) {
        Logger.d(TAG, "updateAmbientLightSizeAndPosition" + effectId + ",effectWidth=" + effectWidth + ",effectHeight=" + effectHeight + ",centerX=" + centerX + ",centerY=" + centerY);
        // Only types 1 and 4 take the radius; for every other type the size, radius and position
        // are ignored, but a redraw still happens.
        AmbientEffect ambientEffect = (AmbientEffect) effects.get(effectId);
        if (ambientEffect != null) {
            int type = ambientEffect.getShapeType();
            switch (type) {
                case 1: {
                    ambientEffect.setSize(effectWidth, effectHeight);
                    ambientEffect.setRadius(effectRadius);
                    ambientEffect.getShape().setPosition(centerX, centerY);
                    break;
                }
                case 4: {
                    ambientEffect.setSize(effectWidth, effectHeight);
                    ambientEffect.setRadius(effectRadius);
                    ambientEffect.getShape().setPosition(centerX, centerY);
                    break;
                }
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * Adds only a log after the base class handles the size change.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG, "onSizeChanged:" + w + " h" + h + "oldw " + oldw + " oldh" + oldh);
    }
}
