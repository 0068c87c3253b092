package com.android.notes;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.lifecycle.ViewModelProvider;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.BitmapCache;
import com.android.notes.insertbmpplus.ImageSizeCalculator;
import com.android.notes.insertbmpplus.InsertBitmapHelper;
import com.android.notes.insertbmpplus.PictureCacheManager;
import com.android.notes.recorder.RecorderManager;
import com.android.notes.recorder.RecorderPresenter;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.span.adjust.AdjustSpanRegistry;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.templet.TemplateManager;
import com.android.notes.tuya.editnote.DoodleEditController;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PaintToolHandler;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.ScreenLayoutManager;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StoragePermissionChecker;
import com.android.notes.utils.UiThreadUtils;
import com.android.notes.vcd.VcdTracker;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.ai.BaseAIRootView;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.vivo.responsivecore.ResponsiveState;

import alarm.AlarmResultCallbacks;

import chooser.ChooserDialog;

import download.FileDownloadManager;

import edit.EditSessionHelper;

import event.EventDispatcher;

import helper.ColorHelper;

import listspan.OrderedListSpan;

import manager.FragmentTracker;
import manager.NoteActionManager;

import media.MediaCache;

import painting.PaintingKitManager;

import popup.EditMenuPopup;

import task.BackgroundTaskRunner;

import viewmodel.NotesViewModel;

/**
 * Edit screen fragment. One onClick dispatches every toolbar, panel and menu button by view id,
 * and the fragment also receives alarm time and chooser callbacks.
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private RelativeLayout contentRootLayout;
    private boolean isStateOn;
    private ImageView alignLeftIcon;
    private ImageView rightArrowIcon;
    private ImageView leftArrowIcon;
    private ImageView leadingIcon;
    private ColorHelper mScreenShotHelper;
    private ImageView redoButton;
    private PopupWindow popupWindow;
    private StyleButton primaryStyleButton;
    private StyleButton secondaryStyleButton;
    private BackgroundTaskRunner backgroundTaskRunner;
    private SeekBar fontSizeSeekBar;
    SystemDialogReceiver closeSystemDialogsReceiver;
    private PaintToolHandler actionHandler;
    private AIPadRootView aiRootView;
    private Activity activity;
    ClearPicCacheReceiver clearCacheReceiver;
    private SymbolDraggableButton leftSymbolButton;
    private SymbolDraggableButton rightSymbolButton;
    private LinearLayout extraToolsLayout;
    private int lastOrientation;
    private PadNotesEditTitleView titleView;
    private LinearLayout toolbarTipLayout;
    private PopupWindow moreMenuPopup2;
    private boolean finishAffinityOnExit;
    private boolean mStateToggled;
    private final MessageQueue.IdleHandler idleHandler;
    private View.OnClickListener leftArrowClickListener;
    private View.OnClickListener rightArrowClickListener;
    private final View.OnDragListener dragListener;
    private ContentObserver contentObserver;

    /**
     * Drops one picture from the picture cache when the matching broadcast arrives. The path comes
     * from the "picture" extra.
     */
    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cache clear action is handled; any other action is ignored.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picPath = IntentExtrasReader.getString(intent, "picture", "");
                PictureCacheManager.getInstance().removeCache(picPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        FeatureUnlockUtils.updatePageType(getPageType());
        int id = v.getId();
        NoteLogger.d("PadEditNoteFragment", "FunctionButton is clicked,viewId=" + id);
        // Clicks that come too fast return before any menu is hidden or any action runs. The page
        // type update and the log line still happen for them.
        if (StaticUtils.isFastClick()) {
            return;
        }
        // Every accepted click hides floating menus and leaves immersive mode before dispatch,
        // including for ids that match no case.
        hideFloatingMenus();
        setImmersiveMode(false);
        switch (id) {
            case 2131296500:
            case 2131296501:
            case 2131296503:
            case 2131296509:
            case 2131297600:
                setToolbarVisible(true);
                break;
            case 2131296505:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "5-1", "page_type", getPageType());
                showNoteSettings();
                break;
            case 2131296706:
                selectToolItem(2131297352, null, true);
                NotesUtils.openHandwritingPage(activity, this);
                FeatureUnlockUtils.reportEvent("013|014|01|040", true);
                break;
            case 2131296736:
                // Cancelling clears the alarm time. If the editor should regain focus, it does so
                // after 200 ms and the panel is left alone. Otherwise the panel is hidden, with a
                // different second argument in view mode.
                mAlarmTime = 0L;
                if (mShouldRefocus) {
                    requestEditorFocus(200);
                    break;
                }
                if ("view".equals(mOpenMode)) {
                    hidePanel(mAlarmPanel, false);
                    break;
                }
                hidePanel(mAlarmPanel, true);
                break;
            case 2131296756:
                // The time is taken from the picker calendar. The alarm mode is stored as a string
                // before the alarm is set and its state updated.
                mAlarmTime = mAlarmCalendar.getTimeInMillis();
                NoteDataManager.getInstance().putString("alarm_mode", String.valueOf(mAlarmMode));
                setAlarmTime(mAlarmTime);
                updateAlarmState(true);
                if (mShouldRefocus) {
                    requestEditorFocus(200);
                    break;
                }
                if ("view".equals(mOpenMode)) {
                    hidePanel(mAlarmPanel, false);
                    break;
                }
                hidePanel(mAlarmPanel, true);
                break;
            case 2131296800:
                hideHiddenPanelAndReset();
                break;
            case 2131296801:
                if (toolbarTipLayout != null) {
                    toolbarTipLayout.setVisibility(View.GONE);
                    NoteDataManager.getInstance().setGuideState(1);
                    NoteDataManager.getInstance().setGuideDismissed(true);
                }
                break;
            case 2131296833:
                if (!NotesUtils.isDrawTranslateSupported(mContext)) {
                    showSecondaryDialog();
                    return;
                }
                FeatureLauncher.launch(mContext.getApplicationContext(), 2);
                break;
            case 2131297137:
                if (NotesUtils.isInFreeformWindow(activity)) {
                    NotesUtils.showFreeformUnsupportedTip(activity, v);
                    return;
                }
                openHandwriting(1);
                break;
            case 2131297138:
                // The tool buttons below all pass through handleToolButtonClick. A false result
                // aborts the click before the tool is selected or panels are closed.
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297138, null, true);
                closePanels();
                actionHandler.selectHighlighter();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "6", "oper_type", "1", "page_type", getPageType());
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", getPageType());
                break;
            // These ids reuse the arrow listeners and pass the matching arrow icon as the clicked
            // view.
            case 2131297139:
            case 2131297161:
                leftArrowClickListener.onClick(leftArrowIcon);
                break;
            case 2131297140:
            case 2131297163:
                rightArrowClickListener.onClick(rightArrowIcon);
                break;
            case 2131297141:
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297141, null, true);
                closePanels();
                actionHandler.selectEraser();
                break;
            case 2131297142:
            case 2131297143:
                applyBoldStyle();
                break;
            case 2131297144:
            case 2131297145:
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297144, null, true);
                closePanels();
                actionHandler.selectPen();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "5", "oper_type", "1", "page_type", getPageType());
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", getPageType());
                break;
            case 2131297147:
            case 2131297148:
                applyOrderedListStyle();
                break;
            case 2131297150:
            case 2131297151:
                applyCheckListStyle();
                break;
            case 2131297152:
            case 2131297153:
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297152, null, true);
                closePanels();
                actionHandler.selectShape();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "1", "oper_type", "1", "page_type", getPageType());
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", getPageType());
                break;
            case 2131297155:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "1", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showStylePanel();
                updateTopBar();
                break;
            case 2131297156:
            case 2131297157:
                applyUnderlineStyle();
                break;
            case 2131297158:
                selectToolItem(2131297158, null, true);
                break;
            case 2131297159:
                selectToolItem(2131297159, null, true);
                break;
            case 2131297164:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "3", "page_type", FeatureUnlockUtils.getCurrentPageType());
                // Storage permission is checked here only when isPermissionCheckNeeded is true.
                // The recording button further down checks it unconditionally.
                if (PermissionUtils.isPermissionCheckNeeded() && !PermissionUtils.checkStoragePermission(activity)) {
                    return;
                }
                onNoteInfoClicked(v);
                break;
            case 2131297165:
                FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "5");
                FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "6");
                // The alarm panel is built lazily on first use, and the same check guards the
                // quick alarm button.
                if (mAlarmPanel == null) {
                    initAlarmViews();
                }
                showPanel(mPanelTypeAlarm, mAlarmPanel);
                handleOpenAction(false);
                break;
            case 2131297166:
            case 2131299669:
                toggleViewMode();
                break;
            case 2131297167:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "3", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showInsertToolPanel();
                updateTopBar();
                break;
            case 2131297168:
            case 2131297169:
                applyUnorderedListStyle();
                break;
            case 2131297170:
                VcdTracker.reportClick(mContext, "006|007|01|040", VcdTracker.CLICK_EVENT, null, null, false);
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                if (mStylePanel == null) {
                    initStyleButtons();
                }
                showPanel(mPanelTypeStyle, mStylePanel);
                resetStyleButtons();
                // Soft input is disabled on focus so that focusing the editor for the style panel
                // does not bring up the keyboard.
                mEditText.setShowSoftInputOnFocus(false);
                focusEditor();
                break;
            case 2131297175:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "2", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showParagraphPanel();
                updateTopBar();
                break;
            case 2131297176:
                if (PermissionUtils.isPermissionCheckNeeded() && !PermissionUtils.checkStoragePermission(activity)) {
                    return;
                }
                showNoteDetail();
                break;
            case 2131297177:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "4", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showColorPanel();
                updateTopBar();
                break;
            case 2131297179:
                if (!handleToolButtonClick()) {
                    return;
                }
                // Passing 0 clears the tool selection before the insert panel opens.
                selectToolItem(0, null, true);
                showInsertPanel();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "7", "oper_type", "1", "page_type", getPageType());
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "2", "page_type", getPageType());
                break;
            case 2131297180:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "2", "page_type", FeatureUnlockUtils.getCurrentPageType());
                showInsertPanel();
                break;
            case 2131297184:
                if (!PermissionUtils.checkStoragePermission(activity)) {
                    return;
                }
                toggleRecording(true);
                break;
            case 2131297185:
                if (PermissionUtils.checkRequiredPermissions(activity)) {
                    // With permissions granted, an active cloud sync shows a confirmation dialog
                    // instead of the more panel. The extra tools layout is built on first use.
                    if (NotesUtils.isCloudSyncEnabled(mContext) && NotesUtils.isSyncInProgress(mContext)) {
                        showConfirmDialog();
                        return;
                    }
                    if (extraToolsLayout == null) {
                        initExtraButtons();
                    }
                    showPanel(mPanelTypeMore, extraToolsLayout);
                }
                break;
            case 2131297201: {
                // The flag is set before onStateToggleClicked runs. isStateOn is read after the
                // toggle, so "2" reports the state the user switched to.
                mStateToggled = true;
                onStateToggleClicked();
                // "3" while doodling, else "1" in view mode and "2" in edit mode
                String pageType;
                DoodleEditController doodleController = mDoodleController;
                if (doodleController == null || !doodleController.isDoodleMode()) {
                    pageType = "view".equals(mOpenMode) ? "1" : "2";
                } else {
                    pageType = "3";
                }
                FeatureUnlockUtils.reportEvent("040|83|29|3353", true, "oper_type", "1", "state", isStateOn ? "2" : "1", "page_type", pageType);
                break;
            }
            case 2131297352:
                selectToolItem(2131297352, null, true);
                break;
            case 2131297715:
                closePanels();
                break;
            case 2131297798:
                selectToolItem(2131297798, null, true);
                showAdjustPopupWindow();
                FeatureUnlockUtils.reportEvent("040|83|21|10", true, "btm_name", "2", "page_type", getPageType());
                break;
            case 2131297822:
                selectToolItem(2131297822, null, true);
                showAdjustPopfontsize();
                FeatureUnlockUtils.reportEvent("040|83|21|10", true, "btm_name", "1", "page_type", getPageType());
                break;
            case 2131298290:
                if (NotesUtils.isInFreeformWindow(activity)) {
                    NotesUtils.showFreeformUnsupportedTip(activity, v);
                    return;
                }
                // A needed confirmation is routed to onConfirmDialogResult. Otherwise the AI panel
                // is collapsed and the tool selection reset before editing finishes.
                if (needsConfirmation()) {
                    showConfirmCallbackDialog(this::onConfirmDialogResult);
                    break;
                }
                getAIPanelController().collapse(false, 100, false);
                selectToolItem(2131297352, null, true);
                finishEditing();
                break;
            case 2131298368:
                switchEditMode(10);
                break;
            case 2131298657:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "4", "page_type", FeatureUnlockUtils.getCurrentPageType());
                requestEditorFocus(250);
                refreshContent();
                break;
            case 2131298967:
                new NoteActionManager(mContext).perform(NoteDataManager.getInstance().getCurrentNote());
                break;
            case 2131299010:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "7", "page_type", FeatureUnlockUtils.getCurrentPageType());
                requestEditorFocus(0);
                openMoreTools();
                break;
            case 2131299663:
                onInsertPictureClicked();
                refreshToolbar(true);
                break;
            case 2131299664:
                onInsertAudioClicked();
                refreshToolbar(true);
                break;
            case 2131299665:
                onInsertFileClicked();
                break;
            case 2131299666:
                onInsertDrawingClicked();
                refreshToolbar(true);
                break;
            case 2131299667:
                onInsertMoreClicked(v);
                break;
            case 2131299668:
                if (mAlarmPanel == null) {
                    initAlarmViews();
                }
                showPanel(mPanelTypeAlarmQuick, mAlarmPanel);
                handleOpenAction(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Popups are dismissed before the configuration is applied, because their anchors and
        // sizes belong to the old layout.
        dismissAllPopups(0);
        // Scroll state is saved before super.onConfigurationChanged and before any relayout, so it
        // reflects the layout that was on screen before the change.
        mScrollHelper.saveState(mContentContainer, mEditText);
        super.onConfigurationChanged(newConfig);
        FontStyleSpanHelper.getInstance().resetCache();
        PopupWindow floatingPopup = this.mFloatingPopup;
        if (floatingPopup != null) {
            floatingPopup.dismiss();
        }
        EditMenuPopup editMenuPopup = this.mEditMenuPopup;
        if (editMenuPopup != null) {
            editMenuPopup.hideMenu();
        }
        hideFloatingMenus();
        ScreenLayoutManager.getInstance().attachActivity(getActivity());
        ScreenLayoutManager.getInstance();
        ScreenLayoutManager.adjustEditorWidth(mEditText);
        if (mIsEditing) {
            updateEditMode(false, false);
        }
        NoteLogger.d("PadEditNoteFragment", "<onConfigurationChanged> qrs--- mTitle requestLayout");
        // The screenshot button is shown only in a wide layout on a note that is not read-only.
        titleView.getScreenShotBtn().setVisibility((!ResponsiveUtils.isWideLayout(activity) || mIsReadOnly) ? View.GONE : View.VISIBLE);
        titleView.setWideLayout(ResponsiveUtils.isWideLayout(activity));
        titleView.requestLayout();
        titleView.forceLayout();
        titleView.invalidate();
        if (titleView != null && mNoteSkin != null) {
            final boolean isNightMode = ListenerUtils.isNightSkin(NoteDataManager.getInstance()
                    .getSkinType());
            titleView.updateSkin(isNightMode, mNoteSkin.getSkinColor());
        }

        // The two arrow icons trade places in right-to-left layouts
        if (DisplayUtils.isRtl()) {
            redoButton = mRootView.findViewById(2131297609);
            leadingIcon = mRootView.findViewById(2131297608);
        } else {
            leadingIcon = mRootView.findViewById(2131297609);
            redoButton = mRootView.findViewById(2131297608);
        }

        updateTopButtons();
        int orientationn = this.lastOrientation;
        int tempOrientation = newConfig.orientation;
        // Everything in this block runs only when the orientation value differs from the one last
        // seen here. The new orientation is stored first, so a later change with the same
        // orientation skips the block.
        if (orientationn != tempOrientation) {
            this.lastOrientation = tempOrientation;
            // 当屏幕方向从竖屏变为横屏或者从横屏变为竖屏时，重新计算图片最大显示宽度
            StaticUtils.resetBitmapShowWidth(NotesApplication.getAppContext());
            // The size calculator and bitmap cache are cleared together, so no bitmap sized for
            // the old orientation's width is reused.
            ImageSizeCalculator.getInstance(NotesApplication.getAppContext()).reset();
            BitmapCache.getInstance().clear();
            // The body editor gets focus back unless the title has focus or a template is being
            // edited, so focus is not taken from those fields.
            if (!mTitleEditText.hasFocus() && !TemplateManager.isTemplateEditing(mContentContainer)) {
                mEditText.requestFocus();
                mEditText.showCursor();
            }

            this.resetFontSize();

        }
        // The 50 ms delay lets the new configuration's layout pass run first. Spans are relaid out
        // before the scroll state saved above is restored, so the restored position matches the
        // updated span layout.
        UiThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteLogger.d("PadEditNoteFragment", "<onConfigurationChanged> tk--- requestSpanLayout");
                LinedEditText text = mEditText;
                if (text != null) {
                    text.requestSpanLayout();
                }
                mScrollHelper.restoreState(mContentContainer, mEditText);
            }
        }, 50);
        hideToolbars();
        if (mScreenShotHelper != null && mScreenShotHelper.isShowing()) {
            mScreenShotHelper.dismissPreview();
        }
        updateLayoutForScreen();
        EditMenuPopup editMenuPopupAfter = this.mEditMenuPopup;
        if (editMenuPopupAfter != null) {
            editMenuPopupAfter.updateAnchor(titleView.getEditBtn());
        }

        ResponsiveState responsiveState = ResponsiveUtils.getResponsiveState(activity);
        // For responsive statuses 8 and 128 the second more menu is closed. Other popups are
        // closed regardless of status.
        if (responsiveState.getStatus() == 8 || responsiveState.getStatus() == 128) {
            if (moreMenuPopup2 != null && moreMenuPopup2.isShowing()) {
                moreMenuPopup2.dismiss();
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The AI root view is given the device state that matches the new configuration.
        BaseAIRootView rootView = aiRootView;
        if (rootView != null) {
            rootView.setDeviceState(ResponsiveUtils.getDeviceState(getContext()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLogger.d("PadEditNoteFragment", "==onCreate==");
        TemplateManager.register(this);
        FragmentTracker.getInstance().track(this);
        EventDispatcher.getInstance().register(this);
        // A stored flag of -1 is replaced with -1 + 1 = 0. Any other value is left untouched.
        int readPasteDialogFlag = NotesUtils.getPasteDialogFlag(mContext);
        if (readPasteDialogFlag == -1) {
            NotesUtils.setPasteDialogFlag(readPasteDialogFlag + 1);
        }
        // Image sizing state and the bitmap cache are reset at creation, so sizes computed for an
        // earlier screen setup are not reused.
        ImageSizeCalculator.getInstance(NotesApplication.getAppContext()).reset();
        BitmapCache.getInstance().clear();
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true, contentObserver);

        getLifecycle().addObserver(new RecorderPresenter());
        mHandler = new BaseNoteFragment.NoteHandler(Looper.myLooper());
        // The view model is scoped to the activity only when the host is Notes. Otherwise
        // mNotesViewModel keeps its prior value, and the folder id is read only if a current
        // folder is set.
        if (requireActivity() instanceof Notes) {
            mNotesViewModel = new ViewModelProvider(requireActivity()).get(NotesViewModel.class);
        }
        NotesViewModel viewModel = mNotesViewModel;
        if (viewModel != null) {
            NotesFolderEntity folderEntity = viewModel.getCurrentFolder().getValue();
            if (folderEntity != null) {
                mFolderId = folderEntity.getFolderId();
            }
        }

        // Devices that are not large get screen mode -1.
        if (!ResponsiveUtils.isLargeDevice(activity)) {
            ScreenLayoutManager.getInstance().setScreenMode(-1);
        }
        StoragePermissionChecker.refresh();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mRecorderManager = RecorderManager.getInstance();

        closeSystemDialogsReceiver = new SystemDialogReceiver();
        clearCacheReceiver = new ClearPicCacheReceiver();
        initDataSource();

        mInsertBitmapHelper = new InsertBitmapHelper(mContext);
        // A note id of 0 leaves the shared note and folder ids in NoteDataManager unchanged.
        if (mNoteId != 0L) {
            NoteDataManager.getInstance().setNoteId(mNoteId);
            NoteDataManager.getInstance().setFolderId(mFolderId);
        }

        // The download manager is reset and tied to this fragment instance through its hash code.
        FileDownloadManager.getInstance().reset();
        FileDownloadManager.getInstance().setOwnerId(hashCode());

        // The media cache and the ordered list numbering are reset before media support is
        // initialised, so this editor does not start from an earlier session's state.
        MediaCache.clear();
        AdjustSpanRegistry.get(OrderedListSpan.class).resetIndex();
        initMediaSupport();

        // The toast about moving to the background is shown at most once per runner, and only
        // while the fragment is resumed.
        backgroundTaskRunner = new BackgroundTaskRunner(activity, new BackgroundTaskRunner.Callback() {
            private boolean toastShown;

            @Override
            public void onMovedToBackground() {
                if (!toastShown && isResumed()) {
                    Toast.makeText(mContext, getString(2131756225), Toast.LENGTH_SHORT).show();
                    toastShown = true;
                }
            }
        });
        mEditSessionHelper = new EditSessionHelper(activity, this);
        // Exit is marked to finish the whole task when the intent asks to close the top menu or
        // the launch source is 14.
        if (IntentExtrasReader.getBoolean(activity.getIntent(), "isCloseTopMenu", false) || mLaunchSource == 14) {
            NoteLogger.d("PadEditNoteFragment", "Launch from floatMenu or keyguard");
            finishAffinityOnExit = true;
        }
        mAlarmLauncher = registerForActivityResult(new e.d_2(),
                AlarmResultCallbacks.wrap(this::handleAlarmResult));
        actionHandler = new PaintToolHandler(this);
        // Painting kit setup waits until the main looper's queue first goes idle, so it does not
        // slow fragment creation. Returning false removes the idle handler after one run, so the
        // init happens once per onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                NoteLogger.d("PadEditNoteFragment", "queueIdle: PaintingKitManager init");
                PaintingKitManager.getInstance().init(mContext);
                return false;
            }
        });
    }
}
