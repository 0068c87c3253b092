/*
 * Builds the pen-settings popup where the user picks a brush size, opacity, pressure sensitivity
 * and outline mode, and marks the current pen as a favorite or not. bindView looks up and styles
 * the child views. bindEvent sends their changes to the OperateCallback set by setOperateCallback,
 * and that callback supplies the current Pen for favorite checks. The ROM version check chooses
 * which of two size controls is used, and every method that touches the size control repeats that
 * check. The window height is measured once at construction and then reduced by the heights of the
 * pressure and outline sections while they are hidden. setPen should run before
 * showPressureSensitiveIfNeed, because only setPen sets the flag that lets the pressure section
 * appear.
 */
package com.vivo.penengine.common.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FastClickUtils;
import com.vivo.penengine.common.util.FontSizeLimitUtils;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.ToastUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.VivoUtil;
import com.vivo.penengine.common.view.AlphaProgressView;
import com.vivo.penengine.common.view.BrushSizeProgressView;
import com.vivo.penengine.common.view.BrushSizeSelectView;
import com.vivo.penengine.common.view.SwitchImageLayout;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;
import com.vivo.penengine.toolpicker.view.PreviewStrokeView;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 用来选择笔尖尺寸的Popup
 */
public class SizeSelectPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Receives every user change; release clears it, and from then on the null checks in each
     * listener drop events.
     */
    private OperateCallback mCallback;
    /**
     * Night-mode state last applied by updateUI; bindView first reads it from the system, and
     * setIsNightMode compares against it to skip repeated restyling.
     */
    private boolean mIsNightMode;
    private TextView mBrushNameView;
    private PreviewStrokeView mStrokePreview;
    private SwitchImageLayout mCollectBrushLayout;
    private AlphaProgressView mAlphaProgressView;
    private BrushSizeSelectView mBrushSizeSelectView;
    private BrushSizeProgressView mBrushSizeProgressView;

    private LinearLayout mSensitiveLayout; // 笔压感layout
    private TextView mSensitiveLabel;
    private VProgressSeekbarCompat mSeekbarCompat;

    private FrameLayout mDrawLineLayout; // 描边layout
    private TextView mDrawLineLabel;
    private VLoadingMoveBoolButton mDrawLineSwitch;

    private ScrollView mScrollView;

    /**
     * Content height measured in the constructor with both optional sections counted; updateHeight
     * subtracts from this value instead of measuring again.
     */
    private final int mMeasureHeight;
    /**
     * Heights of the pressure and outline sections taken in the constructor, used to shrink the
     * window when a section is hidden.
     */
    private final int mSensitiveLayoutHeight;
    private final int mDrawLineLayoutHeight;

    /**
     * 是否需要展示笔压感layout
     **/
    private boolean mNeedShowSensitiveLayout;

    /**
     * 是否需要展示描边layout
     **/
    private boolean mNeedShowDrawLineSwitch;

    /**
     * 当前笔尖是否随压感变化
     **/
    private boolean mBrushWithPressure;

    /**
     * 当前笔是否已收藏
     */
    private boolean mCollected;

    /**
     * 第一次展示
     */
    private boolean mFirstShow = true;

    /**
     * Width comes from a dimension resource; height is measured at that exact width with a height
     * spec of 0 (unspecified), so the children report their natural height. The views assigned in
     * bindView must already exist here, because their fields are read right after super returns.
     */
    public SizeSelectPopupWindow(Context context, boolean applyLiquidDeform) {
        super(context, applyLiquidDeform);
        this.mContext = context;
        setWidth((int) context.getResources().getDimension(R.dimen.size_select_width));

        final View contentView = getContentView();
        mSensitiveLayout.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                0);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), 0);

        // Full height including both optional sections, whatever their visibility in the inflated
        // layout at this moment.
        mMeasureHeight = contentView.getMeasuredHeight();
        mSensitiveLayoutHeight = mSensitiveLayout.getMeasuredHeight();
        mDrawLineLayoutHeight = mDrawLineLayout.getMeasuredHeight();
        setHeight(mMeasureHeight);
    }

    /**
     * Looks up every child view and applies the widgets' night-mode setting with 0. It then runs
     * initBrushSizeView, initSeekbar and updateUI in that order, because updateUI reads views and
     * the night flag set earlier in this method.
     */
    @Override
    public void bindView() {
        mBrushNameView = view.findViewById(R.id.brush_name);
        VReflectionUtils.setNightMode(mBrushNameView, 0);
        mStrokePreview = view.findViewById(R.id.stroke_preview);
        mCollectBrushLayout = view.findViewById(R.id.brush_collection);
        VReflectionUtils.setNightMode(mCollectBrushLayout, 0);

        mAlphaProgressView = view.findViewById(R.id.alpha_progressView);
        VReflectionUtils.setNightMode(mAlphaProgressView, 0);
        mBrushSizeSelectView = (BrushSizeSelectView) view.findViewById(R.id.brush_size_select_view);
        mBrushSizeProgressView = view.findViewById(R.id.brush_size_progressView);
        mSensitiveLayout = view.findViewById(R.id.pressure_sensitive_layout);
        mSensitiveLabel = view.findViewById(R.id.pressure_sensitive_label);
        VReflectionUtils.setNightMode(mSensitiveLabel, 0);
        mSeekbarCompat = view.findViewById(R.id.pressure_sensitive_seekbar);

        mDrawLineLayout = view.findViewById(R.id.draw_line_layout);
        mDrawLineLabel = view.findViewById(R.id.draw_line_label);
        VReflectionUtils.setNightMode(mDrawLineLabel, 0);
        mDrawLineSwitch = view.findViewById(R.id.draw_line_switch);
        mDrawLineSwitch.setNightMode(0);

        mScrollView = view.findViewById(R.id.content_scroll_view);
        ReflectUtil.applySpringEffectRely(mScrollView);

        // Read before updateUI below, which picks every text and icon color from this flag.
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        VReflectionUtils.setNightMode(mStrokePreview, 0);

        initBrushSizeView();
        initSeekbar();
        updateUI();
        // The favorite toggle is shown only on pad devices; on other devices it is removed from
        // the layout.
        if (!DeviceUtil.isPadDevice) {
            mCollectBrushLayout.setVisibility(View.GONE);
        }
        mDrawLineSwitch.getMoveBoolButton().setContentDescription(mContext.getString(R.string.draw_line_label));
        mCollectBrushLayout.setContentDescription(mContext.getString(R.string.brush_favorites_title));
        // Limits the font scale of the brush name and outline labels to the level the utility
        // returns for this context.
        int fontSizeLimitLevel = FontSizeLimitUtils.getFontSizeLimitLevel(mContext, 5, 5, 3);
        List<TextView> list = Arrays.asList(mBrushNameView, mDrawLineLabel);
        // On newer ROMs the three sliders are registered as blocked views for the liquid deform
        // effect.
        if (SystemPropertiesUtils.isRomVersionOver17()) {
            addLiquidDeformBlockedView(mAlphaProgressView);
            addLiquidDeformBlockedView(mBrushSizeProgressView);
            addLiquidDeformBlockedView(mSeekbarCompat);
        }
        FontSizeLimitUtils.resetFontSizeIfNeeded(mContext, list, fontSizeLimitLevel);
    }


    /**
     * Rebuilds only the checked favorite icon in the current theme main color; updateUI builds
     * this icon and the unchecked one as well.
     */
    @Override
    protected void applyThemeColor() {
        Drawable collectCheckedIcon = SymbolAdapterUtil.generateSymbolDrawableIfNeed(mContext,
                1060879,
                mThemeMainColor,
                500,
                DisplayUtil.sp2px(mContext, 14),
                R.drawable.brush_collection_has_save_icon);
        mCollectBrushLayout.setCheckedDrawable(collectCheckedIcon);
    }

    /**
     * Shows exactly one size control: the BrushSizeSelectView on older ROMs, the
     * BrushSizeProgressView otherwise. bindEvent, updateUI, setPen, setSelectSizeLevel and
     * setSelectColor branch on the same check, so they drive only the visible control.
     */
    private void initBrushSizeView() {
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeProgressView.setVisibility(View.GONE);
            mBrushSizeSelectView.setVisibility(View.VISIBLE);
        } else {
            mBrushSizeProgressView.setVisibility(View.VISIBLE);
            mBrushSizeSelectView.setVisibility(View.GONE);
        }
    }

    private void initSeekbar() {

        mSeekbarCompat.setGridRuleWithSize(false, -1, VResUtils.dp2Px(18));
        VReflectionUtils.setNightMode(mSeekbarCompat, 0);
        mSeekbarCompat.setFollowSystemColor(true);
        mSeekbarCompat.setVigourStyle(true);
        mSeekbarCompat.setAllowRefreshColorWhenAttach(true);
        ProgressBar progressBar = mSeekbarCompat.getProgressBar();
        // Progress runs from 0 to 100 as a percentage of the stored fountain pen sensitivity; the
        // float is truncated, so 0.555 shows as 55.
        progressBar.setMax(100);
        progressBar.setProgress((int) (PenDataManager.getFountainPenPressureSensitivity(mContext) * 100));
        // Formats the drag toast as the value followed by the locale's percent symbol, so 40
        // becomes 40% where that symbol is %.
        mSeekbarCompat.setToastListener(new VProgressSeekbarCompat.TextFormatter() {
            @Override
            public String getText(int value) {
                Locale currentLocale = VivoUtil.getCurrentLocale(mContext);
                return String.format(
                        currentLocale,
                        "%d%s",
                        value,
                        DecimalFormatSymbols.getInstance(currentLocale).getPercent()
                );
            }
        });
        mSeekbarCompat.setOnSeekBarChangeListener(new VProgressSeekbarCompat.ProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(VProgressSeekbarCompat vProgressSeekbarCompat) {

            }

            // The callback fires only when the drag ends, not on every step; a final progress of
            // 55 is reported as 0.55f.
            @Override
            public void onStopTrackingTouch(VProgressSeekbarCompat vProgressSeekbarCompat) {
                float x = (vProgressSeekbarCompat.getProgress() * 1.0f) / 100.0f;
                if (mCallback != null) {
                    mCallback.onPressureSensitiveChanged(x);
                }
            }

            @Override
            public void onProgressChanged(VProgressSeekbarCompat vProgressSeekbarCompat, int progress, boolean fromUser) {

            }
        });
    }


    /**
     * super is always called, but the popup restyles itself only when the flag actually changes.
     */
    @Override
    public void setIsNightMode(boolean isNightMode) {
        super.setIsNightMode(isNightMode);
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        updateUI();
    }

    /**
     * Applies night or day colors to the visible size control, the labels and the favorite icons.
     * Both favorite drawables are rebuilt, so the checked and unchecked states match the current
     * mode and theme color.
     */
    private void updateUI() {
        // 笔尖大小
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.onNightModeChanged(mIsNightMode);
        } else {
            mBrushSizeProgressView.setIsNightMode(mIsNightMode);
        }

        // SeekBar背景字体颜色
        mAlphaProgressView.setTextColor(mContext.getColor(R.color.size_select_seekbar_text_color));

        // 笔名称
        mBrushNameView.setTextColor(mContext.getColor(mIsNightMode ? R.color.popup_text_night_color : R.color.popup_text_color));

        mDrawLineLabel.setTextColor(mContext.getColor(mIsNightMode ? R.color.popup_text_night_color : R.color.popup_text_color));

        // 收藏按钮
        Drawable collectCheckedIcon = SymbolAdapterUtil.generateSymbolDrawableIfNeed(mContext,
                1060879,
                mThemeMainColor,
                500,
                DisplayUtil.sp2px(mContext, 14),
                R.drawable.brush_collection_has_save_icon);

        mCollectBrushLayout.setCheckedDrawable(collectCheckedIcon);

        boolean isNightModeLocal = mIsNightMode;
        int resId = isNightModeLocal ? R.drawable.brush_collection_icon_night : R.drawable.brush_collection_icon;
        int color = mContext.getColor(isNightModeLocal ? R.color.popup_symbol_collect_night_color : R.color.popup_symbol_collect_color);
        Drawable collectIcon = SymbolAdapterUtil.generateSymbolDrawableIfNeed(mContext,
                1061030,
                color,
                500,
                DisplayUtil.sp2px(mContext, 14),
                resId);

        mCollectBrushLayout.setUncheckedDrawable(collectIcon);

        int themeColor = mContext.getResources().getColor(mIsNightMode ? R.color.subtitle_text_color_night : R.color.subtitle_text_color, null);
        mSensitiveLabel.setTextColor(themeColor);
    }

    /**
     * Adds the current pen to the favorites list or removes it. Clicks on the same view id that
     * the click utility reports as too fast (with 250 as its argument) are ignored. Clicks with no
     * callback or no current pen are ignored too.
     */
    @Override
    public void onClick(View view) {
        if (FastClickUtils.isFastClickWithTag(250, String.valueOf(view.getId()))) {
            return;
        }
        if (mCallback == null) {
            return;
        }

        Pen pen = mCallback.getCurrentPen();
        if (pen == null) {
            return;
        }

        // Holds the state from before this click, so the toast choice and the final flip both use
        // the old value.
        boolean collected = mCollected;
        int favoritePenListSize = PenDataManager.getFavoritePenListSize(mContext);
        // 未收藏且收藏列表已达上限
        if (!collected && favoritePenListSize == PenDataManager.getFavoritePenListMaxSize()) {
            ToastUtil.showToast(mContext, R.string.toast_pen_has_max);
        } else {
            Pen target;
            if (collected) {
                target = PenDataManager.deleteFavoritePen(mContext, pen);
            } else {
                target = PenDataManager.addFavoritePen(mContext, pen);
            }

            // A null result from the data manager leaves the icon and mCollected unchanged.
            if (target == null) {
                return;
            }

            // mCollected still holds the old state here, so false means the pen was just added:
            // show the saved toast and log the pen type event.
            if (!mCollected) {
                ToastUtil.showToast(mContext, R.string.toast_save_pen);
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(target.getPenType()), "S664|10023", System.currentTimeMillis(), mContext);
            } else {
                ToastUtil.showToast(mContext, R.string.toast_cancel_save_pen);
            }
            // Flips the icon to the new state with notification enabled, unlike
            // onBrushAttrChanged, which updates it without notifying.
            updateBrushCollectView(!collected, true);
        }
    }


    /**
     * Alpha and size commits go to the callback and then re-check the favorite state, since a
     * changed attribute can make the current pen match or stop matching a favorite. Preview events
     * are only forwarded.
     */
    @Override
    public void bindEvent() {
        mCollectBrushLayout.setOnClickListener(this);
        mAlphaProgressView.setOnAlphaChangedListener(new AlphaProgressView.OnAlphaChangedListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                if (mCallback != null) {
                    mCallback.onAlphaChanged(alpha);
                    onBrushAttrChanged();
                }
            }

            @Override
            public void onAlphaPreview(int alpha) {
                if (mCallback != null) {
                    mCallback.onAlphaPreview(alpha);
                }
            }
        });
        // Only the visible size control gets a listener, matching initBrushSizeView.
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.setOnBrushSizeSelectedCallback((level) -> {
                if (mCallback != null) {
                    mCallback.onSizeLevelChanged(level);
                }
                onBrushAttrChanged();
            });
        } else {
            mBrushSizeProgressView.setOnSizeChangedListener(new BrushSizeProgressView.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(Pen.SizeLevel level) {
                    if (mCallback != null) {
                        mCallback.onSizeLevelChanged(level);
                    }
                    onBrushAttrChanged();
                }

                @Override
                public void onSizeChangedForPreview(Pen.SizeLevel level) {
                    if (mCallback != null) {
                        mCallback.onSizeLevelChangedForPreview(level);
                    }
                }
            });
        }

        // Switch changes are passed through unchanged; the initial checked state comes from
        // showDrawLineSwitchIfNeed.
        mDrawLineSwitch.setCompatCheckedChangedListener((buttonView, isChecked) -> {
            if (mCallback != null) {
                mCallback.onDrawLineSwitchCheckedChanged(isChecked);
            }
        });
    }

    /**
     * Releases the progress size view even on ROMs where it is hidden, then drops the callback so
     * later events are ignored.
     */
    @Override
    public void release() {
        super.release();
        mBrushSizeProgressView.release();
        mCallback = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.size_select_layout;
    }

    /**
     * Applies a sensitivity set from outside and passes it on to the callback. It does nothing
     * without stylus support or while the pressure section is hidden. It also skips values whose
     * truncated percentage already matches the slider, for example 0.559 while the slider shows
     * 55.
     */
    public void setPressureSensitive(float sensitive) {
        if (!DeviceUtil.isStylusSupported()) {
            return;
        }
        // 未展示笔压感layout
        if (!mNeedShowSensitiveLayout) {
            return;
        }
        int aSensitive = (int) (sensitive * 100);
        if (aSensitive == mSeekbarCompat.getProgress()) {
            return;
        }
        mSeekbarCompat.setProgress(aSensitive);
        if (mCallback != null) {
            mCallback.onPressureSensitiveChanged(sensitive);
        }
    }

    /**
     * Shows the pressure section only when the pen follows pressure and the touch carried
     * pressure. The first call always lays out again, even when the result equals the default
     * false, so the height is corrected once; later calls lay out only when the result changes.
     */
    public void showPressureSensitiveIfNeed(boolean touchWithPressure) {
        if (!DeviceUtil.isStylusSupported()) {
            return;
        }
        boolean needShow = mBrushWithPressure && touchWithPressure;
        if (needShow == mNeedShowSensitiveLayout && !mFirstShow) {
            return;
        }
        mFirstShow = false;
        mNeedShowSensitiveLayout = needShow;
        updateHeight();
    }

    /**
     * Unlike the pressure section, this recomputes the height on every call and sets the switch
     * without comparing first.
     */
    public void showDrawLineSwitchIfNeed(boolean needShow, boolean itemNeedStroke) {
        mNeedShowDrawLineSwitch = needShow;
        mDrawLineSwitch.setChecked(itemNeedStroke);
        updateHeight();
    }

    /**
     * Updates the stroke preview and the brush name from the pen type; types outside 1 to 5 leave
     * the previous name in place.
     */
    public void setPen(Pen performer) {
        mStrokePreview.setPen(performer);
        int type = performer.getPenType();
        switch (type) {
            case 2:
                mBrushNameView.setText(R.string.fountain_pen);
                break;
            case 3:
                mBrushNameView.setText(R.string.mark_pen);
                break;
            case 1:
                mBrushNameView.setText(R.string.ball_point_pen);
                break;
            case 4:
                mBrushNameView.setText(R.string.pencil);
                break;
            case 5:
                mBrushNameView.setText(R.string.watercolor_pen);
            default:
                break;
        }
        // 仅钢笔随压感变化
        mBrushWithPressure = type == 2;

        // Only the progress size view is given the pen type.
        if (SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeProgressView.setPenType(type);
        }
    }

    /**
     * Passes the level's ordinal as the index, so the declaration order of Pen.SizeLevel must
     * match the order of sizes in both controls.
     */
    public void setSelectSizeLevel(Pen.SizeLevel level) {
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.selectBrushSize(level.ordinal(), true);
        } else {
            mBrushSizeProgressView.setSizeLevel(level.ordinal(), true);
        }
    }

    /**
     * Tints both the visible size control and the opacity slider with the pen color.
     */
    public void setSelectColor(int color) {
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.setSelectedColor(color);
        } else {
            mBrushSizeProgressView.setSeekBarColor(mContext, color);
        }
        mAlphaProgressView.setSeekBarColor(mContext, color);
    }

    public void setSelectAlpha(int alpha, int defaultAlpha) {
        mAlphaProgressView.setAlphaProgress(alpha, defaultAlpha);
    }

    /**
     * Sets section visibility and window height together from the two flags. For example, with a
     * measured height of 600 px and an outline row of 60 px, hiding only the outline row gives 540
     * px.
     */
    private void updateHeight() {
        mSensitiveLayout.setVisibility(mNeedShowSensitiveLayout ? View.VISIBLE : View.GONE);
        mDrawLineLayout.setVisibility(mNeedShowDrawLineSwitch ? View.VISIBLE : View.GONE);
        int measureHeight = mMeasureHeight;
        if (!mNeedShowSensitiveLayout) {
            measureHeight -= mSensitiveLayoutHeight;
        }
        if (!mNeedShowDrawLineSwitch) {
            measureHeight -= mDrawLineLayoutHeight;
        }
        setHeight(measureHeight);
    }

    /**
     * Matches the favorite icon to whether the current pen, after an attribute change, is in the
     * favorites list; a missing pen counts as not collected. No notification is requested, so only
     * the icon and mCollected change.
     */
    public void onBrushAttrChanged() {
        if (mCallback == null) {
            return;
        }
        //更新收藏图标
        Pen pen = mCallback.getCurrentPen();
        boolean penInFavoriteList;
        if (pen != null) {
            penInFavoriteList = PenDataManager.queryPenInFavoriteList(mContext, pen);
        } else {
            penInFavoriteList = false;
        }

        updateBrushCollectView(penInFavoriteList, false);
    }

    /**
     * @param collected 是否收藏
     * @param canNotify 是否需要通知图标改变
     */
    private void updateBrushCollectView(boolean collected, boolean canNotify) {
        // The only place mCollected changes, which keeps the flag, the checked icon and the
        // accessibility text in step.
        this.mCollected = collected;
        mCollectBrushLayout.setChecked(collected, false, canNotify);
        updateCollectContentDescription(collected);
    }

    /**
     * For screen readers, a collected pen reads as favorited plus favorite with a click action
     * labeled cancel; otherwise it reads favorite with a favorite action.
     */
    private void updateCollectContentDescription(boolean collected) {
        if (collected) {
            String targetString = mContext.getString(R.string.favorited) + " " + mContext.getString(R.string.favorite);
            mCollectBrushLayout.setContentDescription(targetString);
            AccessibilityUtil.replaceClickAction(mCollectBrushLayout, mContext.getString(R.string.cancel));
        } else {
            String targetString = mContext.getString(R.string.favorite);
            mCollectBrushLayout.setContentDescription(targetString);
            AccessibilityUtil.replaceClickAction(mCollectBrushLayout, mContext.getString(R.string.favorite));
        }
    }


    /**
     * Must be set before the user interacts, since nearly every handler returns early or skips
     * forwarding while this is null.
     */
    public void setOperateCallback(OperateCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Anchors the seekbar's toast to the content view only after super has shown the popup.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        mSeekbarCompat.setCustomAnchor((ViewGroup) getContentView());
    }

    /**
     * Implemented by the host. getCurrentPen is queried on favorite clicks and attribute changes,
     * and the other methods receive slider, size and switch events. The preview methods fire while
     * the user is adjusting, the others when a change is committed.
     */
    public interface OperateCallback {

        /**
         * 获取当前笔尖
         */
        Pen getCurrentPen();

        /**
         * 描边开关变化通知
         *
         * @param checked
         */
        void onDrawLineSwitchCheckedChanged(boolean checked);

        /**
         * 笔尖size激活项变化
         */
        void onSizeLevelChanged(Pen.SizeLevel newSize);

        /**
         * 笔尖size预览
         */
        void onSizeLevelChangedForPreview(Pen.SizeLevel newSize);

        /**
         * 笔尖不透明度变化
         *
         * @param alpha
         */
        void onAlphaChanged(int alpha);

        /**
         * 笔尖不透明度调整中
         *
         * @param alpha
         */
        void onAlphaPreview(int alpha);

        /**
         * 笔压感变化
         *
         * @param value
         */
        void onPressureSensitiveChanged(float value);
    }
}
