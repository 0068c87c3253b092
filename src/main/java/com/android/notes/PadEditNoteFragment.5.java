package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.appwidget.WidgetRepository;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.AccountUtils;
import com.android.notes.utils.ActivityResultState;
import com.android.notes.utils.CloudSyncHelper;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StringResUtils;
import com.android.notes.vcd.VcdTracker;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.popup.VListPopupWindow;
import com.vivo.penengine.R;

import chooser.ChooserDialog;
import java.util.Iterator;
import java.util.List;

import common.DateTimeFormatter;
import common.ExperimentManager;

import content.ContentChecker;
import core.NoteHolder;
import core.ThemeManager;
import draggable.FontStyleButton;
import intent.IntentFactory;
import share.CloudShareManager;
import span.ColorSpan;

/**
 * This edit-note fragment is itself the click, alarm-time and chooser listener for its views.
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private RelativeLayout blurLayout;
    private Activity activity;
    private boolean isDarkTheme;
    private CustomRelativeLayout mCenterPanel;
    private CustomRelativeLayout dividerPanel;
    private CustomRelativeLayout fontStylePanel;
    private CustomRelativeLayout bottomContainer;
    private VDivider topDivider;
    private VDivider bottomDivider;
    private FrameLayout contentContainer;
    private LinearLayout audioLayout;
    private NotesScaleTextView scaleTextView;
    private LottieAnimationView loadingAnimation;
    private ImageView attachImage;
    private ValueAnimator fadeAnimator = ValueAnimator.ofInt();
    private View overlayView;
    private LinearLayout headerBarLayout;
    private NotesScaleTextView reminderText;
    private boolean mIsEditable;
    private SeekBar fontSizeSeekBar;
    private CharacterStyleDraggableButton boldButton3;
    private CharacterStyleDraggableButton italicButton;
    private CharacterStyleDraggableButton underlineButton;
    private CharacterStyleDraggableButton strikeButton;
    private CharacterStyleDraggableButton characterStyleButton;
    private int currentTextColor;
    private TypedArray lightDividerStyles;
    private TipPresenter tipPresenter;
    private ImageView mMoreIcon;
    private VListPopupWindow moreMenuPopup;
    private View anchorView;
    private View bodyView;
    private View middlePanelContent;
    private View bottomPanelContent;
    private View bottomShadowView;
    private long lastClickTime;

    private final MessageQueue.IdleHandler idleHandler;

    /**
     * Builds a 300 ms animator that resizes the blur layout from its current measured height to a
     * target height. The non-editable target adds a second dimension and 7 dp on top of the
     * editable one. The returned animator is not started here.
     */
    private ValueAnimator createHeightAnimator(boolean isEditableState) {
        final int height;
        if (isEditableState) {
            height = getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(mContext);
        } else {
            height = getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(mContext) + getResources().getDimensionPixelSize(2131165610) + DisplayUtils.dpToPx(7f);
        }

        // The same LayoutParams instance is mutated on every frame and then set again, so the
        // layout request sees the new height.
        final ViewGroup.LayoutParams params = blurLayout.getLayoutParams();
        final int startHeight = blurLayout.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, height);
        animator.setDuration(300);

        animator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.33F, 1.0F));

        animator.addUpdateListener(animation -> applyAnimatedHeight2(params, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                params.height = height;
                blurLayout.setLayoutParams(params);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                params.height = height;
                blurLayout.setLayoutParams(params);
            }
        });


        return animator;
    }

    /**
     * Only Integer frame values are applied; any other value leaves the height unchanged.
     */
    private void applyAnimatedHeight2(ViewGroup.LayoutParams params, ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue instanceof Integer) {
            params.height = (int) animatedValue;
            blurLayout.setLayoutParams(params);
        }
    }


    /**
     * Checks the views in a fixed priority order and returns the first visible one, or null when
     * none is visible.
     */
    private View findVisibleToolbar() {
        if (null != bodyView && bodyView.getVisibility() == View.VISIBLE) {
            return bodyView;
        }
        if (null != middlePanelContent && middlePanelContent.getVisibility() == View.VISIBLE) {
            return middlePanelContent;
        }
        if (null != bottomPanelContent && bottomPanelContent.getVisibility() == View.VISIBLE) {
            return bottomPanelContent;
        }
        if (null != bottomShadowView && bottomShadowView.getVisibility() == View.VISIBLE) {
            return bottomShadowView;
        }
        return null;
    }

    /**
     * Each visible panel becomes INVISIBLE, so it keeps its layout space, while its content view
     * becomes GONE. A content view must be set whenever its panel is, as it is used without a null
     * check.
     */
    private void hideVisiblePanels() {
        RelativeLayout layout = mCenterPanel;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            mCenterPanel.setVisibility(View.INVISIBLE);
            bodyView.setVisibility(View.GONE);
        }
        RelativeLayout layout1 = dividerPanel;
        if (layout1 != null && layout1.getVisibility() == View.VISIBLE) {
            dividerPanel.setVisibility(View.INVISIBLE);
            middlePanelContent.setVisibility(View.GONE);
        }
        RelativeLayout layout2 = fontStylePanel;
        if (layout2 != null && layout2.getVisibility() == View.VISIBLE) {
            fontStylePanel.setVisibility(View.INVISIBLE);
            bottomPanelContent.setVisibility(View.GONE);
        }
        RelativeLayout layout3 = bottomContainer;
        if (layout3 != null && layout3.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.INVISIBLE);
            bottomShadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Theme 9 tints the icon; any other theme clears the filter so an earlier tint does not stay
     * on a reused icon.
     */
    private void tintIconForTheme(ImageView icon) {
        if (ThemeManager.getTheme() == 9) {
            int tintColor = getResources().getColor(2131100550);
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            icon.clearColorFilter();
        }

    }

    private boolean checkStyleButtonSelected() {
        return performStyleAction(2131297168, characterStyleButton, 4, "8");
    }

    private boolean isStyleButtonChecked() {
        return performStyleAction(2131297156, underlineButton, 3, "4");
    }

    private void updateButtonBackgrounds(int currentTheme) {
        if (currentTheme == 9) {
            boldButton3.setBackgroundResource(2131232838);
            italicButton.setBackgroundResource(2131232838);
            underlineButton.setBackgroundResource(2131232838);
            characterStyleButton.setBackgroundResource(2131232838);
            strikeButton.setBackgroundResource(2131232838);
            extraStyleButton.setBackgroundResource(2131232838);
        } else {
            boldButton3.setBackgroundResource(2131232837);
            italicButton.setBackgroundResource(2131232837);
            underlineButton.setBackgroundResource(2131232837);
            characterStyleButton.setBackgroundResource(2131232837);
            strikeButton.setBackgroundResource(2131232837);
            extraStyleButton.setBackgroundResource(2131232837);
        }

    }

    private void applyThemeResources(int currentTheme) {
        // Light resources apply only when night mode is off and the theme is not 9; either
        // condition selects the other set.
        if (!DisplayUtils.sIsNightMode && currentTheme != 9) {
            loadingAnimation.setAnimation(2131689483);
            bottomDivider.setDividerColor(mContext.getResources().getColor(2131100090, null));
            topDivider.setDividerColor(mContext.getResources().getColor(2131100090, null));
            attachImage.setImageResource(isDarkTheme ? 2131233478 : 2131233480);
        } else {
            loadingAnimation.setAnimation(2131689484);
            bottomDivider.setDividerColor(mContext.getResources().getColor(2131100091, null));
            topDivider.setDividerColor(mContext.getResources().getColor(2131100091, null));
            attachImage.setImageResource(isDarkTheme ? 2131233479 : 2131233481);
        }
    }

    private void applyNoteLayout() {
        applyLayout(mNoteHolder.getNote().getLayoutType(), mNoteHolder.getNote().getLayoutValue());
    }

    /**
     * Without the permission, nothing happens. Restricted notes take the restricted path, and the
     * alarm mode changes only if the note is still editable after prepareEdit.
     */
    private void handleOpenAction(boolean e) {
        if (PermissionUtils.isGranted(activity)) {
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "5", "page_type", getCurrentPageType());
            if (isRestricted) {
                onRestrictedAction();
            } else {
                prepareEdit();
                if (!checkEditable()) {
                    return;
                }
                updateAlarmMode(e);
            }

        }
    }

    private void fillExpressContent() {
        String expressContent = mExpressSource.getExpressCreateContent();
        // A null express content leaves the note type and layout as they are.
        if (null != expressContent) {
            mContent.setText(expressContent);
            // The content type is set before the layout is applied, so applyLayout sees the
            // express note.
            mNoteHolder.setContentType(9);
            applyLayout(mNoteHolder.getNote().getLayoutType(), mNoteHolder.getNote().getLayoutValue());
        }
    }

    private void enterAddMode() {
        setEditMode("add");
        setEditing(true);
        if (DeviceUtils.needsAdjustResize()) {
            // adjustResize | stateHidden
            activity.getWindow().setSoftInputMode(18);
        }
    }

    /**
     * Toggles are ignored while the fade runs. The announcement is made after the flip, so it
     * names the new state.
     */
    private void toggleViewMode() {

        if (fadeAnimator.isRunning()) return;

        isDarkTheme = !isDarkTheme;

        AccessibilityUtils.announce(overlayView, getString(isDarkTheme ? 2131755075 : 2131755059));
    }

    /**
     * Recolours every ColorSpan in the whole text and then records the colour. When the colour
     * equals currentTextColor, nothing is touched.
     */
    private void applyTextColor(int selectedColor) {

        if (null == mContent) {
            NoteLogger.d("PadEditNoteFragment", "mContent is null, return");
            return;
        }
        if (selectedColor != currentTextColor) {
            Editable editable = mContent.getEditableText();
            int end = mContent.getText().length();
            ColorSpan[] colorSpans = editable.getSpans(0, end, ColorSpan.class);
            for (ColorSpan colorSpan : colorSpans) {
                if (null == colorSpan) {
                    continue;
                }
                colorSpan.setColor(selectedColor);
                // Setting the span again at its own start and end marks it changed so the new
                // colour is drawn. It also leaves its flags as exclusive-exclusive.
                mContent.getEditableText().setSpan(colorSpan, mContent.getEditableText().getSpanStart(colorSpan), mContent.getEditableText().getSpanEnd(colorSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This is updated even when the text holds no ColorSpan, so a later call with the same
            // colour does nothing.
            currentTextColor = selectedColor;
        }

    }

    /**
     * This acts only in pad mode and only for notes of content type 1.
     */
    private void refreshDisplayIfNeeded() {
        if (NotesApplication.getInstance().isPadMode()) {
            NoteHolder holder = mNoteHolder;
            if (null != holder && null != holder.getNote() && mNoteHolder.getNote().contentType == 1) {
                updateLayoutVisibility();
            }
        }

    }

    private static void noOpView(View ignored) {

    }

    private void refreshNoteView() {
        primaryTextView.setText(mNoteHolder.getNote().primaryText);
        secondaryTextView.setText(mNoteHolder.getNote().secondaryText);
        applyContentState(mContentState);
        // Resetting to 0 lets the first more-action click after a refresh pass the 900 ms
        // throttle.
        lastClickTime = 0;
        if ("view".equals(mMode)) {
            if (mNoteHolder.hasAttachment()) {
                updateAttachmentState(true, mNoteHolder.getNote().getAttachment(), false);
            } else {
                updateAttachmentState(false, null, false);
            }
        }
    }

    private void refreshEmptyHint() {
        // The empty hint shows only when the text is empty and the note has no attachments.
        if (ContentChecker.isEmpty(mContent.getEditableText()) && mNoteHolder.getNote().getAttachmentCount() == 0) {
            audioLayout.setVisibility(View.VISIBLE);
            if (ExperimentManager.getInstance().isEnabled()) {
                scaleTextView.setVisibility(View.VISIBLE);
            } else {
                scaleTextView.setVisibility(View.GONE);
            }
        } else {
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When e is true, the content takes the full decor width; otherwise it takes the split share.
     */
    private void adjustContentWidth(boolean e) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        int totalWidth = activity.getWindow().getDecorView().getWidth();
        float barWidthRatio = getSplitProportion();
        if (e) {
            params.width = activity.getWindow().getDecorView().getWidth();
        } else {

            // The content width is the share ratio/(ratio+1) of the window width. For example,
            // 2000 px with ratio 0.5 gives 2000/1.5*0.5 = 666 after the int cast truncates 666.67.
            // Before the decor view is laid out, its width is 0, so the result is 0.
            params.width = (int) ((totalWidth / (barWidthRatio + 1)) * barWidthRatio);
        }
    }

    /**
     * Does nothing without a note URI. If any home-screen widget shows this note, removal needs
     * confirmation first; otherwise action 8 runs directly.
     */
    private void removeFromWidgetIfExists() {
        if (mNoteUri == null) {
            return;
        }
        boolean imputWidgetInfo = false;
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "2");
        dismissPanel();
        Iterator it1 = WidgetRepository.getInstance(mContext).getWidgetMap().values().iterator();
        while (it1.hasNext()) {
            // Widget map values are unboxed as Integer, so each must be a non-null Integer. The
            // int id is widened to long for the comparison with the URI id.
            if (((Integer) it1.next()).intValue() == ContentUris.parseId(mNoteUri)) {
                imputWidgetInfo = true;
                break;
            }
        }
        if (imputWidgetInfo) {
            confirmRemoveWidgetNote();
        } else {
            performAction(8);
        }
    }

    private void onNoteInfoClicked(View e) {
        VcdTracker.track(mContext, "006|003|01|040", VcdTracker.TYPE_CLICK, null, null, false);
        dismissAllPopups(0);
        hideInputPanels(false, true);
        if (!checkActionAllowed(2)) {
            return;
        }
        // The template grid is built once, on first use, and reused after that.
        if (null == mTemplateView) {
            initTemplateGrid();
        }
        showTemplatePopup(mTemplateAnchor, mTemplateView);
    }

    private void onDeleteMenuClicked() {
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "8");
        removeFromWidgetIfExists();

    }

    private void onConfirmEnable(DialogInterface dialog, int which) {
        shareNote(true);
        FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "5");
    }

    private void onConfirmExport(DialogInterface dialog, int which) {
        onExportMenuClicked();
    }

    private void onCancelDisable(DialogInterface dialog, int which) {
        shareNote(false);
        FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "6");
    }

    private void clearPendingFlag(DialogInterface e, int i) {
        isDialogPending = false;
    }

    private void refreshReminderText() {
        long r = mNoteHolder.getNote().getAlarmTime();
        // An alarm time of 0 or less, or a restricted note, hides the reminder bar.
        if (mNoteHolder.getNote().getAlarmTime() > 0 && !isRestricted) {
            headerBarLayout.setVisibility(View.VISIBLE);
            reminderText.setText(String.format("%s %s", mContext.getResources().getString(2131755638), DateTimeFormatter.format(r, mContext)));
        } else {
            headerBarLayout.setVisibility(View.GONE);
        }
    }

    private void syncNightModeState() {
        // The split layout is refreshed only when the stored theme flag matches the current night
        // mode.
        if (isDarkTheme == NotesUtils.isNightMode(mContext)) {
            updateLayoutForSplit(false);
        }
    }

    private static void noOpViewSecond(View ignored) {

    }

    private static void noOpIntegerPair(Integer x, Integer y) {

    }

    private static boolean isNotNull(View e) {
        return e != null;
    }

    private static void noOpIntegerBoolean(Integer e, Boolean l) {

    }

    /**
     * The order is: close popups, report, request permission, check the insert is allowed, then
     * open. When the permission request is shown or the insert is refused, nothing opens.
     */
    private void openPickerIfAvailable(String page_type) {
        dismissAllPopups(0);
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "3-1", "page_type", page_type);
        if (PermissionUtils.isRequired()) {
            if (!PermissionUtils.checkAndRequest(activity)) {
                return;
            }
        }
        if (!checkInsertAllowed(2)) {
            return;
        }
        // While the tip is pending, the tip is shown instead, and the picker is neither opened nor
        // reported on this click.
        if (null != tipPresenter && tipPresenter.hasTip(TipPresenter.TIP_KEY)
                && tipPresenter.shouldShow(TipPresenter.TIP_KEY)) {
            tipPresenter.showTip(TipPresenter.TIP_KEY, visible -> onCameraSensorChanged(visible));

        } else {
            openPicker();
            reportInsert("1");
        }
    }

    private void onAlarmMenuClicked() {
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "13");
        dismissAllPopups(0);
        if (PermissionUtils.isRequired()) {

            if (!PermissionUtils.checkAndRequest(activity)) {
                return;
            }
        }
        if (!checkInsertAllowed(10)) {
            return;
        }
        prepareInsert();
        updateDialog(mMenuDialog, false);
        insertSelected();
        reportInsert("6");
    }

    /**
     * The index l selects the item from list e. Disabled items return at once and leave the popup
     * open.
     */
    private void onPopupItemClick(List e, AdapterView x, View i, int l, long m) {
        com.torviria.widget.popup.a_2 item = (com.torviria.widget.popup.a_2) e.get(l);
        if (!item.j()) {
            return;
        }
        switch (item.a()) {

            case 2131755217:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "13");
                onDeleteMenuClicked();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "3");
                break;

            case 2131755549:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "13");
                trackAndCloseMenu();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "4");
                break;

            case R.string.delete:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "14");
                deleteNoteContent();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "2");
                break;

            case 2131755810:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "11");
                // The flag is set before any confirm dialog, so the dialog callback sees the new
                // value.
                mIsEditable = true;
                if (NotesUtils.needsConfirm(mContext)) {
                    NotesUtils.showConfirmDialog(activity, (dialog1, which) -> onConfirmEnable(dialog1, which), null);
                    // Returning here skips the popup dismissal below, so the popup stays until the
                    // dialog is answered.
                    return;
                }
                shareNote(true);
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "5");
                break;

            case 2131756408: {
                boolean checked = CloudShareManager.getInstance().isShared(mNoteHolder.getNote());
                startActivityForResult(IntentFactory.getInstance().createShareIntent(mContext.getString(2131756408), StringResUtils.getString(checked ? 2131756424 : 2131756413)), 107);
                // The pending flag is set after the share screen starts, so it marks the open
                // request 107 result.
                ActivityResultState.pending = true;
                break;
            }
            case 2131756417:
                CloudShareManager.getInstance().setCallback(new ShareCancelCallback(this));
                CloudShareManager.getInstance().cancelShare(activity, mNoteHolder.getNote());
                break;
            case 2131756601:
                // Without a share source, the popup is left open and nothing is reported.
                if (null == mShareSource) {
                    return;
                }
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "8");
                if (NotesUtils.needsConfirm(mContext)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onConfirmExport(dialog, which), null);
                    return;
                }
                onExportMenuClicked();
                break;

            case 2131756610:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "15");
                showNoteInfoDialog();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "8");
                break;

            case 2131756612:
                onThrottledMoreClick();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "7");
                break;

            case 2131757446:
                FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "8");
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "12");
                mIsEditable = false;
                if (NotesUtils.needsConfirm(mContext)) {
                    NotesUtils.showConfirmDialog(activity, (dialog12, which) -> onCancelDisable(dialog12, which), null);
                    return;
                }
                shareNote(false);
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "6");
                break;

            default:
                break;
        }
        // The popup is only dismissed while the activity is alive, since dismissing a window of a
        // finishing or destroyed activity can throw.
        if (moreMenuPopup.isShowing()) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                moreMenuPopup.dismiss();
            }
        }

    }

    /**
     * Clicks less than 900 ms after the last accepted one are dropped. With lastClickTime 1000, a
     * click at 1500 is ignored and one at 1900 is accepted, because 900 is not under 900. If the
     * clock reads at or before lastClickTime, the click is accepted, so a clock moved backwards
     * cannot lock the menu.
     */
    private void onThrottledMoreClick() {
        long now = System.currentTimeMillis();
        // Ignore repeated clicks within 900 ms
        if (now - lastClickTime < 900 && now > lastClickTime) {
            NoteLogger.d("PadEditNoteFragment", " too fast, return!");
        } else {
            lastClickTime = now;
            FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "3");
            FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "7");
            dismissPanel();

            if (isSplitScreen) {

                openMoreActionInSplit();
            } else {

                openMoreAction();
            }
        }
    }

    private void trackAndCloseMenu() {
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "2");
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "8");
        dismissPanel();
        performPendingAction();
    }

    /**
     * Not logged in starts login and skips the export report. The permission guide is shown at
     * most once, because its flag is cleared right after. On the click that shows the guide, no
     * export starts.
     */
    private void onExportMenuClicked() {
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "5", "page_type", getCurrentPageType());
        if (!AccountUtils.isLoggedIn(activity)) {
            AccountUtils.startLogin(activity);
        } else {
            // The alarm views are built lazily on the first logged-in export.
            if (null == mAlarmView) {
                initAlarmViews();
            }
            if (CloudSyncHelper.getInstance(activity).isSyncEnabled()) {
                if (!PermissionUtils.isGranted(activity)) {
                    if (NotesUtils.shouldShowGuide()) {
                        PermissionUtils.showPermissionGuide(activity);
                        NotesUtils.setShowGuide(false);
                    } else {
                        startExport(false);
                    }
                } else {
                    startExport(false);
                }

            } else {
                startExport(false);
            }
            FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "1");

        }
    }

    private void deleteNoteContent() {
        dismissAllPopups(0);
        dismissPanel();

        LinedEditText text = mContent;
        if (text != null) {
            // Content is deleted only when checkRange over the whole text, from 0 to its length,
            // returns false.
            if (!text.checkRange(0, text.getEditableText().toString().length(), true)) {
                deleteContent();
            }
        }
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "5");
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "9");
    }

    private void onAudioAction() {
        // Without the permission, only the dialog is updated and nothing is inserted or reported.
        if (!PermissionUtils.checkPermission(activity, 1)) {
            updateDialog(mMenuDialog, false);

        } else {
            if (!checkInsertAllowed(7)) {
                return;
            }
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "14", "page_type", FeatureUnlockUtils.getPageType());
            prepareInsert();
            insertAudio();
            reportInsert("8");
        }
    }

    /**
     * Fades the preview view that matches a font button. Type -1 maps to index 5, 30 to 4, 31 to
     * 3, 32 to 0, 33 to 1 and 34 to 2. The array must hold at least 6 views. Hidden views and
     * non-font buttons are left alone.
     */
    private void updateFontButtonAlpha(FontStyleButton btn, View[] fontViews, float alpha) {
        if (!(btn instanceof NewFontStyleDraggableButton)) return;
        int fontType = ((NewFontStyleDraggableButton) btn).getFontType();
        if (fontType == -1) {
            if (fontViews[5].getVisibility() == View.VISIBLE) fontViews[5].setAlpha(alpha);
            return;
        }
        switch (fontType) {
            case 30:
                if (fontViews[4].getVisibility() == View.VISIBLE) fontViews[4].setAlpha(alpha);
                break;
            case 31:
                if (fontViews[3].getVisibility() == View.VISIBLE) fontViews[3].setAlpha(alpha);
                break;
            case 32:
                if (fontViews[0].getVisibility() == View.VISIBLE) fontViews[0].setAlpha(alpha);
                break;
            case 33:
                if (fontViews[1].getVisibility() == View.VISIBLE) fontViews[1].setAlpha(alpha);
                break;
            case 34:
                if (fontViews[2].getVisibility() == View.VISIBLE) fontViews[2].setAlpha(alpha);
                break;
            default:
                break;
        }
    }

    /**
     * Null views are skipped, so optional views can be passed.
     */
    private void bindClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

}
