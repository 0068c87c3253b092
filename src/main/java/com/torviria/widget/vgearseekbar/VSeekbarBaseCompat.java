/*
 * Hosts one seekbar in a RelativeLayout, with optional start and end "stretch" views on either
 * side, and forwards the SeekbarInterface calls to it. The seekbar is either a library
 * VBaseSeekbar (vSeekbar) or a platform SeekBar (nativeSeekBar). The constructor reads sizes,
 * margins, drawables and flags from styled attributes and posts a task that turns off clipping. A
 * subclass must then call initSeekbar or initSeekbarViews, which clears all children, picks the
 * seekbar kind from GearUtils flags and the style flag, and lays it out between the side views.
 * Most setters act only when vSeekbar exists; several fall back to nativeSeekBar, some through
 * reflective Method lookups cached in fields.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;

import java.lang.reflect.Method;
import java.util.List;

abstract class VSeekbarBaseCompat extends RelativeLayout implements SeekbarInterface {
    /**
     * When non-null this wins over nativeSeekBar in every delegating method; hasSeekbar() tests
     * only this field. initSeekbarViews nulls both fields and then assigns at most one of them.
     */
    protected VBaseSeekbar vSeekbar;//内部对象
    /**
     * Set only in the vigour-style branch of initSeekbarViews, when GearUtils.isNewSeekbar is
     * false and needCustomSeekbar returns false; tick-level, tick-count, content-description and
     * style calls reach it by reflection.
     */
    protected SeekBar nativeSeekBar;
    /**
     * Taken from the initSeekbarViews arguments or built from the attribute drawables; laid out
     * against the parent's start and end edges, and the seekbar is placed between them through
     * END_OF/START_OF rules on their ids.
     */
    private View startStretchView, endStretchView;//开始和结束的拉伸view
    /**
     * Rebuilt on every initSeekbarViews call so it carries the current mirror flag and style.
     */
    protected SeekbarFactory factory;
    private boolean mirrorForRtl;//RTL布局要镜像反转
    protected Context context;
    /**
     * These reflective handles are looked up on first use against seekBarClass and then reused.
     * They stay null if the lookup fails, and then the matching call silently does nothing.
     */
    private Method setCurrentTickLevelMethod;
    private Method getCurrentTickLevelMethod;
    private Method setTickCountMethod;
    private Method setTickContentDesMethod;
    private Method setVigourStyleMethod;
    /**
     * Holds whichever class was set first: the runtime class of nativeSeekBar (initSeekBarClass)
     * or the platform SeekBar class (setNativeTickLevel). Every cached Method is looked up on it.
     */
    private Class seekBarClass;
    /**
     * Read once in readAttributes; setVigourStyle reflects into nativeSeekBar only when this is at
     * least 13.0.
     */
    protected float romVersion;
    /**
     * Style chosen at the last initSeekbarViews call, which decides which factory method builds
     * the seekbar. The separate vigourStyle field holds the last value passed to setVigourStyle.
     */
    protected boolean isVigourStyle = false;
    /**
     * Kept so replaceStretchViews can re-add the seekbar at the height it was first given.
     */
    private int seekbarHeight;
    /**
     * Only passed on to the factory; which initSeekbarViews branch runs is read from
     * GearUtils.isNewSeekbar directly.
     */
    protected boolean useNewSeekbar = GearUtils.isNewSeekbar;//是否使用新Seekbar

    //部分配置参数
    protected boolean vigourStyle = false;//是否系统活力风格
    /**
     * These flags come from attributes. allowStretch and progressInThumbCenter are pushed into
     * vSeekbar when it is created; showEffectColor and showThumbMaterial are pushed on every
     * addSeekbarView call.
     */
    protected boolean progressInThumbCenter = true;//seekbar进度跟thumb中心点位于同一位置
    protected boolean allowStretch = true;//是否支持seekbar 拉伸的动画，默认支持
    protected boolean showEffectColor = true;
    protected boolean showThumbMaterial = false;

    /**
     * Start with attribute values, but addStretchViews overwrites them from any RelativeLayout
     * params the start view already carries. A later view without params then reuses those last
     * values.
     */
    private int startViewWidth, startViewHeight;//前置图标的宽、高
    /**
     * startViewMarginStart is the gap to the parent's start edge; startViewMarginEnd becomes the
     * seekbar's marginStart, the gap between start view and seekbar.
     */
    private int startViewMarginEnd, startViewMarginStart;

    private int endViewWidth, endViewHeight;
    /**
     * Mirrors the start side: endViewMarginEnd is the gap to the parent's end edge, and
     * endViewMarginStart becomes the seekbar's marginEnd.
     */
    private int endViewMarginStart, endViewMarginEnd;

    /**
     * Used only when no view was supplied for that side; a null drawable leaves that side without
     * a view.
     */
    private Drawable startViewDrawable, endViewDrawable; //两个默认实现的view drawable

    private final int defaultMarginStartEnd;
    private final int defaultViewWidth;
    private final int defaultMarginSeekbar;
    private boolean unusedFlag = false;

    //适老化字体
    private boolean isAdapterFontSize = false;
    /**
     * -1 when the attribute is absent; passed unchanged to VViewUtils.viewAutoSize.
     */
    private int limitFontSizeLevel = -1;


    public VSeekbarBaseCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSeekbarBaseCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VSeekbarBaseCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // These three dimensions must be set before readAttributes runs, because it uses them as
        // the fallback sizes and margins.
        defaultMarginStartEnd = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_stretch_view_margin_start_end);
        defaultViewWidth = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_start_end_icon_view_width);
        defaultMarginSeekbar = VResUtils.getDimensionPixelSize(context, R.dimen.seekbar_stretch_view_margin_seekbar);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        // getParent() is still null inside the constructor. A runnable posted on a view that isn't
        // attached yet waits for attachment, so the parent's clipping can be turned off too.
        scheduleClipSetup();
    }

    /**
     * For each non-null view: auto-size it, make sure it has an id for the seekbar's rules, take
     * size and margins from its own params or build params from the fields, detach it from any old
     * parent, add it here and hand it to vSeekbar.
     */
    private void addStretchViews(View startStretchView, View endStretchView) {
        autoSizeStretchViews(startStretchView, endStretchView);
        if (startStretchView != null) {
            // Needed because addSeekbarView anchors the seekbar with END_OF/START_OF on this id;
            // without one the rule would point at NO_ID.
            if (startStretchView.getId() == NO_ID) {
                startStretchView.setId(generateViewId());
            }
            // Existing params win and refresh the fields. A view carrying marginEnd 12 sets
            // startViewMarginEnd to 12, and the seekbar's marginStart becomes 12.
            RelativeLayout.LayoutParams startLp = getRelativeLayoutParams(startStretchView);
            if (startLp != null) {
                startViewWidth = startLp.width;
                startViewHeight = startLp.height;
                startViewMarginStart = startLp.getMarginStart();
                startViewMarginEnd = startLp.getMarginEnd();
            } else {
                startLp = new RelativeLayout.LayoutParams(startViewWidth, startViewHeight);
            }
            // When the view's own params were taken, these rules are added to that same params
            // object.
            startLp.addRule(RelativeLayout.ALIGN_PARENT_START);
            startLp.addRule(RelativeLayout.CENTER_VERTICAL);
            startLp.setMarginStart(startViewMarginStart);
            // ViewGroup.addView throws if the child still has a parent. This also covers a view
            // that is already a child of this layout, which addSeekbarView re-adds on every call.
            ViewParent parent = startStretchView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup start = (ViewGroup) parent;
                start.removeView(startStretchView);
            }
            addView(startStretchView, startLp);
            this.startStretchView = startStretchView;
            // In the native branch vSeekbar is null here, so the view is only laid out.
            if (vSeekbar != null) {
                vSeekbar.setStartStretchView(startStretchView);
            }
        }
        if (endStretchView != null) {
            if (endStretchView.getId() == NO_ID) {
                endStretchView.setId(generateViewId());
            }
            // Same steps as the start side, mirrored to the end edge.
            LayoutParams endLp = getRelativeLayoutParams(endStretchView);
            if (endLp != null) {
                this.endViewWidth = endLp.width;
                this.endViewHeight = endLp.height;
                this.endViewMarginStart = endLp.getMarginStart();
                this.endViewMarginEnd = endLp.getMarginEnd();
            } else {
                endLp = new LayoutParams(this.endViewWidth, this.endViewHeight);
            }
            endLp.addRule(RelativeLayout.ALIGN_PARENT_END);
            endLp.addRule(RelativeLayout.CENTER_VERTICAL);
            endLp.setMarginEnd(endViewMarginEnd);
            ViewParent parent = endStretchView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup end = (ViewGroup) parent;
                end.removeView(endStretchView);
            }
            addView(endStretchView, endLp);
            this.endStretchView = endStretchView;
            if (vSeekbar != null) {
                vSeekbar.setEndStretchView(endStretchView);
            }
        }
    }

    /**
     * Does nothing for null. Otherwise it re-adds both current stretch views, reapplies the
     * attribute effect flags, and adds the seekbar vertically centred between the side views, with
     * the inner gaps as its margins.
     */
    private void addSeekbarView(View seekbar, int width, int height) {
        if (seekbar == null) {
            return;
        }
        addStretchViews(startStretchView, endStretchView);
        // This reads the attribute-backed fields, so a value set later through setShowEffectColor
        // or setShowThumbMaterial is replaced by the attribute value whenever this runs again, as
        // in replaceStretchViews.
        setShowEffectColor(showEffectColor);//保持和为原来的设置一致
        setShowThumbMaterial(showThumbMaterial);
        // Callers pass the requested seekbarWidth only when there are no side views; otherwise
        // they pass MATCH_PARENT, so the seekbar fills the space left between them.
        LayoutParams lp = new LayoutParams(width, height);
        if (startStretchView != null) {
            lp.setMarginStart(startViewMarginEnd);
        }
        if (endStretchView != null) {
            lp.setMarginEnd(endViewMarginStart);
        }
        // Both kinds get the same anchoring rules; only a VBaseSeekbar also receives the RTL
        // mirror flag.
        if (seekbar instanceof VBaseSeekbar) {
            if (startStretchView != null) {
                lp.addRule(RelativeLayout.END_OF, startStretchView.getId());
            }
            if (endStretchView != null) {
                lp.addRule(RelativeLayout.START_OF, endStretchView.getId());
            }
            ((VBaseSeekbar) seekbar).setMirrorForRtl(mirrorForRtl);
        }
        if (seekbar instanceof SeekBar) {
            if (startStretchView != null) {
                lp.addRule(RelativeLayout.END_OF, startStretchView.getId());
            }
            if (endStretchView != null) {
                lp.addRule(RelativeLayout.START_OF, endStretchView.getId());
            }
        }
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(seekbar, lp);
    }

    /**
     * Returns false after logging when there is no native seekbar, so the reflective callers stop.
     * Otherwise it caches the seekbar's runtime class if nothing was cached yet.
     */
    private boolean initSeekBarClass() {
        if (nativeSeekBar == null) {
            VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", "setTickCount mSeekbar is null");
            return false;
        }
        if (seekBarClass == null) {
            seekBarClass = nativeSeekBar.getClass();
        }
        return true;
    }

    private View createEndView() {
        return createStretchImageView(endViewDrawable);
    }

    /**
     * Returns params only when they are RelativeLayout params (LayoutParams here resolves to the
     * RelativeLayout type); callers treat null as "build new params from the size fields".
     */
    private LayoutParams getRelativeLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        LayoutParams lp = null;
        if (view.getLayoutParams() instanceof LayoutParams) {
            lp = (LayoutParams) view.getLayoutParams();
        }
        return lp;
    }

    /**
     * Returns null when the drawable is null, or when context is null, which happens only before
     * readAttributes has stored it.
     */
    private View createStretchImageView(Drawable stretchViewDrawable) {
        ImageView stretchView = null;
        if (stretchViewDrawable != null && context != null) {
            stretchView = new ImageView(context);
            stretchView.setImageDrawable(stretchViewDrawable);
        }
        return stretchView;
    }

    private View createStartView() {
        return createStretchImageView(startViewDrawable);
    }

    // 未指定的开始/结束view由属性中的drawable生成
    private void createStretchViews() {
        // A side that is still null after this has neither a supplied view nor a drawable, and
        // gets no view.
        if (startStretchView == null) {
            startStretchView = createStartView();
        }
        if (endStretchView == null) {
            endStretchView = createEndView();
        }
    }

    /**
     * Fallback for progress and tick level when there is no library seekbar. It invokes
     * setCurrentTickLevel(int) reflectively, and any lookup or invocation failure is swallowed.
     */
    private void setNativeTickLevel(int tickLevel) {
        if (nativeSeekBar == null) {
            VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", "setCurrentTickLevel mSeekbar is null");
            return;
        }
        try {
            // Only taken when no class was cached; the cached class and Method are then reused by
            // the other reflective callers.
            if (seekBarClass == null) {
                seekBarClass = Class.forName("android.widget.SeekBar");
            }
            if (seekBarClass != null && setCurrentTickLevelMethod == null) {
                setCurrentTickLevelMethod = seekBarClass.getMethod("setCurrentTickLevel", Integer.TYPE);
            }
            if (setCurrentTickLevelMethod != null) {
                setCurrentTickLevelMethod.invoke(nativeSeekBar, tickLevel);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Runs only with font-size adaptation enabled, a library seekbar present and its
     * applyGlobalTheme off. The base size comes from the view's params when positive, else from
     * the fields, and is passed with limitFontSizeLevel to VViewUtils.viewAutoSize.
     */
    private void autoSizeStretchViews(View start, View end) {
        if (!isAdapterFontSize || vSeekbar == null || vSeekbar.applyGlobalTheme) {
            return;
        }
        if (start != null) {
            LayoutParams startLp = getRelativeLayoutParams(start);
            int width = this.startViewWidth;
            int height = this.startViewHeight;
            // A view without RelativeLayout params gets params built from the fields.
            // addStretchViews then finds these params and takes its size and margins from them.
            if (startLp == null) {
                startLp = new LayoutParams(this.startViewWidth, this.startViewHeight);
                startLp.setMarginStart(startViewMarginStart);
                startLp.setMarginEnd(startViewMarginEnd);
                start.setLayoutParams(startLp);
            } else {
                // Only positive sizes count, so WRAP_CONTENT (-2), MATCH_PARENT (-1) and 0 fall
                // back to the field: params width WRAP_CONTENT with startViewWidth 24 gives 24.
                if (startLp.width > 0) {
                    width = startLp.width;
                }
                if (startLp.height > 0) {
                    height = startLp.height;
                }
            }
            VViewUtils.viewAutoSize(start, width, height, limitFontSizeLevel);
        }
        if (end != null) {
            LayoutParams endLp = getRelativeLayoutParams(end);
            int width = this.endViewWidth;
            int height = this.endViewHeight;
            if (endLp == null) {
                endLp = new LayoutParams(width, height);
                endLp.setMarginStart(endViewMarginStart);
                endLp.setMarginEnd(endViewMarginEnd);
                end.setLayoutParams(endLp);
            } else {
                if (endLp.width > 0) {
                    width = endLp.width;
                }
                if (endLp.height > 0) {
                    height = endLp.height;
                }
            }
            VViewUtils.viewAutoSize(end, width, height, limitFontSizeLevel);
        }
    }

    /**
     * 关闭自身和父布局的裁剪
     */
    private void setClipDisabled() {
        // Covers this layout and its direct parent only, so children can draw past these bounds;
        // ancestors further up still clip.
        setClipToPadding(false);
        setClipChildren(false);

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.setClipToPadding(false);
            viewGroup.setClipChildren(false);
        }
    }

    /**
     * Only the library seekbar supports thumb colors; with a native seekbar this does nothing.
     */
    public void setThumbColors(int startColor, int endColor) {
        if (!hasSeekbar()) {
            return;
        }
        if (vSeekbar != null) {
            vSeekbar.setThumbColors(startColor, endColor);
        }
    }

    /**
     * 设置拖动圆圈时图标，可以用来做一些动画
     */
    public void setThumbResourceAnimated(int res, boolean needAnim) {
        // Ignored without a library seekbar; setThumbResId calls this with needAnim false.
        if (vSeekbar == null) {
            return;
        }
        vSeekbar.setThumbResourceAnimated(res, needAnim);
    }

    /**
     * Without a library seekbar the progress value is sent as a tick level through reflection, and
     * the animate flag is dropped.
     */
    @Override
    public void setProgressWithAnimation(int progress, boolean animate) {
        if (vSeekbar != null) {
            vSeekbar.setProgressWithAnimation(progress, animate);
        } else {
            setNativeTickLevel(progress);
        }
    }

    @Override
    public void setSeekbarEnabledFlag(boolean enableFlag) {
        if (hasSeekbar()) {
            vSeekbar.setSeekbarEnabledFlag(enableFlag);
        }
    }

    /**
     * Returns 0 when there is no seekbar, the method can't be found, or the call throws.
     */
    @Override
    public int getCurrentTickLevel() {
        if (vSeekbar != null) {
            return vSeekbar.getCurrentTickLevel();
        } else {
            int tickLevel = 0;
            try {
                if (!initSeekBarClass()) {
                    return tickLevel;
                }
                if (seekBarClass != null && getCurrentTickLevelMethod == null) {
                    getCurrentTickLevelMethod = seekBarClass.getMethod("getCurrentTickLevel");
                }
                if (getCurrentTickLevelMethod != null) {
                    // The reflective result is an Integer and is unboxed here.
                    tickLevel = (int) getCurrentTickLevelMethod.invoke(nativeSeekBar);
                }
            } catch (Exception e) {
            }
            return tickLevel;
        }
    }

    /**
     * Library values are reported relative to setMinValue: with setMinValue 10 and an internal max
     * of 110 this returns 100. Native values are returned as they are.
     */
    @Override
    public int getMax() {
        if (vSeekbar != null) {
            return vSeekbar.getMax() - vSeekbar.setMinValue;
        }
        if (nativeSeekBar != null) {
            return nativeSeekBar.getMax();
        }
        return SeekbarInterface.super.getMax();
    }

    /**
     * Same offset as getMax: an internal min of 10 with setMinValue 10 reports 0.
     */
    @Override
    public int getMin() {
        if (vSeekbar != null) {
            return vSeekbar.getMin() - vSeekbar.setMinValue;
        }
        if (nativeSeekBar != null) {
            return nativeSeekBar.getMin();
        }
        return SeekbarInterface.super.getMin();
    }

    /**
     * Library progress is shifted by setMinValue like getMax and getMin; returns 0 after logging
     * when neither seekbar exists.
     */
    public int getProgress() {
        if (!hasSeekbar()) {
            if (nativeSeekBar == null) {
                VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", " mSeekbar is null");
                return 0;
            } else {
                return nativeSeekBar.getProgress();
            }
        } else {
            return vSeekbar.getProgress() - vSeekbar.setMinValue;
        }
    }

    /**
     * Library seekbar first, then native; with neither it logs and returns null.
     */
    public ProgressBar getProgressBar() {
        if (hasSeekbar()) {
            return vSeekbar;
        } else if (nativeSeekBar != null) {
            return nativeSeekBar;
        } else {
            VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", "getProgressBar mSeekbar is null");
            return (ProgressBar) nativeSeekBar;
        }
    }

    public View getStretchEndView() {
        return endStretchView;
    }

    public View getStretchStartView() {
        return startStretchView;
    }

    /**
     * Returns null after logging when neither seekbar exists.
     */
    public Drawable getThumb() {
        if (hasSeekbar()) {
            return vSeekbar.getThumb();
        } else {
            if (nativeSeekBar == null) {
                VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", " mSeekbar is null");
                return null;
            } else {
                return nativeSeekBar.getThumb();
            }
        }
    }

    /**
     * Returns 0 after logging when neither seekbar exists.
     */
    public int getThumbOffset() {
        if (hasSeekbar()) {
            return vSeekbar.getThumbOffset();
        } else {
            if (nativeSeekBar == null) {
                VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", " mSeekbar is null");
                return 0;
            } else {
                return nativeSeekBar.getThumbOffset();
            }
        }
    }


    /**
     * 替换开始和结束的拉伸view，并重新添加seekbar
     */
    public void replaceStretchViews(View startStretchView, View endStretchView) {
        // A null argument keeps that side's current view. Each supplied view is detached from its
        // old parent, the current one is removed, and the new one is added through
        // addStretchViews, which also refreshes the size and margin fields from its params.
        if (startStretchView == null && endStretchView == null) {
            return;
        }
        if (startStretchView != null) {
            if (startStretchView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) startStretchView.getParent();
                parent.removeView(startStretchView);
            }
            removeView(getStretchStartView());
            addStretchViews(startStretchView, null);
        }
        if (endStretchView != null) {
            if (endStretchView.getParent() instanceof ViewGroup) {
                ViewGroup endParent = (ViewGroup) endStretchView.getParent();
                endParent.removeView(endStretchView);
            }
            removeView(getStretchEndView());
            addStretchViews(null, endStretchView);
        }
        // The seekbar is removed and re-added so its END_OF/START_OF rules point at the new views'
        // ids. Width is MATCH_PARENT because at least one side view now exists.
        if (vSeekbar != null) {
            removeView(vSeekbar);
            addSeekbarView(vSeekbar, LayoutParams.MATCH_PARENT, seekbarHeight);
        }
        if (nativeSeekBar != null) {
            removeView(nativeSeekBar);
            addSeekbarView(nativeSeekBar, LayoutParams.MATCH_PARENT, seekbarHeight);
        }
    }

    /**
     * Reports the seekbar's own state first, so it matches what the user can interact with.
     */
    @Override
    public boolean isEnabled() {
        if (vSeekbar != null) {
            return vSeekbar.isEnabled();
        }
        if (nativeSeekBar != null) {
            return nativeSeekBar.isEnabled();
        }
        return super.isEnabled();
    }


    /**
     * 跟系统色
     */
    public void applyFollowSystemColor(boolean enable) {
        // Same as setFollowSystemColor; ignored without a library seekbar.
        setFollowSystemColor(enable);
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        if ( hasSeekbar() ) {
            vSeekbar.setShadowEnabled(shadowEnabled);
        }
    }

    /**
     * Also passes attachment on to the library seekbar explicitly.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (vSeekbar != null) {
            vSeekbar.onAttachedToWindow();
        }
    }

    /**
     * Touches reaching this layout are shifted by the child's left/top into its coordinates,
     * dispatched, then shifted back so the caller's event is unchanged. Example: x=30 with the
     * seekbar's left at 56 is delivered as x=-26. The gesture is always consumed while a seekbar
     * exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (vSeekbar != null) {
            event.offsetLocation(-vSeekbar.getLeft(), -vSeekbar.getTop());
            vSeekbar.dispatchTouchEvent(event);
            event.offsetLocation(vSeekbar.getLeft(), vSeekbar.getTop());
            return true;
        } else if (nativeSeekBar != null) {
            event.offsetLocation(-nativeSeekBar.getLeft(), -nativeSeekBar.getTop());
            nativeSeekBar.dispatchTouchEvent(event);
            event.offsetLocation(nativeSeekBar.getLeft(), nativeSeekBar.getTop());
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores context, which createStretchImageView and the color setters use later. Both side
     * views default to defaultViewWidth for width and height, outer margins to
     * defaultMarginStartEnd and inner gaps to defaultMarginSeekbar. It runs from the constructor,
     * so an override sees subclass fields not yet initialized.
     */
    protected void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, defStyleRes);
        progressInThumbCenter = ta.getBoolean(R.styleable.SeekBar_isProgressInThumbCenter, true);
        isAdapterFontSize = ta.getBoolean(R.styleable.SeekBar_isAdapterFontSize, false);
        limitFontSizeLevel = ta.getInt(R.styleable.SeekBar_limitFontSizeLevel, -1);
        allowStretch = ta.getBoolean(R.styleable.SeekBar_isAllowStretch, true);
        showEffectColor = ta.getBoolean(R.styleable.SeekBar_isShowEffectColor, true);
        showThumbMaterial = ta.getBoolean(R.styleable.SeekBar_isShowThumbMaterial, false);
        this.startViewWidth = ta.getDimensionPixelSize(R.styleable.SeekBar_startViewWidth, defaultViewWidth);
        this.startViewHeight = ta.getDimensionPixelSize(R.styleable.SeekBar_startViewHeight, defaultViewWidth);
        this.startViewMarginStart = ta.getDimensionPixelSize(R.styleable.SeekBar_startViewMarginStart, defaultMarginStartEnd);
        this.startViewMarginEnd = ta.getDimensionPixelSize(R.styleable.SeekBar_startViewMarginEnd, defaultMarginSeekbar);
        this.startViewDrawable = ta.getDrawable(R.styleable.SeekBar_startViewDrawable);
        this.endViewWidth = ta.getDimensionPixelSize(R.styleable.SeekBar_endViewWidth, defaultViewWidth);
        this.endViewHeight = ta.getDimensionPixelSize(R.styleable.SeekBar_endViewHeight, defaultViewWidth);
        this.endViewMarginEnd = ta.getDimensionPixelSize(R.styleable.SeekBar_endViewMarginEnd, defaultMarginStartEnd);
        this.endViewMarginStart = ta.getDimensionPixelSize(R.styleable.SeekBar_endViewMarginStart, defaultMarginSeekbar);
        this.endViewDrawable = ta.getDrawable(R.styleable.SeekBar_endViewDrawable);
        mirrorForRtl = ta.getBoolean(R.styleable.SeekBar_mirrorForRtl, true);
        ta.recycle();
        romVersion = VRomVersionUtils.getCurrentRomVersion();
    }

    /**
     * Passes no views, so side views come only from the attribute drawables.
     */
    protected void initSeekbar(final boolean isVigourStyle, int seekbarWidth, int seekbarHeight, boolean bottomDefinedByUser) {
        initSeekbarViews(isVigourStyle, seekbarWidth, seekbarHeight, bottomDefinedByUser, null, null);
    }

    /**
     * May be called again; it clears all children and both seekbar fields first. With
     * GearUtils.isNewSeekbar a factory seekbar is built for the chosen style. Otherwise, vigour
     * style without needCustomSeekbar gives a platform SeekBar, and every other case gives a
     * library seekbar from createVigourSeekbar or createCompatSeekbar, chosen by
     * bottomDefinedByUser.
     */
    protected void initSeekbarViews(final boolean isVigourStyle, int seekbarWidth, int seekbarHeight, boolean bottomDefinedByUser, View startStretchView, View endStretchView) {
        this.isVigourStyle = isVigourStyle;
        factory = new SeekbarFactory(mirrorForRtl, isVigourStyle);
        this.seekbarHeight = seekbarHeight;
        removeAllViews();
        vSeekbar = null;
        nativeSeekBar = null;
        this.startStretchView = startStretchView;
        this.endStretchView = endStretchView;
        // Must come after the fields take the arguments, so supplied views win over drawable-based
        // ones.
        createStretchViews();
        try {
            if (GearUtils.isNewSeekbar) {
                if (this.isVigourStyle) {
                    vSeekbar = factory.createVigourSeekbar(context, bottomDefinedByUser, useNewSeekbar);
                } else {
                    vSeekbar = factory.createSeekbar(context, bottomDefinedByUser, useNewSeekbar);
                }
                this.vSeekbar.setAllowStretch(this.allowStretch);
                this.vSeekbar.setProgressInThumbCenter(this.progressInThumbCenter);
                // The requested width is used only when there are no side views; otherwise the
                // seekbar stretches between them.
                if (this.startStretchView == null && this.endStretchView == null) {
                    addSeekbarView(vSeekbar, seekbarWidth, this.seekbarHeight);
                } else {
                    addSeekbarView(vSeekbar, LayoutParams.MATCH_PARENT, this.seekbarHeight);
                }
            } else if (this.isVigourStyle && !GearUtils.needCustomSeekbar(context)) {
                if (bottomDefinedByUser) {
                    nativeSeekBar = factory.createNativeSeekbar(context);
                } else {
                    // The style is looked up by name. An id of 0 means it was not found, and then
                    // R.style.Widget_TorviRia_SeekBar is used.
                    int seekbarStyle = VResUtils.getIdentifier(context, "vivo:style/Widget.Vigour.SeekBar.Light", "null", "vivo");
                    nativeSeekBar = new SeekBar(context, null, 0, (seekbarStyle != 0 ? seekbarStyle : R.style.Widget_TorviRia_SeekBar));
                }
                // A null seekbar returns early, leaving only the side views created above without
                // adding them.
                if (this.nativeSeekBar == null) {
                    return;
                }
                if (this.startStretchView == null && this.endStretchView == null) {
                    addSeekbarView(nativeSeekBar, seekbarWidth, this.seekbarHeight);
                } else {
                    addSeekbarView(nativeSeekBar, LayoutParams.MATCH_PARENT, this.seekbarHeight);
                }
            } else {
                if (bottomDefinedByUser) {
                    vSeekbar = factory.createVigourSeekbar(context, true, useNewSeekbar);
                } else {
                    vSeekbar = factory.createCompatSeekbar(context, false);
                }
                if (this.vSeekbar == null) {
                    return;
                }
                this.vSeekbar.setAllowStretch(this.allowStretch);
                this.vSeekbar.setProgressInThumbCenter(this.progressInThumbCenter);
                if (this.startStretchView == null && this.endStretchView == null) {
                    addSeekbarView(vSeekbar, seekbarWidth, this.seekbarHeight);
                } else {
                    addSeekbarView(vSeekbar, LayoutParams.MATCH_PARENT, this.seekbarHeight);
                }
            }
        } catch (Exception e) {
            VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", "init error:" + e.getMessage());
        }
        // Runs after any branch, including after a caught exception, as long as a library seekbar
        // was created.
        if (vSeekbar != null) {
            VReflectionUtils.setNightMode(vSeekbar, 0);
        }
    }

    /**
     * False for a native-backed instance, so the setters that test only this ignore the native
     * seekbar.
     */
    protected boolean hasSeekbar() {
        return vSeekbar != null;
    }

    @Override
    public void setAllowRefreshColorWhenAttach(boolean allowRefreshColorWhenAttach) {
        if (!hasSeekbar()) return;
        this.vSeekbar.setAllowRefreshColorWhenAttach(allowRefreshColorWhenAttach);
    }

    /**
     * Changes only the live seekbar; the allowStretch field is untouched, so the next
     * initSeekbarViews applies the attribute value again.
     */
    public void setAllowStretchAnimator(boolean allow) {
        if (vSeekbar == null) return;
        vSeekbar.setAllowStretch(allow);
    }


    @Override
    public void setAnimDistance(int animDistance) {
        if (!hasSeekbar()) return;
        this.vSeekbar.setAnimDistance(animDistance);
    }

    public void setBroadcastComponentName(String componentName) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setBroadcastComponentName(componentName);
    }

    /**
     * Takes effect only when the library seekbar is a VSeekbarColorEffect; otherwise it is
     * silently ignored.
     */
    public void setClipThumbRect(boolean clip) {
        if ( vSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) vSeekbar).setClipThumbRect(clip);
        }
    }

    /**
     * Ignored unless the new-seekbar mode is on and a library seekbar exists.
     */
    public void setContinuous(boolean each) {
        if (!GearUtils.isNewSeekbar) return;
        if (vSeekbar == null) return;
        vSeekbar.setContinuous(each);
    }


    /**
     * Falls back to the reflective setter when only a native seekbar exists.
     */
    @Override
    public void setCurrentTickLevel(int level) {
        if (hasSeekbar()) {
            vSeekbar.setCurrentTickLevel(level);
        } else {
            setNativeTickLevel(level);
        }
    }


    /**
     * Same as setAnchorView with anchorCustomWith false.
     */
    public void setCustomAnchor(ViewGroup anchorView) {
        setAnchorView(anchorView, false);
    }

    public void setCustomLogicListener(CustomLogicListener customLogicListener) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setCustomLogicListener(customLogicListener);
    }

    /**
     * The same flag is applied both as setNeedRadius and as setEnableBackgroundCorner.
     */
    public void setEnableBackgroundCorner(boolean enableBackgroundCorner) {
        if (vSeekbar != null) {
            this.vSeekbar.setNeedRadius(enableBackgroundCorner);
            vSeekbar.setEnableBackgroundCorner(enableBackgroundCorner);
        }
    }

    @Override
    public void setEnableStick(boolean enable) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setEnableStick(enable);
    }

    /**
     * The seekbar is updated before this layout's own enabled state, so both agree; isEnabled
     * reads the seekbar's state first.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (vSeekbar != null) {
            vSeekbar.setEnabled(enabled);
        } else if (nativeSeekBar != null) {
            nativeSeekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);

    }

    /**
     * Only informs the library seekbar; the view is not added to this layout and the field is
     * unchanged. replaceStretchViews does both.
     */
    public void setEndStretchView(View endStretchView) {
        if ( vSeekbar != null )
            vSeekbar.setEndStretchView(endStretchView);
    }

    public void setFollowSystemCallback(boolean followSystemCallback) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setFollowSystemTalkback(followSystemCallback);
    }

    public void setFollowSystemColor(boolean followSystemCallback) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setFollowSystemColor(followSystemCallback);
    }

    public void setForceSeekbarChangeCallback(boolean forceSeekbarChangeCallback) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setForceSeekbarChangeCallback(forceSeekbarChangeCallback);
    }

    /**
     * Ignored unless the library seekbar is a VAbsSeekbarNewStyle.
     */
    public void setForceShowTickMark(boolean enable) {
        if ( vSeekbar instanceof VAbsSeekbarNewStyle ) {
            ((VAbsSeekbarNewStyle) vSeekbar).setForceShowTickMark(enable);
        }
    }

    /**
     * Runs the interface default first, then passes the same value unchanged to whichever seekbar
     * exists.
     */
    @Override
    public void setMax(int max) {
        SeekbarInterface.super.setMax(max);
        if ( vSeekbar != null ) {
            vSeekbar.setMax(max);
        }
        if ( nativeSeekBar != null ) {
            nativeSeekBar.setMax(max);
        }
    }

    /**
     * Same order as setMax: interface default first, then the existing seekbar.
     */
    @Override
    public void setMin(int min) {
        SeekbarInterface.super.setMin(min);
        if ( vSeekbar != null ) {
            vSeekbar.setMin(min);
        }
        if ( nativeSeekBar != null ) {
            nativeSeekBar.setMin(min);
        }
    }

    public void setMinHeight(int minHeight) {
        if ( vSeekbar != null ) {
            vSeekbar.setMinHeight(minHeight);
        }
    }

    /**
     * The library seekbar is set through setProgressInternal with all three flags false; the
     * native one through SeekBar.setProgress.
     */
    public void setProgress(int progress) {
        if ( hasSeekbar() ) {
            vSeekbar.setProgressInternal(progress, false, false, false);
        } else if ( nativeSeekBar != null ){
            nativeSeekBar.setProgress(progress);
        } else {
            VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", " mSeekbar is null");
        }
    }

    @Override
    public void setProgressChangeImmediately(boolean noDelay) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setProgressChangeImmediately(noDelay);
    }

    /**
     * Reaches both kinds, unlike setProgressDrawableResId, which reaches only the library seekbar.
     */
    public void setProgressDrawable(Drawable drawable) {
        if ( vSeekbar != null) {
            vSeekbar.setProgressDrawable(drawable);
        }
        if ( nativeSeekBar != null ) {
            nativeSeekBar.setProgressDrawable(drawable);
        }
    }

    public void setProgressDrawableResId(int resId) {
        if ( vSeekbar != null) {
            vSeekbar.setProgressDrawableResId(resId);
        }
    }

    public void setSeekbarTalkbackCallback(SeekBarTalkbackCallback callback) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setSeekBarTalkCallback(callback);
    }

    public void setShowBorderLight(boolean isShow) {
        if ( vSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) vSeekbar).setShowBorderLight(isShow);
        }
    }

    /**
     * addSeekbarView calls this with the attribute value, so a value set here lasts only until the
     * seekbar is next re-added.
     */
    public void setShowEffectColor(boolean isShow) {
        if ( vSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) vSeekbar).setShowEffectColor(isShow);
        }
    }

    public void setShowThumbMaterial(boolean enable) {
        if ( vSeekbar instanceof VSeekbarColorEffect) {
            ((VSeekbarColorEffect) vSeekbar).setShowThumbMaterial(enable);
        }
    }

    /**
     * Like setEndStretchView: informs the library seekbar only, with no change to layout or
     * fields.
     */
    public void setStartStretchView(View startStretchView) {
        if ( vSeekbar != null )
            vSeekbar.setStartStretchView(startStretchView);
    }

    public void setStretchRate(float stretchRate) {
        if ( vSeekbar != null ) {
            vSeekbar.setStretchRate(stretchRate);
        }
    }

    /**
     * Goes through setThumbDrawable without animation, so the stored vigour style is applied again
     * afterwards.
     */
    public void setThumb(Drawable thumb) {
        setThumbDrawable(thumb, false);
    }

    /**
     * Takes a color resource id and resolves it through VResUtils.getColor; setThumbColorInt takes
     * a resolved color int. Both set start and end to the same color.
     */
    public void setThumbColor(int color) {
        if ( !hasSeekbar() ) return;
        int thumbColor = VResUtils.getColor(context, color);
        this.vSeekbar.setThumbColors(thumbColor, thumbColor);
    }

    public void setThumbColorInt(int color) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setThumbColors(color, color);
    }

    /**
     * Logs and does nothing when neither seekbar exists.
     */
    public void setThumbOffset(int offset) {
        if ( hasSeekbar() ) {
            vSeekbar.setThumbOffset(offset);
        } else {
            if ( nativeSeekBar == null ) {
                VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", " mSeekbar is null");
                return;
            } else {
                nativeSeekBar.setThumbOffset(offset);
            }
        }
    }

    /**
     * 设置拖动圆圈时图标，不带动画
     */
    public void setThumbResId(int res) {
        // Same as setThumbResourceAnimated with animation off.
        setThumbResourceAnimated(res, false);
    }

    /**
     * With only a native seekbar, setTickContentDes(List) is invoked reflectively, and failures
     * are swallowed.
     */
    @Override
    public void setTickContentDes(List contentDesList) {
        if(this.hasSeekbar()){
            this.vSeekbar.setTickContentDes(contentDesList);
        }else{
            try {
                if (!initSeekBarClass()) {
                    return;
                }
                if (seekBarClass != null && setTickContentDesMethod == null) {
                    setTickContentDesMethod = seekBarClass.getMethod("setTickContentDes", List.class);
                }
                if (setTickContentDesMethod != null) {
                    setTickContentDesMethod.invoke(nativeSeekBar, contentDesList);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Logs the count at debug level. initSeekBarClass guarantees seekBarClass is set before the
     * lookup, so the native path needs no separate null check.
     */
    @Override
    public void setTickCount(int count) {
        VLogUtils.d("VSeekbarBaseCompat_vseekbar_6.1.0.3", "setTickCount :" + count);
        if (vSeekbar != null) {
            vSeekbar.setTickCount(count);
        } else {
            try {
                if (!initSeekBarClass()) {
                    return;
                }
                if (setTickCountMethod == null) {
                    setTickCountMethod = seekBarClass.getMethod("setTickCount", int.class);
                }
                if (setTickCountMethod != null) {
                    setTickCountMethod.invoke(nativeSeekBar, count);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs and does nothing when neither seekbar exists.
     */
    public void setTickMark(Drawable tickMark) {
        if ( hasSeekbar() ) {
            vSeekbar.setTickMark(tickMark);
        } else if (nativeSeekBar != null) {
            nativeSeekBar.setTickMark(tickMark);
        } else {
            VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", "setTickMark mSeekbar is null");
            return;
        }
    }

    public void setTickMarkColor(int color) {
        if (vSeekbar != null) {
            vSeekbar.setTickMarkColor(color);
        }
    }

    @Override
    public void setToastColor(int color) {
        if ( vSeekbar != null ) {
            vSeekbar.setToastColor(color);
        }
    }

    public void setToastLeftOverSeekbar(int toastLeftOverSeekbar) {
        if ( vSeekbar != null ) {
            vSeekbar.setToastLeftOverSeekbar(toastLeftOverSeekbar);
        }
    }

    public void setToastLeftPadding(int padding) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setToastLeftPadding(padding);
    }

    public void setToastMinWidth(int minWidth) {
        if ( vSeekbar != null ) {
            vSeekbar.setToastMinWidth(minWidth);
        }
    }

    /**
     * Null or empty strings are dropped before reaching the seekbar.
     */
    public void setToastMinWidthFormString(String string) {
        if (string == null || string.isEmpty()) return;
        if ( vSeekbar != null ) {
            vSeekbar.setToastMinWidthFormString(string);
        }
    }

    public void setToastRightOverSeekbar(int rightOverSeekbar) {
        if ( vSeekbar != null ) {
            vSeekbar.setToastRightOverSeekbar(rightOverSeekbar);
        }
    }

    public void setToastRightPadding(int padding) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setToastRightPadding(padding);
    }

    @Override
    public void setToastTextColor(int color) {
        if ( this.hasSeekbar() ) {
            this.vSeekbar.setToastTextColor(color);
        }
    }

    @Override
    public void setToastListener(ToastListener toastListener) {
        if ( hasSeekbar() ) {
            vSeekbar.setToastListener(toastListener);
        }
    }

    @Override
    public void setToastListener(ToastChangeListener toastChangeListener) {
        if ( hasSeekbar() ) {
            vSeekbar.setToastListener(toastChangeListener);
        }
    }

    public void setTouchable(boolean touchable) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setTouchable(touchable);
    }

    public void setUseDisableAlpha(boolean isUse) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setUseDisableAlpha(isUse);
    }

    /**
     * The value is stored even with no seekbar, so setThumbDrawable can apply it later. The native
     * path runs only when romVersion is at least 13.0: with 12.5 the native seekbar is left as is.
     */
    public void setVigourStyle(boolean enabled) {
        this.vigourStyle = enabled;
        if (hasSeekbar()) {
            vSeekbar.setVigourStyle(vigourStyle);
        } else if (nativeSeekBar != null && romVersion >= 13.0f) {
            try {
                if (!initSeekBarClass()) {
                    return;
                }
                if (seekBarClass != null && setVigourStyleMethod == null) {
                    setVigourStyleMethod = seekBarClass.getMethod("setVigourStyle", boolean.class);
                }
                if (setVigourStyleMethod != null) {
                    setVigourStyleMethod.invoke(nativeSeekBar, vigourStyle);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With anchorCustomWith false this is what setCustomAnchor does; ignored without a library
     * seekbar.
     */
    public void setAnchorView(ViewGroup anchorView, boolean anchorCustomWith) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setAnchorView(anchorView, anchorCustomWith);
    }


    /**
     * All three arguments are color resource ids, each resolved to a color int before being passed
     * on.
     */
    public void setColors(int defaultColor, int touchDownColor, int effectColor) {
        if ( !hasSeekbar() ) return;
        this.vSeekbar.setColors(VResUtils.getColor(context, defaultColor),
                VResUtils.getColor(context, touchDownColor), VResUtils.getColor(context, effectColor));
    }


    /**
     * Protected and called from the constructor; calling it again posts another run of the same
     * clip setup.
     */
    protected void scheduleClipSetup() {
        post(new Runnable() {
            @Override
            public void run() {
                setClipDisabled();
            }
        });
    }

    /**
     * 提供给到seekbar对象，方便做一些处理
     */
    public void setThumbDrawable(Drawable thumb, boolean needAnim) {
        // After the thumb changes, setVigourStyle runs again with the stored value. When neither
        // seekbar exists the early return skips that step.
        if ( hasSeekbar() ) {
            vSeekbar.setThumbDrawable(thumb, needAnim);
        } else {
            if ( nativeSeekBar == null ) {
                VLogUtils.e("VSeekbarBaseCompat_vseekbar_6.1.0.3", " mSeekbar is null");
                return;
            } else {
                nativeSeekBar.setThumb(thumb);
            }
        }
        //更新一下 上一个设置的风格
        setVigourStyle(vigourStyle);
    }
}
