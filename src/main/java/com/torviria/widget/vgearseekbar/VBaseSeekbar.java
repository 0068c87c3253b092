/*
 * Extends IUniqueSeekbar with theme-driven colouring, an elastic stretch of the track past either
 * end, a value toast, and thumb and tick drawables built from colours. The constructor reads sizes
 * from resources, reads three styled attributes in initAttrs, creates the paints, lets the
 * subclass build drawables in initDrawables, then applies colours. Colours flow through
 * applyThumbColor and applyProgressColors into the thumb and progress drawable, with
 * Integer.MIN_VALUE meaning "no colour chosen". On touch, handleTouchMove turns finger travel
 * beyond an edge into start or end stretch distances, and applyStretchLayout resizes track and
 * thumb from them. On release, updateAfterTouch either springs the stretch back or animates the
 * thumb back to rest; drawing then uses the shared distances, trackHeight and currentThumbSize in
 * drawProgress and drawThumb.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import animation.AnimationCallback;
import spring.AnimationHandle;
import spring.SpringParams;
import springbuilder.AnimationBuilder;

public abstract class VBaseSeekbar extends IUniqueSeekbar implements ProgressSetter {

    protected PathInterpolator stretchInterpolator;
    protected int defaultThumbColor;
    protected ValueAnimator stretchAnimator;
    protected StateListDrawable globalThemeThumb;
    protected ValueAnimator progressAnimator;
    protected LayerDrawable layerProgressDrawable;
    protected PathInterpolator progressAnimInterpolator;
    private Method vibratorProMethod;
    private View startStretchView;
    private View endStretchView;
    protected TextView toastTextView;
    protected int toastExtraOffset;
    protected Bitmap cacheBitmap;
    protected int midCacheHeight;
    protected int quarterCacheHeight;
    protected int thumbHeight;
    protected AnimationHandle stretchAnimation;
    protected String broadcastComponentName;
    protected float stretchFraction;
    protected float rightEdgeX;
    protected float leftEdgeX;
    protected float touchDownX;
    protected int thumbSecondaryColor;
    protected float currentTouchX;
    protected boolean enableStateChangeDelay;
    protected Drawable thumb;
    protected Drawable tickMark;
    protected int thumbOffset;
    protected Drawable customThumb;
    protected Drawable thumbCopy;
    protected SeekbarInnerThumbDrawable innerThumbDrawable;
    protected int currentThumbSize;
    protected int startTrackHeight;
    protected ValueAnimator touchAnimator;
    protected int customThumbWidth;
    protected int startThumbWidth;
    protected int paintColor;
    protected int thumbInnerRadius;
    protected int trackHeight;
    protected int thumbColor;
    protected int thumbIntrinsicWidth;
    protected Drawable customProgressDrawable;
    protected int thumbIntrinsicHeight;
    private Drawable customProgressDrawableCopy;
    private LayerDrawable layerDrawableCache;
    protected Drawable progressDrawable;
    protected Drawable generatedThumb;
    private Drawable customTickMark;
    protected GearChangeListener gearChangeListener;
    private SpringParams animationValue;
    protected Vibrator vibrator;
    /**
     * Gesture-exclusion rectangles supplied from outside through setSystemGestureExclusionRects;
     * updateExclusionRects appends them after the thumb's own rectangle.
     */
    protected List<Rect> extraExclusionRects = Collections.emptyList();
    /**
     * Reused list that updateExclusionRects clears and refills on every thumb move, so it holds
     * the thumb rectangle first and then the extra ones.
     */
    protected final List<Rect> exclusionRects = new ArrayList<>();
    /**
     * Single reusable rectangle for the thumb's exclusion area; it is added to exclusionRects by
     * reference, so it is rewritten in place on each update.
     */
    protected final Rect exclusionRect = new Rect();
    protected int stretchOffset = 0;
    protected int realMin = 0;
    protected int unusedOffset = 0;
    protected int setMinValue = 0;
    protected boolean useDisableAlpha = true;
    protected boolean allowDispatchTouchEvent = false;
    protected boolean touchable = true;
    protected int thumbPosition = 0;
    /**
     * Scratch array of {background, progress, accent} colours passed to GearUtils.tintLayers from
     * applyProgressColors; it is overwritten on every call.
     */
    private final int[] colorArray = new int[3];
    /**
     * Integer.MIN_VALUE marks "not set" for this and the following colour fields;
     * setProgressColors fills the three dynamic ones, and applyDynamicColor falls back to a
     * resource colour while dynamicPrimaryColor still holds the sentinel.
     */
    protected int dynamicPrimaryColor = Integer.MIN_VALUE;
    protected int dynamicSecondaryColor = Integer.MIN_VALUE;
    protected int dynamicTertiaryColor = Integer.MIN_VALUE;
    protected int backgroundColor = Integer.MIN_VALUE;
    protected int progressColor = Integer.MIN_VALUE;
    protected int progressSecondColor = Integer.MIN_VALUE;
    protected int customThumbColor = Integer.MIN_VALUE;
    protected boolean pressedColorSet = false;
    protected boolean customThumbSet = false;
    protected int thumbResId = 0;
    protected boolean useDynamicProgressColor = false;
    protected boolean customProgressSet = false;
    private int progressResId = 0;
    protected boolean tickMarkColorSet = false;
    protected boolean useCustomTickDrawable = false;
    /**
     * Tick colours use -1 as their initial value; setTickColors only replaces tickMark when the
     * second colour is -1, which is what setTickMarkColor passes.
     */
    protected int tickMarkColor = -1;
    protected int tickMarkSecondColor = -1;
    protected Drawable gearTickDrawable = null;
    protected boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    protected boolean defaultColorEnabled = false;
    protected int pressedThumbColor = Integer.MIN_VALUE;
    protected int pressedThumbTempColor = Integer.MIN_VALUE;
    /**
     * Stays -1 until onAttachedToWindow or setMaxHeight supplies a height; getToastLocation and
     * updateCacheBitmap read it to find the tallest track.
     */
    protected int currentMaxHeight = -1;
    /**
     * Set together with trackHeight in onAttachedToWindow or setMinHeight; drawProgressMask does
     * nothing while it is not positive.
     */
    protected int minHeight = -1;
    protected boolean cornerEnabled = true;
    protected FrameLayout toastFrameLayout = null;
    protected ViewGroup anchorView = null;
    protected PopupWindow toastPopupWindow = null;
    protected View toastContainerView = null;
    protected boolean toastVisible = false;
    protected boolean toastAnimating = false;
    protected boolean continuous = false;
    protected boolean isCompatible = true;
    protected boolean forceChangeCallback = false;
    protected boolean mirrorForRtl = true;
    /**
     * Only positive values limit the toast in adjustToastX; with -1 the toast may extend as far
     * past the seekbar's left edge as the other clamps allow.
     */
    protected int toastLeftOverSeekbar = -1;
    protected int toastRightOverSeekbar = -1;
    protected StringBuilder stringBuilder = new StringBuilder();
    protected boolean allowStretch = true;
    protected boolean isStretching = false;
    protected boolean isStretchAnimating = false;
    protected boolean vigourStyle = true;
    protected int startStretchDistance = 0;
    protected int endStretchDistance = 0;
    protected boolean isStartStretch = false;
    protected float invalidStretchPos = -10000.0F;
    protected boolean isPendingReset = false;
    protected long stretchDuration = 200L;
    protected long progressAnimDuration = 200L;
    protected int stretchDistance = 0;
    protected boolean useAllCallbackForAccessibility = true;
    protected boolean isProgressInThumbCenter = true;
    protected boolean isTouchAtEdge = false;
    protected int stretchStartTrackHeight = -1;
    protected int stretchStartThumbSize = -1;
    protected boolean isFirstStretch = true;
    protected long stretchStartTime = 0L;
    /**
     * Two ends of the rate range that computeStretchDistance blends between as the stretch grows;
     * overseas builds use the smaller pair, giving a stiffer pull.
     */
    private final float stretchRateStart = GearUtils.isOverseas ? 0.07F : 0.08F;
    private final float stretchRateEnd = GearUtils.isOverseas ? 0.02F : 0.03F;
    protected float stretchRate = stretchRateStart;
    protected boolean hasStartStretchView = false;
    protected boolean hasEndStretchView = false;
    private final float stretchScale = 0.55F;
    private final Path progressPath = new Path();
    /**
     * Radii array for Path.addRoundRect, stored as x/y pairs for top-left, top-right, bottom-right
     * and bottom-left; setCornerRadii fills it.
     */
    private final float[] cornerRadii = new float[8];
    private final RectF clipRect = new RectF();
    protected boolean isVibrateEnabled = true;
    protected int thumbLeft = 0;
    private boolean hasThumbColorSet = false;
    private boolean tintCustomProgress = true;
    protected Context context;
    public boolean applyGlobalTheme;
    protected Context themeContext;
    protected boolean enableBackgroundCorner;
    protected int maxHeightDimen;
    protected int minHeightDimen;
    protected final int rightStretchHeight;
    protected final int leftStretchHeight;
    protected int maxStretchDistance;
    protected int maxStretchDistanceNoIcon;
    private int toastRightPadding;
    private int toastLeftPadding;
    protected int toastMargin;
    protected final int maxStretchDiffHeight;
    protected final int minStretchDiffHeight;
    protected int thumbSize;
    private final int thumbInnerStartSize;
    protected int paddingLeftDimen;
    protected final int effectMinPadding;
    protected final int incrementalStep;
    private final int thumbInnerEndSize;
    private final int enlargedThumbInnerEndSize;
    protected boolean followRadius;
    protected AccessibilityManager accessibilityManager;
    protected Paint progressPaint;
    protected Paint backgroundPaint;
    protected boolean useStateThumbStyle;
    protected int currentTrackHeight;

    public VBaseSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Deprecated
    public void setOnSeekBarChangeListener(VAbsSeekbar.OnSeekBarChangeListener listener) {
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Deprecated
    public void setOnSeekBarChangeListener(VigourSeekbar.OnSeekBarChangeListener listener) {
    }

    /**
     * Order matters in this constructor: themeContext must exist before any dimension is read from
     * it, initAttrs must set isCompatible and the stretch flags before colours are applied, and
     * useStateThumbStyle can only be computed once initDrawables has had a chance to set
     * globalThemeThumb.
     */
    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // Without the global theme the ROM-specific context is used as is; with it, the same
        // context loads an isolated colour mapping so theme colours resolve through it.
        if (!applyGlobalTheme) {
            themeContext = ResMapManager.byRomVer(context);
        } else {
            themeContext = ResMapManager.byRomVer(context).loadIsolateResourceXml(R.xml.global_theme_color);
        }
        enableBackgroundCorner = GearUtils.isBackgroundCornerEnabled(context);
        maxHeightDimen = VResUtils.getDimensionPixelSize(context, R.dimen.vigour_seekbar_maxHeight);
        minHeightDimen = VResUtils.getDimensionPixelSize(context, R.dimen.vigour_seekbar_minHeight);
        rightStretchHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_right_stretching_height);
        leftStretchHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_left_stretching_height);
        maxStretchDistance = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_max_stretch_distance);
        maxStretchDistanceNoIcon = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_max_stretch_distance_no_icon);
        toastLeftPadding = toastRightPadding = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_toast_margin_screen);
        toastMargin = VResUtils.getDimensionPixelSize(themeContext, R.dimen.v_seekbar_margin_toast);
        maxStretchDiffHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_max_stretch_diff_height);
        minStretchDiffHeight = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_min_stretch_diff_height);
        // On an overseas tablet the thumb sizes are fixed in dp (18 outer, 12 inner) instead of
        // being read from dimension resources.
        if (VDeviceUtils.isPad() && GearUtils.isOverseas) {
            thumbSize = VPixelUtils.dp2Px(themeContext, 18.0F);
            thumbInnerStartSize = VPixelUtils.dp2Px(themeContext, 12.0F);
        } else {
            thumbSize = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_thumb_size);
            thumbInnerStartSize = VResUtils.getDimensionPixelSize(themeContext, R.dimen.seekbar_thumb_inner_start_size_rom15_0);
        }
        paddingLeftDimen = VResUtils.getDimensionPixelSize(context, R.dimen.seek_bar_padding_left);
        effectMinPadding = VResUtils.getDimensionPixelSize(themeContext, R.dimen.seekbar_effect_min_padding);
        incrementalStep = VResUtils.getDimensionPixelSize(themeContext, R.dimen.torviria_seekbar_incremental);
        thumbInnerEndSize = VResUtils.getDimensionPixelSize(themeContext, R.dimen.seekbar_thumb_inner_end_size_rom15_0);
        enlargedThumbInnerEndSize = VResUtils.getDimensionPixelSize(themeContext, R.dimen.seekbar_enlarged_thumb_inner_end_size_rom15_0);
        followRadius = VThemeIconUtils.getFollowSystemFillet();
        // The accessibility service is looked up only when a context was passed.
        if (context != null) {
            accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        VReflectionUtils.setNightMode(this, 0);
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initDrawables();
        useStateThumbStyle = applyGlobalTheme && (globalThemeThumb != null);
        initProgressDrawable();
        applySystemColor();
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.1.0.3");
        // Overseas compatible styles other than the OS6 look start with a background track half as
        // tall as the dimension resource, for example 2 px when minHeightDimen is 4 px; all other
        // styles use the full value.
        currentTrackHeight = (isCompatible && GearUtils.isOverseas && !GearUtils.isOverseasVos6(themeContext))
                ? minHeightDimen / 2 : minHeightDimen;
        // Posted because getParent() is still null inside the constructor; by the time the
        // runnable runs the view normally has a parent whose clipping can be switched off.
        postMarginUpdate();
    }

    @Override
    public void setOnSeekBarChangeListener(GearChangeListener seekBarListener) {
        gearChangeListener = seekBarListener;
    }

    /**
     * Uses >= rather than == so a progress value above max still counts as being at the end.
     */
    private boolean isAtMax() {
        final int max = getMax();
        return getProgress() >= max;
    }

    /**
     * Picks tick colours in priority order: colours set through setTickColors win, then a custom
     * tick drawable, and only then the given colours, with theme resources filling in any
     * Integer.MIN_VALUE.
     */
    private void applyTickMarkColor(int primary, int secondary) {
        if (tickMarkColorSet) {
            setTickColors(tickMarkColor, tickMarkSecondColor);
            return;
        }
        if (useCustomTickDrawable && customTickMark != null) {
            setTickMarkInternal(customTickMark);
            return;
        }
        if (primary == Integer.MIN_VALUE) {
            primary = VResUtils.getColor(themeContext, GearUtils.isOverseas
                    ? R.color.torviria_seekbar_color_seekbar_tick_mark_vos5_0
                    : R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5);
        }
        // A missing second colour reuses the first, so both passed and progress ticks end up the
        // same.
        if (secondary == Integer.MIN_VALUE) {
            secondary = primary;
        }
        createTickMark(primary, secondary);
    }

    private boolean isAtMin() {
        final int min = getMin();
        return getProgress() <= min;
    }

    /**
     * In right-to-left layouts the visual right end holds the minimum, so "end" means min there
     * and max otherwise.
     */
    private boolean isAtEndOrMax() {
        return isLayoutRtl() ? isAtMin() : isAtMax();
    }

    private boolean isAtStartOrMin() {
        return isLayoutRtl() ? isAtMax() : isAtMin();
    }

    /** 当前可使用的最大拉伸距离 */
    private int getMaxStretchDistance() {
        // Returns zero while no stretch is active, which makes computeStretchDistance's final
        // Math.min clamp any result to zero in that state.
        if (!isStretching) return 0;
        if (isStartStretch) {
            return hasStartStretchView ? maxStretchDistance : maxStretchDistanceNoIcon;
        } else {
            return hasEndStretchView ? maxStretchDistance : maxStretchDistanceNoIcon;
        }
    }

    /**
     * Turns off padding and child clipping on the direct parent so the stretched track, enlarged
     * thumb and toast can draw outside this view's bounds.
     */
    private void clipParentChildren() {
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            final ViewGroup parentGroup = (ViewGroup) parent;
            parentGroup.setClipToPadding(false);
            parentGroup.setClipChildren(false);
        }
    }

    /**
     * Day-mode dynamic colours: the OS6 style (or a non-compatible bar) takes primary, neutral and
     * tick colours from the dynamic palette and also colours the toast and ticks; the older style
     * only sets track and thumb.
     */
    private void applyDynamicColor() {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", " setDynamicColor");
        if (GearUtils.isOverseasVos6(themeContext) || !isCompatible) {
            int primaryStartKey = VThemeIconUtils.MY_INDEX_40;
            int primaryStartLevel = VThemeIconUtils.MY_INDEX_10;
            // Night mode swaps in lighter palette levels for both the primary and neutral colours
            // while the rest of this branch stays the same.
            if (VThemeIconUtils.isNightMode(themeContext)) {
                primaryStartKey = VThemeIconUtils.MY_INDEX_80;
                primaryStartLevel = VThemeIconUtils.MY_INDEX_90;
            }
            final int primaryStart = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_PRIMARY,
                    primaryStartKey);
            final int neutralStart = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_NEUTRAL,
                    primaryStartLevel);
            final int primaryEnd = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_PRIMARY,
                    VThemeIconUtils.MY_INDEX_100);
            final int dynamicTickSecondary = VThemeIconUtils.getMyDynamicColorByType(themeContext,
                    VThemeIconUtils.MY_NEUTRAL,
                    VThemeIconUtils.MY_INDEX_10);
            // The passed-tick colour is the neutral colour at 25% alpha; the neutral colour itself
            // marks ticks on the progress side.
            final int dynamicTickPrimary = VViewUtils.colorPlusAlpha(dynamicTickSecondary, .25f);
            setTrackColors(VViewUtils.colorPlusAlpha(neutralStart, .1f), primaryStart);
            setToastBackground(primaryStart, primaryEnd, false);
            applyTickMarkColor(dynamicTickPrimary, dynamicTickSecondary);
            setThumbColorValue(primaryStart);
        } else {
            int themeThumbColor = VThemeIconUtils.getMyDynamicColorByType(themeContext,
                    VThemeIconUtils.MY_PRIMARY,
                    VThemeIconUtils.MY_INDEX_40);
            // The background track keeps a colour given through setProgressColors when one exists,
            // otherwise it uses the resource background colour.
            setTrackColors(dynamicPrimaryColor != Integer.MIN_VALUE ? dynamicPrimaryColor
                    : themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                    themeThumbColor);
            applyThumbColor(themeThumbColor, Integer.MIN_VALUE);
        }
    }

    /**
     * Night counterpart of applyDynamicColor; the OS6 branch derives a 20% alpha neutral for the
     * background, a 35% alpha neutral for ticks and a 40% alpha dark primary for progress ticks.
     */
    private void applyDynamicColorNightMode() {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", " setDynamicColorNightMode");
        if (GearUtils.isOverseasVos6(themeContext) || !isCompatible) {
            final int primaryBase = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_PRIMARY,
                    VThemeIconUtils.MY_INDEX_80);
            final int neutralBase = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_NEUTRAL,
                    VThemeIconUtils.MY_INDEX_90);
            final int primaryDark = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_PRIMARY,
                    VThemeIconUtils.MY_INDEX_20);
            final int tickBase = VViewUtils.colorPlusAlpha(neutralBase, .35f);
            final int tickDark = VViewUtils.colorPlusAlpha(VThemeIconUtils.getMyDynamicColorByType(themeContext,
                    VThemeIconUtils.MY_PRIMARY,
                    VThemeIconUtils.MY_INDEX_20), .4f);
            final int neutralBackground = VViewUtils.colorPlusAlpha(neutralBase, .2f);
            setTrackColors(neutralBackground, primaryBase);
            setToastBackground(primaryBase, primaryDark, false);
            applyTickMarkColor(tickBase, tickDark);
            setThumbColorValue(primaryBase);
        } else {
            int themeThumbColor = VThemeIconUtils.getMyDynamicColorByType(themeContext,
                    VThemeIconUtils.MY_PRIMARY,
                    VThemeIconUtils.MY_INDEX_80);
            setTrackColors(dynamicPrimaryColor != Integer.MIN_VALUE ? dynamicPrimaryColor
                    : themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                    themeThumbColor);
            applyThumbColor(themeThumbColor, Integer.MIN_VALUE);
        }
    }

    /**
     * Uses entry 2 of the system colour array for thumb, progress and toast, and entry 9 for both
     * tick colours, while the track background stays the resource colour.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] attr) {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", "setSeekbarSystemColorByDayModeRom14");
        setThumbColorValue(attr[2]);
        setTrackColors(themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                attr[2]);
        setTrackTint(attr[2], false);
        applyTickMarkColor(attr[9], attr[9]);
    }

    private void setSeekbarSystemColorNightModeRom14(int[] attr) {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", "setSeekbarSystemColorNightModeRom14");
        // In night mode the system colour is first passed through overlayColorWhite, and the toast
        // text is forced dark when the system colours count as black.
        int color = VThemeIconUtils.overlayColorWhite(attr[2]);
        setThumbColorValue(color);
        setTrackColors(themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                color);
        setTrackTint(color, VThemeIconUtils.isBlackSystemColor(attr));
        applyTickMarkColor(attr[9], attr[9]);
    }

    private void setSeekbarSystemColorRom13AndLess(float after12Version) {
        int primaryColor = VThemeIconUtils.getSystemPrimaryColor();
        // -1 means no system primary colour is available, so the current colours are left
        // untouched.
        if (primaryColor == -1) {
            return;
        }
        setThumbColorValue(primaryColor);
        setTrackColors(themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),
                primaryColor);
        setTrackTint(primaryColor, false);
    }

    /**
     * Builds a thumb from a normal and a pressed colour with the overseas or domestic builder, and
     * installs it only when the builder returned a drawable.
     */
    private void setGeneratedThumb(final int normalColor, final int pressedColor) {
        if (GearUtils.isOverseas) {
            this.generatedThumb = GearUtils.createOverseasThumb(themeContext, normalColor, pressedColor, isCompatible);
        } else {
            this.generatedThumb = GearUtils.createThumb(themeContext, normalColor, pressedColor);
        }
        if (this.generatedThumb != null) {
            setThumbInternal(this.generatedThumb);
        }
    }

    /**
     * Linear interpolation of track height and thumb size; for example start 12, end 4 and
     * progress 0.5 give 12 + (4 - 12) * 0.5 = 8. A pair is skipped unless both ends are positive,
     * so unset values such as -1 leave the current size alone.
     */
    private void interpolateSizes(float progress, int startValue, int endValue, int startThumb, int endThumb) {
        if (startValue > 0 && endValue > 0) {
            trackHeight = (int) (startValue + (endValue - startValue) * progress);
        }
        if (startThumb > 0 && endThumb > 0) {
            currentThumbSize = (int) (startThumb + progress * (endThumb - startThumb));
        }
    }

    /**
     * Rounds only the left corners: top-left gets the first radius and bottom-left the second,
     * while both right corners stay square so the progress end meets the thumb with a flat edge.
     */
    private void setCornerRadii(float realWidth, float realHeight) {
        cornerRadii[0] = realWidth;
        cornerRadii[1] = realWidth;
        cornerRadii[2] = 0;
        cornerRadii[3] = 0;
        cornerRadii[4] = 0;
        cornerRadii[5] = 0;
        cornerRadii[6] = realHeight;
        cornerRadii[7] = realHeight;
    }

    /**
     * Fallback colouring when the bar does not follow system colours: thumb and ticks come from
     * the theme main colour or resources, and the progress track is rebuilt from default colours.
     */
    private void applyDefaultColor() {
        int defaultColor = VThemeIconUtils.getThemeMainColor(themeContext);
        // When no theme main colour is set, a custom progress drawable gets Integer.MIN_VALUE so
        // applyProgressColors restores it untinted instead of recolouring it.
        if (!VThemeIconUtils.themeMainColorSet) {
            if (customProgressSet && customProgressDrawable != null) {
                defaultColor = Integer.MIN_VALUE;
            } else {
                defaultColor = VResUtils.getColor(themeContext, R.color.torviria_seekbar_track_gradient_startColor_rom13_5);
            }
        }
        applyThumbColor(defaultColor, Integer.MIN_VALUE);
        applyTickMarkColor(Integer.MIN_VALUE, Integer.MIN_VALUE);

        // Overseas compatible styles other than OS6 take their background colour from a different
        // resource.
        final boolean rom14PlusNonVos5 = GearUtils.isOverseas && !GearUtils.isOverseasVos6(themeContext) && isCompatible;
        int defColor = themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5);
        int defColorNew = themeContext.getResources().getColor(R.color.torviria_seekbar_background_color_vos_5);
        int progressColor = rom14PlusNonVos5 ? defColorNew : defColor;
        // Non-gradient styles pass 0 for the progress and accent colours, so only the background
        // colour is meaningful there.
        applyProgressColors(progressColor, isGradientStyle() ? defaultColor : 0, isGradientStyle()
                ? themeContext.getResources().getColor(R.color.torviria_seekbar_progress_color_vos6_0) : 0);
        // The toast follows defaultThumbColor when defaultColorEnabled is set; otherwise it uses
        // the theme main colour, or a resource colour when that is 0.
        if (defaultColorEnabled) {
            setTrackTint(defaultThumbColor, false);
        } else {
            int defaultThemeColor = VThemeIconUtils.getThemeMainColor(themeContext);
            if (defaultThemeColor == 0) {
                defaultThemeColor = themeContext.getResources().getColor(R.color.torviria_vseekbar_toast_color_rom14_0);
            }
            setTrackTint(defaultThemeColor, false);
        }
    }

    /**
     * 在总宽度外叠加拉伸图层，用遮罩位图裁出圆角进度。
     */
    protected void drawProgressMask(Canvas canvas) {
        // The mask must cover the track plus the current stretch plus either half the thumb
        // (stretch style) or the thumb offset, so that the rounded clip also reaches the part
        // drawn under the thumb and past the edges.
        int width = getWidth() - getPaddingLeft() - getPaddingRight()
                + (isProgressStretchEnabled() ? currentThumbSize / 2 : thumbOffset) + getStretchWidth();
        int minTrackHeight = minHeight;
        if (minTrackHeight > 0) {
            int height = trackHeight;
            // Only runs while the track is taller than its resting height, that is while it grows
            // or stretches; at rest the progress is drawn without a mask.
            if (height > minTrackHeight && width > 0) {
                // createRoundBitmap recycles the previous cache and allocates a new bitmap on
                // every such frame, because width and height change during the animation.
                if ((cacheBitmap = createRoundBitmap(width, height)) == null) {
                    return;
                }
                int top = (getHeight() - trackHeight) / 2;
                // The progress drawable's own top is used when one exists, so the mask lines up
                // with where the layers were drawn.
                if (getCurrentDrawableCompat() != null) {
                    top = getCurrentDrawableCompat().getBounds().top;
                }
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                progressPaint.reset();
                progressPaint.setAntiAlias(true);
                // DST_IN keeps what is already on the canvas only where the mask bitmap is opaque,
                // which trims the drawn progress to the rounded-rectangle shape.
                progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // In mirrored right-to-left layouts the mask starts left of the padding by the
                // stretch width plus half a thumb (or by the thumb offset), matching how the track
                // extends there.
                if (isLayoutRtl() && mirrorForRtl) {
                    canvas.drawBitmap(cacheBitmap, getPaddingStart()
                            - (isProgressStretchEnabled() ? getStretchWidth() + currentThumbSize / 2 : thumbOffset),
                            top, progressPaint);
                } else {
                    canvas.drawBitmap(cacheBitmap, getPaddingLeft(), top, progressPaint);
                }
                progressPaint.setXfermode(null);
            }
        }
    }

    /**
     * Maps logical start and end distances to visual sides, so in right-to-left layouts they swap,
     * and clamps each to the current maximum. For example, an end distance of 50 against a maximum
     * of 30 stores 30.
     */
    protected void setStretchDistances(int startDistance, int endDistance) {
        startStretchDistance = Math.min(isLayoutRtl() ? endDistance : startDistance, getCurrentMaxStretchDistance());
        endStretchDistance = Math.min(!isLayoutRtl() ? endDistance : startDistance, getCurrentMaxStretchDistance());
        View startView;
        if (isStartStretch && (startView = startStretchView) != null) {
            // Only the icon on the stretching side moves, by 0.55 of the stretch and toward the
            // outside; for a start stretch of 30 px in a left-to-right layout the start view
            // shifts -16.5 px.
            startView.setTranslationX((isLayoutRtl() ? startStretchDistance : -startStretchDistance) * 0.55F);
        } else {
            View endView = endStretchView;
            if (endView != null) {
                endView.setTranslationX((isLayoutRtl() ? -endStretchDistance : endStretchDistance) * 0.55F);
            }
        }
        invalidateLayout(getWidth(), getHeight());
    }

    /**
     * Draws the background track widened by both stretch distances and, for gradient styles, the
     * progress bar over it; the two are vertically centred on their own heights, which can differ
     * during a start stretch.
     */
    protected void drawVigourStyle(Canvas canvas) {
        if (progressPaint == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int save = canvas.save();
        float backgroundRadius;
        if (enableBackgroundCorner) {
            backgroundRadius = currentTrackHeight / 2.0F;
        } else {
            backgroundRadius = 0.0F;
        }
        int backgroundTop = (getHeight() - currentTrackHeight) / 2;
        canvas.translate(getPaddingStart(), backgroundTop);
        canvas.drawRoundRect(-startStretchDistance, 0.0F, endStretchDistance + width, currentTrackHeight,
                backgroundRadius, backgroundRadius, backgroundPaint);
        canvas.restoreToCount(save);
        if (isGradientStyle()) {
            int progressSave = canvas.save();
            int height = trackHeight;
            float progressRadius;
            // The condition reads as (height <= minHeight && !isStretching) ?
            // enableBackgroundCorner : cornerEnabled: a resting track follows the
            // background-corner setting, a grown or stretching one follows cornerEnabled.
            if (height <= minHeight && !isStretching ? enableBackgroundCorner : cornerEnabled) {
                progressRadius = height / 2.0F;
            } else {
                progressRadius = 0.0F;
            }
            float progressTop = (getHeight() - trackHeight) / 2.0F;
            canvas.translate(getPaddingStart(), progressTop);
            float fullWidth = width;
            // Progress length is the scale times the unstretched width plus the end stretch, so at
            // full progress it reaches the stretched right end.
            float progressRight = getScale() * fullWidth + endStretchDistance;
            // When progress ends at the thumb centre, nothing is drawn until the bar is longer
            // than half a thumb, since anything shorter would be hidden under the thumb.
            if (!isProgressInThumbCenter || progressRight > currentThumbSize / 2.0F) {
                progressPath.reset();
                // Without thumb centring the end is held between a quarter thumb and the width
                // minus a quarter thumb; a 24 px thumb on a 300 px track keeps it within 6 to 294
                // px.
                float right = !isProgressInThumbCenter
                        ? Math.min(Math.max(progressRight, currentThumbSize / 4.0F), fullWidth - currentThumbSize / 4.0F)
                        : progressRight;
                clipRect.set(-startStretchDistance, 0.0F, right, trackHeight);
                // A custom thumb colour of 0 keeps all four corners round; any other value draws a
                // path rounded on the left only.
                if (customThumbColor == 0) {
                    canvas.drawRoundRect(clipRect, progressRadius, progressRadius, progressPaint);
                } else {
                    setCornerRadii(progressRadius, progressRadius);
                    progressPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
                    canvas.drawPath(progressPath, progressPaint);
                }
            }
            canvas.restoreToCount(progressSave);
        }
    }

    /**
     * Positions the thumb drawable for a given progress scale, taking the stretched track width
     * into account, and records thumbPosition and thumbLeft for drawThumb and the exclusion
     * rectangle.
     */
    protected void setStretchThumbPos(int width, Drawable drawable, float scale, int top) {
        if (drawable == null) {
            VLogUtils.i("VBaseSeekbar_vseekbar_6.1.0.3", "setStretchThumbPos thumb is null");
            return;
        }
        int size = currentThumbSize;
        if (size == 0) {
            size = drawable.getIntrinsicHeight();
        }
        // The available travel includes both stretch distances; when progress does not end at the
        // thumb centre, one thumb width is removed so the thumb stays inside the track.
        float available = width - getPaddingLeft() - getPaddingRight() + getStretchWidth()
                + (!isProgressInThumbCenter ? -currentThumbSize : 0);
        int thumbPos = (int) (scale * available + 0.5F);
        thumbPosition = thumbPos;
        int bottom;
        // Integer.MIN_VALUE for top keeps the drawable's current vertical bounds; any other value
        // places the drawable from top down by the current size.
        if (top == Integer.MIN_VALUE) {
            Rect bounds = drawable.getBounds();
            top = bounds.top;
            bottom = bounds.bottom;
        } else {
            bottom = top + size;
        }
        boolean centered = isProgressInThumbCenter;
        // Thumbs other than SeekbarInnerThumbDrawable are shifted by thumbOffset minus half the
        // current size; the inner thumb is instead centred by the translation in drawThumb.
        int centerOffset = centered && !(thumb instanceof SeekbarInnerThumbDrawable)
                ? thumbOffset - currentThumbSize / 2 : 0;
        // Subtracting the start stretch keeps the thumb on the stretched ends: at scale 0 it sits
        // at -startStretchDistance, and at scale 1 (travel = width + start + end) it lands at
        // width + endStretchDistance.
        int left = thumbLeft = thumbPosition - startStretchDistance + centerOffset;
        // When the thumb does not centre on progress, it is pulled back by half the track height
        // and then pushed forward by size times scale, never past the available travel.
        if (!centered) {
            if (left >= thumbPos) {
                thumbLeft = Math.max(0, thumbPos - trackHeight / 2);
            }
            int currentLeft = thumbLeft;
            if (currentLeft + size >= thumbPos) {
                thumbLeft = (int) Math.min(available, currentLeft + size * scale);
            }
        }
        int right = thumbLeft + size;
        Drawable background = getBackground();
        if (background != null) {
            // Hotspot bounds are in view coordinates, so the padding minus the thumb offset is
            // added back to the drawable-space bounds.
            int offsetX = getPaddingLeft() - thumbOffset;
            int paddingTop = getPaddingTop();
            background.setHotspotBounds(thumbLeft + offsetX, top + paddingTop, offsetX + right, paddingTop + bottom);
        }
        drawable.setBounds(thumbLeft, top, right, bottom);
        updateExclusionRects();
    }

    /**
     * The inner thumb is translated so that its centre sits at thumbLeft and it is centred
     * vertically on the view; other thumbs rely on the bounds set in setStretchThumbPos and only
     * shift by padding and thumbOffset.
     */
    protected void drawThumb(Canvas canvas) {
        if (thumb != null) {
            int save = canvas.save();
            float radius = currentThumbSize / 2.0F;
            float offsetX = 0.0F;
            // Before any size has been set, half the drawable's intrinsic width serves as the
            // radius.
            if (radius == 0.0F) {
                radius = thumb.getIntrinsicWidth() / 2;
            }
            if (!isProgressInThumbCenter) {
                // thumbOffset is cleared here as well when progress does not end at the thumb
                // centre, so later layout reads see 0.
                thumbOffset = 0;
            } else {
                offsetX = radius;
            }
            if (thumb instanceof SeekbarInnerThumbDrawable) {
                canvas.translate(getPaddingStart() - offsetX + thumbLeft, (getHeight() - currentThumbSize) / 2.0F);
            } else {
                canvas.translate(getPaddingStart() - thumbOffset, getPaddingTop());
            }
            thumb.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Installs a caller-supplied thumb and marks it as custom, which turns off the inner thumb and
     * the stretch effect. A mutated copy from the constant state is kept so an untinted version
     * can be restored by applyThumbColor.
     */
    public void applyCustomThumb(Drawable customDrawable, boolean tint) {
        if (customDrawable == null) {
            return;
        }
        pressedColorSet = false;
        customThumbSet = true;
        customThumb = customDrawable;
        thumbCopy = customDrawable.getConstantState().newDrawable().mutate();
        customThumbWidth = thumbIntrinsicWidth = customDrawable.getIntrinsicWidth();
        currentThumbSize = thumbIntrinsicHeight = customDrawable.getIntrinsicHeight();
        hasThumbColorSet = tint;
        // With tinting and system colours on, the thumb goes through applyThumbColor, which
        // applies an SRC_IN colour filter; otherwise it is installed unchanged.
        if (followSystemColor && tint) {
            setThumbColorValue(thumbColor);
        } else {
            setThumbInternal(customDrawable);
        }
    }

    public void setVibrateEnabled(boolean enabled) {
        this.isVibrateEnabled = enabled;
    }

    public void setThumbColors(int color, int secondColor) {
        setThumbColorsWithPressed(color, secondColor, -1);
    }

    /**
     * Stops the spring-back animation and records the sizes that applyStretchLayout interpolates
     * from. While a stretch is active and its animator is running, the snapshot is taken only on
     * the first cancel; outside a stretch it is refreshed every time.
     */
    protected void onStretchCancel() {
        AnimationHandle animation = stretchAnimation;
        if (animation != null && animation.isRunning()) {
            stretchAnimation.cancel();
        }
        if (isStretching) {
            ValueAnimator animator = stretchAnimator;
            if (animator != null && animator.isRunning()) {
                stretchAnimator.cancel();
                if (isFirstStretch) {
                    stretchStartTrackHeight = trackHeight;
                    stretchStartThumbSize = currentThumbSize;
                    isFirstStretch = false;
                }
            }
        }
        if (!isStretching) {
            stretchStartTrackHeight = trackHeight;
            stretchStartThumbSize = currentThumbSize;
        }
    }

    /**
     * Fixes thumb colours that later theme changes cannot override: pressedColorSet makes
     * applyThumbColor use the stored colours whatever it is passed, and clearing customThumbSet
     * switches back to a generated or inner thumb.
     */
    public void setThumbColorsWithPressed(int color, int secondColor, int pressedColor) {
        customThumbSet = false;
        pressedColorSet = true;
        pressedThumbTempColor = color;
        customThumbColor = color;
        thumbSecondaryColor = secondColor;
        pressedThumbColor = pressedColor;
        applyThumbColor(color, pressedColor);
        invalidateLayout(getWidth(), getHeight());
    }

    /**
     * Converts finger travel into a stretch that slows down and never quite reaches its limit:
     * stretch = M * (1 - 100^(-d * rate / M)), where M is the current maximum plus
     * GearUtils.stretchDistanceOffset. For illustration, with M = 100, d = 500 and rate 0.08, d *
     * rate / M = 0.4, 100^-0.4 is about 0.158, and the stretch is about 84 px before the final
     * clamp to the maximum without the offset.
     */
    protected int computeStretchDistance(int dragDistance) {
        if (!isProgressStretchEnabled()) {
            return 0;
        }
        int maxStretch = getCurrentMaxStretchDistance() + GearUtils.stretchDistanceOffset;
        float viewSize = getStretchWidth();
        float maxStretchF = maxStretch;
        // stretchRate is recomputed here on each call, falling linearly from the start rate toward
        // the end rate as the current stretch width approaches M, so the pull stiffens as it
        // grows.
        stretchRate = stretchRateStart + viewSize / maxStretchF * (stretchRateEnd - stretchRateStart);
        return Math.min((int) (maxStretch * (1.0 - Math.pow(100.0,
                -Math.max(0.0F, dragDistance * stretchRate) / maxStretchF))), getMaxStretchDistance());
    }

    /**
     * Stores the resource id so applyThumbColor can reload a fresh, untinted copy of the drawable
     * from it.
     */
    public void setThumbResIdInternal(int resId, boolean tint) {
        Context themeContext = this.themeContext;
        if (themeContext == null) {
            return;
        }
        thumbResId = resId;
        applyCustomThumb(VResUtils.getDrawable(themeContext, resId), tint);
    }

    /**
     * Maps progress to 0..1 over the range: with min 0, max 200 and progress 50 the scale is 0.25.
     * An empty or negative range returns 0 and avoids dividing by zero.
     */
    protected float getProgressScale(final float progress) {
        final int minValue = getMinCompat();
        final int range = getMax() - minValue;
        return range > 0 ? (progress - minValue) / range : 0;
    }

    public void setTickColors(int tickNormalColor, int tickProgressColor) {
        // Integer.MIN_VALUE as the normal colour is ignored, leaving any earlier tick choice in
        // place.
        if (tickNormalColor == Integer.MIN_VALUE) return;
        tickMarkColorSet = true;
        useCustomTickDrawable = false;
        tickMarkColor = tickNormalColor;
        tickMarkSecondColor = tickProgressColor;
        // A new tick drawable is built only if a tick mark already exists, sized to the square
        // gear width.
        if (tickMark != null) {
            int sizePx = VResUtils.getDimensionPixelSize(themeContext, R.dimen.seekbar_gear_width);
            gearTickDrawable = GearUtils.createTickMarkDrawable(sizePx, sizePx,
                    tickNormalColor, false, 0.0F);
        }
        // The visible tickMark is replaced only when no separate progress tick colour was given
        // (second colour -1); otherwise only gearTickDrawable changes.
        if (tickMarkSecondColor == -1 && tickMarkColor != Integer.MIN_VALUE)
            tickMark = gearTickDrawable;
    }

    /**
     * Computes where the toast container starts, either relative to the anchor view or relative to
     * the toast frame layout. The vertical part starts from the top of the tallest track, (height
     * - currentMaxHeight) / 2, and adds the given offsets.
     */
    protected int[] getToastLocation(int[] toastPaddingValue) {
        int[] anchorLocation = new int[2];
        int[] seekbarLocation = new int[2];
        int[] location = new int[2];
        int bottom = (getHeight() - currentMaxHeight) / 2;
        if (anchorView != null) {
            anchorView.getLocationOnScreen(anchorLocation);
            this.getLocationOnScreen(seekbarLocation);
            // Relative to the anchor, the horizontal part is the seekbar's screen x minus the
            // anchor's screen x and start padding, plus this view's start padding and the given
            // offset.
            location[0] = seekbarLocation[0] - anchorLocation[0] - anchorView.getPaddingStart() +
                    getPaddingStart() + toastPaddingValue[0];
            location[1] = (seekbarLocation[1] - anchorLocation[1]) + toastPaddingValue[1] + bottom;
        } else {
            toastFrameLayout.getLocationOnScreen(anchorLocation);
            this.getLocationOnScreen(seekbarLocation);
            // In right-to-left layouts x is measured from the right screen edge, so it is the
            // screen width minus the seekbar's right inner edge, plus the offset, minus the
            // frame's screen x.
            if (isLayoutRtl()) {
                location[0] = (VDeviceUtils.getScreenWidth(themeContext) -
                        (seekbarLocation[0] + getWidth() - getPaddingStart())) + toastPaddingValue[0] - anchorLocation[0];
            } else {
                location[0] = seekbarLocation[0] + getPaddingStart() + toastPaddingValue[0] - anchorLocation[0];

            }
            location[1] = seekbarLocation[1] + bottom + toastPaddingValue[1];
        }
        return location;
    }

    /**
     * Clips the view to a rounded outline of the given radius, computed from the view's size each
     * time the outline is requested.
     */
    protected void setViewRoundCorner(View roundView, float cornerSize) {
        if (roundView == null) {
            return;
        }
        roundView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                G2CornerUtil.setOutLineG2RoundRect(outline, 0, 0, view.getWidth(),
                        view.getHeight(),
                        cornerSize, view);
            }
        });
        roundView.setClipToOutline(true);
    }

    /**
     * Grows the rectangle around its centre until each side is at least minimumSize; an odd
     * surplus goes to the top or left. A height of 10 with minimum 15 leaves 5 to add, so top
     * moves up 3 and bottom down 2.
     */
    public void adjustRectForMin(Rect rect, int minimumSize) {
        int height = minimumSize - rect.height();
        if (height > 0) {
            rect.top -= (height + 1) / 2;
            rect.bottom += height / 2;
        }
        int width = minimumSize - rect.width();
        if (width > 0) {
            rect.left -= (width + 1) / 2;
            rect.right += width / 2;
        }
    }

    /**
     * Springs the stretched track back. The update listener treats the animated value as a 0..1
     * fraction: the stretch shrinks as targetRight * (1 - value) and the sizes move toward their
     * resting values.
     */
    protected void startStretchAnimation() {
        if (!isStretching || isStretchAnimating) return;

        if (animationValue == null) {
            animationValue = new SpringParams();
        }
        animationValue.setValue(0.0F);
        // The target width and the starting sizes are captured once here, so each frame
        // interpolates from the moment of release rather than from the last frame.
        int targetRight = getStretchWidth();
        stretchStartTrackHeight = trackHeight;
        stretchStartThumbSize = currentThumbSize;
        int start = currentTrackHeight;
        isStretchAnimating = true;
        AnimationHandle animation = AnimationBuilder
                .create(animationValue)
                .setSpring(null, 1.0f, 0.6f, 0.0f)
                .setThreshold(null, 0.01f)
                .setStartVelocity(0.0F)
                .addUpdateListener(null, new AnimationCallback.UpdateListener() {
                    @Override
                    public void onUpdate(AnimationCallback target, float value, float velocity) {
                        // Frames that arrive after a new touch has cleared the stretch flags are
                        // ignored, so a fresh drag is not overwritten by the old spring.
                        if (!isStretching || !isStretchAnimating) return;
                        int remainingStretch = (int) (targetRight * (1.0f - value));
                        if (isStartStretch) {
                            // A start stretch also grew the background track height, so
                            // currentTrackHeight is brought back from its captured value to
                            // minHeightDimen as well.
                            interpolateSizes(value, stretchStartTrackHeight, minHeightDimen, stretchStartThumbSize, thumbSize);
                            currentTrackHeight = (int) (start + (value * (minHeightDimen - start)));
                            setTrackHeight(currentTrackHeight);
                            setStretchDistances(isLayoutRtl() ? 0 : remainingStretch, isLayoutRtl() ? remainingStretch : 0);
                        } else {
                            interpolateSizes(value, stretchStartTrackHeight, minHeightDimen, stretchStartThumbSize, thumbSize);
                            setStretchDistances(isLayoutRtl() ? remainingStretch : 0, isLayoutRtl() ? 0 : remainingStretch);
                        }
                    }
                })
                .addEndListener(null, new AnimationCallback.EndListener() {
                    @Override
                    public void onAnimationEnd(final AnimationCallback target, final boolean completed, final float finalValue, final float finalVelocity) {
                        // Both flags are cleared whether the spring completed or was cancelled.
                        isStretchAnimating = false;
                        isStretching = false;
                    }
                });
        stretchAnimation = animation;
        if (animation != null) {
            animation.start();
        }
    }

    /**
     * Clamps the toast's left position in stages: first to the anchor's width when an anchor
     * exists, then to the seekbar's bounds widened by the positive "over seekbar" limits, then to
     * the left padding and the right edge of the anchor or screen.
     */
    protected int adjustToastX(int toastX) {
        int toastWidth = toastContainerView.getWidth();
        if (anchorView != null) {
            int screenWidth = anchorView.getWidth() - anchorView.getPaddingStart();
            if (toastX <= toastLeftPadding) {
                return toastLeftPadding;
            } else if (toastX + toastWidth + toastRightPadding >= screenWidth) {
                return screenWidth - toastWidth - toastRightPadding;
            }
        }

        if (isLayoutRtl() && mirrorForRtl) {
            // Mirrored layouts measure these limits from the right screen edge, so the seekbar's
            // right end is screen width minus its screen x.
            if (toastRightOverSeekbar > 0 && toastX + toastWidth > VDeviceUtils.getScreenWidth(themeContext) - getLocationOnScreen()[0] + toastRightOverSeekbar) {
                return VDeviceUtils.getScreenWidth(themeContext) - getLocationOnScreen()[0] + toastRightOverSeekbar - toastWidth;
            } else if (toastLeftOverSeekbar > 0 && toastX < (VDeviceUtils.getScreenWidth(themeContext) - (getLocationOnScreen()[0] + getWidth() + toastLeftOverSeekbar))) {
                return VDeviceUtils.getScreenWidth(themeContext) - (getLocationOnScreen()[0] + getWidth() + toastLeftOverSeekbar);
            }
        } else {
            // Example: a seekbar at screen x 100 with toastLeftOverSeekbar 20 keeps the toast at x
            // 80 or further right.
            if (toastLeftOverSeekbar > 0 && toastX < getLocationOnScreen()[0] - toastLeftOverSeekbar) {
                return getLocationOnScreen()[0] - toastLeftOverSeekbar;
            } else if (toastRightOverSeekbar > 0 && toastX + toastWidth > getLocationOnScreen()[0] + getWidth() + toastRightOverSeekbar) {
                return getLocationOnScreen()[0] + getWidth() + toastRightOverSeekbar - toastWidth;
            }
        }
        if (toastX <= toastLeftPadding) {
            return toastLeftPadding;
        } else {
            if (anchorView != null) {
                //边界溢出，平铺在anchorView内
                if (toastX + toastWidth + toastRightPadding >= anchorView.getMeasuredWidth()) {
                    return anchorView.getMeasuredWidth() - toastWidth - toastRightPadding;
                } else {
                    return toastX;
                }
            } else {
                //边界溢出，平铺在手机屏幕左/右侧内
                if (toastX + toastWidth + toastRightPadding >= VDeviceUtils.getScreenWidth(themeContext)) {
                    return VDeviceUtils.getScreenWidth(themeContext) - toastWidth - toastRightPadding;
                } else {
                    return toastX;
                }
            }
        }
    }

    /**
     * Overseas builds animate the thumb back only in the OS6 or non-compatible style; other builds
     * animate unless a global-theme state thumb is in use.
     */
    protected void animateProgressIfNeeded() {
        if (GearUtils.isOverseas) {
            if (!isStyleOs()) return;
            animateThumbGrowth();
            return;
        }
        if (!applyGlobalTheme || globalThemeThumb == null) {
            animateThumbGrowth();
        }
    }

    /**
     * Reads only isCompatible, isProgressInThumbCenter and isAllowStretch, each defaulting to
     * true, and recycles the array as TypedArray requires.
     */
    protected void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, defStyleRes);
        isCompatible = a.getBoolean(R.styleable.SeekBar_isCompatible, true);
        isProgressInThumbCenter = a.getBoolean(R.styleable.SeekBar_isProgressInThumbCenter, true);
        allowStretch = a.getBoolean(R.styleable.SeekBar_isAllowStretch, true);
        a.recycle();
    }

    /**
     * Called when a touch ends: a live stretch springs back, otherwise the thumb and track shrink
     * back to rest.
     */
    protected void updateAfterTouch() {
        isPendingReset = false;
        if (isProgressStretchEnabled() && isStretching) {
            startStretchAnimation();
        } else {
            animateProgressIfNeeded();
        }
    }

    /**
     * Edges are stored in screen coordinates because handleTouchMove compares them with
     * MotionEvent.getRawX. Skipped while touchAnimator runs, so edges from the earlier touch stay.
     */
    protected void recordTouchStart() {
        if (touchAnimator != null && touchAnimator.isRunning()) {
            return;
        }
        leftEdgeX = getLocationOnScreen()[0] + getPaddingStart();
        rightEdgeX = getLocationOnScreen()[0] + getWidth() - getPaddingEnd();
        //记录是否一开始触碰到边缘
        isTouchAtEdge = getProgress() == getMinCompat() || getProgress() == getMax();
    }

    /**
     * Sets track and thumb sizes from how far the current stretch has gone. The direction is 1 for
     * a start stretch, 0 for an end stretch and -1 for none, and the fraction is the stretch width
     * over the current maximum.
     */
    protected void applyStretchLayout(MotionEvent event) {
        if (!isProgressStretchEnabled() || event == null) return;
        onStretchCancel();
        int startDirection = isStretching ? (isStartStretch ? 1 : 0) : -1;
        int maxDistance = getMaxStretchDistance();
        float progress = maxDistance == 0 ? 0 : (float) getStretchWidth() / maxDistance;
        if (startDirection == 0) {
            // An end stretch grows progress height and thumb toward rightStretchHeight, and the
            // thumb is never smaller than the track.
            trackHeight = (int) (stretchStartTrackHeight + (rightStretchHeight - stretchStartTrackHeight) * progress);
            currentThumbSize = (int) (stretchStartThumbSize + progress * (rightStretchHeight - stretchStartThumbSize));
            if (currentThumbSize <= trackHeight) {
                currentThumbSize = trackHeight;
            }
            setTrackHeight(minHeightDimen);
        } else if (startDirection == 1) {
            // A start stretch holds the progress at its full height and instead grows the
            // background height; with min 4, leftStretchHeight 8 and fraction 0.5 the background
            // becomes 6.
            trackHeight = maxHeightDimen;
            currentTrackHeight = (int) (minHeightDimen + (leftStretchHeight - minHeightDimen) * progress);
            // The thumb size is only interpolated once a start size has been recorded, since
            // stretchStartThumbSize is -1 before the first snapshot.
            if (stretchStartThumbSize > 0)
                currentThumbSize = (int) (stretchStartThumbSize + progress * (rightStretchHeight - stretchStartThumbSize));
            setTrackHeight(currentTrackHeight);
        } else {
            // Without a stretch, thumb and progress take the full touched height while the
            // background stays at its resting height.
            currentThumbSize = trackHeight = maxHeightDimen;
            setTrackHeight(minHeightDimen);
        }
        invalidateLayout(getWidth(), getHeight());
    }

    /**
     * Only acts once per arming of isTouchAtEdge. A touch that begins inside the range stores 0,
     * meaning "measure from the track edge"; one that begins at an end measures from the finger's
     * raw x.
     */
    protected void recordStartDrag(MotionEvent event) {
        if (!isTouchAtEdge) return;
        isTouchAtEdge = false;
        if (getProgress() > getMinCompat() && getProgress() < getMax()) {
            // 起始不在边界 → 不拉伸
            touchDownX = 0;
        } else {
            touchDownX = event.getRawX();
        }
    }

    protected void handleTouchMove(MotionEvent event) {
        // 默认判断是否为边缘
        int autoOffset = (getMax() - getMinCompat()) / 20; // 5%的误差
        // 5% of the range counts as being at an end: with a range of 0..100 the margin is 5, so
        // progress 3 qualifies. Ranges under 20 give a margin of 0 through integer division.
        if (!(getProgress() <= getMinCompat() + autoOffset || getProgress() >= getMax() - autoOffset))
            // 只有在边缘的时候才会进行拉伸
            return;
        // 更新拉伸状态
        if (!isProgressStretchEnabled() || event == null) return;
        if (touchAnimator != null && touchAnimator.isRunning()) return;
        recordStartDrag(event);
        currentTouchX = event.getRawX();
        // An end stretch begins only when the finger is past the reference point, which is the
        // recorded touch-down x or, if that is 0, the right edge of the track.
        if (isAtEndOrMax() && currentTouchX > (touchDownX == 0 ? rightEdgeX : touchDownX)) {
            isStretching = true;
            // isStartStretch names the logical start (minimum side); in right-to-left layouts the
            // rightward pull at the minimum is a start stretch.
            isStartStretch = isLayoutRtl();
            if (touchDownX != 0) {
                stretchDistance = (int) Math.abs(touchDownX - currentTouchX);
                // 拖回起始点附近 → 不拉伸
                stretchDistance = touchDownX >= currentTouchX ? 0 : stretchDistance;
            } else {
                stretchDistance = (int) Math.abs(rightEdgeX - currentTouchX);
            }
            setStretchDistances(0, computeStretchDistance(stretchDistance));
        } else if (isAtStartOrMin() && currentTouchX < (touchDownX == 0 ? leftEdgeX : touchDownX)) {
            isStretching = true;
            isStartStretch = !isLayoutRtl();
            if (touchDownX != 0) {
                stretchDistance = (int) Math.abs(touchDownX - currentTouchX);
                stretchDistance = touchDownX <= currentTouchX ? 0 : stretchDistance;
            } else {
                stretchDistance = (int) Math.abs(leftEdgeX - currentTouchX);
            }
            setStretchDistances(computeStretchDistance(stretchDistance), 0);
        } else {
            // Back inside the track: the stretch is cleared and, if progress is now strictly
            // between min and max, touchDownX is re-armed to 0 so the next stretch measures from
            // the track edge.
            isStretching = false;
            stretchDistance = 0;
            if (getProgress() > getMinCompat() && getProgress() < getMax()) {
                isTouchAtEdge = true;
                recordStartDrag(event);
            }
            setStretchDistances(stretchDistance, stretchDistance);
        }
        applyStretchLayout(event);
    }

    /**
     * Builds the inner thumb once, and only when that style is enabled; a drawable that already
     * exists is kept.
     */
    protected void initProgressDrawable() {
        if (!isInnerThumbEnabled() || innerThumbDrawable != null) return;
        thumbInnerRadius = thumbInnerStartSize / 2;
        currentThumbSize = thumbSize;
        innerThumbDrawable = new SeekbarInnerThumbDrawable(themeContext);
        innerThumbDrawable.setRadius(thumbSize, thumbInnerRadius);
    }

    /**
     * Places the toast above the track by its height plus toastMargin (a negative y) and centres
     * it on x; a centre of 200 with a width of 80 gives a left of 160. The toast is measured first
     * if it has not been yet.
     */
    protected void measureToastContainer(int[] toastLocation, int x) {
        if (toastContainerView == null) return;
        if (toastContainerView.getMeasuredWidth() == 0 || toastContainerView.getMeasuredHeight() == 0) {
            toastContainerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        toastLocation[1] = -toastMargin - toastContainerView.getMeasuredHeight();
        toastLocation[0] = x - (toastContainerView.getMeasuredWidth() / 2);
    }

    protected void onToastAnchorSet() {
    }

    /**
     * Re-applies either system or default colours and then refreshes the thumb layout.
     */
    public void refreshTheme() {
        if (followSystemColor) {
            applySystemColor();
        } else {
            applyDefaultColor();
        }
        updateLayout();
    }

    protected abstract void initDrawables();

    protected void onToastHook() {
    }

    /**
     * The stretch effect needs every one of these: the stretch style, permission to stretch, the
     * vigour style, progress centred on the thumb, and no custom thumb, state thumb or custom
     * progress drawable.
     */
    protected boolean isProgressStretchEnabled() {
        return GearUtils.isStretchStyle(themeContext) && allowStretch && vigourStyle
                && isProgressInThumbCenter && !customThumbSet && !useStateThumbStyle && !customProgressSet;
    }

    /**
     * Exclusion rectangles are only passed to the system on Android Q and later. Without a thumb
     * only the extra rectangles are used.
     */
    protected void updateExclusionRects() {
        Drawable thumb = this.thumb;
        if (thumb == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                super.setSystemGestureExclusionRects(extraExclusionRects);
            }
            return;
        }
        exclusionRects.clear();
        thumb.copyBounds(exclusionRect);
        // The thumb bounds are in drawable space, so they are shifted by the start padding minus
        // the thumb offset and by the top padding to reach view coordinates.
        exclusionRect.offset(getPaddingStart() - thumbOffset, getPaddingTop());
        adjustRectForMin(exclusionRect, Math.min(getHeight(), thumbHeight));
        exclusionRects.add(exclusionRect);
        exclusionRects.addAll(extraExclusionRects);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setSystemGestureExclusionRects(exclusionRects);
        }
    }

    /**
     * Only sides that have a stretch icon view are limited, to half a thumb beyond the padding; a
     * side without one accepts any x.
     */
    protected boolean isTouchInRange(MotionEvent event) {
        int thumbW = currentThumbSize / 2;
        int sLimitX = getPaddingStart() - thumbW;
        int eLimitX = getWidth() - getPaddingEnd() + thumbW;
        if (hasStartStretchView && hasEndStretchView) {
            return event.getX() >= sLimitX && event.getX() <= eLimitX;
        } else if (hasStartStretchView) {
            return event.getX() >= sLimitX;
        } else if (hasEndStretchView) {
            return event.getX() <= eLimitX;
        }
        return true;
    }

    /**
     * Stores the colours and updates both paints; the toast hook runs only when the progress paint
     * exists.
     */
    protected void setColorsInternal(int color, int bgColor) {
        progressColor = color;
        backgroundColor = bgColor;
        if (progressPaint != null) {
            progressPaint.setColor(color);
            paintColor = color;
            onToastHook();
        }
        if (backgroundPaint != null) {
            backgroundPaint.setColor(bgColor);
        }
    }

    /**
     * The inner thumb is used with the stretch style unless a state thumb is active or a custom
     * thumb drawable is present.
     */
    protected boolean isInnerThumbEnabled() {
        return GearUtils.isStretchStyle(themeContext) && !useStateThumbStyle &&
                (!customThumbSet || customThumb == null);
    }

    /**
     * Refreshes only the inner thumb's radii from the current thumb size.
     */
    protected void invalidateLayout(int w, int h) {
        invalidateThumbLayer();
    }

    /**
     * Haptic tick: only when enabled, when a system property reports support and when haptic
     * feedback is on in settings (counted as on if missing). It then calls a vendor vibrator
     * method found by reflection and caches it.
     */
    protected void triggerVibrate() {
        if (!isVibrateEnabled) {
            return;
        }
        if (vibrator == null) {
            vibrator = getContext().getSystemService(Vibrator.class);
        }
        final String VALUE_ENABLE_VIVO_LRA = "1";
        boolean vivoLraEnable = VALUE_ENABLE_VIVO_LRA.equals(
                GearUtils.getSystemProperty("persist.vivo.support.lra", "0"));
        if (vibrator != null && vivoLraEnable) {
            boolean vibrateEnabled = Settings.System.getInt(
                    getContext().getContentResolver(),
                    "haptic_feedback_enabled", 1) != 0;
            if (vibrateEnabled) {
                Class<? extends Vibrator> vibratorClass = vibrator.getClass();
                // Any reflection or invocation failure is logged and swallowed, so the seekbar
                // keeps working without the vibration.
                try {
                    if (vibratorProMethod == null) {
                        vibratorProMethod = vibratorClass.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                    }
                    if (vibratorProMethod != null) {
                        vibratorProMethod.invoke(vibrator, 113, -1, -1);
                    }
                } catch (Exception e) {
                    VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", "trigger vibrate error");
                }
            }
        }
    }

    protected boolean isStyleOs() {
        return GearUtils.isOverseasVos6(themeContext) || !isCompatible;
    }

    /**
     * Visible when the popup is showing, or, in the in-layout toast mode, when the container view
     * is VISIBLE.
     */
    protected boolean isToastVisible() {
        return (toastPopupWindow != null && toastPopupWindow.isShowing()) ||
                ((toastFrameLayout != null || anchorView != null) && (toastContainerView != null && toastContainerView.getVisibility() == View.VISIBLE));
    }

    protected abstract boolean isGradientStyle();

    protected boolean isDirectDrawEnabled() {
        return true;
    }

    protected boolean hasToastAnchor() {
        return toastFrameLayout != null || anchorView != null;
    }

    /**
     * A software layer is wanted for overseas non-compatible bars other than OS6, state thumbs,
     * non-vigour styles, or a custom progress drawable.
     */
    protected boolean needsSoftwareLayer() {
        return (GearUtils.isOverseas && !GearUtils.isOverseasVos6(themeContext) && !isCompatible) ||
                useStateThumbStyle || !vigourStyle || (customProgressSet && customProgressDrawable != null);
    }

    /**
     * Builds a rounded-rectangle mask in the progress paint, recycling the previous cached bitmap
     * first; the corner radius is half the height when corners are enabled.
     */
    protected Bitmap createRoundBitmap(int width, int height) {
        if (progressPaint == null) {
            return null;
        }
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
        }
        cacheBitmap = Bitmap.createBitmap(themeContext.getResources().getDisplayMetrics(),
                width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        canvas.drawRoundRect(
                0,
                0,
                width,
                height,
                cornerEnabled ? height / 2 : 0,
                cornerEnabled ? height / 2 : 0,
                progressPaint);
        return cacheBitmap;
    }

    /**
     * Unless dispatching is allowed, a press stops parents from intercepting the drag until the
     * finger lifts, so scrolling containers do not steal horizontal moves.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (!allowDispatchTouchEvent) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow parent to intercept touch event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow parent to intercept touch event.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (thumb != null) {
            thumb.setHotspot(x, y);
        }
    }

    /**
     * Pushes the view's drawable state into the thumb and tick mark, and redraws only those whose
     * state actually changed.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable thumbDrawable = thumb;
        if (thumbDrawable != null && thumbDrawable.isStateful()
                && thumbDrawable.setState(getDrawableState())) {
            invalidateDrawable(thumbDrawable);
        }
        if (tickMark != null && tickMark.isStateful()
                && tickMark.setState(getDrawableState())) {
            invalidateDrawable(tickMark);
        }
    }

    /**
     * Same mask as createRoundBitmap, but returns a new bitmap and leaves the cached one alone.
     */
    protected Bitmap createRoundBitmapCopy(int width, int height) {
        if (progressPaint == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(themeContext.getResources().getDisplayMetrics(),
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        canvas.drawRoundRect(
                0,
                0,
                width,
                height,
                cornerEnabled ? height / 2 : 0,
                cornerEnabled ? height / 2 : 0,
                progressPaint);
        return bitmap;
    }

    void onProgressRefresh() {
    }

    void sendAccessibilityUpdate() {
        // Sends a content-change event for the state description only when accessibility is on and
        // the bar is determinate.
        if (AccessibilityManager.getInstance(themeContext).isEnabled() && !isIndeterminate()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setAction(Integer.MAX_VALUE);
            event.setEventType(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            event.setContentChangeTypes(AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION);
            sendAccessibilityEventUnchecked(event);
        }
    }

    /**
     * Before Android Q, getCurrentDrawable is not available, so the progress drawable's current
     * state drawable is used instead.
     */
    protected Drawable getCurrentDrawableCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getCurrentDrawable();
        } else {
            if (getProgressDrawable() != null) {
                return getProgressDrawable().getCurrent();
            } else {
                return getProgressDrawable();
            }
        }
    }

    protected int getCurrentMaxStretchDistance() {
        if (!isStretching) return 0;
        if (isStartStretch) {
            return hasStartStretchView ? maxStretchDistance : maxStretchDistanceNoIcon;
        } else {
            return hasEndStretchView ? maxStretchDistance : maxStretchDistanceNoIcon;
        }
    }

    protected int getMaxHeightCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getMaxHeight();
        } else {
            // Before Android Q the fixed fallbacks are 4 dp for the maximum height and 2 dp for
            // the minimum height, and the view width for both width limits.
            return VResUtils.dp2Px(4);
        }
    }

    protected int getMaxWidthCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getMaxWidth();
        } else {
            return getWidth();
        }
    }

    protected int getMinCompat() {
        return getMin();
    }

    protected int getMinHeightCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getMinHeight();
        } else {
            return VResUtils.dp2Px(2);
        }
    }

    protected int getMinWidthCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getMinWidth();
        } else {
            return getWidth();
        }
    }

    /**
     * Goes straight to the parent's stored progress, skipping any override of getProgress in this
     * class tree.
     */
    protected synchronized int getProgressInternal() {
        return super.getProgress();
    }

    protected int getRealMin() {
        return realMin;
    }

    protected float getScale() {
        return getProgressScale(getProgress());
    }

    public int getSetMinValue() {
        return setMinValue;
    }

    /**
     * Total stretch on both ends, or 0 whenever the stretch effect is disabled.
     */
    protected int getStretchWidth() {
        if (!isProgressStretchEnabled()) return 0;
        return (endStretchDistance + startStretchDistance);
    }

    public Drawable getThumb() {
        return thumb;
    }

    /**
     * Inner-circle radius that tracks the thumb's size. The non-gradient style moves from the
     * start size toward the enlarged end size as the thumb grows by incrementalStep. The gradient
     * style moves from start size at thumbSize toward end size at maxHeightDimen: for
     * illustration, thumbSize 24, maxHeightDimen 12 and current 18 give fraction 0.5, so sizes 12
     * and 4 yield 8 and a radius of 4.
     */
    protected float getThumbInnerRadius() {
        float fraction;
        int innerEndSize;
        if (!isGradientStyle()) {
            fraction = (currentThumbSize - thumbSize) / (float) incrementalStep;
            innerEndSize = enlargedThumbInnerEndSize;
        } else {
            float towardThumbSize = (currentThumbSize - maxHeightDimen) / (float) (thumbSize - maxHeightDimen);
            innerEndSize = thumbInnerEndSize;
            // The gradient fraction is floored at 0, so a thumb larger than thumbSize keeps the
            // start size.
            fraction = Math.max(1 - towardThumbSize, 0);
        }
        float thumbInnerSize = thumbInnerStartSize + fraction * (innerEndSize - thumbInnerStartSize);
        return thumbInnerSize / 2f;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    public Drawable getTickMark() {
        return tickMark;
    }

    /**
     * Empty text is skipped, and the announcement is posted so it runs on the UI thread after the
     * current work.
     */
    protected void announceText(String text) {
        if (VStringUtils.isEmpty(text)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                announceForAccessibility(text);
            }
        });
    }

    public void updateLayout() {
        invalidateLayout(getWidth(), getHeight());
    }

    /**
     * Either the view's direction or the theme configuration can make the layout right-to-left,
     * and mirrorForRtl can still switch mirroring off.
     */
    @Override
    public boolean isLayoutRtl() {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                || (themeContext != null && themeContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)) {
            return mirrorForRtl;
        }
        return false;
    }

    /**
     * The mask height is three quarters of the way from the resting height to the full height: min
     * 4 and max 12 give a middle of 8 and a mask height of 10.
     */
    protected void updateCacheBitmap() {
        int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (realWidth > 0 && trackHeight > 0) {
            midCacheHeight = (minHeight + currentMaxHeight) / 2;
            quarterCacheHeight = (midCacheHeight + currentMaxHeight) / 2;
            if (quarterCacheHeight > 0) {
                cacheBitmap = createRoundBitmapCopy(realWidth, quarterCacheHeight);
            }
        }
    }

    /**
     * <p>
     * Call this to jump all related drawables to their next state. This
     * is useful in transitions between states where the drawable transition
     * effects do not apply.
     *
     * @see Drawable#jumpToCurrentState()
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (thumb != null) {
            thumb.jumpToCurrentState();
        }
        if (tickMark != null) {
            tickMark.jumpToCurrentState();
        }
    }

    /**
     * Writes the clamped x as the start margin and the y as the top margin of the container's
     * layout params.
     */
    protected void updateToastPosition(int[] toastLocation) {
        int toastLeftX = adjustToastX(toastLocation[0]);
        ViewGroup.MarginLayoutParams toastParams = (ViewGroup.MarginLayoutParams) toastContainerView.getLayoutParams();
        if (toastParams != null) {
            toastParams.setMarginStart(toastLeftX);
            toastParams.topMargin = toastLocation[1];
            toastContainerView.setLayoutParams(toastParams);
        }
    }

    boolean isEnabledAndNotIndeterminate() {
        return !isIndeterminate() && isEnabled();
    }

    /**
     * Recolours the inner thumb in place if it is already installed, otherwise builds it and
     * installs it. It returns false when the inner style is off or no drawable could be built, and
     * applyThumbColor then takes another path.
     */
    protected boolean setInnerThumbDrawable(int thumbColor, int secondaryColor) {
        if (!isInnerThumbEnabled()) return false;
        float thumbRadius = currentThumbSize / 2f;
        if (thumb instanceof SeekbarInnerThumbDrawable) {
            ((SeekbarInnerThumbDrawable) thumb).setColorsAndRadius(
                    thumbColor,
                    secondaryColor,
                    thumbRadius,
                    getThumbInnerRadius());
            return true;
        }
        if (innerThumbDrawable == null) {
            initProgressDrawable();
        }
        if (innerThumbDrawable == null) {
            return false;
        }
        innerThumbDrawable.setColorsAndRadius(thumbColor, secondaryColor,
                thumbRadius, getThumbInnerRadius());
        setThumbInternal(innerThumbDrawable);
        return true;
    }

    /**
     * Changes the height of layer 0 of the progress LayerDrawable. The layer drawable is cached on
     * first use and the cache is cleared on configuration change, when the theme can rebuild the
     * progress drawable.
     */
    protected void setTrackHeight(int height) {
        if (!isProgressStretchEnabled()) return;
        this.currentTrackHeight = height;
        if (layerDrawableCache == null) {
            Drawable drawable = getProgressDrawable();
            if (drawable instanceof LayerDrawable) {
                layerDrawableCache = (LayerDrawable) drawable;
                layerDrawableCache.setLayerHeight(0, currentTrackHeight);
            }
        } else {
            layerDrawableCache.setLayerHeight(0, height);
        }
    }

    protected void setTrackColors(int startColor, int endColor) {
        applyProgressColors(startColor, endColor, 0);
    }

    /**
     * setSystemColorOS4 chooses one of these callbacks based on the system colour state, and each
     * forwards to the matching colouring method in this class.
     */
    protected void applySystemColor() {
        if (themeContext == null) {
            return;
        }
        VThemeIconUtils.setSystemColorOS4(themeContext, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setMyDynamicColor() {
                applyDynamicColor();
            }

            @Override
            public void setMyDynamicColorNightMode() {
                applyDynamicColorNightMode();
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] attr) {
                setSeekbarSystemColorByDayModeRom14(attr);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] attr) {
                setSeekbarSystemColorNightModeRom14(attr);
            }

            @Override
            public void setSystemColorRom13AndLess(float after12Version) {
                setSeekbarSystemColorRom13AndLess(after12Version);
            }

            @Override
            public void setViewDefaultColor() {
                applyDefaultColor();
            }
        });
    }

    /**
     * Chooses how the progress track is coloured, in priority order: colours from
     * setProgressColors, then a custom progress drawable, then the global-theme layer drawable,
     * and otherwise a newly built drawable.
     */
    protected void applyProgressColors(int normalColor, int progressColor, int accentColor) {
        colorArray[0] = normalColor;
        colorArray[1] = progressColor;
        colorArray[2] = accentColor;
        if (useDynamicProgressColor) {
            setColorsInternal(dynamicSecondaryColor, dynamicPrimaryColor);
            colorArray[0] = dynamicPrimaryColor;
            colorArray[1] = dynamicSecondaryColor;
            colorArray[2] = dynamicTertiaryColor;
            // When the drawable has no layers to tint, only the progress colour is applied to it.
            if (!GearUtils.tintLayers(getCurrentDrawableCompat(), colorArray)) {
                GearUtils.tintProgress(getCurrentDrawableCompat(), progressColor);
            }
            setProgressDrawableInternal(getCurrentDrawableCompat());
            return;
        }
        if (customProgressSet && customProgressDrawable != null &&
                customProgressDrawableCopy != null) {
            // A custom drawable set without tinting is always shown from its untouched copy.
            if (!tintCustomProgress) {
                setProgressDrawableInternal(customProgressDrawableCopy);
                return;
            }
            // Integer.MIN_VALUE means "restore untinted": the copy is reloaded from the resource
            // id when one was given, otherwise the copy made in setCustomProgressDrawable is
            // reused.
            if (progressColor == Integer.MIN_VALUE) {
                if (progressResId != 0) {
                    customProgressDrawableCopy = VResUtils.getDrawable(themeContext, progressResId);
                }
                setProgressDrawableInternal(customProgressDrawableCopy);
                return;
            }
            if (!GearUtils.tintLayers(customProgressDrawable, colorArray)) {
                GearUtils.tintProgress(customProgressDrawable, progressColor);
            }
            setProgressDrawableInternal(customProgressDrawable);
            return;
        }
        if (applyGlobalTheme && layerProgressDrawable != null) {
            setProgressDrawableInternal(layerProgressDrawable);
            return;
        }

        setColorsInternal(progressColor, normalColor);
        // The overseas drawable uses a 30% alpha of the progress colour as its third colour; the
        // domestic one uses 46% and only for gradient styles.
        if (GearUtils.isOverseas) {
            progressDrawable = GearUtils.createOverseasProgressDrawable(themeContext,
                    normalColor, progressColor, GearUtils.applyAlpha(progressColor, .3f),
                    minHeight, enableBackgroundCorner);
        } else {
            progressDrawable = GearUtils.createProgressDrawable(themeContext,
                    normalColor, isGradientStyle() ? progressColor : 0,
                    isGradientStyle() ? GearUtils.applyAlpha(progressColor, .46f) : 0,
                    minHeight, enableBackgroundCorner, useDisableAlpha);
        }
        setProgressDrawableInternal(progressDrawable);
    }

    /**
     * The toast is placed in the anchor's root or parent view; when neither is a ViewGroup (and no
     * anchor was set before), the anchor itself is used with the in-anchor screen padding.
     */
    public void setToastAnchor(ViewGroup anchor, boolean useRootView) {
        if (useRootView) {
            if (anchor.getRootView() instanceof ViewGroup) {
                anchorView = (ViewGroup) anchor.getRootView();
            }
        } else if (anchor.getParent() instanceof ViewGroup) {
            anchorView = (ViewGroup) anchor.getParent();
        }
        if (anchorView == null) {
            anchorView = anchor;
            toastLeftPadding = toastRightPadding = VResUtils.getDimensionPixelSize(themeContext,
                    R.dimen.seekbar_toast_margin_screen_in_anchor);
        }
        onToastAnchorSet();
    }

    /**
     * Reloads the heights from the theme, resetting the track to its resting height, once the view
     * is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (themeContext == null) return;
        currentMaxHeight = themeContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        minHeight = trackHeight = themeContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        invalidateLayout(getWidth(), getHeight());
    }

    /**
     * Drops the cached layer drawable before refreshTheme, because recolouring may install a
     * different progress drawable.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layerDrawableCache = null;
        refreshTheme();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateLayout(w, h);
        updateCacheBitmap();
    }

    protected void updateInnerThumbRadius() {
        if (thumb instanceof SeekbarInnerThumbDrawable) {
            float radius = currentThumbSize / 2f;
            ((SeekbarInnerThumbDrawable) thumb).setRadius(
                    radius,
                    getThumbInnerRadius());
        }
    }

    protected void setThumbColorValue(int color) {
        applyThumbColor(color, Integer.MIN_VALUE);
    }

    /**
     * Thumb colour flow: fixed colours from setThumbColorsWithPressed override the arguments, and
     * the pressed colour falls back to a resource colour when unset or when no colour choice was
     * made. The inner thumb is tried first, then a custom thumb, then the global-theme state
     * thumb, and otherwise a generated thumb.
     */
    protected void applyThumbColor(int primary, int secondary) {
        boolean colorSet = pressedColorSet;
        if (colorSet) {
            primary = pressedThumbTempColor;
            secondary = pressedThumbColor;
        }
        thumbColor = primary;
        if (secondary == Integer.MIN_VALUE || (!colorSet && !customThumbSet)) {
            secondary = VResUtils.getColor(themeContext, R.color.torviria_seekbar_thumb_color_rom13_5);
        }
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", " changeThumbColor isApplyGlobalTheme :" + applyGlobalTheme
                + " isOverSeas:" + GearUtils.isOverseas + " VSeekbarUtil.isOverseasVos6(mContext):"
                + GearUtils.isOverseasVos6(themeContext) + " isCompatible:" + isCompatible);
        if (setInnerThumbDrawable(primary, secondary)) return;
        if (customThumbSet && customThumb != null) {
            // A custom thumb without tinting (or with no colour) is shown from a fresh copy,
            // reloaded from the resource id when one is known, so an earlier colour filter does
            // not stick.
            if (!hasThumbColorSet || primary == Integer.MIN_VALUE) {
                if (thumbResId != 0) {
                    thumbCopy = VResUtils.getDrawable(themeContext, thumbResId);
                }
                setThumbInternal(thumbCopy);
            } else {
                customThumb.setColorFilter(primary, PorterDuff.Mode.SRC_IN);
                setThumbInternal(customThumb);
            }
            return;
        }
        if (applyGlobalTheme && globalThemeThumb != null) {
            setThumbInternal(globalThemeThumb);
            return;
        }
        setGeneratedThumb(primary, secondary);
    }

    /**
     * Calls {@link Drawable#setHotspot} on the background drawable of this view.
     */
    protected void setBackgroundHotspotInternal(float x, float y) {
        if (!GearUtils.isOverseas || GearUtils.isHotspotDisabled(themeContext))
            return;
        final Drawable background = getBackground();
        if (background != null) {
            background.setHotspot(x, y);
        }
    }

    protected void invalidateThumbLayer() {
        if (thumb instanceof SeekbarInnerThumbDrawable) {
            updateInnerThumbRadius();
        }
    }

    /**
     * Gradient styles use a software layer only when direct drawing is off and needsSoftwareLayer
     * agrees; every other case uses no layer.
     */
    protected void updateLayerType() {
        if (!isGradientStyle()) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            if (isDirectDrawEnabled() || !needsSoftwareLayer()) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    public void setAllowDispatchTouchEvent(boolean allow) {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", "setAllowDispatchTouchEvent allow:" + allow);
        this.allowDispatchTouchEvent = allow;
    }

    public void setAllowStretch(boolean allowStretch) {
        if (this.allowStretch == allowStretch) return;
        this.allowStretch = allowStretch;
    }

    public void setBroadcastComponentName(String componentName) {
        broadcastComponentName = componentName;
    }

    public void setCompatible(boolean compatible) {
        isCompatible = compatible;
        applySystemColor();
    }

    public void setContinuous(boolean isContinuous) {
        continuous = isContinuous;
        applySystemColor();
    }

    /**
     * 设置自定义toastAnchor
     */
    public void setCustomAnchor(ViewGroup anchor) {
        setToastAnchor(anchor, false);
    }

    public void setCustomLogicListener(CustomLogicListener listener) {
    }

    /**
     * Rebuilds the progress drawable with the new corner setting, skipping native compatible
     * styles and bars without a generated drawable; any colour still at Integer.MIN_VALUE falls
     * back to its resource default.
     */
    public void setEnableBackgroundCorner(boolean isPopupWindowCorner) {
        if (this.enableBackgroundCorner == isPopupWindowCorner) return;
        enableBackgroundCorner = isPopupWindowCorner;
        if ((GearUtils.isNativeStyle(themeContext) && isCompatible) || progressDrawable == null)
            return;

        int defColor = backgroundColor;
        if (backgroundColor == Integer.MIN_VALUE) {
            defColor = themeContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5);
        }
        int defProgressColor = progressColor;
        if (progressColor == Integer.MIN_VALUE) {
            defProgressColor = themeContext.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5);
        }
        int defProgressColorSecond = progressSecondColor;
        if (progressSecondColor == Integer.MIN_VALUE) {
            defProgressColorSecond = themeContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5);
        }
        progressDrawable = GearUtils.createProgressDrawable(themeContext,
                defColor, defProgressColor, defProgressColorSecond, minHeight,
                enableBackgroundCorner, useDisableAlpha);
        setProgressDrawableInternal(progressDrawable);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Disabled bars fade to 30% alpha only when useDisableAlpha is set.
        if (!enabled && useDisableAlpha) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
        super.setEnabled(enabled);
        // With the delay enabled, 100 ms later a disabled bar runs the touch-end reset and an
        // enabled one refreshes its thumb.
        if (enableStateChangeDelay) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!enabled) { // active -> disable
                        updateAfterTouch();
                    } else { // disable -> active
                        invalidateLayout(getWidth(), getHeight());
                    }
                }
            }, 100L);
        }
    }

    public void setEndStretchView(final View endView) {
        if (endView == null) return;
        this.endStretchView = endView;
        this.hasEndStretchView = true;
    }

    public void setFollowRadius(boolean followRadius) {
        this.followRadius = followRadius;
        updateToastRadius();
    }

    public void setFollowSystemColor(boolean follow) {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", "setFollowSystemColor enable:" + follow);
        if (followSystemColor == follow) return;
        followSystemColor = follow;
        applySystemColor();
    }

    public void setForceSeekbarChangeCallback(boolean forceCallback) {
        forceChangeCallback = forceCallback;
    }

    /**
     * Sets the upper range of this progress bar.
     *
     * @param max the upper range of this progress bar
     */
    @Override
    public synchronized void setMax(int max) {
        // The underlying maximum is shifted by the offset recorded in setMin: setMin(-10) and then
        // setMax(10) give an underlying range of 0..20. setMin must therefore come first.
        super.setMax(max + setMinValue);
        invalidateLayout(getWidth(), getHeight());
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.currentMaxHeight = maxHeight;
        if (isProgressStretchEnabled()) {
            maxHeightDimen = maxHeight;
        }
    }

    @Override
    public synchronized void setMin(int min) {
        // 负的最小值记为偏移量，底层最小值从 0 开始
        if (min < 0) {
            // For example, -10 stores an offset of 10 and passes 0 down.
            setMinValue = Math.abs(min);
            min = 0;
        } else {
            setMinValue = 0;
        }
        super.setMin(min);
        if (min > 0) {
            // 设置副进度点，方便控件拖动
            setSecondaryProgress(min);
        }
        invalidateLayout(getWidth(), getHeight());
    }

    @Override
    public void setMinHeight(int minHeight) {
        // Sets the resting height; with the stretch effect on it also becomes the stretch base and
        // the current background height.
        this.minHeight = minHeight;
        this.trackHeight = minHeight;
        if (isProgressStretchEnabled()) {
            minHeightDimen = minHeight;
            currentTrackHeight = minHeight;
        }
    }

    void setMirrorForRtl(boolean mirror) {
        mirrorForRtl = mirror;
        updateLayout();
    }

    @Override
    public void setNeedRadius(boolean needRadius) {
        setEnableBackgroundCorner(needRadius);
    }

    /**
     * Define the drawable used to draw the progress bar in the progress
     * bar.
     *
     * @param d the new drawable
     */
    @Override
    public void setProgressDrawable(Drawable d) {
        setCustomProgressDrawable(d, true);
    }

    protected void setProgressDrawableInternal(Drawable d) {
        super.setProgressDrawable(d);
    }

    public void setProgressDrawableResId(int progressDrawableResId) {
        if (themeContext == null) {
            return;
        }
        this.progressResId = progressDrawableResId;
        // Keeping the id lets applyProgressColors reload an untinted copy later.
        this.setProgressDrawable(VResUtils.getDrawable(themeContext, progressDrawableResId));
    }

    public void setProgressInThumbCenter(boolean progressInThumbCenter) {
        if (progressInThumbCenter == isProgressInThumbCenter) return;
        isProgressInThumbCenter = progressInThumbCenter;
        // thumbOffset is cleared so the next layout does not shift the thumb by half its width.
        if (!isProgressInThumbCenter) {
            thumbOffset = 0;
        }
    }

    @Override
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        return ProgressSetter.super.setProgressInternal(progress, fromUser, animate);
    }

    @Override
    public void setSeekBarTalkCallback(SeekBarTalkbackCallback callback) {
    }

    public void setStartStretchView(final View startView) {
        if (startView == null) return;
        this.startStretchView = startView;
        this.hasStartStretchView = true;
    }

    public void setStretchRate(float rate) {
        this.stretchRate = rate;
    }

    @Override
    public void setSystemGestureExclusionRects(List<Rect> rects) {
        // The caller's list is kept and merged with the thumb's rectangle, so the thumb area is
        // always excluded as well.
        extraExclusionRects = rects;
        updateExclusionRects();
    }

    @Override
    public void setTalkbackCallback(SeekBarTalkbackCallback callback) {
    }

    @Deprecated(since = "6.0.2.4")
    public void setThumb(Drawable thumb) {
        applyCustomThumb(thumb, false);
    }

    public void setThumbColor(int primaryColor) {
        setThumbColors(primaryColor, -1);
    }

    /**
     * Swaps the thumb drawable, moving the drawable callback from the old one to the new. A layout
     * is requested only if the intrinsic size changed. thumbOffset becomes half the width when
     * progress ends at the thumb centre.
     */
    public void setThumbInternal(final Drawable thumb) {
        boolean needUpdate;
        if (this.thumb != null && thumb != this.thumb) {
            this.thumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection()) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            if (needUpdate &&
                    (thumb.getIntrinsicWidth() != this.thumb.getIntrinsicWidth()
                            || thumb.getIntrinsicHeight() != this.thumb.getIntrinsicHeight())) {
                requestLayout();
            }
        }
        this.thumb = thumb;
        if (isProgressInThumbCenter && thumb != null) {
            thumbOffset = thumb.getIntrinsicWidth() / 2;
        } else {
            thumbOffset = 0;
        }
        invalidate();
        // On a real swap the new thumb also gets the current drawable state, so it does not show a
        // stale pressed or enabled look.
        if (needUpdate) {
            invalidateLayout(getWidth(), getHeight());
            if (thumb != null && thumb.isStateful()) {
                int[] state = getDrawableState();
                thumb.setState(state);
            }
        }
    }

    public void setThumbOffset(int offset) {
        thumbOffset = offset;
        invalidate();
    }

    public void setThumbResId(int resId) {
        setThumbResIdInternal(resId, false);
    }

    /**
     * A custom tick drawable clears any colour set through setTickColors, so applyTickMarkColor
     * keeps this drawable on later theme changes.
     */
    public void setTickMark(Drawable tickMark) {
        if (tickMark == null) {
            return;
        }
        tickMarkColorSet = false;
        customTickMark = tickMark;
        useCustomTickDrawable = true;
        setTickMarkInternal(tickMark);
    }

    public void setTickMarkColor(int tickMarkColor) {
        setTickColors(tickMarkColor, -1);
    }

    /**
     * Moves the drawable callback from the old tick to the new one and syncs its layout direction
     * and state before redrawing.
     */
    public void setTickMarkInternal(Drawable tickMark) {
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (this.tickMark != null) {
            this.tickMark.setCallback(this);
            this.tickMark.setLayoutDirection(getLayoutDirection());
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(getDrawableState());
            }
        }
        invalidate();
    }

    public void setToastLeftOverSeekbar(int toastLeftOverSeekbar) {
        this.toastLeftOverSeekbar = toastLeftOverSeekbar;
    }

    public void setToastLeftPadding(int leftPadding) {
        this.toastLeftPadding = leftPadding;
    }

    /**
     * 自定义toast的最小宽度
     */
    public void setToastMinWidth(int dpValue) {
        if (toastTextView == null) {
            return;
        }

        VViewUtils.setMinimumWidth(toastTextView, dpValue);
    }

    /**
     * 宽度取决于string的长度
     *
     * @param str 放进toast里面的字符串
     */
    public void setToastMinWidthFormString(String str) {
        if (toastTextView == null || str == null || str.isEmpty()) {
            return;
        }
        TextPaint textPaint = toastTextView.getPaint();
        if (textPaint == null) {
            return;
        }
        // The minimum width is the text's measured width plus the view's start and end padding.
        int width = (int) (textPaint.measureText(str) + toastTextView.getPaddingStart() + toastTextView.getPaddingEnd());
        if (toastTextView != null) {
            VViewUtils.setMinimumWidth(toastTextView, width);
        }
    }

    /**
     * 设置外部气泡圆角级别
     *
     * @param filletLevel 圆角类型
     */
    public void setToastRadius(int filletLevel) {
        if (toastTextView == null || toastContainerView == null) {
            return;
        }
        // Levels 0, 2 and 3 map to 3, 11 and 15 dp corners; any other level uses 9 dp overseas and
        // 8 dp elsewhere.
        switch (filletLevel) {
            case 0:
                setViewRoundCorner(toastContainerView, VResUtils.dp2Px(3));
                break;
            case 2:
                setViewRoundCorner(toastContainerView, VResUtils.dp2Px(11));
                break;
            case 3:
                setViewRoundCorner(toastContainerView, VResUtils.dp2Px(15));
                break;
            default:
                setViewRoundCorner(toastContainerView, VResUtils.dp2Px(GearUtils.isOverseas ? 9 : 8));
                break;
        }
    }

    public void setToastRightOverSeekbar(int rightOverSeekbar) {
        this.toastRightOverSeekbar = rightOverSeekbar;
    }

    public void setToastRightPadding(int rightPadding) {
        this.toastRightPadding = rightPadding;
    }

    public void setTouchable(boolean touch) {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3 setTouchable touchable:" + touch);
        touchable = touch;
    }

    @Override
    public void setUseAllCallbackForAccessibility(boolean userAllCallback) {
        VLogUtils.d("VBaseSeekbar_vseekbar_6.1.0.3", " setUseAllCallbackForAccessibility:" + userAllCallback);
        useAllCallbackForAccessibility = userAllCallback;
    }

    public void setUseDisableAlpha(boolean userDisableAlpha) {
        useDisableAlpha = userDisableAlpha;
    }

    public void setVigourStyle(boolean isVigourStyle) {
        if (vigourStyle == isVigourStyle) return;
        vigourStyle = isVigourStyle;
    }

    /**
     * Does nothing until a tick mark exists; only the normal colour is used, with
     * Integer.MIN_VALUE replaced by the resource colour.
     */
    public void createTickMark(int tickNormalColor, int tickProgressColor) {
        if (tickMark == null) {
            return;
        }
        int color = tickNormalColor == Integer.MIN_VALUE
                ? VResUtils.getColor(themeContext, R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5) : tickNormalColor;
        Resources resources = getResources();
        int gearWidthId = R.dimen.seekbar_gear_width;
        setTickMarkInternal(tickMark = GearUtils.createTickMarkDrawable(resources.getDimensionPixelSize(gearWidthId),
                getResources().getDimensionPixelSize(gearWidthId), color, false, 0.0F));
    }

    /**
     * Gives the toast a flat rectangle of the given colour. A text colour of -1 picks black text
     * in night mode and white otherwise. The corner radius is applied separately by
     * updateToastRadius.
     */
    protected void setToastBackground(int toastBg, int textColor, boolean isNightModel) {
        if (toastTextView != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(VResUtils.dp2Px(0));
            gradientDrawable.setColor(toastBg);
            toastTextView.setBackground(gradientDrawable);
            if (textColor != -1) {
                toastTextView.setTextColor(textColor);
            } else {
                if (isNightModel) {
                    toastTextView.setTextColor(Color.parseColor("#000000"));
                } else {
                    toastTextView.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        }
        updateToastRadius();
    }

    /**
     * 设置进度条颜色：primary 为背景色，secondary 为进度色，third 为进度第二色。
     */
    public void setProgressColors(final int primary, final int secondary, final int third) {
        // All three colours unset only restores the global-theme layer drawable, when there is
        // one, and leaves the dynamic colours alone.
        if (primary == Integer.MIN_VALUE && secondary == Integer.MIN_VALUE
                && third == Integer.MIN_VALUE) {
            if (applyGlobalTheme && layerProgressDrawable != null) {
                setProgressDrawableInternal(layerProgressDrawable);
            }
            return;
        }
        // Later applyProgressColors calls keep using these colours because useDynamicProgressColor
        // is set and custom progress is turned off.
        customProgressSet = false;
        useDynamicProgressColor = true;
        dynamicPrimaryColor = primary;
        dynamicSecondaryColor = secondary;
        dynamicTertiaryColor = third;
        setColorsInternal(secondary, primary);
        if (GearUtils.isOverseas) {
            progressDrawable = GearUtils.createOverseasProgressDrawable(themeContext, primary, secondary, third,
                    minHeight, enableBackgroundCorner);
            setProgressDrawableInternal(progressDrawable);
        } else {
            setProgressDrawableInternal(GearUtils.createProgressDrawable(themeContext,
                    primary, secondary, third, minHeight, enableBackgroundCorner, useDisableAlpha));
        }
        invalidateLayout(getWidth(), getHeight());
    }

    protected void setTrackTint(int tintColor, boolean nightModeForce) {
        setToastBackground(tintColor, -1, nightModeForce);
    }

    protected void setProgressWrapper(int progress, boolean animate) {
        this.setProgress(progress, animate);
    }

    /**
     * Installs a caller's progress drawable, keeping a mutated copy for untinted restores, and
     * re-colours through the system path only when tinting is requested.
     */
    public void setCustomProgressDrawable(Drawable d, boolean tint) {
        if (d == null) {
            return;
        }
        this.tintCustomProgress = tint;
        useDynamicProgressColor = false;
        customProgressSet = true;
        customProgressDrawableCopy = d.getConstantState().newDrawable().mutate();
        customProgressDrawable = d;
        updateLayerType();
        setProgressDrawableInternal(d);
        if (this.tintCustomProgress) {
            applySystemColor();
        }
    }

    protected void updateToastRadius() {
        // The system fillet level is used only when following the radius and the style is not
        // native; otherwise level 1, which falls into the default case.
        if (followRadius && !GearUtils.isNativeStyle(themeContext)) {
            setToastRadius(VThemeIconUtils.getSystemFilletLevel());
            return;
        }
        setToastRadius(1);
    }

    /**
     * Shrinks track and thumb back to their resting sizes after a touch. The listener is created
     * once, and the start sizes are captured before each start, so a track of 12 going to 4 is 8
     * halfway through.
     */
    protected void animateThumbGrowth() {
        if (customThumbSet) return;
        if (stretchAnimator != null && stretchAnimator.isRunning())
            stretchAnimator.cancel();
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0f, 1f);
            progressAnimator.setInterpolator(progressAnimInterpolator);
            progressAnimator.setDuration(progressAnimDuration);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    trackHeight = (int) (startTrackHeight + (minHeight - startTrackHeight) * progress);
                    currentThumbSize = (int) (startThumbWidth + progress * (thumbSize - startThumbWidth));
                    invalidateLayout(getWidth(), getHeight());
                }
            });
        }
        startTrackHeight = trackHeight;
        startThumbWidth = currentThumbSize;
        progressAnimator.start();
    }

    protected void postMarginUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                clipParentChildren();
            }
        });
    }

    /**
     * With the default isDirectDrawEnabled returning true, the direct drawVigourStyle path is
     * taken; the mask path only runs when a subclass turns direct drawing off.
     */
    protected void drawProgress(Canvas canvas) {
        if (progressPaint == null) {
            return;
        }
        if (!isDirectDrawEnabled() && needsSoftwareLayer()) {
            drawProgressMask(canvas);
        } else {
            drawVigourStyle(canvas);
        }
    }

    /** Runs after a key or accessibility step has moved the progress; nothing more by default. */
    protected void onEmptyHook() {
    }

    protected boolean canAdjustProgress() {
        return isEnabled() && touchable;
    }

    protected void clearCacheBitmap() {
        cacheBitmap = null;
    }

    /** As setProgressInternal; the bar always reports the change to its listener. */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate, boolean callBackToApp) {
        // Forwards to the three-argument overload without reading callBackToApp.
        return setProgressInternal(progress, fromUser, animate);
    }

    /** True when the toast is a view in the layout (frame or anchor), not a popup window. */
    protected boolean hasToastView() {
        return toastFrameLayout != null || anchorView != null;
    }

    /** Puts the thumb where the progress is (scale of the track); the effects bar redraws on top. */
    @Override
    protected void onThumbChanged(int width, Drawable thumb, float scale, int top) {
        // A top of Integer.MIN_VALUE keeps the thumb's current vertical bounds.
        setStretchThumbPos(width, thumb, scale, top);
    }
}
