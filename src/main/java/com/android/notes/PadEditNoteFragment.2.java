package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.graphics.drawable.DrawableCompat;
import com.android.notes.aiwriter.AiWriterController;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.insertbmpplus.PictureCacheManager;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.adjust.AdjustConfig;
import com.android.notes.span.adjust.SpanAdjustHelper;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.tuya.editnote.TuyaEditHelper;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesLineBackgroundSpan;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.SimpleSeekBarChangeListener;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.torviria.widget.dividerline.VDivider;

import broadcast.LocalBroadcaster;

import chooser.ChooserDialog;

import refresh.Refreshable;

import skin.SkinLayoutHelper;

import textstyle.FontStyleKey;
import textstyle.FontStyleSpan;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {

    private AIPadRootView aiRootView;
    private RelativeLayout blurLayout;
    private View dividerView;
    private VDivider topDivider;
    private VDivider bottomDivider;
    private BottomToolbar bottomToolbar;
    private CharacterStyleDraggableButton fontColorButton;
    private PadNotesEditTitleView titleView;


    SystemDialogReceiver closeSystemDialogsReceiver;
    ClearPicCacheReceiver clearCacheReceiver;
    BroadcastReceiver generalReceiver;
    private BroadcastReceiver encryptionReceiver;
    private boolean isPageSwitched;
    private boolean isPageEdited;

    private FrameLayout contentContainer;
    private FrameLayout contentContainer3;
    private ImageView previewImage;
    private FrameLayout frameContainer;

    private CustomRelativeLayout bottomContainer;
    private View bottomPanelContent;
    private ImageView anchorIcon;
    private boolean aiPanelFlag;
    private boolean aiPanelShowing;
    private PopupWindow moreMenuPopup2;

    private AppCompatSeekBar styleSeekBar;
    private AppCompatSeekBar alphaSeekBar;

    private int fontSizeResId;
    private int centerAlignBtnId;
    private int defaultColor;
    private int currentFontSize;
    private Activity activity;
    private final View.OnDragListener dragListener;

    private boolean isTuyaEditing() {
        TuyaEditHelper tuyaHelper = tuyaController;
        return tuyaHelper != null && tuyaHelper.isEditing();
    }

    private void collapseEditorPanel() {
        refreshTuyaBtnState();
    }

    private void bindAiPanelListener() {
        getAiPanelHost().setListener(createAiPanelListener());
    }

    private void startCmdPanel() {
        // An existing controller is reused unless it is missing or already dismissed.
        if (aiWriterController == null || aiWriterController.isDismissed()) {
            aiWriterController = new AiWriterController(this.activity, editText, this, aiWriterHost, aiWriterCallback,
                    getAiPanelHost(), this.aiRootView);
        }
        NoteLogger.debug("PadEditNoteFragment", "---startCmdPanel--- mAiWriterController = " + aiWriterController);
        aiWriterController.show();
    }

    private ValueAnimator createMarginAnimator(boolean z10) {
        int computeTopOffset = computeTopOffset(z10);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer3.getLayoutParams();
        // The animation runs from the current top margin, so a new animator started mid-way
        // continues from where the last one stopped.
        ValueAnimator ofInt = ValueAnimator.ofInt(layoutParams.topMargin, computeTopOffset);
        ofInt.setDuration(250L);
        ofInt.setInterpolator(new PathInterpolator(0.46f, 0.7f, 0.25f, 1.0f));
        ofInt.addUpdateListener(animation -> updateTopMargin(layoutParams, animation));
        ofInt.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                // Both cancel and end snap to the target margin, so an interrupted animation never
                // leaves the container at an in-between offset.
                layoutParams.topMargin = computeTopOffset;
                contentContainer3.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                layoutParams.topMargin = computeTopOffset;
                contentContainer3.setLayoutParams(layoutParams);
            }
        });
        return ofInt;
    }
    private boolean hasScrolled;

    private void updateDividerVisibility() {
        if (!BlurSupportUtils.isBlurSupported() || skinHelper == null || skinHelper.getSkin() == null) {
            return;
        }
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        // Only topDivider is null-checked here. bottomDivider is used under the same condition, so
        // the two must be set together.
        if (this.topDivider == null) {
            return;
        }
        // The top divider is used only in normal mode. Full screen or an open AI panel moves it to
        // the bottom. Either divider shows only after scrolling, and only while aiPanelFlag is
        // false.
        if (!isFullScreenMode && !aiPanelShowing) {
            this.bottomDivider.setVisibility(View.GONE);
            this.topDivider.setVisibility((!aiPanelFlag && hasScrolled)
                ? View.VISIBLE
                : View.GONE);
        } else {
            this.topDivider.setVisibility(View.GONE);
            this.bottomDivider.setVisibility((!aiPanelFlag && hasScrolled)
                ? View.VISIBLE
                : View.GONE);
        }
    }

    private void scrollToLine(int i10) {
        LinedEditText lineEdit = editText;
        if (lineEdit != null) {
            Layout layoutEx = lineEdit.getLayoutEx();
            int lineForOffset = layoutEx.getLineForOffset(i10);
            // This scrolls to the bottom of the line above the offset's line, so that line ends up
            // at the top. The first line maps to 0.
            int lineBottom = lineForOffset == 0 ? 0 : layoutEx.getLineBottom(lineForOffset - 1);
            // smoothScrollByOffset is relative, so the current scrollY is subtracted. Example:
            // previous line bottom 120, spacing 8, header 200, scrollY 150 gives a scroll of 178.
            scrollView.smoothScrollByOffset(0, (lineBottom + ((int) editText.getLineSpacingExtra()) + headerView.getHeight()) - scrollView.getScrollY());
        }
    }

    private void unregisterReceivers() {
        appContext.unregisterReceiver(generalReceiver);
        if (closeSystemDialogsReceiver != null) {
            appContext.unregisterReceiver(closeSystemDialogsReceiver);
        }
        unregisterOtherReceivers();
        if (clearCacheReceiver != null) {
            appContext.unregisterReceiver(clearCacheReceiver);
        }
        if (encryptionReceiver != null) {
            LocalBroadcaster.getInstance(appContext).unregisterReceiver(encryptionReceiver);
        }
    }

    private void schedulePopupUpdate() {
        if (!ResponsiveUtils.isResponsiveDevice(activity)) {
            return;
        }
        FrameLayout layout = popupAnchorLayout;
        if (layout == null) {
            return;
        }
        // The post defers the width read until after layout. updatePopupWidth checks its
        // conditions again because they may have changed by then.
        layout.post(() -> updatePopupWidth());
    }

    private Drawable buildColorDrawable(int colorInt) {
        TypedArray obtainTypedArray;
        TypedArray obtainTypedArray2;
        // Night and day mode read different array pairs, so each pair must keep the same order.
        if (DisplayUtils.sIsNightMode) {
            obtainTypedArray = appContext.getResources().obtainTypedArray(2130903065);
            obtainTypedArray2 = appContext.getResources().obtainTypedArray(2130903063);
        } else {
            obtainTypedArray = appContext.getResources().obtainTypedArray(2130903064);
            obtainTypedArray2 = appContext.getResources().obtainTypedArray(2130903062);
        }
        int colorIndex = 0;
        // The first array is matched against colorInt at indices 0..8. A color with no match falls
        // back to index 0 and the same button id as index 0.
        if (colorInt == obtainTypedArray.getColor(0, this.defaultColor)) {
            this.centerAlignBtnId = 2131297369;
        } else if (colorInt == obtainTypedArray.getColor(1, this.defaultColor)) {
            this.centerAlignBtnId = 2131297370;
            colorIndex = 1;
        } else if (colorInt == obtainTypedArray.getColor(2, this.defaultColor)) {
            this.centerAlignBtnId = 2131297371;
            colorIndex = 2;
        } else if (colorInt == obtainTypedArray.getColor(3, this.defaultColor)) {
            this.centerAlignBtnId = 2131297372;
            colorIndex = 3;
        } else if (colorInt == obtainTypedArray.getColor(4, this.defaultColor)) {
            this.centerAlignBtnId = 2131297373;
            colorIndex = 4;
        } else if (colorInt == obtainTypedArray.getColor(5, this.defaultColor)) {
            this.centerAlignBtnId = 2131297374;
            colorIndex = 5;
        } else if (colorInt == obtainTypedArray.getColor(6, this.defaultColor)) {
            this.centerAlignBtnId = 2131297375;
            colorIndex = 6;
        } else if (colorInt == obtainTypedArray.getColor(7, this.defaultColor)) {
            this.centerAlignBtnId = 2131297376;
            colorIndex = 7;
        } else if (colorInt == obtainTypedArray.getColor(8, this.defaultColor)) {
            this.centerAlignBtnId = 2131297377;
            colorIndex = 8;
        } else {
            this.centerAlignBtnId = 2131297369;
        }
        Drawable r10 = DrawableCompat.wrap(appContext.getResources().getDrawable(2131233423));
        // The tint comes from the second array at the matched index, so both arrays must be
        // parallel and hold at least nine entries.
        r10.setTint(obtainTypedArray2.getColor(colorIndex, this.defaultColor));
        // As a side effect, this also restyles fontColorButton and sets its color index. It is not
        // just a drawable builder.
        this.fontColorButton.setBackground(appContext.getResources().getDrawable(2131231698));
        this.fontColorButton.setFontColor(colorIndex);
        obtainTypedArray.recycle();
        obtainTypedArray2.recycle();
        return r10;
    }

    private void updateBlurLayoutHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        Object animatedValue = animator.getAnimatedValue();
        if (animatedValue instanceof Integer) {
            // Non-Integer animated values are ignored, leaving the height unchanged.
            params.height = (Integer) animatedValue;
            blurLayout.setLayoutParams(params);
        }
    }

    private void updatePopupWidth() {
        if (!ResponsiveUtils.isResponsiveDevice(activity)) {
            return;
        }
        if (popupAnchorLayout == null) {
            return;
        }
        if (this.moreMenuPopup2 != null && this.moreMenuPopup2.isShowing()) {
            // -2 is WRAP_CONTENT. Only the width follows the anchor.
            this.moreMenuPopup2.update(popupAnchorLayout.getWidth(), -2);
        }
    }

    private int computeTopOffset(boolean expanded) {
        // This returns 0 when the fragment is not attached, because getResources() would throw
        // there.
        if (isAdded() && !isDetached()) {
            int statusBarHeight;
            int dimensionPixelSize;
            if (expanded) {
                statusBarHeight = DisplayUtils.getStatusBarHeight(appContext);
                dimensionPixelSize = getResources().getDimensionPixelSize(2131167691);
            } else {
                // Collapsed offset = dimen + 7dp + dimen + status bar. Expanded offset = status
                // bar + the same dimen. So collapsed is larger by the first dimen plus 7dp.
                statusBarHeight = getResources().getDimensionPixelSize(2131165610) + DisplayUtils.dpToPx(7.0F)
                        + getResources().getDimensionPixelSize(2131167691);
                dimensionPixelSize = DisplayUtils.getStatusBarHeight(appContext);
            }
            return statusBarHeight + dimensionPixelSize;
        }
        return 0;
    }

    private void saveBeforeBack(NoteInfo data) {
        boolean deleted = isSqlDeleted();
        Uri uri = noteUri;
        // The note is saved only when a URI exists and the row is not deleted. The edit time and
        // the "save_note" pref are recorded either way.
        if (uri != null && !deleted) {
            SynergyNoteUtils.saveEmptyNote(appContext, uri, data);
        } else {
            NoteLogger.error("PadEditNoteFragment", "---saveBeforeBackPressed--- saveEmptyNote failed, isSqlDelete = " + deleted);
        }
        DisplayUtils.NOTE_EDIT_TIME = data.getModifiedTime();
        NotesUtils.setBooleanPref(activity, "save_note", true);
    }

    private boolean selectAllIfFocused() {
        EditText text = editText;
        // Select-all applies only while the editor has focus. false lets the caller handle the
        // action otherwise.
        if (text != null && text.isFocused()) {
            editText.selectAll();
            return true;
        }
        return false;
    }

    private boolean undoIfAvailable() {
        if (this.titleView != null && this.titleView.getUndoBtn() != null) {
            // This returns true only when undo actually ran, so callers can tell whether the
            // action was consumed. The panel is dismissed before undoing, and immersive mode is
            // left afterwards.
            if (this.titleView.getUndoBtn().isEnabled()) {
                dismissPanelOnTouch(2131297822, null, true);
                onUndo();
                setImmersiveMode(false);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void dismissPanel() {
        hidePanel(false);
    }

    private Drawable createColorSwatch(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(DisplayUtils.dpToPx(1.0F), appContext.getResources().getColor(2131099830, null));
        // The swatch is an 8x18dp rectangle with a 1dp outline.
        drawable.setSize(DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(18.0F));
        return drawable;
    }

    private void onCameraSensorChanged(boolean active) {
        // Only the open event triggers a reaction. Closing is just logged.
        if (active) {
            NoteLogger.debug("PadEditNoteFragment", "camera sensor--open");
            onCameraOpened();
        } else {
            NoteLogger.debug("PadEditNoteFragment", "camera sensor--close");
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                // A missing extra yields an empty path, which is passed to the cache as is.
                String picPath = IntentExtrasReader.getStringExtra(intent, "picture", "");
                PictureCacheManager.getInstance().remove(picPath);
            }
        }
    }

    private static void refreshDraggableView(View v) {
        // Views that do not implement Refreshable are left unchanged.
        if (v instanceof Refreshable) {
            ((Refreshable) v).refresh();
        }
    }

    private void applyBackground(final int skinType, final boolean isPaper) {
        SkinLayoutHelper helper = skinHelper;
        if (helper == null) {
            NoteLogger.error("PadEditNoteFragment", "setBackGround() mSLHelper is null");
            return;
        }
        // The skin type must be set before the primary and secondary colors are read from the
        // skin.
        helper.setSkinType(skinType);
        this.isPaper = isPaper;
        NoteLogger.debug("PadEditNoteFragment", "setBackGround() skintype: " + skinType + " ,isPaper :" + isPaper);
        applyToolbarColors(skinHelper.getSkin().getPrimaryColor(), skinHelper.getSkin().getSecondaryColor());
        applySkin();
        // Marking the skin changed and dirty and setting contentChanged makes the new background
        // count as an edit.
        skinHelper.getSkin().setSkinChanged(true);
        skinHelper.getSkin().setDirty(true);
        contentChanged = true;
        // View mode is refreshed before the relayout, so the layout uses the refreshed view.
        if ("view".equals(editMode)) {
            refreshViewMode();
        }
        refreshLayout(true);
        if (noteStyleState != null) {
            boolean z10 = ListenerUtils.isDarkSkin(skinType);
            titleView.updateIcons(z10, noteStyleState.getIconStyle());
        }
    }

    private void reportToolbarClick(int buttonId, boolean isLongClick) {
        String longClick;
        if (isLongClick) {
            longClick = "2";
        } else {
            longClick = "1";
        }

        String pageType = FeatureUnlockUtils.getPageType();
        // Only ids 0..2 are reported, as "4-1".."4-3". Other ids send nothing. oper_type is "2"
        // for a long click and "1" for a short one.
        switch (buttonId) {
            case 0: {
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", "4-1", "oper_type", longClick, "page_type", pageType);
                break;
            }
            case 1: {
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", "4-2", "oper_type", longClick, "page_type", pageType);
                break;
            }
            case 2: {
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", "4-3", "oper_type", longClick, "page_type", pageType);
                break;
            }
        }
    }

    private void showToolbarPanel() {
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initTemplatePanel();
        setPanelVisibility(bottomContainer, bottomPanelContent, anchorIcon);
        FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "4", "oper_type", "1", "page_type", getReportPageType());
    }

    private void reportEditExit() {
        // Nothing is reported in full-screen mode, but both flags are still reset, so the next
        // session starts clean.
        if (!isFullScreenMode) {
            FeatureUnlockUtils.reportExit(getReportNoteId(),
                    isPageSwitched ? "1" : "2", isPageEdited, contentChanged);
        }
        isPageSwitched = false;
        isPageEdited = false;
    }

    private void applyKeyedSpan(int spanResId, FontStyleKey spanWrapper) {
        // This applies to the current selection. When nothing is selected, start equals end.
        SpanAdjustHelper.applySpan(FontStyleSpan.class, editText, spanResId, spanWrapper.getKeyInt(),
                1, editText.getSelectionStart(), editText.getSelectionEnd());
    }

    private void restoreEditorPanel() {
        refreshTuyaBtnState();
    }

    private void resetImagePreview() {
        previewImage.setVisibility(View.GONE);
        ((FrameLayout.LayoutParams)contentContainer.getLayoutParams()).width = -1;
    }

    private int getFontSizeResId(int fontSize) {
        int iconResId;
        switch (fontSize) {
            case 10:
                // This writes fontSizeResId as a side effect and returns only the icon. Sizes not
                // listed return the same icon as size 15.
                fontSizeResId = 2131297383;
                iconResId = 2131231910;
                break;
            case 12:
                fontSizeResId = 2131297384;
                iconResId = 2131231911;
                break;
            case 15:
                fontSizeResId = 2131297385;
                iconResId = 2131231912;
                break;
            case 16:
                fontSizeResId = 2131297386;
                iconResId = 2131231913;
                break;
            case 18:
                fontSizeResId = 2131297387;
                iconResId = 2131231914;
                break;
            case 20:
                fontSizeResId = 2131297388;
                iconResId = 2131231915;
                break;
            case 24:
                fontSizeResId = 2131297389;
                iconResId = 2131231916;
                break;
            case 36:
                fontSizeResId = 2131297390;
                iconResId = 2131231917;
                break;
            case 48:
                fontSizeResId = 2131297391;
                iconResId = 2131231918;
                break;
            case 64:
                fontSizeResId = 2131297392;
                iconResId = 2131231919;
                break;
            case 72:
                fontSizeResId = 2131297393;
                iconResId = 2131231920;
                break;
            default:
                // unknown sizes keep the current button id
                iconResId = 2131231912;
                break;
        }
        return iconResId;
    }

    private static void applyButtonState(int buttonId, boolean isSelected, NewFontStyleDraggableButton draggableButton) {
        draggableButton.setSelectedState(buttonId, isSelected);
    }

    // Checks whether any visible toolbar button lies within the fixed strip near the right edge.
    private boolean isOverlappingToolbar(int toolbarHeight, int buttonSize, int itemSize, int rightMargin, View[] leftGroup, View[] rightGroup) {
        int padding = appContext.getResources().getDimensionPixelSize(2131167329);
        // The strip spans 7dp horizontally, from toolbarHeight-133dp-padding to
        // toolbarHeight-126dp-padding. All rectangles share the vertical range 0..100, so only
        // horizontal overlap decides the result. At density 1 with toolbarHeight 1000 and padding
        // 0, the strip is 867..874.
        Rect screenShareRect = new Rect(toolbarHeight - DensityUtils.dpToPx(133.0f) - padding, 0,
                toolbarHeight - DensityUtils.dpToPx(126.0f) - padding, 100);

        Rect buttonBounds = new Rect();
        int unifiedButtonWidth = DensityUtils.dpToPx(30.0f);
        int unifiedItemWidth = DensityUtils.dpToPx(26.0f);
        int currentX = 0;

        for (View button : leftGroup) {
            if (button.getVisibility() == View.VISIBLE) {
                // Left buttons take 30dp each, tested with a 5dp inset on each side, so 20dp
                // counts as the hit area. The next button starts 30dp + buttonSize later. Hidden
                // buttons take no space.
                buttonBounds.set(currentX + DensityUtils.dpToPx(5.0f), 0,
                        currentX + unifiedButtonWidth - DensityUtils.dpToPx(5.0f), 100);
                if (screenShareRect.intersect(buttonBounds)) {
                    return true;
                }
                currentX += unifiedButtonWidth + buttonSize;
            }
        }
        // The right group starts after the left group plus rightMargin. Its items take 26dp each
        // with a 9dp inset, so only 8dp counts.
        currentX += rightMargin;

        for (View item : rightGroup) {
            if (item.getVisibility() == View.VISIBLE) {
                buttonBounds.set(currentX + DensityUtils.dpToPx(9.0f), 0,
                        currentX + unifiedItemWidth - DensityUtils.dpToPx(9.0f), 100);
                if (screenShareRect.intersect(buttonBounds)) {
                    return true;
                }
                currentX += unifiedItemWidth + itemSize;
            }
        }
        return false;
    }

    private static void updateLineBackground(NotesLineBackgroundSpan span, Editable editable, ValueAnimator animator) {
        span.setBackgroundAlpha((Integer) animator.getAnimatedValue());
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        // getSpanStart and getSpanEnd return -1 once the span has been detached, so the bounds
        // check skips stale spans. Setting the span again over its own range with
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE (33) makes the text report a change, so the new alpha
        // is redrawn. The span is removed once the animation reaches alpha 0.
        if (spanStart >= 0 && spanEnd <= editable.length() && spanStart <= spanEnd) {
            editable.setSpan(span, spanStart, spanEnd, 33);
            if (((Integer) animator.getAnimatedValue()).intValue() == 0) {
                editable.removeSpan(span);
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener createColorSeekListener(final TextView textView1, final TextView textView2, final TextView textView3, final int i10, final int i11, final AdjustConfig aVar, final ImageView imageView) {
        SeekBar seekBar = this.alphaSeekBar;
        SimpleSeekBarChangeListener listener = new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i12, boolean z10) {
                // Progress 0..2 highlights one of three labels with i10 and dims the others with
                // i11. Higher values change no label, but the adjustment below still runs.
                switch (i12) {
                    case 0: {
                        textView1.setTextColor(i10);
                        textView2.setTextColor(i11);
                        textView3.setTextColor(i11);
                        break;
                    }
                    case 1: {
                        textView1.setTextColor(i11);
                        textView2.setTextColor(i10);
                        textView3.setTextColor(i11);
                        break;
                    }
                    case 2: {
                        textView1.setTextColor(i11);
                        textView2.setTextColor(i11);
                        textView3.setTextColor(i10);
                        break;
                    }
                }

                boolean z11;
                // With imageView selected, only the selection is adjusted, and the skin is marked
                // dirty on change. Otherwise the whole text is adjusted up to Integer.MAX_VALUE.
                if (imageView.isSelected()) {
                    PadEditNoteFragment fragment = PadEditNoteFragment.this;
                    z11 = SpanAdjustHelper.adjustSelection(fragment, fragment.editText, 1, fragment.adjustTarget, i12,
                            fragment.currentFontSize, true);
                    if (z11) {
                        SkinLayoutHelper helper = PadEditNoteFragment.this.skinHelper;
                        if (helper != null) {
                            helper.getSkin().setDirty(true);
                        }
                    }
                } else {
                    BaseNoteFragment base = PadEditNoteFragment.this;
                    z11 = SpanAdjustHelper.adjustAll(base, base.editText, SpanAdjustHelper.getDefaultType(), i12,
                            Integer.MAX_VALUE);
                }
                if (z11) {
                    PadEditNoteFragment.this.setContentChanged(true);
                    PadEditNoteFragment.this.refreshToolbar(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                // Progress is reported 1-based. Type "3" marks this bar and "2" the style bar.
                FeatureUnlockUtils.reportEvent("040|83|15|3353", true, "oper_type", isFromUser() ? "1" : "2", "btm_name", String.valueOf(seekBar.getProgress() + 1), "type","3");
            }
        };
        // The listener is installed on the bar here as well as returned, so callers need not set
        // it again.
        seekBar.setOnSeekBarChangeListener(listener);
        return listener;
    }

    private SeekBar.OnSeekBarChangeListener createStyleSeekListener(final TextView textView1, final TextView textView2, final TextView textView3, final TextView textView4, final int i10, final int i11, final AdjustConfig aVar, final ImageView imageView) {
        SeekBar seekBar = this.styleSeekBar;
        SimpleSeekBarChangeListener listener = new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i12, boolean z10) {
                super.onProgressChanged(seekBar, i12, z10);
                // The style bar has four positions, 0..3, each highlighting one label.
                switch (i12) {
                    case 0: {
                        textView1.setTextColor(i10);
                        textView2.setTextColor(i11);
                        textView3.setTextColor(i11);
                        textView4.setTextColor(i11);
                        break;
                    }
                    case 1: {
                        textView1.setTextColor(i11);
                        textView2.setTextColor(i10);
                        textView3.setTextColor(i11);
                        textView4.setTextColor(i11);
                        break;
                    }
                    case 2: {
                        textView1.setTextColor(i11);
                        textView2.setTextColor(i11);
                        textView3.setTextColor(i10);
                        textView4.setTextColor(i11);
                        break;
                    }
                    case 3: {
                        textView1.setTextColor(i11);
                        textView2.setTextColor(i11);
                        textView3.setTextColor(i11);
                        textView4.setTextColor(i10);
                        break;
                    }
                }

                boolean z11;
                if (imageView.isSelected()) {
                    PadEditNoteFragment fragment = PadEditNoteFragment.this;
                    z11 = SpanAdjustHelper.adjustSelection(fragment, fragment.editText, 0, fragment.adjustTarget, i12,
                            fragment.currentFontSize, true);
                    if (z11) {
                        SkinLayoutHelper helper = PadEditNoteFragment.this.skinHelper;
                        if (helper != null) {
                            helper.getSkin().setDirty(true);
                        }
                    }
                } else {
                    BaseNoteFragment base = PadEditNoteFragment.this;
                    z11 = SpanAdjustHelper.adjustAll(base, base.editText, SpanAdjustHelper.getDefaultType(), i12,
                            Integer.MAX_VALUE);
                }
                if (z11) {
                    PadEditNoteFragment.this.setContentChanged(true);
                    PadEditNoteFragment.this.refreshToolbar(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                FeatureUnlockUtils.reportEvent("040|83|15|3353", true, "oper_type", isFromUser() ? "1" : "2", "btm_name", String.valueOf(seekBar.getProgress() + 1), "type", "2");
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
        return listener;
    }
}
