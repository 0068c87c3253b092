package com.vivo.penengine.toolpicker.view;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;

/**
 * Pen tool picker. It owns one lazily created popup per PopupViewType and routes popup callbacks
 * into the current pen, PenDataManager and the doodle view.
 */
public class VivoToolPicker
        extends FrameLayout
        implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private ContentLayout mContentLayout;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerLocation mCurPickerLocation;
    private Pen mCurrentPen;
    private DoodleView mDoodleView;
    private EraseSelectPopupWindow mEraseSelectPopupWindow;
    private boolean mIsAutoMiniSwitchOn;
    private boolean mIsNightMode;
    private LassoSelectPopupWindow mLassoSelectPopupWindow;
    private VTipsPopupWindow mLassoTipPopupWindow;
    private TextView mLassoTipView;
    private CircleColorView mMoreExtColorView;
    private PickerStatus mPickerStatus;
    private InterceptFrameLayout mRootLayout;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private ShadowLayout mShadowLayout;
    private SizeSelectPopupWindow mSizeSelectPopupWindow;
    private FrameLayout mTargetLayout;
    private final String TAG = "VivoToolPicker_" + hashCode();
    private boolean mIsBluetoothPenConnected;
    private final Context mContext;

    /**
     * Builds the requested popup on first use and reuses it afterwards. Each open refreshes it
     * from the current pen and stored settings, then places it next to anchorView for the picker's
     * status, location and rotation.
     */
    @SuppressLint("RtlHardcoded")
    private void showSelectPopupView(View anchorView, final PopupViewType type) {
        try {
            BasePopupWindow popupWindow = null;
            if (type == PopupViewType.SIZE_SELECT) {
                if (mSizeSelectPopupWindow == null) {
                    mSizeSelectPopupWindow = new SizeSelectPopupWindow(getContext(), false);
                    mSizeSelectPopupWindow.setOperateCallback(new SizeSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onSizeLevelChanged(Pen.SizeLevel sizeLevel) {
                            VivoToolPicker.invokeSetPenSizeLevel(VivoToolPicker.this, sizeLevel);

                            // The first argument is 1 for this size popup and 4 for the eraser
                            // popup.
                            VCodeUtils.stylusPopupClickVCodeEvent(1,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(sizeLevel.ordinal()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenAlpha()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    VivoToolPicker.isPointErase(VivoToolPicker.this),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onSizeLevelChangedForPreview(Pen.SizeLevel sizeLevel) {
                            // The preview works on a new Pen built from the current one. Only the
                            // popup's preview changes; the current pen's size level is left as is.
                            Pen pen = new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                            pen.setSizeLevel(sizeLevel);
                            VivoToolPicker.getSizeSelectPopupWindow(VivoToolPicker.this).setPen(pen);
                        }

                        @Override
                        public void onAlphaChanged(int alpha) {
                            VivoToolPicker.invokeSetPenAlpha(VivoToolPicker.this, alpha);

                            VCodeUtils.stylusPopupClickVCodeEvent(1,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getSizeLevel().ordinal()),
                                    String.valueOf(alpha),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    VivoToolPicker.isPointErase(VivoToolPicker.this),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onPressureSensitiveChanged(float pressureSensitive) {
                            // pen type 2: fountain pen
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType() == 2) {
                                PenDataManager.setFountainPenPressureSensitivity(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), pressureSensitive);
                            }
                        }

                        @Override
                        public Pen getCurrentPen() {
                            // Hands the popup a new Pen on each call rather than the picker's own
                            // instance.
                            return new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                        }

                        @Override
                        public void onAlphaPreview(int alpha) {
                            Pen pen = new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                            pen.setPenAlpha(alpha);
                            VivoToolPicker.getSizeSelectPopupWindow(VivoToolPicker.this).setPen(pen);
                            // The pen head image is expected as child index 1 of the current pen
                            // view. Both it and the target image are tinted with the preview alpha
                            // against the pen's max alpha.
                            if (VivoToolPicker.getCurrentPenView(VivoToolPicker.this).getChildCount() > 0) {
                                ImageView headImageView = (ImageView) VivoToolPicker.getCurrentPenView(VivoToolPicker.this).getChildAt(1);
                                VivoToolPicker.setColorFilterWithAlpha(VivoToolPicker.this, headImageView,
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor(), alpha,
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getMaxAlpha());
                                VivoToolPicker.setColorFilterWithAlpha(VivoToolPicker.this,
                                        VivoToolPicker.getTargetImageViewColor(VivoToolPicker.this),
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor(), alpha,
                                        VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getMaxAlpha());
                            }
                        }

                        @Override
                        public void onDrawLineSwitchCheckedChanged(boolean isChecked) {
                            // pen type 3: mark pen
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType() == 3) {
                                PenDataManager.setMarkPenDrawLineEnable(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked, false);
                            }
                        }
                    });
                    mSizeSelectPopupWindow.setOnDismissListener(() -> onSizeSelectPopupDismiss());
                }
                mSizeSelectPopupWindow.setPen(mCurrentPen);
                // The pressure slider shows when a Bluetooth pen is connected or when
                // isProjectDPD2106() is true.
                mSizeSelectPopupWindow.showPressureSensitiveIfNeed(mIsBluetoothPenConnected ||
                        SystemPropertiesUtils.isProjectDPD2106());
                // The draw-line switch exists only when isRomVersionOver16() is true and shows
                // only for pen type 3. The stored value is also pushed into the doodle view on
                // every open so the two agree.
                if (SystemPropertiesUtils.isRomVersionOver16()) {
                    boolean isLineEnable = PenDataManager.isMarkPenDrawLineEnable(mContext, false);
                    mSizeSelectPopupWindow.showDrawLineSwitchIfNeed(mCurrentPen.getPenType() == 3, isLineEnable);
                    if (mDoodleView != null) {
                        mDoodleView.enableMarkPenDrawLine(isLineEnable);
                    }
                }
                mSizeSelectPopupWindow.setPressureSensitive(PenDataManager.getFountainPenPressureSensitivity(mContext));
                mSizeSelectPopupWindow.setSelectColor(mCurrentPen.getPenColor());
                mSizeSelectPopupWindow.setSelectSizeLevel(mCurrentPen.getSizeLevel());
                mSizeSelectPopupWindow.setSelectAlpha(mCurrentPen.getPenAlpha(), mCurrentPen.getMaxAlpha());
                // Runs after every value above is set, so the popup refreshes from the complete
                // state.
                mSizeSelectPopupWindow.onBrushAttrChanged();
                popupWindow = mSizeSelectPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()),
                        "S664|10014", System.currentTimeMillis(), mContext);
            } else if (type == PopupViewType.ERASE_SELECT) {
                if (mEraseSelectPopupWindow == null) {
                    mEraseSelectPopupWindow = new EraseSelectPopupWindow(getContext(), false);
                    mEraseSelectPopupWindow.setOperateCallback(new EraseSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onClickClearAll() {
                            VCodeUtils.simpleUploadVCodeEvent(null, null,
                                    "S664|10022", System.currentTimeMillis(),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                            // A registered clear-all listener replaces the direct canvas clear.
                            // The popup is dismissed in both cases.
                            if (VivoToolPicker.getClearAllListener(VivoToolPicker.this) != null) {
                                VivoToolPicker.getClearAllListener(VivoToolPicker.this).onClickClearAll();
                            } else {
                                if (VivoToolPicker.getDoodleView(VivoToolPicker.this) != null) {
                                    VivoToolPicker.getDoodleView(VivoToolPicker.this).clearCanvas();
                                }
                            }
                            VivoToolPicker.getEraseSelectPopupWindow(VivoToolPicker.this).dismiss();
                        }

                        @Override
                        public void onEraseSelect(boolean isPointErase) {
                            // pen type 6: point eraser, 7: stroke eraser
                            PenDataManager.setCurrentPenType(VivoToolPicker.getPickerContext(VivoToolPicker.this),
                                    isPointErase ? 6 : 7, false);
                            PenDataManager.setIsPointEraser(VivoToolPicker.getPickerContext(VivoToolPicker.this),
                                    isPointErase, false);
                            VivoToolPicker.invokeSetPenInternal(VivoToolPicker.this,
                                    VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                        }

                        @Override
                        public void onEraseSelectClickForVCode(boolean isPointErase) {
                            VCodeUtils.stylusPopupClickVCodeEvent(4,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getSizeLevel().ordinal()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenAlpha()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    isPointErase,
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onSizeLevelChanged(Pen.SizeLevel sizeLevel) {
                            // Both erasers get the size, so switching between point and stroke
                            // erase keeps it.
                            VivoToolPicker.getPointErase(VivoToolPicker.this).setSizeLevel(sizeLevel);
                            VivoToolPicker.getStrokeErase(VivoToolPicker.this).setSizeLevel(sizeLevel);
                            VivoToolPicker.invokeSetPenSizeLevel(VivoToolPicker.this, sizeLevel);

                            VCodeUtils.stylusPopupClickVCodeEvent(4,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    String.valueOf(sizeLevel.ordinal()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenAlpha()),
                                    String.valueOf(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenColor()),
                                    VivoToolPicker.isPointErase(VivoToolPicker.this),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }


                        @Override
                        public void onPressureSensitiveEraserEnable(boolean isEnable) {
                            // Eraser settings are written only while the picker is visible by both
                            // its own flag and its view visibility. This keeps a hidden picker
                            // from changing stored settings.
                            if (VivoToolPicker.getIsViewVisible(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                PenDataManager.setPressureSensitiveEraserEnable(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), isEnable);
                            }
                        }

                        @Override
                        public void onPressureSensitiveThresholdChanged(int threshold) {
                            if (VivoToolPicker.getIsViewVisible(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                PenDataManager.setEraserPressureSensitivity(
                                        VivoToolPicker.getPickerContext(VivoToolPicker.this), threshold);
                            }
                        }
                    });
                    mEraseSelectPopupWindow.setOnDismissListener(() -> onEraseSelectPopupDismiss());
                }
                // The cached Bluetooth state is only overwritten by a definite CONNECTED or
                // DISCONNECTED. Any other status keeps the last known value.
                VivoStylusGestureManager.PenConnectionStatus status = VivoStylusGestureManager.getInstance(mContext).
                        getPenConnectionStatus();
                if (status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED
                        || status == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) {
                    setIsBluetoothPenConnected(status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
                }
                // The eraser pressure settings need a connected pen and are never shown when
                // isProjectDPD2106() is true. The size popup's pressure slider (above) shows for
                // either condition.
                mEraseSelectPopupWindow.showPressureSensitiveEraserSettings(mIsBluetoothPenConnected &&
                        !SystemPropertiesUtils.isProjectDPD2106());
                mEraseSelectPopupWindow.setSelectSizeLevel(mCurrentPen.getSizeLevel());
                mEraseSelectPopupWindow.setPressureSensitiveSwitchEnabled(PenDataManager.isPressureSensitiveEraserEnable(mContext));
                mEraseSelectPopupWindow.setPressureSensitivity(PenDataManager.getEraserPressureSensitivity(mContext));
                mEraseSelectPopupWindow.selectPointErase(mCurrentPen.getPenType() == 6);
                popupWindow = mEraseSelectPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()),
                        "S664|10014", System.currentTimeMillis(), mContext);
            } else if (type == PopupViewType.LASSO_SELECT) {
                if (mLassoSelectPopupWindow == null) {
                    mLassoSelectPopupWindow = new LassoSelectPopupWindow(getContext(), false);
                    mLassoSelectPopupWindow.setOperateCallback(new LassoSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onLassoSelectPictureSwitchChanged(boolean isChecked) {
                            PenDataManager.setLassoSelectPictureEnable(VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked);
                            // Lasso switches record window type 5; the settings popup records 6.
                            VCodeUtils.setLastWindowType(5);
                            VCodeUtils.toolPickerSwitchOperationVCodeEvent("13", isChecked ? "1" : "0",
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onLassoSelectTextBoxSwitchChanged(boolean isChecked) {
                            PenDataManager.setLassoSelectTextBoxEnable(VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked);
                            VCodeUtils.setLastWindowType(5);
                            VCodeUtils.toolPickerSwitchOperationVCodeEvent("14", isChecked ? "1" : "0",
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }
                    });
                    mLassoSelectPopupWindow.setOnDismissListener(() -> onLassoSelectPopupDismiss());
                }
                mLassoSelectPopupWindow.setLassoSelectPictureEnable(PenDataManager.isLassoSelectPictureEnable(mContext));
                mLassoSelectPopupWindow.setLassoSelectTextBoxEnable(PenDataManager.isLassoSelectTextBoxEnable(mContext));
                popupWindow = mLassoSelectPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type", VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()),
                        "S664|10014", System.currentTimeMillis(), mContext);
            } else if (type == PopupViewType.LASSO_TIP) {
                // The tip window is built once. It is not focusable, so the window underneath
                // keeps input focus, and it is outside-touchable.
                if (mLassoTipPopupWindow == null) {
                    mLassoTipPopupWindow = new VTipsPopupWindow(getContext());
                    View lassoPopupView = LayoutInflater.from(mContext).inflate(R.layout.lasso_tip_popup_layout, null);
                    mLassoTipView = lassoPopupView.findViewById(R.id.lasso_tip);
                    mLassoTipPopupWindow.W(1);
                    mLassoTipPopupWindow.g(lassoPopupView);
                    mLassoTipPopupWindow.setFocusable(false);
                    mLassoTipPopupWindow.setOutsideTouchable(true);
                    mLassoTipPopupWindow.N(true);
                    mLassoTipPopupWindow.setOnDismissListener(() -> onLassoTipPopupDismiss());
                }
                showLassoTipPopupLocation();
                // Placement was done by showLassoTipPopupLocation(), so the shared placement below
                // is skipped.
                popupWindow = null;
            } else if (type == PopupViewType.COLOR_SELECT) {
                if (mColorSelectPopupWindow == null) {
                    mColorSelectPopupWindow = new ColorSelectPopupWindow(getContext(), false, false);
                    mColorSelectPopupWindow.setOperateCallback(new ColorSelectPopupWindow.OperateCallback() {
                        @Override
                        public void onClickBack(int color) {
                        }

                        @Override
                        public void onNormalColorSelect(int color) {
                            // Only doodle pens take the new color. The lasso color change is
                            // attempted for every pen type.
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.invokeSetPenColor(VivoToolPicker.this, color, "common", "");
                                VivoToolPicker.invokeSetCircleColor(VivoToolPicker.this, color, false);
                            }
                            VivoToolPicker.callChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "3",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onSpectraColorSelect(int color) {
                            // While dragging the spectrum, only the target image and circle are
                            // previewed. The pen color is set in onSpectraForUpColorSelect.
                            VivoToolPicker.invokeResetColorSelect(VivoToolPicker.this);
                            if (VivoToolPicker.getCurrentPenView(VivoToolPicker.this).getChildCount() > 0) {
                                Pen pen = new Pen(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this));
                                pen.setPenColor(color);
                                VivoToolPicker.invokeSetPenColorFilter(VivoToolPicker.this,
                                        VivoToolPicker.getTargetImageViewColor(VivoToolPicker.this), pen);
                                VivoToolPicker.invokeSetCircleColor(VivoToolPicker.this, color, true);
                            }
                        }

                        @Override
                        public void onSpectraForUpColorSelect(int color, float x, float y) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                // The spectrum position is stored as "x-y", for example
                                // "12.5-40.0".
                                VivoToolPicker.invokeSetPenColor(VivoToolPicker.this, color, "spectra", "" + x + "-" + y);
                            }
                            VivoToolPicker.callChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "4",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onRecentColorSelect(int color) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.invokeSetPenColor(VivoToolPicker.this, color, "recent", "");
                                VivoToolPicker.invokeSetCircleColor(VivoToolPicker.this, color, true);
                            }
                            VivoToolPicker.callChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "2",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onGridColorSelect(int color, int position) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.invokeSetPenColor(VivoToolPicker.this, color, "grid",  position + "");
                                VivoToolPicker.invokeSetCircleColor(VivoToolPicker.this, color, true);
                            }
                            VivoToolPicker.callChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "3",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onPickColor(int color) {
                            if (VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).isDoodlePen()) {
                                VivoToolPicker.invokeSetPenColor(VivoToolPicker.this, color, "pickcolor", "");
                                VivoToolPicker.invokeSetCircleColor(VivoToolPicker.this, color, true);
                            }
                            VivoToolPicker.callChangeLassoColorIfNeed(VivoToolPicker.this, false, color);
                            VCodeUtils.panelColorClickVCodeEvent(2,
                                    VCodeConfig.getPenTypeForVCode(VivoToolPicker.getPickerCurrentPen(VivoToolPicker.this).getPenType()),
                                    "2",
                                    "5",
                                    String.valueOf(color),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void onPickColorActivated() {
                        }
                    });
                    mColorSelectPopupWindow.setOnDismissListener(() -> onColorSelectPopupDismiss());
                }
                // -1 marks that no recent color is preselected. A recent color is preselected only
                // when the pen's color mode is "recent".
                int selectedColor = -1;
                if ("recent".equals(mCurrentPen.getColorMode())) {
                    selectedColor = mCurrentPen.getPenColor();
                }
                mColorSelectPopupWindow.initRecentColors(PenDataManager.getRecentColor(mContext), selectedColor);
                // Every mode except "spectra", including a null mode, opens the grid.
                if (!"spectra".equals(mCurrentPen.getColorMode())) {
                    mColorSelectPopupWindow.showGridView();
                } else {
                    mColorSelectPopupWindow.showSpectraView();
                }
                mColorSelectPopupWindow.showColorLayout(mMoreExtColorView.getVisibility() == View.VISIBLE);
                // For pen type 8 the popup keeps its previous selection instead of being reset and
                // re-chosen.
                if (mCurrentPen.getPenType() != 8) {
                    mColorSelectPopupWindow.reset();
                    chooseColorByPopupWindow();
                }
                popupWindow = mColorSelectPopupWindow;
            } else if (type == PopupViewType.SETTING_SELECT) {
                // The value the graffiti system setting holds when enabled.
                int PEN_GRAFFITI_SWITCH = 1;
                if (mSettingSelectPopupWindow == null) {
                    mSettingSelectPopupWindow = new SettingSelectPopupWindow(getContext(), false);
                    mSettingSelectPopupWindow.setOperateCallback(new SettingSelectPopupWindow.OperateCallback() {
                        @Override
                        public void clickPenSetting() {
                            VivoToolPicker.callJumpToSetting(VivoToolPicker.this);
                            VCodeUtils.setLastWindowType(6);
                        }

                        @Override
                        @SuppressLint("SecDev_Quality_03_1")
                        public void autoMinimiseCheckedChanged(boolean checked) {
                            LogUtil.d(VivoToolPicker.getLogTag(VivoToolPicker.this), "autoMiniCheckChanged: checked=" + checked);
                            // 防止在view隐藏时更新设置项
                            if (VivoToolPicker.getIsViewVisible(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                // Returns when nothing changed, so re-syncing the switch sends no
                                // duplicate broadcast or event.
                                if (VivoToolPicker.isAutoMiniSwitchOn(VivoToolPicker.this) == checked) {
                                    return;
                                }
                                VivoToolPicker.setAutoMiniSwitchOn(VivoToolPicker.this, checked);
                                try {
                                    // The write path must match the read path further down.
                                    // Without stylus support the value goes to shared preferences;
                                    // with it, a permission-guarded broadcast to another package
                                    // stores it.
                                    if (!DeviceUtil.isStylusSupported()) {
                                        SPUtils.saveBoolean(VivoToolPicker.getPickerContext(VivoToolPicker.this),
                                                "picker_auto_mini_enable", VivoToolPicker.isAutoMiniSwitchOn(VivoToolPicker.this));
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("com.vivo.penengine.ACTION_CHANGE_AUTO_MINI");
                                        intent.putExtra("auto_mini_enable", checked ? 1 : 0);
                                        intent.setPackage("com.vivo.penwrite");
                                        getContext().sendBroadcast(intent, "com.vivo.penwrite.permission.CHANGE_GRAFFITI");
                                    }
                                    VCodeUtils.toolPickerSwitchOperationVCodeEvent("10", checked ? "1" : "0", getContext());
                                } catch (Exception e) {
                                    LogUtil.e(VivoToolPicker.getLogTag(VivoToolPicker.this),
                                            "send auto mini broadcast error " + e.getMessage());
                                }
                                VCodeUtils.setLastWindowType(6);
                            } else {
                                LogUtil.d(VivoToolPicker.getLogTag(VivoToolPicker.this), "autoMiniCheckChanged: view is not visible");
                            }
                        }

                        @Override
                        public void useFingerDrawCheckChanged(boolean checked) {
                            LogUtil.d(VivoToolPicker.getLogTag(VivoToolPicker.this), "useFingerDrawCheckChanged: checked=" + checked);
                            // 防止在view隐藏时更新设置项
                            if (VivoToolPicker.getIsViewVisible(VivoToolPicker.this) && getVisibility() == VISIBLE) {
                                // Handwriting is updated before the comparison below, so the local
                                // state follows the switch even when no broadcast is sent.
                                VivoToolPicker.invokeSetHandWritingEnable(VivoToolPicker.this, !checked);
                                // A missing setting reads as 0 when isProjectDPD2106() is true and
                                // as 1 otherwise. A stored 1 means enabled.
                                int actInt = Settings.System.getInt(getContext().getContentResolver(),
                                        "vivo_pen_graffiti_switch", SystemPropertiesUtils.isProjectDPD2106() ? 0 : 1);
                                boolean isEnabled = PEN_GRAFFITI_SWITCH == actInt;
                                if (isEnabled == checked) {
                                    return;
                                }
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("com.vivo.penengine.ACTION_CHANGE_GRAFFITI");
                                    intent.putExtra("graffiti_enable", checked ? 1 : 0);
                                    intent.setPackage("com.vivo.penwrite");
                                    getContext().sendBroadcast(intent, "com.vivo.penwrite.permission.CHANGE_GRAFFITI");
                                    VCodeUtils.simpleUploadVCodeEvent("type", checked ? "1" : "0",
                                            "S664|10011", System.currentTimeMillis(), getContext());
                                } catch (Exception e) {
                                    LogUtil.e(VivoToolPicker.getLogTag(VivoToolPicker.this), "send broadcast error", e);
                                }
                                VCodeUtils.setLastWindowType(6);
                            } else {
                                LogUtil.d(VivoToolPicker.getLogTag(VivoToolPicker.this),
                                        "useFingerDrawCheckChanged: view is not visible");
                            }
                        }

                    });
                    mSettingSelectPopupWindow.setOnDismissListener(() -> onSettingSelectPopupDismiss());
                    // Connection-dependent visibility is set only when the settings popup is first
                    // built. Later connection changes are not reflected here.
                    VivoStylusGestureManager vivoStylusGestureManager = VivoStylusGestureManager.getInstance(mContext);
                    VivoStylusGestureManager.PenConnectionStatus status = vivoStylusGestureManager.getPenConnectionStatus();
                    if ((status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED ||
                            status == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) &&
                            !SystemPropertiesUtils.isProjectDPD2106()) {
                        mSettingSelectPopupWindow.setVisible(true,
                                status == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
                    }
                }
                // The finger-draw switch is the inverse of handwriting being enabled.
                mSettingSelectPopupWindow.setWritingPenSwitchChecked(!isEnableHandWriting());
                if (!DeviceUtil.isStylusSupported()) {
                    mIsAutoMiniSwitchOn = SPUtils.getBoolean(mContext, "picker_auto_mini_enable", false);
                } else {
                    // Reads the Secure setting; only 1 counts as on, and a missing value counts as
                    // off.
                    mIsAutoMiniSwitchOn = Settings.Secure.getInt(getContext().getContentResolver(),
                            "vivo_pen_auto_mini_switch", 0) == 1;
                }
                mSettingSelectPopupWindow.setAutoMinimiseChecked(mIsAutoMiniSwitchOn);
                popupWindow = mSettingSelectPopupWindow;
            } else if (type == PopupViewType.BRUSH_FAVORITES) {
                if (mBrushFavoritesPopupWindow == null) {
                    mBrushFavoritesPopupWindow = new BrushFavoritesPopupWindow(mContext, false);
                    mBrushFavoritesPopupWindow.setOnDismissListener(() -> onBrushFavoritesPopupDismiss());
                    mBrushFavoritesPopupWindow.setOperateCallback(new BrushFavoritesPopupWindow.OperateCallback() {
                        @Override
                        public void selectPen(Pen pen) {
                            // A favorite replaces type, alpha, color, size, color mode and color
                            // location together.
                            setPenWithAnimator(pen.getPenType(), pen.getPenAlpha(), pen.getPenColor(),
                                    pen.getSizeLevel(), pen.getColorMode(), pen.getColorLocation());

                            VCodeUtils.brushFavoritesOperationVCodeEvent("2", "4",
                                    VCodeConfig.getPenTypeForVCode(pen.getPenType()),
                                    VivoToolPicker.getPickerContext(VivoToolPicker.this));
                        }

                        @Override
                        public void sideBrushFavoritesShowSwitchChanged(boolean isChecked) {
                            PenDataManager.setShowFavoriteSideView(VivoToolPicker.getPickerContext(VivoToolPicker.this), isChecked);
                        }
                    });
                }
                // Rebuilt from the current pen on every open.
                mBrushFavoritesPopupWindow.initView(mCurrentPen);
                popupWindow = mBrushFavoritesPopupWindow;
            }

            // LASSO_TIP sets popupWindow to null and places itself, so it returns here. It never
            // gets the night mode, fillet or placement below, and neither does any type without a
            // branch.
            if (popupWindow == null) {
                return;
            }
            // Popups are created once and reused, so night mode and fillet are reapplied on every
            // show.
            popupWindow.setIsNightMode(mIsNightMode);
            FilletManager.getInstance().updateFilletView(popupWindow);
            dismissPopupWindow();
            // The picker's window location is read only by the 90 and -90 branches. It is taken
            // from the content layout when EXPANDED and from the target layout in every other
            // status.
            int[] locationPicker = new int[2];
            if (mPickerStatus== PickerStatus.EXPANDED) {
                mContentLayout.getLocationInWindow(locationPicker);
            } else {
                mTargetLayout.getLocationInWindow(locationPicker);
            }
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            int x = 0;
            int y = 0;
            // The rotation is compared exactly with 0, 90 and -90. Any other value leaves x and y
            // at 0, so the popup is clamped to the top-left corner.
            if (mRootLayout.getRotation() == 0) {
                if (mPickerStatus== PickerStatus.EXPANDED) {
                    // Centres the popup on the anchor. Example: anchor at x = 100 and 40 wide,
                    // popup 200 wide gives x = 100 + 20 - 100 = 20.
                    x = location[0] + anchorView.getWidth() / 2 - popupWindow.getWidth() / 2;
                    if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                        // A TOP_CENTER picker opens its popup below itself. The offset is the
                        // picker's height minus its shadow padding, minus the popup's own top
                        // shadow, plus a 6dp gap. Every other location opens the popup above the
                        // anchor.
                        y = location[1] + (getRealHeight() - mShadowLayout.getPaddingTop() -
                                mShadowLayout.getPaddingBottom()) - popupWindow.getTopShadowPadding() +
                                DisplayUtil.dp2px(getContext(), 6);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.TOP);
                    } else {
                        y = location[1] - popupWindow.getHeight() + popupWindow.getBottomShadowPadding() -
                                DisplayUtil.dp2px(getContext(), 6);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.BOTTOM);
                    }
                } else {
                    if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP ||
                            mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
                        x = location[0] - popupWindow.getLeftShadowPadding();
                    } else {
                        // On a right-hand mini picker the popup's right edge lines up with the
                        // anchor's right edge. getWidth() is the unscaled layout width while the
                        // window location already reflects the root's scale, so the width is
                        // multiplied by scaleX. Example: location[0] = 900, anchor 60 wide at
                        // scale 0.5, popup 400 wide with 10 shadow give x = 900 - 400 + 10 + 30 =
                        // 540.
                        x = location[0] - popupWindow.getWidth() + popupWindow.getRightShadowPadding() +
                                (int) (anchorView.getWidth() * mRootLayout.getScaleX());
                    }
                    if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP ||
                            mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                        // A top-row mini picker opens its popup below the scaled anchor with a
                        // 12dp gap. The expanded picker uses 6dp.
                        y = location[1] + (int) (anchorView.getHeight() * mRootLayout.getScaleY()) - popupWindow.getTopShadowPadding() +
                                DisplayUtil.dp2px(getContext(), 12);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.TOP);
                    } else {
                        y = location[1] - popupWindow.getHeight() + popupWindow.getBottomShadowPadding() -
                                DisplayUtil.dp2px(getContext(), 12);
                        WindowUtil.setWindowAnimation(popupWindow, Gravity.BOTTOM);
                    }
                }

            } else if (mRootLayout.getRotation() == 90) {
                // At 90 the picker's window x is taken from its rotated origin. The popup starts
                // 6dp past that, with the left shadow pulled back so the visible edge keeps the
                // gap.
                x = locationPicker[0] - popupWindow.getLeftShadowPadding() + DisplayUtil.dp2px(getContext(), 6);
                // After a 90 rotation the anchor's on-screen height is its unrotated width, and
                // its origin is at its top, so this centres the popup beside it. Example:
                // location[1] = 400, anchor width 80 and popup height 300 give y = 400 + 40 - 150
                // = 290.
                y = location[1] + anchorView.getWidth() / 2 - popupWindow.getHeight() / 2;
                WindowUtil.setWindowAnimation(popupWindow, Gravity.LEFT);
            } else if (mRootLayout.getRotation() == -90) {
                // The -90 case mirrors the 90 case. The popup's right edge, less its right shadow,
                // ends 6dp before the picker's reported x.
                x = locationPicker[0] - popupWindow.getWidth() + popupWindow.getRightShadowPadding() -
                        DisplayUtil.dp2px(getContext(), 6);
                // After a -90 rotation the anchor's origin is its on-screen bottom-left corner, so
                // location[1] is its bottom edge and subtracting half its width reaches its
                // centre. Example: location[1] = 500, anchor width 80 and popup height 300 give y
                // = 500 - 40 - 150 = 310.
                y = location[1] - anchorView.getWidth() / 2 - popupWindow.getHeight() / 2;
                WindowUtil.setWindowAnimation(popupWindow, Gravity.RIGHT);
            }
            // Keeps the popup inside the display. If the popup is wider or taller than the
            // display, the else branch makes the coordinate negative.
            if (x < 0) {
                x = 0;
            } else {
                if (x + popupWindow.getWidth() > DisplayUtil.getContextWidth(getContext())) {
                    x = DisplayUtil.getContextWidth(getContext()) - popupWindow.getWidth();
                }
            }
            if (y < 0) {
                y = 0;
            } else {
                if (y + popupWindow.getHeight() > DisplayUtil.getContextHeight(getContext())) {
                    y = DisplayUtil.getContextHeight(getContext()) - popupWindow.getHeight();
                }
            }
            // With NO_GRAVITY, x and y are window coordinates. mContentLayout only supplies the
            // window to attach to.
            popupWindow.showAtLocation(mContentLayout, Gravity.NO_GRAVITY,
                    x,
                    y);
        } catch (Exception e) {
            LogUtil.e(TAG, "show popup window error", e);
        }
    }

    /**
     * The popup kinds showSelectPopupView can open. LASSO_TIP is the only one positioned outside
     * the shared placement code.
     */
    private enum PopupViewType {
        SIZE_SELECT,
        ERASE_SELECT,
        SETTING_SELECT,
        COLOR_SELECT,
        BRUSH_FAVORITES,
        LASSO_TIP,
        LASSO_SELECT
    }

    /**
     * Popup placement only distinguishes EXPANDED; the other three statuses place popups as the
     * mini picker.
     */
    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

    /**
     * In the unrotated layout only TOP_CENTER opens popups below the picker. NONE and every other
     * value open them above.
     */
    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    /**
     * LEFT_* corners align popups to the anchor's left edge and *_TOP corners open them below.
     * NONE falls into the right and bottom branches.
     */
    public enum MiniPickerLocation {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }
}
