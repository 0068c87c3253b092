package com.android.notes;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSeekBar;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.ocrfeatures.widget.PhotoViewActivity;
import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.ColorStyle;
import com.android.notes.span.adjust.SpanAdjustHelper;
import com.android.notes.span.divider.DividerColor;
import com.android.notes.span.divider.DividerStyleMapping;
import com.android.notes.span.divider.LineDividerSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.android.notes.widget.WidgetConfig;
import com.torviria.widget.selection.VRadioButton;

import chooser.ChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calendar.CalendarPermissionHelper;
import popupanim.PopupScaleTransition;
import symbolstyle.DividerColorUtils;

/**
 * 笔记编辑界面框架-平板
 */
public class PadEditNoteFragment extends BaseNoteFragment  implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener{
    private static final String TAG = "PadEditNoteFragment";

    private RelativeLayout alarmPanel;
    private TypedArray lightDividerStyles;
    private TypedArray darkDividerStyles;
    private RelativeLayout bottomLayout2;
    private RelativeLayout.LayoutParams topLayoutParams;
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private WidgetConfig mCommandHelper;
    private ImageView mMoreIcon;
    private LinearLayout toolbarLayout;

    /**
     * 内容区左右边距 px
     */
    private int horizontalMarginPx;
    private FrameLayout contentContainer3;
    private AIPadRootView aiRootView;
    private Activity activity;
    private AppCompatSeekBar lineSpacingSeekBar;
    private AppCompatSeekBar alphaSeekBar;
    ClearPicCacheReceiver clearCacheReceiver;
    private SymbolDraggableButton mSymbolIconButton3;
    private PadNotesEditTitleView titleView;
    private int currentFontSize;
    private CharacterStyleDraggableButton mFontIconButton;
    private int selectedCheckerId;
    private int selectedSelectorId;
    private RelativeLayout rootLayout;
    private boolean mStatusFlag = false;
    public boolean needsFocusRestore = false;
    private float mOffsetValue = 0.0F;
    private boolean mIsEditable;
    TextView.OnEditorActionListener mEditorActionListener;

    /**
     * Routes a permission result by request code. Most codes resume the action saved in
     * mPendingAction.
     */
    public void handlePermissionResult(boolean isGranted, int requestCode) {
        NoteLogger.debug("PadEditNoteFragment", "9958--requestCode : " + requestCode + " isGranted : " + isGranted);
        switch (requestCode) {
            case 126:
            case 135:
            case 136:
            case 137:
                // 授权后继续执行之前被挂起的操作
                if (mPendingAction == 1) {
                    showAlarm();
                } else if (mPendingAction == 16) {
                    showCalendarSettings();
                } else if (mPendingAction == 17) {
                    showClockSettings();
                } else if (mPendingAction == 256) {
                    pickImageFromGallery();
                } else if (mPendingAction == 272) {
                    capturePicture(true);
                } else if (mPendingAction == 257) {
                    selectPicture();
                } else if (mPendingAction == 273) {
                    scanCode();
                } else if (mPendingAction == 4096) {
                    handleCalendarEvents();
                } else if (mPendingAction == 4112) {
                    shareNote(mIsEditable);
                }

                break;
            case 131:
                // Runs only in edit or add mode, only when granted, and only when action 16 is
                // pending.
                if (("edit".equals(mMode) || "add".equals(mMode)) && isGranted && mPendingAction == 16) {
                    showCalendarSettings();
                    needsFocusRestore = true;
                }
                break;
            case 132:
                if (("edit".equals(mMode) || "add".equals(mMode)) && isGranted) {
                    scanCode();
                }
                break;
            case 128:
                if (("edit".equals(mMode) || "add".equals(mMode)) && isGranted) {
                    // The permission dialog is dismissed before the pending action resumes.
                    // needsFocusRestore is set even when no listed action is pending.
                    dismissDialog(mPermissionDialog, false);
                    if (mPendingAction == 1) {
                        showAlarm();
                    } else if (mPendingAction == 16) {
                        showCalendarSettings();
                    }
                    needsFocusRestore = true;
                }
                break;
            case 129:
                NoteLogger.debug(TAG, "<afterPermissionRequest> calendar granted: " + isGranted);
                // The delay depends on the grant result, and dismissal is posted rather than run
                // at once. If mHandler is null, the panel stays open and only a warning is logged.
                long delay = CalendarPermissionHelper.getPostDelay(activity,isGranted);
                if (mHandler != null) {
                    mHandler.postDelayed(this::dismissPanel,delay);
                } else {
                    NoteLogger.warn(TAG,"<afterPermissionRequest> mHandler is null");
                }
                break;
        }
    }

    public CharacterStyleDraggableButton getCharacterStyleButton(){
        return mFontIconButton;
    }

    @Override
    protected void showTitleMode() {
        initSecondaryLayout();
        rootLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        alarmPanel.setVisibility(View.GONE);
    }

    @Override
    protected void handleExternalShare() {
        String newTxt = mShareData.getExternalShareText();
        // Null or empty share text ends the method, and the title is ignored even when one was
        // given.
        if (TextUtils.isEmpty(newTxt)) {
            return;
        }
        String newTitle = mShareData.getExternalShareTitle();
        insertExternalShare(newTitle, newTxt);
        updateKeyboardState();
    }

    /**
     * Returns the inherited mCharacterStyleButton, not mFontIconButton.
     */
    public CharacterStyleDraggableButton getCharacterStyleButtonAlt() {
        return mCharacterStyleButton;
    }

    @Override
    public void dismissPopupIfShowing() {
        if (mCommandHelper != null && mCommandHelper.isShowing()) {
            mCommandHelper.dismiss();
        }
    }

    @Override
    public int getKeyboardOffset(boolean isShown) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentContainer3.getLayoutParams();
        int topMargin = computeTopOffset(isShown);
        return topMargin - params.topMargin;
    }

    @Override
    protected void openPicture(String path, MotionEvent event) {
        // The touch index is reset before any early return, so a null path still clears it.
        mTouchedIndex = -1;
        if (path == null) return;

        NoteLogger.debug(TAG,"onTouch : pictureName=" + path);

        FileUtils fileUtils = FileUtils.getInstance(mContext);
        // path is relative to the notes directory.
        mPicturePath = fileUtils.getDirPath(".vivoNotes") + "/" + path;
        File picFile = new File(mPicturePath);
        // If the full image is missing, gallery and camera images fall back to their thumbnail.
        // For example, "a_gallery.jpg" becomes "a_gallery_thumb.jpg". mPicturePath keeps the full
        // path and only picFile changes.
        if (!picFile.exists()) {
            if (mPicturePath.contains("_gallery")) {
                String thubPath = mPicturePath.replace("_gallery", "_gallery_thumb");
                picFile = new File(thubPath);
            } else if (mPicturePath.contains("_camara")) {
                String thubPath = mPicturePath.replace("_camara", "_camara_thumb");
                picFile = new File(thubPath);
            }
        }
        // A directory at this path counts as missing.
        if (!picFile.exists() || !picFile.isFile()) {
            // 图片文件不存在
            if (mPictureListener != null) {
                mPictureListener.onPictureMissing(path);
            }
            return;
        } else {
            // A tuya thumbnail path is mapped back to the full image. Both mPicturePath and
            // picFile then point to "_tuya".
            if (mPicturePath != null && mPicturePath.contains("_tuya")) {
                if (mPicturePath.contains("_tuya_thumb")) {
                    mPicturePath = mPicturePath.replace("_tuya_thumb", "_tuya");
                    picFile = new File(mPicturePath);
                }
                // A locked note goes to handleLockedEdit and never reaches the tuya editor.
                if (mIsLocked) {
                    handleLockedEdit();
                    return;
                }
                prepareTuyaEdit();
                if (!canEditTuya()) {
                    return;
                }
                editTuya(mPicturePath, false);
            } else {
                // Super power save blocks the viewer with a toast.
                if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                    Toast.makeText(mContext, mContext.getString(R.string.pad_super_pwsave_tips), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                ArrayList<String> imageList = new ArrayList<>();
                Pattern p = NoteInfo.PICTURE_PATTERN;
                // This collects every picture in the note text in order. A null editor gives empty
                // text, so the list then holds only the touched picture.
                Matcher m = p.matcher(mEditText != null ? mEditText.getText().toString() : "");
                while (m.find()) {
                    String relativePath = m.group();
                    // The pattern has no regex metacharacters, so replaceAll removes it literally.
                    String absPath = relativePath.replaceAll("__END_OF_PART__", "");
                    String imagePath = fileUtils.getDirPath(".vivoNotes") +
                            "/" + absPath;
                    imageList.add(imagePath);
                }

                // The touched picture is added even when the text did not match it, so the viewer
                // always has it.
                if (!imageList.contains(mPicturePath)) imageList.add(mPicturePath);

                Bundle args = new Bundle();
                int position = imageList.indexOf(fileUtils.getDirPath(".vivoNotes") + "/"
                        + mPictureName);
                args.putStringArrayList("ImagesUri", imageList);
                args.putInt("Index", position);
                intent.putExtras(args);
                intent.putExtra("BBKNotes", true);

                args.putStringArrayList("ImagesUri", imageList);
                intent.setClass(activity, PhotoViewActivity.class);
                // This is cleared before the launch and stays cleared even if the launch throws.
                mShouldSave = false;

                // A launch failure is only logged and the user sees nothing.
                try {
                    activity.startActivityForResult(intent,
                            3000);
                } catch (Exception e) {
                    NoteLogger.exception(TAG,
                            "com.vivo.gallery.ACTION_VIEW FAILED!!!", e);
                }
            }
        }
    }

    /**
     * Builds and shows the style popup for a symbol span or a split-line span anchored on the
     * editor. edittingSpan must not be null.
     */
    @Override
    protected void showSpanAdjustPopup(boolean isOpenSymbolEditPop, boolean isOpenSplitLineEditPop, AdjustableSpan edittingSpan, int padding, int margin, Rect rect, boolean cursorVisible) {
        final boolean isSymbolPopup = isOpenSymbolEditPop;
        final boolean isSplitLinePopup = isOpenSplitLineEditPop;

        RelativeLayout symbolSpanLayout, itemLayout, applyAllLayout;
        TextView spanLevelTv1, spanLevelTv2, spanLevelTv3;
        TextView lineLevelTv1, lineLevelTv2, lineLevelTv3, alertSpanTv;
        final ImageView applyIconImage;
        RadioGroup styleContainer;
        VRadioButton moveRb, grayRb, blueRb, orangeRb, blackRb;
        SeekBar.OnSeekBarChangeListener styleSeekListener;
        SeekBar.OnSeekBarChangeListener colorSeekListener;

        NoteLogger.debug(TAG,"span = " + edittingSpan + ", isOpenSymbolEditPop= " + isOpenSymbolEditPop + ", isOpenSplitLineEditPop= " + isOpenSplitLineEditPop);
        // Any earlier popup is dismissed first, so only one adjust popup exists at a time.
        if (mSpanAdjustPopup != null) {
            mSpanAdjustPopup.dismiss();
            mSpanAdjustPopup =null;
        }
        // The flag stays false while the new popup is being built and is set to true only after it
        // is shown.
        SpanAdjustHelper.setPopupShowing(false);

        View view = View.inflate(activity, R.layout.practical_edit_pop_layout, null);
        mSpanAdjustPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSpanAdjustPopup.setOverlapAnchor(true);

        // From here on, currentFontSize holds the color int that tints both seek bar thumbs.
        currentFontSize = edittingSpan.getColor();
        boolean isLineDivider = edittingSpan instanceof LineDividerSpan;
        if (isLineDivider && !DisplayUtils.sIsNightMode) {
            ColorStyle currentStyle = DividerStyleMapping.getColorStyle(currentFontSize);
            //浅色模式下灰色分割线以黑色显示
            if (DividerColor.GRAY.equals(currentStyle)) {
                currentFontSize = DividerColor.BLACK.getColorInt();
            }
        }
        symbolSpanLayout = (RelativeLayout) view.findViewById(R.id.symbol_style_layout);
        lineSpacingSeekBar = (AppCompatSeekBar) view.findViewById(R.id.style_seek_bar);
        // The style bar has levels 0 to 3 and the alpha bar has levels 0 to 2. The level labels
        // below cover only 0 to 2.
        lineSpacingSeekBar.setMax(3);
        DisplayUtils.switchNightmode(lineSpacingSeekBar, 0);
        lineSpacingSeekBar.setThumb(createDotDrawable(currentFontSize));
        alertSpanTv = (TextView) view.findViewById(R.id.span_style_title);
        FontUtils.setTypefaceWeight(alertSpanTv, FontUtils.FontWeight.LEGACY_W650);
        spanLevelTv1 = (TextView) view.findViewById(R.id.span_level_tv1);
        spanLevelTv2 = (TextView) view.findViewById(R.id.span_level_tv2);
        spanLevelTv3 = (TextView) view.findViewById(R.id.span_level_tv3);
        itemLayout = (RelativeLayout) view.findViewById(R.id.split_line_layout);
        alphaSeekBar = (AppCompatSeekBar) view.findViewById(R.id.alpha_button);
        DisplayUtils.switchNightmode(alphaSeekBar, 0);
        alphaSeekBar.setThumb(createDotDrawable(currentFontSize));
        alphaSeekBar.setMax(2);
        int splitLevel;
        // Both bars receive the same span level. The alpha bar's max is 2, so a level of 3 is
        // clamped and shows as 2 there.
        lineSpacingSeekBar.setProgress(splitLevel = edittingSpan.getLevel());
        alphaSeekBar.setProgress(splitLevel);
        lineLevelTv1 = (TextView) view.findViewById(R.id.alpha_low_tv);
        lineLevelTv2 = (TextView) view.findViewById(R.id.alpha_medium_tv);
        lineLevelTv3 = (TextView) view.findViewById(R.id.alpha_high_tv);

        TextView symbolSpanTitle = (TextView) view.findViewById(R.id.title);

        TextView selectedLevelTv;
        int defaultColor = mContext.getResources().getColor(R.color.default_span_param_color);
        int selectedColor = mContext.getResources().getColor(R.color.default_span_param_selected_color);
        // A level outside 0 to 2 leaves all three line labels in the default color.
        switch (edittingSpan.getLevel()) {
            case 0:
                selectedLevelTv = lineLevelTv1;
                selectedLevelTv.setTextColor(selectedColor);
                break;
            case 1:
                selectedLevelTv = lineLevelTv2;
                selectedLevelTv.setTextColor(selectedColor);
                break;
            case 2:
                selectedLevelTv = lineLevelTv3;
                selectedLevelTv.setTextColor(selectedColor);
                break;
        }
        applyAllLayout = (RelativeLayout) view.findViewById(R.id.apply_all_layout);
        FontUtils.setPaintWeight(alertSpanTv.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(spanLevelTv1.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(spanLevelTv2.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(spanLevelTv3.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(lineLevelTv3.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(lineLevelTv1.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(lineLevelTv2.getPaint(), FontUtils.FontWeight.LEGACY_W650);

        applyIconImage = (ImageView) view.findViewById(R.id.apply_icon_all);
        DisplayUtils.switchNightmode(applyIconImage, 0);

        // The listener is called once by hand with fromUser false so the labels match the span
        // level. If both flags are true, the split-line block below sets the title and visibility
        // last.
        if (isSymbolPopup) {
            symbolSpanLayout.setVisibility(View.VISIBLE);
            symbolSpanTitle.setText(mContext.getResources().getText(R.string.span_style_title));
            itemLayout.setVisibility(View.INVISIBLE);
            styleSeekListener = createStyleSeekListener(alertSpanTv, spanLevelTv1, spanLevelTv2, spanLevelTv3, selectedColor, defaultColor, edittingSpan, applyIconImage);
            styleSeekListener.onProgressChanged(lineSpacingSeekBar, edittingSpan.getLevel(), false);
        }
        styleContainer = (RadioGroup) view.findViewById(R.id.radio_group);
        if (isSplitLinePopup) {
            itemLayout.setVisibility(View.VISIBLE);
            symbolSpanTitle.setText(mContext.getResources().getText(R.string.split_line_style_title));
            symbolSpanLayout.setVisibility(View.INVISIBLE);
            colorSeekListener = createColorSeekListener(lineLevelTv1, lineLevelTv2, lineLevelTv3, selectedColor, defaultColor, edittingSpan, applyIconImage);
            colorSeekListener.onProgressChanged(alphaSeekBar, edittingSpan.getLevel(), false);
        }
        // Above the sixth font scale step, the radio group and apply-all row get fixed margins.
        if (StaticUtils.getFontScale() > FontUtils.fontScales[5]) {
            ((ViewGroup.MarginLayoutParams) styleContainer.getLayoutParams()).topMargin = DisplayUtils.dpToPx(10f);
            ((ViewGroup.MarginLayoutParams) applyAllLayout.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(10f);
            ((ViewGroup.MarginLayoutParams) applyAllLayout.getLayoutParams()).topMargin = DisplayUtils.dpToPx(30f);
        }
        // Buttons go in the order gray, blue, orange, mint, black. applyRadioButtonDrawables
        // receives them in that order.
        VRadioButton[] lineStyleRbList = new VRadioButton[5];
        grayRb = (VRadioButton) view.findViewById(R.id.line_gray);
        blueRb = (VRadioButton) view.findViewById(R.id.line_blue);
        orangeRb = (VRadioButton) view.findViewById(R.id.line_orange);
        moveRb = (VRadioButton) view.findViewById(R.id.line_mint);
        blackRb = (VRadioButton) view.findViewById(R.id.line_black);
        lineStyleRbList[0] = grayRb;
        lineStyleRbList[1] = blueRb;
        lineStyleRbList[2] = orangeRb;
        lineStyleRbList[3] = moveRb;
        lineStyleRbList[4] = blackRb;

        // The dark style set is used only for a split-line popup on a LineDividerSpan in light
        // mode. Every other case uses the light set.
        if (isSplitLinePopup && !DisplayUtils.sIsNightMode && edittingSpan instanceof LineDividerSpan) {
            applyRadioButtonDrawables(lineStyleRbList, darkDividerStyles, mContext, false);
        } else {
            applyRadioButtonDrawables(lineStyleRbList, lightDividerStyles, mContext, false);
        }
        // These defaults only last until check(checkerId) runs the listener. After that they
        // follow the checked button.
        selectedCheckerId = R.id.line_gray;
        selectedSelectorId = R.drawable.btn_icon_all_check;
        applyIconImage.setImageResource(R.drawable.btn_icon_all_check);
        // A tap toggles apply-to-all and always marks the editor as changed. The icon is swapped
        // only when it becomes selected.
        applyIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditorHolder != null) {
                    mEditorHolder.getEditor().setChanged(true);
                }
                applyIconImage.setSelected(!applyIconImage.isSelected());
                if (applyIconImage.isSelected()) {
                    applyIconImage.setImageResource(selectedSelectorId);
                    NoteLogger.debug(TAG,"apply one style to all spans ");
                }

                // The level is read from whichever bar belongs to the open popup type.
                int level = isSymbolPopup ? lineSpacingSeekBar.getProgress() : alphaSeekBar.getProgress();
                ColorStyle style;
                if (isSymbolPopup) {
                    style = DividerColorUtils.getColorStyleByCheckerId(selectedCheckerId);
                } else {
                    style = DividerStyleMapping.getColorStyleByCheckerId(selectedCheckerId);
                }
                SpanAdjustHelper.applyStyleToAll(PadEditNoteFragment.this, mEditText, isSymbolPopup ? 0 : 1,
                        mSpanState, level, style.getKeyInt(), applyIconImage.isSelected());
                if (isSplitLinePopup) {
                    FeatureUnlockUtils.reportEvent("040|83|16|10",true,"type","3");
                } else if (isSymbolPopup) {
                    FeatureUnlockUtils.reportEvent("040|83|16|10",true,"type","2");
                }
            }
        });

        // The initial state comes from SpanAdjustHelper. setSelected does not run the click
        // listener.
        applyIconImage.setSelected(SpanAdjustHelper.isApplyToAll());

        // This listener is registered before styleContainer.check(checkerId) below, so that
        // initial check already runs it. It then writes the span's current style back through
        // SpanAdjustHelper. If the layout had already checked the same id, RadioGroup does not
        // fire it.
        styleContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedCheckerId = checkedId;
                ColorStyle currentColorStyle;
                if (isSymbolPopup) {
                    currentColorStyle = DividerColorUtils.getColorStyleByCheckerId(selectedCheckerId);
                } else {
                    currentColorStyle = DividerStyleMapping.getColorStyleByCheckerId(selectedCheckerId);
                }

                // The thumb color is recomputed from the chosen style. In light mode, a gray
                // divider is again shown as black.
                currentFontSize = currentColorStyle.getKeyInt();
                if (edittingSpan instanceof LineDividerSpan && !DisplayUtils.sIsNightMode
                        && currentColorStyle.equals(DividerColor.GRAY)) {
                    currentFontSize = DividerColor.BLACK.getColorInt();
                }
                if (isSymbolPopup) {
                    selectedSelectorId = DividerColorUtils.getSelectorIdByColorStyle(currentColorStyle);
                } else {
                    selectedSelectorId = DividerStyleMapping.getSelectorIdByColorStyle(currentColorStyle);
                }
                int level = isSymbolPopup ? lineSpacingSeekBar.getProgress() : alphaSeekBar.getProgress();
                boolean updated = false;
                // With apply-to-all selected, every span of this kind is restyled. Otherwise only
                // SpanAdjustHelper's current span changes. Type 0 means symbol spans and type 1
                // means split lines.
                if (applyIconImage.isSelected()) {
                    updated = SpanAdjustHelper.applyStyleToAll(PadEditNoteFragment.this, mEditText, isSymbolPopup ? 0 : 1,
                            mSpanState, level, currentColorStyle.getKeyInt(), true);
                    applyIconImage.setImageResource(selectedSelectorId);
                } else {
                    updated = SpanAdjustHelper.applyStyleToSpan(PadEditNoteFragment.this, mEditText, SpanAdjustHelper.getCurrentSpan(), level, currentColorStyle.getKeyInt());
                }
                if (SpanAdjustHelper.isStyleChanged(mSpanState, isSymbolPopup ? 0 : 1, applyIconImage.isSelected(), currentFontSize, level)) {
                    if(mEditorHolder != null) {
                        mEditorHolder.getEditor().setChanged(true);
                    }
                }

                // Content and save state are only touched when the helper reports that a span
                // really changed.
                if (updated) {
                    PadEditNoteFragment.this.setContentChanged(true);
                    PadEditNoteFragment.this.updateSaveState(true);
                }

                lineSpacingSeekBar.setThumb(createDotDrawable(PadEditNoteFragment.this.currentFontSize));
                alphaSeekBar.setThumb(createDotDrawable(PadEditNoteFragment.this.currentFontSize));
                String subType;
                if (isSplitLinePopup) {
                    subType = "3";
                } else if (isSymbolPopup) {
                    subType = "2";
                } else {
                    subType = "-1";
                }
                // 上报选中的颜色按钮
                if (checkedId == R.id.line_gray) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","1","type",subType);
                } else if (checkedId == R.id.line_blue) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","2","type",subType);
                } else if (checkedId == R.id.line_orange) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","3","type",subType);
                } else if (checkedId == R.id.line_mint) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","4","type",subType);
                } else if (checkedId == R.id.line_black) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","5","type",subType);
                }
            }
        });

        int color = edittingSpan.getColor();
        int checkerId;
        if (isSymbolPopup) {
            checkerId = DividerColorUtils.getCheckerIdByColor(color);
        } else {
            checkerId = DividerStyleMapping.getCheckerIdByColor(color);
        }
        // This check triggers the listener above. That replaces the default selectedCheckerId and
        // selectedSelectorId with the values for the span's own color.
        styleContainer.check(checkerId);

        // location[0] and location[1] are the show position. location[2] and location[3] are the
        // pivot for the scale transition.
        int[] location = new int[4];
        SpanAdjustHelper.computePopupLocation(location, rect, padding, margin, mEditText, mSpanAdjustPopup, isSymbolPopup);

        PopupScaleTransition anim = new PopupScaleTransition(location[2], location[3]);
        mSpanAdjustPopup.setEnterTransition(anim);
        mSpanAdjustPopup.setExitTransition(anim);
        mSpanAdjustPopup.showAtLocation(mEditText, Gravity.NO_GRAVITY, location[0],
                location[1]);
        // The input method mode is set after showing, and update() applies it to the live window.
        mSpanAdjustPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mSpanAdjustPopup.update();
        // On dismiss, helper state 2 is reset to 0. The panel drawable follows the chosen color
        // only when apply-to-all is selected, and falls back to id 0 otherwise. Cursor visibility
        // is restored to what the caller passed.
        mSpanAdjustPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NoteLogger.debug(TAG,"onDismiss pop window");
                if (SpanAdjustHelper.getState() == 2) {
                    SpanAdjustHelper.setState(0);
                }
                if (applyIconImage.isSelected()) {
                    if (isSymbolPopup) {
                        mSymbolPanelDrawableId = DividerColorUtils.getPanelDrawableId(selectedCheckerId);
                    } else {
                        mDividerPanelDrawableId = DividerStyleMapping.getPanelDrawbleID(
                                selectedCheckerId);
                    }
                } else {
                    if (isSymbolPopup) {
                        mSymbolPanelDrawableId = DividerColorUtils.getPanelDrawableId(0);
                    } else {
                        mDividerPanelDrawableId = DividerStyleMapping.getPanelDrawbleID(0);
                    }
                }
                mEditText.setCursorVisible(cursorVisible);

            }
        });
        if (mSpanAdjustPopup.isShowing()) {
            NoteLogger.debug(TAG,"pop window showing = " + mSpanAdjustPopup.isShowing());
        }
        SpanAdjustHelper.setPopupShowing(true);
    }

    public void refreshSkin(){
        // Skinning needs the content root. Skin buttons are created lazily on the first call.
        if (mContentRoot == null) {
            NoteLogger.error(TAG,
                    "changeSkinOperation fragment is not initialized, layout is null!");
            return;
        }

        if (mSkinButtons == null) {
            initSkinButtons();
        }

        if ("view" == mMode) {
            applySkin(mViewSkinLayout, mSkinButtons);
        } else {
            applySkin(mEditSkinLayout, mSkinButtons);
        }

        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "6");
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "7");
    }

    @Override
    public ViewGroup getRootLayout() {
        return mContentRoot;
    }

    @Override
    protected void applyHorizontalMargin(int marginDp) {
        // This does nothing until mEditText exists. The top, editor and bottom params must already
        // be set.
        if (mEditText == null) {
            return;
        }
        horizontalMarginPx = DisplayUtils.dpToPx(marginDp);

        topLayoutParams.setMarginStart(horizontalMarginPx);
        topLayoutParams.setMarginEnd(horizontalMarginPx);
        mTopLayout.setLayoutParams(topLayoutParams);

        mEditTextParams.setMarginStart(horizontalMarginPx);
        mEditTextParams.setMarginEnd(horizontalMarginPx);
        mEditText.setLayoutParams(mEditTextParams);

        bottomLayoutParams.setMarginStart(horizontalMarginPx);
        bottomLayoutParams.setMarginEnd(horizontalMarginPx);
        bottomLayout2.setLayoutParams(bottomLayoutParams);


        if (mRecordHolderLayout != null) {
            mRecordHolderLayout.updateLayout();
        }

        //AI功能菜单
        if (aiRootView != null){
            ViewGroup.LayoutParams layoutParams = aiRootView.getLayoutParams();
            // Only FrameLayout params get the margins. Other params are set back unchanged.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                frameParams.setMarginStart(horizontalMarginPx+DisplayUtils.dpToPx(10f));
                frameParams.setMarginEnd(horizontalMarginPx+DisplayUtils.dpToPx(10f));
            }
            aiRootView.setLayoutParams(layoutParams);
        }
    }

}
