/*
 * Drives a popup panel for choosing point or stroke erasing, picking a brush size, clearing
 * everything, and turning a pressure-sensitive eraser on with a five-tick sensitivity seekbar.
 * User actions on these widgets are forwarded to an OperateCallback. The host pushes state back in
 * through the public setters, selectPointErase and setIsNightMode. Most visuals branch on three
 * ROM tiers reported by SystemPropertiesUtils: below 15, from 15, and from 17. The popup height is
 * measured once in the constructor, and the pressure section's height is later subtracted whenever
 * that section is hidden.
 */
package com.vivo.penengine.common.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.selectionborder.VSelectionBorderDrawable;
import com.torviria.widget.selectionborder.VSelectionBorderUtils;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FontSizeLimitUtils;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.view.BrushSizeProgressView;
import com.vivo.penengine.common.view.BrushSizeSelectView;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The two eraser buttons behave as a radio pair: each checkedEraser call marks exactly one of them
 * selected and the other unselected.
 */
public class EraseSelectPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private static final String TAG = "EraseSelectPopupWindow";
    private Button mPointEraseButton;
    private Button mStrokeEraseButton;
    private VButton mClearAllButton;
    private BrushSizeSelectView mBrushSizeSelectView;
    private BrushSizeProgressView mBrushSizeProgressView;
    private VLoadingMoveBoolButton mPressureSensitivityBoolButton;
    private TextView mPressureSensitivityTextView;
    private TextView mPressureSensitiveSeekbarTextView;
    private VGearSeekbarCompat mPressureSensitiveSeekbar;
    private LinearLayout mPressureSensitiveEraserLayout;
    private TextView mEraserPanelLabel;
    private OperateCallback mCallback;
    private boolean mIsNightMode;
    /**
     * Starts true, so the constructor's first updateHeight keeps the pressure section visible and
     * uses the full measured height.
     */
    private boolean mIsPressureSensitiveEraserSettingShowing = true;
    /**
     * Measured once while the section is visible. updateHeight subtracts it whenever the section
     * is hidden.
     */
    private final int mPressureLayoutHeight;
    /**
     * Natural height of the whole content view with every section visible, measured at the full
     * popup width.
     */
    private final int mFullHeight;
    private VSelectionBorderDrawable mPointEraseBorderDrawable;
    private VSelectionBorderDrawable mStrokeEraseBorderDrawable;
    /**
     * Pending posted border updates. They are kept so a newer selection can cancel an older post
     * and release can remove them.
     */
    private Runnable mPointBorderRunnable;
    private Runnable mStrokeBorderRunnable;

    /**
     * mPressureSensitiveEraserLayout is assigned only in bindView, so this constructor depends on
     * the super call having bound the views before the measuring below. Both heights are fixed
     * after this point.
     */
    public EraseSelectPopupWindow(Context context, boolean nightMode) {
        super(context, nightMode);

        int width = (int) context.getResources().getDimension(R.dimen.erase_select_width);
        setWidth(width);

        // The pressure layout sits inside the shadow layout's horizontal padding, so it is
        // measured narrower than the popup. For example, a 300 px popup with 12 px padding on each
        // side measures it at 276 px.
        int padding = mShadowLayout.getPaddingLeft() + mShadowLayout.getPaddingRight();
        int viewWidth = getWidth() - padding;

        int widthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the view report its natural height instead of a clipped one.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mPressureSensitiveEraserLayout.measure(widthSpec, heightSpec);
        mPressureLayoutHeight = mPressureSensitiveEraserLayout.getMeasuredHeight();

        View contentView = getContentView();
        // The content view includes the shadow padding itself, so it is measured at the full popup
        // width.
        widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        mFullHeight = contentView.getMeasuredHeight();

        // Applies the initial section visibility and popup height from the values just measured.
        updateHeight();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.erase_select_layout;
    }

    @Override
    protected void bindView() {
        mBrushSizeSelectView = view.findViewById(R.id.brush_size_select_view);
        mBrushSizeProgressView = view.findViewById(R.id.brush_size_progressView);
        mPointEraseButton = view.findViewById(R.id.point_erase_button);
        VReflectionUtils.setNightMode(mPointEraseButton, 0);
        mStrokeEraseButton = view.findViewById(R.id.stroke_erase_button);
        VReflectionUtils.setNightMode(mStrokeEraseButton, 0);
        mClearAllButton = view.findViewById(R.id.clear_all_button);
        mClearAllButton.setNightMode(0);
        mPressureSensitivityBoolButton = view.findViewById(R.id.pressure_sensitive_switch);
        mPressureSensitivityBoolButton.setNightMode(0);
        mPressureSensitivityTextView = view.findViewById(R.id.pressure_sensitive_switch_label);
        VReflectionUtils.setNightMode(mPressureSensitivityTextView, 0);
        mPressureSensitiveSeekbarTextView = view.findViewById(R.id.pressure_sensitive_seekbar_label);
        mPressureSensitiveSeekbar = view.findViewById(R.id.pressure_sensitive_seekbar);
        mPressureSensitiveSeekbar.F(false, -1, -2, true);
        // Five ticks, one per label in pressureSensitiveList, which setTickContentDes attaches in
        // tick order from lowest to highest.
        mPressureSensitiveSeekbar.setTickCount(5);
        mPressureSensitiveSeekbar.setFollowSystemColor(true);
        mPressureSensitiveSeekbar.c(true);
        List<String> pressureSensitiveList = Arrays.asList(
                mContext.getResources().getString(R.string.sensitivity_lowest),
                mContext.getResources().getString(R.string.sensitivity_low),
                mContext.getResources().getString(R.string.sensitivity_medium),
                mContext.getResources().getString(R.string.sensitivity_high),
                mContext.getResources().getString(R.string.sensitivity_highest)
        );
        mPressureSensitiveSeekbar.setTickContentDes(pressureSensitiveList);
        mEraserPanelLabel = view.findViewById(R.id.eraser_panel_label);
        mPressureSensitiveEraserLayout = view.findViewById(R.id.pressure_sensitive_eraser_layout);
        ReflectUtil.applySpringEffectRely((ScrollView) view.findViewById(R.id.content_scroll_view));

        // Read before updateUI so the first colouring matches the system. setIsNightMode later
        // compares against this value to skip redundant work.
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        updateUI();
        initBrushSizeView();

        // 设置字号限制
        List<TextView> layoutToLimitMap = Arrays.asList(
                mPointEraseButton,
                mStrokeEraseButton);
        int useLimitSize = FontSizeLimitUtils.getFontSizeLimitLevel(mContext, 3, 3, 2, 2);
        FontSizeLimitUtils.resetFontSizeIfNeeded(mContext, layoutToLimitMap, useLimitSize);

        // The border drawables are created only on this tier and stay null otherwise. The null
        // checks in applyThemeColor, checkedEraser and release depend on that.
        if (SystemPropertiesUtils.isRomVersionOver17()) {
            mPointEraseBorderDrawable = VSelectionBorderDrawable.create(mContext);
            mPointEraseBorderDrawable.setSelectionBorderStrokeColor(mThemeMainColor);
            // An 8 dp corner radius, converted to pixels for the current screen density.
            mPointEraseBorderDrawable.setSelectionBorderStrokeRadius(DisplayUtil.dp2px(mContext, 8));

            mStrokeEraseBorderDrawable = VSelectionBorderDrawable.create(mContext);
            mStrokeEraseBorderDrawable.setSelectionBorderStrokeColor(mThemeMainColor);
            mStrokeEraseBorderDrawable.setSelectionBorderStrokeRadius(DisplayUtil.dp2px(mContext, 8));

            addLiquidDeformBlockedView(mPressureSensitiveSeekbar);
            addLiquidDeformBlockedView(mBrushSizeProgressView);
        }
    }

    /**
     * Exactly one of the two size views is visible: the select view below the 15 tier, the
     * progress view from it on. bindEvent, setSelectSizeLevel and updateUI use the same split, so
     * a change here must be mirrored there.
     */
    private void initBrushSizeView() {
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeProgressView.setVisibility(View.GONE);
            mBrushSizeSelectView.setVisibility(View.VISIBLE);
        } else {
            mBrushSizeProgressView.setVisibility(View.VISIBLE);
            mBrushSizeProgressView.setPenType(6);
            mBrushSizeProgressView.setSeekBarColor(mContext, mThemeMainColor);
            mBrushSizeSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindEvent() {
        mPointEraseButton.setOnClickListener(this);
        mStrokeEraseButton.setOnClickListener(this);
        mClearAllButton.setOnClickListener(this);
        // The size listener is attached only to the view that initBrushSizeView made visible.
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.setOnBrushSizeSelectedCallback((sizeLevel) -> {
                mCallback.onSizeLevelChanged(sizeLevel);
            });
        } else {
            mBrushSizeProgressView.setOnSizeChangedListener(new BrushSizeProgressView.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(Pen.SizeLevel nowLevel) {
                    mCallback.onSizeLevelChanged(nowLevel);
                }

                // Preview changes are ignored, so only committed size levels reach the callback.
                @Override
                public void onSizeChangedForPreview(Pen.SizeLevel nowLevel) {
                }
            });
        }
        mPressureSensitiveSeekbar.setOnSeekBarChangeListener(new VGearSeekbarCompat.e_2() {
            @Override
            public void onProgressChanged(VGearSeekbarCompat vGearSeekbarCompat, int level, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(VGearSeekbarCompat vGearSeekbarCompat) {
            }

            // Work happens only when the finger lifts. Dragging across several ticks therefore
            // produces one report and one callback with the final level, not one per tick.
            @Override
            public void onStopTrackingTouch(VGearSeekbarCompat vGearSeekbarCompat) {
                triggerPressureEraserReport();
                int sensitivity = vGearSeekbarCompat.getCurrentTickLevel();
                LogUtil.d(TAG, "Pressure eraser sensitivity changed to " + sensitivity);
                if (mCallback != null) {
                    mCallback.onPressureSensitiveThresholdChanged(sensitivity);
                }
            }
        });
        mPressureSensitivityBoolButton.setCallbackType(1);
        mPressureSensitivityBoolButton.setCompatCheckedChangedListener((buttonView, isChecked) -> {
            // The seekbar's progress bar is usable only while the switch is on.
            // setPressureSensitiveSwitchEnabled keeps the same pairing.
            mPressureSensitiveSeekbar.getProgressBar().setEnabled(isChecked);
            // The report reads the switch's checked state, which already holds the new value here,
            // so turning it off reports "0".
            triggerPressureEraserReport();
            LogUtil.d(TAG, "Pressure eraser toggled to " + isChecked);
            if (mCallback != null) {
                mCallback.onPressureSensitiveEraserEnable(isChecked);
            }
        });
    }

    /**
     * The reported value is "0" while the switch is off. Otherwise it is "1-"
     * followed by the tick level plus one, so level 0 gives "1-1" and level 4 gives "1-5". A level
     * outside 0..4 gives "1".
     */
    private void triggerPressureEraserReport() {
        String curValue = "0";
        if (mPressureSensitivityBoolButton.isChecked()) {
            switch (mPressureSensitiveSeekbar.getCurrentTickLevel()) {
                case 0:
                    curValue = "1-1";
                    break;
                case 1:
                    curValue = "1-2";
                    break;
                case 2:
                    curValue = "1-3";
                    break;
                case 3:
                    curValue = "1-4";
                    break;
                case 4:
                    curValue = "1-5";
                    break;
                default:
                    curValue = "1";
            }
        }
        VCodeUtils.toolPickerSwitchOperationVCodeEvent("11", curValue, mContext);
    }

    /**
     * Recolours the theme-tinted widgets, then redraws the eraser selection without animation. The
     * current choice is kept: if the point button is selected, point stays selected, otherwise
     * stroke does.
     */
    @Override
    protected void applyThemeColor() {
        mClearAllButton.setTextColor(mThemeMainColor);
        mBrushSizeProgressView.setSeekBarColor(mContext, mThemeMainColor);
        if (SystemPropertiesUtils.isRomVersionOver17()) {
            if (mPointEraseBorderDrawable != null) {
                mPointEraseBorderDrawable.setSelectionBorderStrokeColor(mThemeMainColor);
            }
            if (mStrokeEraseBorderDrawable != null) {
                mStrokeEraseBorderDrawable.setSelectionBorderStrokeColor(mThemeMainColor);
            }
        }
        // This goes through checkedEraser, so a theme change also sends onEraseSelect again with
        // the unchanged mode.
        checkedEraser(mPointEraseButton.isSelected(), false);
    }

    /**
     * Point and stroke clicks use the animated checkedEraser, which sends onEraseSelect first, and
     * then send onEraseSelectClickForVCode. A clear-all click only forwards to the callback.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.point_erase_button) {
            checkedEraser(true);
            if (mCallback != null) {
                mCallback.onEraseSelectClickForVCode(true);
            }
        } else if (v.getId() == R.id.stroke_erase_button) {
            checkedEraser(false);
            if (mCallback != null) {
                mCallback.onEraseSelectClickForVCode(false);
            }
        } else if (v.getId() == R.id.clear_all_button) {
            if (mCallback != null) {
                mCallback.onClickClearAll();
            }
        }
    }

    /**
     * User clicks animate the border change. Programmatic paths such as selectPointErase and
     * applyThemeColor call the two-argument form with false.
     */
    private void checkedEraser(boolean point) {
        checkedEraser(point, true);
    }

    private void checkedEraser(boolean point, boolean needAnimation) {
        // Both sizes are read from resources on each call rather than cached, so they follow the
        // current configuration.
        int strokeWidth = mContext.getResources().getDimensionPixelSize(R.dimen.eraser_stroke_select_size);
        int buttonWidth = mContext.getResources().getDimensionPixelSize(R.dimen.eraser_button_width);
        // On this tier updateEraserButtonState only sets the selected flag and the size. The
        // visible marker is a border drawable, attached or detached by a runnable posted to each
        // button, so it runs later on the UI thread after this method returns.
        if (SystemPropertiesUtils.isRomVersionOver17()) {
            updateEraserButtonState(mPointEraseButton, point, true, 0, 0, strokeWidth, buttonWidth);
            updateEraserButtonState(mStrokeEraseButton, !point, true, 0, 0, strokeWidth, buttonWidth);
            if (mPointEraseButton != null) {
                // Cancelling the previous post means quick successive selections apply only the
                // latest one. For example, choosing point and then stroke before the queue runs
                // leaves only the stroke-state runnables.
                if (mPointBorderRunnable != null) {
                    mPointEraseButton.removeCallbacks(mPointBorderRunnable);
                }
                mPointBorderRunnable = () -> {
                    if (mPointEraseBorderDrawable != null) {
                        if (point) {
                            VSelectionBorderUtils.attachSelectionBorderDrawable(mPointEraseBorderDrawable,
                                    mPointEraseButton, needAnimation);
                        } else {
                            VSelectionBorderUtils.detachSelectionBorderDrawable(mPointEraseBorderDrawable,
                                    mPointEraseButton, needAnimation);
                        }
                    }
                };
                mPointEraseButton.post(mPointBorderRunnable);
            }
            if (mStrokeEraseButton != null) {
                if (mStrokeBorderRunnable != null) {
                    mStrokeEraseButton.removeCallbacks(mStrokeBorderRunnable);
                }
                boolean finalStrokeState = !point;
                mStrokeBorderRunnable = () -> {
                    if (mStrokeEraseBorderDrawable != null) {
                        if (finalStrokeState) {
                            VSelectionBorderUtils.attachSelectionBorderDrawable(mStrokeEraseBorderDrawable,
                                    mStrokeEraseButton, needAnimation);
                        } else {
                            VSelectionBorderUtils.detachSelectionBorderDrawable(mStrokeEraseBorderDrawable,
                                    mStrokeEraseButton, needAnimation);
                        }
                    }
                };
                mStrokeEraseButton.post(mStrokeBorderRunnable);
            }
        } else if (SystemPropertiesUtils.isRomVersionOver15()) {
            // The 15 tier picks both shapes by night mode and passes isWithStroke true. The
            // selected button gets a theme-coloured stroke and grows to fit it.
            int selectId = mIsNightMode ? R.drawable.erase_select_shape_15_0_night : R.drawable.erase_select_shape_15_0;
            int unselectId = mIsNightMode ? R.drawable.erase_unselect_shape_15_0_night : R.drawable.erase_unselect_shape_15_0;
            updateEraserButtonState(mPointEraseButton, point, true, selectId, unselectId, strokeWidth, buttonWidth);
            updateEraserButtonState(mStrokeEraseButton, !point, true, selectId, unselectId, strokeWidth, buttonWidth);
        } else {
            // The lowest tier has only a select shape. The unselected button gets a null
            // background, and the -1 passed as unselectId is never read because isWithStroke is
            // false.
            int drawable = mIsNightMode ? R.drawable.erase_select_shape_night : R.drawable.erase_select_shape;
            updateEraserButtonState(mPointEraseButton, point, false, drawable, -1, strokeWidth, buttonWidth);
            updateEraserButtonState(mStrokeEraseButton, !point, false, drawable, -1, strokeWidth, buttonWidth);
        }
        // Every call ends here, including ones not caused by a user tap, so the host hears about
        // programmatic changes too.
        if (mCallback != null) {
            mCallback.onEraseSelect(point);
        }
    }

    /**
     * Selection is shown differently by ROM version. Below 17 the background drawable marks it.
     * From 17 on the border drawable in checkedEraser marks it and no background is set here, so
     * selectId and unselectId are ignored. The selected flag and the size logic below run on
     * every version.
     */
    private void updateEraserButtonState(Button button, boolean isSelect, boolean isWithStroke, int selectId, int unselectId, int strokeWidth, int width) {
        button.setSelected(isSelect);
        boolean isApplyVBudd17 = SystemPropertiesUtils.isRomVersionOver17();
        if (!isApplyVBudd17) {
            if (isSelect) {
                if (isWithStroke) {
                    // The cast expects selectId to name a shape drawable. The stroke is recoloured
                    // with the current theme colour on every call, so theme changes reach it.
                    GradientDrawable drawable = (GradientDrawable) mContext.getDrawable(selectId);
                    if (drawable != null) {
                        drawable.setStroke(strokeWidth, mThemeMainColor);
                        button.setBackground(drawable);
                    }
                } else {
                    button.setBackgroundResource(selectId);
                }
            } else {
                if (isWithStroke) {
                    button.setBackgroundResource(unselectId);
                } else {
                    button.setBackground(null);
                }
            }
        }
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        button.setLayoutParams(layoutParams);
        // The button is measured at its fixed width with an unconstrained height, giving the
        // text's natural height, which can exceed the usual size with large fonts or wrapped
        // labels.
        button.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The button height is at least eraser_button_height, and a taller measurement wins. For
        // example, measuring 40 px against a 48 px minimum gives 48 px, while 56 px measured gives
        // 56 px.
        int newHeight = Math.max(button.getMeasuredHeight(),
                mContext.getResources().getDimensionPixelSize(R.dimen.eraser_button_height));
        if (isSelect && isWithStroke && !isApplyVBudd17) {
            // grow by the stroke on both sides
            int strokeSpace = strokeWidth * 2;
            width += strokeSpace;
            newHeight += strokeSpace;
        }
        // Writing the params back requests a new layout of the button with the computed size.
        if (layoutParams.width != width || layoutParams.height != newHeight) {
            layoutParams.width = width;
            layoutParams.height = newHeight;
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the seekbar enable state directly as well as the switch, so the pair stays consistent
     * without relying on the switch listener.
     */
    public void setPressureSensitiveSwitchEnabled(boolean isEnabled) {
        mPressureSensitiveSeekbar.getProgressBar().setEnabled(isEnabled);
        mPressureSensitivityBoolButton.setChecked(isEnabled);
    }

    /**
     * Takes a tick level in the same range the seekbar reports in onStopTrackingTouch, 0 to 4 for
     * the five ticks.
     */
    public void setPressureSensitivity(int sensitivity) {
        mPressureSensitiveSeekbar.setCurrentTickLevel(sensitivity);
    }

    /**
     * The enum ordinal is used as the index, so the order of the Pen.SizeLevel constants must
     * match the order of sizes in both size views.
     */
    public void setSelectSizeLevel(Pen.SizeLevel level) {
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.selectBrushSize(level.ordinal(), true);
        } else {
            mBrushSizeProgressView.setSizeLevel(level.ordinal(), true);
        }
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        // The base class is always notified. The early return only skips this class's recolouring
        // when the mode has not changed.
        super.setIsNightMode(isNightMode);
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        updateUI();
    }

    /**
     * Primary text uses the popup text colour, the seekbar label uses the subtitle colour, and
     * clear-all uses the theme colour, each picked by mIsNightMode.
     */
    private void updateUI() {
        int textColor = mContext.getResources().getColor(mIsNightMode ?
                R.color.popup_text_night_color : R.color.popup_text_color, null);
        mPressureSensitivityTextView.setTextColor(textColor);
        mPointEraseButton.setTextColor(textColor);
        mStrokeEraseButton.setTextColor(textColor);
        mEraserPanelLabel.setTextColor(textColor);
        int labelColor = mContext.getResources().getColor(mIsNightMode ? R.color.subtitle_text_color_night :
                R.color.subtitle_text_color, null);
        mPressureSensitiveSeekbarTextView.setTextColor(labelColor);
        mClearAllButton.setTextColor(mThemeMainColor);
        if (!SystemPropertiesUtils.isRomVersionOver15()) {
            mBrushSizeSelectView.onNightModeChanged(mIsNightMode);
        } else {
            mBrushSizeProgressView.setIsNightMode(mIsNightMode);
            // On the top tier both buttons get the unselected shape as a base background whatever
            // their selection, because the border drawables mark the selected one.
            if (SystemPropertiesUtils.isRomVersionOver17()) {
                int unselectId = mIsNightMode ? R.drawable.erase_unselect_shape_15_0_night : R.drawable.erase_unselect_shape_15_0;
                mPointEraseButton.setBackgroundResource(unselectId);
                mStrokeEraseButton.setBackgroundResource(unselectId);
            }
        }
        mPressureSensitiveSeekbar.setTickMark(mContext.getResources().getDrawable(mIsNightMode ?
                R.drawable.pressure_eraser_seekbar_dot_night : R.drawable.pressure_eraser_seekbar_dot, null));
    }

    public void setOperateCallback(OperateCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Selection is applied without animation: true selects point, false selects stroke. It still
     * ends with onEraseSelect on the callback.
     */
    public void selectPointErase(boolean isSelect) {
        checkedEraser(isSelect, false);
    }

    /**
     * Pending border posts are removed before the drawables are detached, so a queued runnable
     * cannot reattach a border after release. The runnables also check the drawables for null,
     * which covers a post that is already running.
     */
    @Override
    public void release() {
        super.release();
        mBrushSizeProgressView.release();
        if (mPointEraseButton != null && mPointBorderRunnable != null) {
            mPointEraseButton.removeCallbacks(mPointBorderRunnable);
            mPointBorderRunnable = null;
        }
        if (mStrokeEraseButton != null && mStrokeBorderRunnable != null) {
            mStrokeEraseButton.removeCallbacks(mStrokeBorderRunnable);
            mStrokeBorderRunnable = null;
        }
        if (mPointEraseBorderDrawable != null) {
            VSelectionBorderUtils.detachSelectionBorderDrawable(mPointEraseBorderDrawable,
                    mPointEraseButton, false);
            mPointEraseBorderDrawable = null;
        }
        if (mStrokeEraseBorderDrawable != null) {
            VSelectionBorderUtils.detachSelectionBorderDrawable(mStrokeEraseBorderDrawable,
                    mStrokeEraseButton, false);
            mStrokeEraseBorderDrawable = null;
        }
        // Dropping the callback stops any later widget events from reaching the host; most
        // dispatch sites check it for null.
        mCallback = null;
    }

    public interface OperateCallback {
        void onSizeLevelChanged(Pen.SizeLevel sizeLevel);

        void onPressureSensitiveThresholdChanged(int value);

        void onPressureSensitiveEraserEnable(boolean value);

        void onClickClearAll();

        void onEraseSelect(boolean isPointEraserSelected);

        void onEraseSelectClickForVCode(boolean isPointEraserSelected);
    }

    /**
     * A repeated value is ignored. Otherwise the new state is stored first, because updateHeight
     * reads the field.
     */
    public void showPressureSensitiveEraserSettings(boolean showSettings) {
        if (mIsPressureSensitiveEraserSettingShowing == showSettings) {
            return;
        }
        LogUtil.d(TAG, "showPressureSensitiveEraserSettings " + mIsPressureSensitiveEraserSettingShowing + " to " + showSettings);
        mIsPressureSensitiveEraserSettingShowing = showSettings;
        updateHeight();
    }

     /**
      * The new height is the full height minus the pressure section when that section is hidden.
      * For example, a full height of 600 with a 120 px section gives 480.
      */
     private void updateHeight() {
        mPressureSensitiveEraserLayout.setVisibility(mIsPressureSensitiveEraserSettingShowing ?
                 View.VISIBLE : View.GONE);
        int newHeight = mFullHeight - (mIsPressureSensitiveEraserSettingShowing ? 0 : mPressureLayoutHeight);
        setHeight(newHeight);
        // A hidden popup only stores the height through setHeight, which is used the next time it
        // is shown. A visible one is resized in place.
        if (isShowing()) {
            update(getWidth(), newHeight);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after the base show, giving the seekbar the popup's content view as its anchor each
        // time the popup is shown.
        mPressureSensitiveSeekbar.setCustomAnchor((ViewGroup) getContentView());
    }
}
