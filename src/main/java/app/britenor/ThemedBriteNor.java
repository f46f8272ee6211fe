/*
 * Draws a switch as a rounded track with a circular thumb on top, placing and colouring both from
 * progress, which onMeasure sets to 1 when checked and 0 otherwise. Colours pass through stages:
 * updateColorStateLists or the public setters fill six ColorStateLists, setupColors resolves them
 * against the drawable state (or, while defaultColor is true, replaces them with themed resource
 * colours), and refreshColors blends each begin/end pair by progress before invalidating.
 * initDimens uses legacyMode to choose between inherited legacy drawables and resource-sized
 * drawing, and onMeasure uses the matching size. The dynamic palette setters write resolved
 * colours directly and bypass the state lists.
 */
package app.britenor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewConfiguration;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.Easing;

import res.ColorIds;
import res.DimenIds;
import vivo.util.VLog;

/**
 * A BriteNor that draws a rounded track and one circular thumb from dimension resources,
 * blending each colour pair by progress.
 */
public class ThemedBriteNor extends BriteNor {

    /**
     * Content size for the non-legacy mode, read in initDimens; onMeasure adds padding to it, and
     * half of baseHeight becomes both thumb radii.
     */
    private int baseWidth, baseHeight;
    /**
     * Blended from the bg pair in refreshColors and used to fill the track in drawSwitch.
     */
    private int trackColor;
    /** Display density (see initDimens). */
    private float strokeWidth;

    public ThemedBriteNor(Context context) {
        super(context);
    }

    @Override
    protected void refreshColors() {
        // Blend order is blendColor(progress, begin, end). Note the cross-wiring: currentColor
        // takes the ring pair, while thumbColor, which fills the drawn thumb, takes the thumb pair.
        this.currentColor = blendColor(progress, this.ringBeginColor, this.ringEndColor);
        // The radius interpolates between the min and max radii with progress clamped to 0..1;
        // e.g. min 10, max 14 and progress 0.5 give 12. In the non-legacy mode both radii equal
        // baseHeight/2, so the radius stays fixed.
        this.thumbRadius = thumbMinRadius + (thumbMaxRadius - thumbMinRadius) * Math.min(Math.max(progress, 0f), 1f);
        this.thumbColor = blendColor(progress, this.thumbBeginColor, this.thumbEndColor);
        this.trackColor = blendColor(progress, this.bgBeginColor, this.bgEndColor);
        invalidate();
    }

    @Override
    protected void drawSwitch(Canvas canvas) {
        // Track size is read from resources on every draw, not cached in initDimens.
        this.trackHeight = getResources().getDimensionPixelSize(DimenIds.TRACK_HEIGHT);
        trackWidth = getResources().getDimensionPixelOffset(DimenIds.TRACK_WIDTH);

        progressClamped = progress;
        if (progressClamped < 0) progressClamped = 0;
        if (progressClamped > 1) progressClamped = 1;

        float cy = getHeight() / 2;
        // Using half the track height as both corner radii makes the track's ends full semicircles
        // around the vertical centre cy.
        final float trackHeightHalf = trackHeight / 2;
        this.trackPaint.setStyle(Paint.Style.FILL);
        // The paint is shared with the thumb, so style and colour are set again on every draw
        // before the track is drawn.
        this.trackPaint.setColor(this.trackColor);
        canvas.drawRoundRect(
                new RectF(this.paddingStart, cy - trackHeightHalf, this.paddingStart + trackWidth, cy + trackHeightHalf),
                trackHeightHalf,
                trackHeightHalf,
                this.trackPaint);
        // The thumb centre moves from paddingStart+minRadius to paddingStart+trackWidth-maxRadius;
        // e.g. width 48, radii 12, padding 0: progress 0 gives 12, progress 1 gives 36, and 0.5
        // gives 24.
        float cx = this.paddingStart + this.thumbMinRadius + progress * (trackWidth - this.thumbMinRadius - this.thumbMaxRadius);
        this.trackPaint.setColor(thumbColor);
        // FILL_AND_STROKE also strokes the circle outline with the paint's current stroke width.
        this.trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(cx, cy, this.thumbRadius, this.trackPaint);
    }

    @Override
    protected void initDimens(Context context) {
        this.baseWidth = getResources().getDimensionPixelOffset(DimenIds.TRACK_WIDTH);
        this.baseHeight = getResources().getDimensionPixelOffset(DimenIds.BASE_HEIGHT);
        this.animationDuration = 350;
        this.interpolator = Easing.cubicBezier(0.28f, 0.4f, 0.2f, 1f);
        // Touch slop is 1.5 times the platform's scaled touch slop, truncated to an int.
        this.touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);

        this.strokeWidth = getContext().getResources().getDisplayMetrics().density;

        if (this.legacyMode == 0) {
            // With legacyMode 0 the inherited drawables are used, and onMeasure reads its size
            // from onDrawable.
            super.initLegacyDrawables(context);
        } else {
            // The padding is zero on every side, since it is 0 times the density; setPadding keeps
            // View's padding equal to the fields that drawSwitch and onMeasure read.
            this.paddingStart = this.paddingEnd = (int) (0 * this.strokeWidth);
            this.paddingTop = this.paddingBottom = (int) (0 * this.strokeWidth);
            setPadding(this.paddingStart, this.paddingTop, this.paddingEnd, this.paddingBottom);

            this.ringStrokeWidth = getResources().getDimension(DimenIds.RING_STROKE_WIDTH);
            this.thumbStrokeWidth = getResources().getDimension(DimenIds.THUMB_STROKE_WIDTH);
            this.trackStrokeHeight = getResources().getDimension(DimenIds.TRACK_STROKE_HEIGHT);

            // Equal radii keep the thumb the full base height; e.g. baseHeight 24 gives radius 12
            // in both states.
            thumbMinRadius = baseHeight / 2;
            thumbMaxRadius = baseHeight / 2;

            setImageState(new int[]{android.R.attr.state_checked}, true);

            // Called last, so duration, interpolator and radii are already set when the animators
            // are built.
            initAnimators();
        }
    }

    @Override
    protected void updateColorStateLists() {
        // Each list holds one colour for every state; defaultColor true makes setupColors replace
        // them with the themed colours anyway.
        this.bgBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.BG_BEGIN));
        this.bgEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.BG_END));
        this.thumbBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.THUMB_BEGIN));
        this.thumbEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.THUMB_END));
        this.ringBeginStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.RING_BEGIN));
        this.ringEndStateColors = ColorStateList.valueOf(viewContext.getResources().getColor(ColorIds.RING_END));
        this.defaultColor = true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // onMeasure ignores the parent's specs and does not call super; the size is fixed content
        // plus padding, e.g. 48x24 with zero padding.
        int w = baseWidth;
        int h = baseHeight;
        if (this.legacyMode == 0) {
            w = onDrawable.getIntrinsicWidth();
            h = onDrawable.getIntrinsicHeight();
        }
        setMeasuredDimension(
                w + this.paddingStart + this.paddingEnd,
                h + this.paddingTop + this.paddingBottom
        );
        // Each measure pass sets progress to 1 or 0 from checked, and in new drawing mode it
        // recomputes the blended colours to match.
        if (this.checked) {
            this.progress = 1f;
        } else {
            this.progress = 0f;
        }
        if (this.useNewDrawing) {
            refreshColors();
        }
        // The layout direction is cached on every measure.
        this.rtlLayout = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void applySwitchColors(ColorStateList bg_beginColors, ColorStateList bg_endColors, ColorStateList thumb_beginColors, ColorStateList thumb_endColors, ColorStateList ring_beginColors, ColorStateList ring_endColors) {
        // Does nothing unless legacyDrawing is true; a null argument keeps the current list for
        // that slot.
        if (!legacyDrawing) return;
        if (bg_beginColors != null) {
            this.bgBeginStateColors = bg_beginColors;
        }
        if (bg_endColors != null) {
            this.bgEndStateColors = bg_endColors;
        }
        if (thumb_beginColors != null) {
            this.thumbBeginStateColors = thumb_beginColors;
        }
        if (thumb_endColors != null) {
            this.thumbEndStateColors = thumb_endColors;
        }
        // The ring lists are set from the thumb arguments; ring_beginColors and ring_endColors are
        // not read.
        if (thumb_beginColors != null) {
            this.ringBeginStateColors = thumb_beginColors;
        }
        if (thumb_endColors != null) {
            this.ringEndStateColors = thumb_endColors;
        }
        // Clearing defaultColor makes setupColors keep these lists instead of substituting themed
        // colours on reload.
        this.defaultColor = false;
        VLog.d("VOS5MoveBoolButton", "-->setSwitchColors(), mDefaultColor=" + this.defaultColor);
        reloadColors();
    }

    @Override
    protected void setupColors() {
        // Each list is resolved against the current drawable state, with 0 returned when the list
        // matches no state.
        this.bgBeginColor = this.bgBeginStateColors.getColorForState(this.getDrawableState(), 0);
        this.bgEndColor = this.bgEndStateColors.getColorForState(this.getDrawableState(), 0);
        this.thumbBeginColor = this.thumbBeginStateColors.getColorForState(this.getDrawableState(), 0);
        this.thumbEndColor = this.thumbEndStateColors.getColorForState(this.getDrawableState(), 0);
        this.ringBeginColor = this.ringBeginStateColors.getColorForState(this.getDrawableState(), 0);
        this.ringEndColor = this.ringEndStateColors.getColorForState(this.getDrawableState(), 0);
        SwitchHelper.logDebug("VOS5MoveBoolButton", "-->setupColors(), (1): mDefaultColor=" + this.defaultColor + " bg_beginColor=" + Integer.toHexString(this.bgBeginColor) + " bg_endColor=" + Integer.toHexString(this.bgEndColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor) + " ring_beginColor=" + Integer.toHexString(this.ringBeginColor) + " ring_endColor=" + Integer.toHexString(this.ringEndColor));
        // When custom lists are in use, the state-resolved colours from above are final.
        if (!this.defaultColor) {
            return;
        }
        // Each colour starts from its resource value, which is then passed as the fallback for the
        // themed key lookup.
        this.bgBeginColorBase = this.viewContext.getResources().getColor(ColorIds.BG_BEGIN);
        this.bgBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_beginColor", this.bgBeginColorBase);
        this.bgEndColorBase = this.viewContext.getResources().getColor(ColorIds.BG_END);
        this.bgEndColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.bg_endColor", this.bgEndColorBase);
        this.thumbBeginColorBase = this.viewContext.getResources().getColor(ColorIds.THUMB_BEGIN);
        this.thumbBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor", this.thumbBeginColorBase);
        this.thumbEndColorBase = this.viewContext.getResources().getColor(ColorIds.THUMB_END);
        this.thumbEndColorBase = VThemeIconUtils.getThemedKeyColor(viewContext, "torviria.britenor.ring_endColor", this.thumbEndColorBase);
        this.ringBeginColorBase = this.viewContext.getResources().getColor(ColorIds.RING_BEGIN);
        this.ringBeginColorBase = VThemeIconUtils.getThemedKeyColor("torviria.britenor.ring_beginColor", this.ringBeginColorBase);
        this.ringEndColorBase = this.viewContext.getResources().getColor(ColorIds.RING_END);
        this.ringEndColorBase = VThemeIconUtils.getThemedKeyColor(viewContext, "torviria.britenor.ring_endColor", this.ringEndColorBase);
        // The themed values overwrite the state-resolved colours computed above.
        this.bgBeginColor = this.bgBeginColorBase;
        this.bgEndColor = this.bgEndColorBase;
        this.thumbBeginColor = this.thumbBeginColorBase;
        this.thumbEndColor = this.thumbEndColorBase;
        this.ringBeginColor = this.ringBeginColorBase;
        this.ringEndColor = this.ringEndColorBase;
        SwitchHelper.logDebug("VOS5MoveBoolButton", "-->setupColors(), (2): bg_beginColor=" + Integer.toHexString(this.bgBeginColor) + " bg_endColor=" + Integer.toHexString(this.bgEndColor) + " thumb_beginColor=" + Integer.toHexString(this.thumbBeginColor) + " thumb_endColor=" + Integer.toHexString(this.thumbEndColor) + " ring_beginColor=" + Integer.toHexString(this.ringBeginColor) + " ring_endColor=" + Integer.toHexString(this.ringEndColor));
    }

    @Override
    public void setMyDynamicColor() {
        //亮屏颜色
        this.thumbEndColor = VThemeIconUtils.getPaletteColor(this.viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.PRIMARY_LEVEL);
        // The end track colour is the thumb's RGB kept by the low 24-bit mask, with alpha at 20%
        // of the thumb's alpha: alpha 255 gives (int)51.0 = 51.
        this.bgEndColor = (int) (Color.alpha(this.thumbEndColor) * 0.2f) << 24 | this.thumbEndColor & 16777215;
        this.thumbBeginColor = VThemeIconUtils.getPaletteColor(this.viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.OFF_THUMB_LEVEL);
        //亮屏默认颜色
        this.bgBeginColor = VThemeIconUtils.getPaletteColor(this.viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.OFF_LEVEL_DAY);
        // The ring pair is not changed here, so currentColor still blends the ring colours from
        // setupColors.
        refreshColors();
    }

    @Override
    public void setMyDynamicColorNightMode() {
        //暗夜颜色
        this.thumbEndColor = VThemeIconUtils.getPaletteColor(this.viewContext, VThemeIconUtils.PRIMARY_PALETTE, VThemeIconUtils.ON_LEVEL_NIGHT);
        // Same scheme as the day colours, with 40% alpha: alpha 255 gives 102.
        this.bgEndColor = (int) (Color.alpha(this.thumbEndColor) * 0.4f) << 24 | this.thumbEndColor & 16777215;
        this.thumbBeginColor = VThemeIconUtils.getPaletteColor(this.viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.OFF_THUMB_LEVEL);
        //暗夜默认颜色
        this.bgBeginColor = VThemeIconUtils.getPaletteColor(this.viewContext, VThemeIconUtils.OFF_PALETTE, VThemeIconUtils.OFF_LEVEL_DAY);
        refreshColors();
    }

    @Override
    public void setSwitchColors(final ColorStateList... colors) {
        if (!this.legacyDrawing) return;
        // Only an array of exactly six entries updates the lists: entries 4 and 5 are not read,
        // and the ring lists take entries 2 and 3. Any other length still clears defaultColor and
        // reloads, so the lists already held are resolved instead of the themed defaults.
        if (colors.length == 6) {
            ColorStateList bg_beginColors = colors[0];
            if (bg_beginColors != null) {
                this.bgBeginStateColors = colors[0];
            }
            ColorStateList bg_endColors = colors[1];
            if (bg_endColors != null) {
                this.bgEndStateColors = colors[1];
            }
            ColorStateList thumb_beginColors = colors[2];
            if (thumb_beginColors != null) {
                this.thumbBeginStateColors = colors[2];
            }
            ColorStateList thumb_endColors = colors[3];
            if (thumb_endColors != null) {
                this.thumbEndStateColors = colors[3];
            }
            if (thumb_beginColors != null) {
                this.ringBeginStateColors = colors[2];
            }
            if (thumb_endColors != null) {
                this.ringEndStateColors = colors[3];
            }
        }
        this.defaultColor = false;
        VLog.d("VOS5MoveBoolButton", "-->setSwitchColors(), mDefaultColor=" + this.defaultColor + " colorsLength=" + colors.length);
        reloadColors();
    }

    @Override
    public void setViewDefaultColor() {
        // Reloads without resetting defaultColor, so lists set earlier through the setters stay in
        // effect.
        SwitchHelper.logDebug("VOS5MoveBoolButton", "-->setViewDefaultColor()");
        reloadColors();
    }
}
