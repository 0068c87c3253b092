package com.android.notes;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.insertbmpplus.InsertBitmapCache;
import com.android.notes.insertbmpplus.InsertBitmapManager;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.search.split.SearchSplitActivity;
import com.android.notes.span.adjust.AdjustSpanHelper;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.templet.TemplateManager;
import com.android.notes.templet.view.CustomFrameLayout;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.BackgroundExecutor;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.InputMethodHelper;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.LineHeightHelper;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PendingTaskHelper;
import com.android.notes.utils.ResourceManager;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.ShortcutActionHandler;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.widget.InterceptFrameLayout;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.OnDispatchTouchEventListener;
import com.android.notes.widget.PadCustomScrollView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.bottomtool.CustomHorizontalScrollView;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;

import animation.AnimationHelper;
import chooser.ChooserDialog;
import cloud.CloudShareManager;
import drawing.DrawingCache;
import editaction.EditActionHelper;
import editcore.EditCache;
import editcore.EditState;
import editcore.NoteStateChecker;
import editcore.ThemeHelper;
import editcore.ThemeManager;
import encryption.PassEncryptionSettings;
import graffiti.GraffitiSettings;

import java.util.HashSet;

import messaging.EventDispatcher;
import navigation.NoteNavigator;
import observer.ObserverRegistry;
import pen.PenManager;
import presenter.EditPresenter;
import task.BackgroundTaskRunner;
import viewmodel.EditViewModel;

public class PadEditNoteFragment extends BaseNoteFragment
        implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private Activity activity;
    private RelativeLayout createItemLayout;
    private CustomFrameLayout interceptLayout;
    private ImageView cameraIcon;
    private ImageView backIcon;
    private LinearLayout toolbarLayout;
    private TypedArray lightDividerStyles;
    private TypedArray darkDividerStyles;
    private ImageView dateIcon;
    private StyleButton styleButton;
    private long editStartTime;
    private boolean isEncrypted;
    private boolean autoOpenHandled = false;
    private int lastOrientation;
    public boolean needsFocusRestore = false;
    private boolean homeKeyPressed;
    private boolean fullScreenBusy;
    private boolean finishAffinityOnExit;
    private boolean layoutDone;
    private int currentPosition;
    private SeekBar fontSizeSeekBar;
    private final MessageQueue.IdleHandler idleHandler;
    private Dialog confirmDialog;
    private ShortcutActionHandler actionHandler;
    private PadNotesEditTitleView titleView;
    private BackgroundTaskRunner backgroundTaskRunner;
    private CustomHorizontalScrollView bottomToolScroll;
    private PaintingToolbar paintingToolbar;
    private SymbolDraggableButton symbolButton2;
    private LinearLayout extraPanel;
    private FrameLayout contentContainer;
    private ImageView previewImage;
    private FrameLayout contentContainer3;
    private ImageView previewImage2;
    private ImageView backgroundImage;
    private CharacterStyleDraggableButton characterStyleButton;
    private ImageView editImage;
    private ImageView checkImage;
    private CharacterStyleDraggableButton strikeButton;
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private ContentObserver contentObserver;
    private String[] moreMenuTitles;
    private TextWatcher textWatcher;
    private View.OnLayoutChangeListener layoutChangeListener;
    private View bottomSpacer;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ValueAnimator fadeAnimator = ValueAnimator.ofInt();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The menu titles are read before any view is inflated, so they are already available to
        // the menu setup that runs later in this method.
        this.moreMenuTitles = activity.getResources().getStringArray(2130903055);
        this.editStartTime = System.currentTimeMillis();
        View inflate = layoutInflater.inflate(2131492907, null);
        this.rootLayout = (InterceptFrameLayout) inflate;
        this.contentContainer = (FrameLayout) inflate.findViewById(2131296953);
        this.previewImage = this.rootLayout.findViewById(2131297270);
        ((InterceptFrameLayout) this.rootLayout).setOnDispatchTouchEventListener(new OnDispatchTouchEventListener() {
            @Override
            public boolean onDispatchTouchEvent(View view, MotionEvent motionEvent) {
                EditViewModel viewModel = PadEditNoteFragment.this.editViewModel;
                if (viewModel != null) {
                    viewModel.getTouchEvent().l(Boolean.TRUE);
                }
                return false;
            }
        });
        this.rootLayout.setOnTouchListener((view, motionEvent) -> this.handleFloatingTouch(view, motionEvent));
        this.bottomSpacer = this.rootLayout.findViewById(2131299679);
        NoteLogger.debug("PadEditNoteFragment", "---onCreateView-- :action =" + this.noteAction);
        // Static style and night-mode state is reset before initViews(), so the new views are
        // built from current values and not from an earlier fragment.
        FontStyleSpanHelper.resetStyles();
        DisplayUtils.sIsNightMode = StaticUtils.changeNightMode();
        NoteLogger.debug("PadEditNoteFragment", "onCreateView: Correction sIsNightMode. sIsNightMode =" + DisplayUtils.sIsNightMode);
        initViews();
        setupEditListeners();
        initBaseViews();
        // The presenter is created only after initViews() and initBaseViews(), because the helper,
        // scroll view and insert callback passed to it must already exist.
        this.editPresenter = new EditPresenter(this);
        this.editHelper.setEnabled(true);
        this.editPresenter.setCallback(this);
        this.editPresenter.setEditHelper(this.editHelper);
        this.editPresenter.setScrollView(this.scrollView);
        this.editPresenter.setFragment(this);
        this.editPresenter.setInsertCallback(this.insertCallback);
        this.topViewSupplier = () -> this.getAnchorView();
        this.contentEditText.setTopViewCandidate(this.topViewSupplier);
        if ("add".equals(this.noteAction)) {
            EditText editText = this.titleEditText;
            if (editText != null) {
                editText.setHint(this.context.getResources().getString(2131755871));
            }
            this.editStatus = 1;
            this.startNewNote();
            this.setEditable(this.isEncrypted, true);
            // A new note with a positive id takes its uri and extras from the launching intent.
            // Otherwise it starts empty through loadNote(null).
            if (this.noteId > 0L) {
                Intent intent = this.activity.getIntent();
                this.noteUri = intent.getData();
                this.loadFromIntent(intent, true);
            } else {
                this.loadNote(null);
            }
            this.onNewNoteLoaded();
            EditPresenter presenter = this.editPresenter;
            if (presenter != null) {
                presenter.onNewNote();
            }
            if (IntentExtrasReader.getBooleanExtra(this.activity.getIntent(), "isCloseTopMenu", false) && this.toolbarLayout != null) {
                NoteLogger.debug("PadEditNoteFragment", "Launch from floatMenu");
            }
        } else if ("view".equals(this.noteAction)) {
            this.prepareViewMode();
            Intent intent2 = this.activity.getIntent();
            this.noteUri = intent2.getData();
            this.loadNote(intent2);
            this.refreshContent();
        }
        if (this.fontStyleButton != null) {
            this.fontStyleButton.setFontType(32);
        }
        InputMethodHelper.attach(this.contentEditText);
        this.initTextWatchers();
        this.initToolbar();
        this.editActionHelper = new EditActionHelper(this);

        this.themeManager = new ThemeManager(this.noteHolder, this.backgroundImage, this.previewImage2, this.editImage, this.checkImage);

        // Only a display flag of exactly 1 turns this on. Any other value, including 0, leaves it
        // off.
        this.displayFlagEnabled = 1 == this.noteHolder.getNoteInfo().getDisplayFlag();

        if (DisplayUtils.sIsNightMode) {
            this.dateIcon.setVisibility(View.VISIBLE);
        } else {
            this.dateIcon.setVisibility(View.GONE);
        }

        if ("view".equals(this.noteAction)) {
            this.setViewMode(true, false);
            this.inRecycleBin = this.noteHolder.getNoteInfo().isRecycled();
            // The status bar height is added in both branches. Outside the recycle bin, the margin
            // also adds an extra dimension plus 7 dp, so the content sits lower.
            int cur_status_bar_height = DisplayUtils.getStatusBarHeight(this.context);
            if (this.inRecycleBin) {
                ViewLayoutUtils.setTopMargin(this.contentContainer3, getResources().getDimensionPixelSize(2131167691) + cur_status_bar_height);
            } else {
                ViewLayoutUtils.setTopMargin(
                        this.contentContainer3,
                        getResources().getDimensionPixelSize(2131165610) +
                                DisplayUtils.dpToPx(7.0F) +
                                getResources().getDimensionPixelSize(2131167691) +
                                cur_status_bar_height);
            }

            // The toolbar is shown only when the note is not in the recycle bin.
            setToolbarVisible(!inRecycleBin);

            // With function type 16, a recycled note is marked as not deleted and not recycled
            // before the branch below runs. It therefore opens editable, as a normal note.
            if (this.inRecycleBin && this.functionType == 16) {
                this.noteHolder.getNoteInfo().setDeleteState(0);
                this.noteHolder.getNoteInfo().setRecycled(false);
                this.inRecycleBin = false;
            }

            if (this.inRecycleBin) {
                this.initMoreMenu();
                this.disableEditing();
                ViewLayoutUtils.setTranslation(this.contentEditText, 0.0f);
                this.titleView.setSubtitle(ListenerUtils.formatTime(this.noteHolder.getNoteInfo().getDeleteTime()));
                this.extraPanel.setVisibility(View.INVISIBLE);

                // The panel is already invisible. Its children are also set to GONE one by one,
                // and null children are skipped.
                int childCount = this.extraPanel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (this.extraPanel.getChildAt(i) != null) {
                        this.extraPanel.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            } else {
                enableEditing();
            }
            this.titleView.setIsRecycle(this.inRecycleBin);
            this.scrollView.setIsRecycle(this.inRecycleBin);
            this.titleView.setTitleNormalMode(Boolean.TRUE);
            // "is_form" is reported as "1" when the content has table rows and as "2" when it has
            // none.
            String rowNumbers = TableCellLocator.obtain(1, this).findRowNumbers(this.contentEditText.getText());
            FeatureUnlockUtils.report("015|000|02|040", true, "is_form", !TextUtils.isEmpty(rowNumbers) ? "1" : "2", "row_num", rowNumbers, "note_num", String.valueOf(this.noteCount));
        }

        this.resetNoteState();
        this.showTitleMode();
        this.applyNoteLayout();
        this.refreshReminderText();
        this.updateAudioVisibility();
        this.showTransitionLayout();
        this.resetEditFlags();
        this.refreshEditorState();
        this.setupKeyboardShortcuts();

        NotesParagraphSpan.initParagraph("view".equals(this.noteAction));
        AdjustSpanHelper.attach(this.contentEditText);

        this.initSpanHandlers();
        // The orientation is recorded here so a later configuration change can be compared against
        // it.
        this.lastOrientation = NotesApplication.getInstance().getResources().getConfiguration().orientation;
        this.registerReceivers();

        this.contentEditText.setIsRecycle(this.inRecycleBin);

        configLoader.loadConfig();
        configLoader.loadRecordSwitch(this.noteId);
        this.initFromWidget();
        this.addHoverEffect(this.titleView);

        // Only a new note takes title focus. Opened notes keep focus where view mode put it.
        if ("add".equals(this.noteAction)) {
            this.requestTitleFocus();
        }
        //监听viewgroup尺寸变化
        this.scrollView.addOnLayoutChangeListener(this.layoutChangeListener);
        return this.rootLayout;
    }

    @Override
    public void onDestroy() {
        NoteLogger.debug("PadEditNoteFragment", "--onDestroy--");
        super.onDestroy();
        // Each shared singleton is released only if it has not been released yet. This allows
        // another fragment to have released it first.
        if (!InsertBitmapManager.isReleased()) {
            InsertBitmapManager.getInstance().clear();
            InsertBitmapManager.getInstance().release();
        }
        HashSet<?> hashSet = InsertBitmapCache.loadingPaths;
        if (hashSet != null) {
            hashSet.clear();
        }
        EditPresenter presenter = this.editPresenter;
        if (presenter != null) {
            presenter.destroy();
        }

        if (!ResourceManager.isReleased()) {
            ResourceManager.getInstance().release();
        }

        if (handwritingController != null) {
            handwritingController = null;
        }

        BackgroundTaskRunner taskRunner = this.backgroundTaskRunner;
        if (taskRunner != null) {
            taskRunner.cancel(this.activity);
        }
        TemplateManager.clear();
        // The idle handler may have been queued in onResume. It is removed so it cannot run after
        // this fragment is gone.
        Looper.myQueue().removeIdleHandler(this.idleHandler);
        TableCellLocator.release(this);
        this.dismissPopupIfShowing();

        ThemeHelper themeHelper = this.themeHelper;
        if (themeHelper != null) {
            themeHelper.release();
        }
        CloudShareManager.getInstance().release();
        EventDispatcher.getInstance().unregister(this);
        ObserverRegistry.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {

        NoteLogger.debug("PadEditNoteFragment", "--onDestroyView--");
        // The fade is cancelled first, so its updates do not reach views that are torn down below.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // The scroll state is not saved when leaving through the home key.
        if (!this.homeKeyPressed) {
            this.scrollView.saveState(false, false);
        }
        // The note is saved before any of the references below are cleared, because saving still
        // needs the editor and the note holder.
        if (!isSaveSkipped()) {
            saveNote();
        }
        // The navigator's edit state is updated so the next editor reopens an existing note in
        // "view" and a note not yet saved in "add".
        boolean existingNote = NoteStateChecker.isExistingNote(this.noteHolder.getNoteInfo(), null, null);
        Activity activity = this.activity;
        if (activity instanceof Notes) {
            NoteNavigator navigator = ((Notes) activity).getNavigator();
            if (navigator != null && navigator.getEditState() != null) {
                EditState editState = navigator.getEditState();
                if (existingNote) {
                    editState.action = "view";
                } else {
                    editState.action = "add";
                }
            }
        }
        this.dismissDialogsAndPanels();
        NotesUtils.clearCache();
        AdjustSpanHelper.detach();
        // Every pending message and callback is removed before the handler is nulled, so none of
        // them runs against released views.
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.mainHandler = null;
        }
        PendingTaskHelper.cancel(6);
        PendingTaskHelper.cancel(7);
        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
            this.workHandler = null;
        }
        this.attachmentContainer.removeAllViews();
        this.unregisterReceivers();
        this.context.getContentResolver().unregisterContentObserver(this.contentObserver);
        InputMethodHelper.getInstance().clear();
        EditCache.release(this.activity);
        if (this.tableWrapperLayout != null) {
            this.tableWrapperLayout.destroy();
        }
        if (this.noteHolder != null) {
            this.noteHolder.setListener(null);
        }
        if (this.editPresenter != null) {
            this.stopSpeechInput();
            this.editPresenter.stop();
            this.editPresenter.destroy();
        }
        // Typed arrays return to a shared pool when recycled, so neither one may be read after
        // this point.
        this.lightDividerStyles.recycle();
        TypedArray typedArray = this.darkDividerStyles;
        if (typedArray != null) {
            typedArray.recycle();
        }
        this.releaseResources();
        if (this.titleView != null) {
            this.titleView.release();
        }
        if (this.titleEditText != null) {
            this.titleEditText.destroy();
        }
        this.clearHoverTargets();
        clearNotesUtils();
        if (this.insertedImages != null) {
            this.insertedImages.clear();
        }
        if (this.insertedAudios != null) {
            this.insertedAudios.clear();
        }
        if (this.mediaPlayerHelper != null) {
            this.mediaPlayerHelper.release();
        }
        // The editor is released before its listeners are removed. Both run before the scroll view
        // and containers are cleared further down.
        LinedEditText editText = this.contentEditText;
        if (editText != null) {
            editText.release();
            this.contentEditText.setOnTextViewChangeListener(null);
            this.contentEditText.removeTextChangedListener(this.textWatcher);
        }
        if (this.alarmTimePicker != null) {
            this.alarmTimePicker.setOnTimeChangedListener(null);
            this.alarmTimePicker.setOnClickListener(null);
            this.alarmTimePicker.destroy();
            this.alarmTimePicker = null;
        }
        if (this.paintingToolbar != null) {
            this.paintingToolbar.destroy();
        }
        this.clearClickListeners();
        if (this.scrollView != null) {
            ((PadCustomScrollView) this.scrollView).release();
            this.scrollView.removeOnLayoutChangeListener(this.layoutChangeListener);
            this.scrollView.setOnTouchListener(null);
            this.scrollView = null;
        }
        if (this.bottomToolScroll != null) {
            this.bottomToolScroll.setOnScrollSaver(null);
            this.bottomToolScroll = null;
        }
        this.bottomContainer.removeAllViews();
        this.createItemLayout.removeAllViews();
        this.menuContainer.removeAllViews();
        this.menuContainer = null;
        this.createItemLayout = null;
        this.bottomContainer = null;
        if (this.interceptLayout != null) {
            this.interceptLayout.release();
        }
        this.textWatcher = null;
        if (this.rootLayout != null) {
            this.rootLayout.setOnApplyWindowInsetsListener(null);
            this.rootLayout = null;
        }
        this.editActionHelper = null;
        this.selectionMenu = null;
        DrawingCache.clear();
        StaticUtils.setTuyaStatus(false);
        if (this.configLoader != null) {
            this.configLoader.release();
        }
        // Flag 128 is the platform keep-screen-on window flag. Clearing it lets the screen turn
        // off again once the editor is gone.
        this.activity.getWindow().clearFlags(128);
        if (this.resultLauncher != null) {
            this.resultLauncher.unregister();
        }
        AnimationHelper.clearAll();
        if (this.aiWriterManager != null) {
            this.aiWriterManager.release();
        }
        // The superclass runs last, so all the cleanup above can still reach the views.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The global layout listener is registered on the activity's decor view, which outlives
        // this fragment, so it is removed explicitly here.
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
    }

    @Override
    public void onError(int errorCode) {
        // Errors that arrive when no speech input is active are ignored.
        if (!this.isSpeechActive()) {
            return;
        }
        this.resetSpeechState();
        NoteLogger.debug("PadEditNoteFragment", "onError,error:" + errorCode);
        this.stopSpeechInput();
    }

    // Keyboard shortcuts; a handled one is reported with its type.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only key-down events are handled, so each shortcut fires once per press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean ctrl = event.isCtrlPressed();
            boolean shift = event.isShiftPressed();
            String type = "";
            // Ctrl+C, Ctrl+V and Ctrl+X without Shift are only reported. They leave handled false,
            // so the editor still performs the copy, paste or cut itself.
            if (ctrl) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_A:
                        handled = selectAllIfFocused();
                        type = "5";
                        break;
                    case KeyEvent.KEYCODE_B:
                        handled = applyStyleOne();
                        type = "8";
                        break;
                    case KeyEvent.KEYCODE_C:
                        FeatureUnlockUtils.report("040|105|2|12", true, "type", "2");
                        break;
                    case KeyEvent.KEYCODE_D:
                        handled = handleCtrlD();
                        type = "1";
                        break;
                    case KeyEvent.KEYCODE_E:
                        // Ctrl+E, Ctrl+L and Ctrl+R run an action but are neither reported nor
                        // marked handled.
                        actionHandler.performAction(1, 2131296512);
                        break;
                    case KeyEvent.KEYCODE_I:
                        handled = shift && applyStyleThree();
                        type = "9";
                        break;
                    case KeyEvent.KEYCODE_L:
                        actionHandler.performAction(0, 2131296513);
                        break;
                    case KeyEvent.KEYCODE_R:
                        actionHandler.performAction(2, 2131296514);
                        break;
                    case KeyEvent.KEYCODE_U:
                        handled = isStyleButtonChecked();
                        type = "10";
                        break;
                    case KeyEvent.KEYCODE_V:
                        FeatureUnlockUtils.report("040|105|2|12", true, "type", "4");
                        break;
                    case KeyEvent.KEYCODE_X:
                        if (!shift) {
                            FeatureUnlockUtils.report("040|105|2|12", true, "type", "3");
                        }
                        // With Shift, Ctrl+X is a style shortcut that is reported as type "11"
                        // only when handled. Without Shift, it is a plain cut and is reported as
                        // "3".
                        handled = shift && checkStyleButtonSelected();
                        type = "11";
                        break;
                    case KeyEvent.KEYCODE_Y:
                        handled = redo();
                        type = "7";
                        break;
                    case KeyEvent.KEYCODE_Z:
                        // Ctrl+Shift+Z redoes, the same as Ctrl+Y. Plain Ctrl+Z undoes.
                        if (shift) {
                            handled = redo();
                            type = "7";
                        } else {
                            handled = undoIfAvailable();
                            type = "6";
                        }
                        break;
                    default:
                        break;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
                handled = this.onKeyboardTab();
                type = "12";
            }

            // The report is sent only for handled keys. An empty type is never sent, because every
            // handled path sets one.
            if (handled) {
                FeatureUnlockUtils.report("040|105|2|12", true, "type", type);
            }
        }

        // Returning false lets the key continue to the input method and the focused view.
        return handled;
    }

    @Override
    public void onPause() {
        NoteLogger.debug("PadEditNoteFragment", "---onPause----");
        this.dismissAllPopups(0);
        inputPending = false;
        isPaused = true;
        super.onPause();
        isFragmentActive = false;
        // In multi-window the fragment can stay visible while paused, so the content is refreshed
        // here.
        if (ResponsiveUtils.isMultiWindow(getActivity())) {
            this.refreshContent();
        }
        // In view mode, outside the search split screen, the scroll view takes focus, so no text
        // field keeps the cursor while paused.
        if (!(getActivity() instanceof SearchSplitActivity) && "view".equals(this.currentAction) && this.scrollView != null) {
            this.scrollView.setFocusable(true);
            this.scrollView.setFocusableInTouchMode(true);
            this.scrollView.requestFocus();
        }
        NoteLogger.debug("PadEditNoteFragment", "onPause(),recordState:" + recorder.getRecordState());
        this.editPresenter.onPause();
        if (this.floatPanel != null && this.floatPanel.getVisibility() == View.VISIBLE) {
            this.hideFloatPanel(50);
        }
        if (this.selectedItems != null && this.selectionAdapter != null) {
            this.selectedItems.clear();
            this.selectionAdapter.setItems(this.selectedItems);
        }

        // Full screen is left on pause. onResume queues the idle handler only if fullScreenBusy
        // was set.
        this.setFullScreen(false);
        if (handwritingController != null) {
            handwritingController.onPause();
        }
        this.releasePendingRequest();
        NoteLogger.debug("PadEditNoteFragment", "---onPause---- fragment END ");
        TuyaManager.getInstance().onPause(this.activity);
        // The draft is saved after the speech, popup and handwriting state above has been stopped.
        this.saveDraft();
        if (this.paintingToolbar != null) {
            this.paintingToolbar.pause();
        }
        PenManager.getInstance().pause();
    }

    @Override
    public void onResume() {
        NoteLogger.debug("PadEditNoteFragment", "---------onResume---------mUri=" + this.noteUri + ", mPosition=" + this.noteHolder.getPosition());
        isPaused = false;
        super.onResume();
        if (this.activity instanceof Notes) {
            ((Notes) this.activity).setPendingExit(false);
        }
        resumedOnce = true;
        InputMethodHelper.getInstance().bindActivity(getActivity());
        InputMethodHelper.attach(this.contentEditText);

        TemplateManager.attach(this);
        isFragmentActive = true;
        inputPending = false;

        this.dismissAllPopups(0);
        this.updateKeyboardState();

        // This broadcast with the minimize_window action is sent on every resume.
        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        context.sendBroadcast(intent);

        // The keyboard is opened automatically only for a new note with nothing pending and with
        // function types 9 to 12 excluded.
        if ("add".equals(this.noteAction)
                && !this.autoOpenHandled
                && !this.hasPendingInsert
                && !this.needsFocusRestore
                && this.functionType != 9
                && this.functionType != 10
                && this.functionType != 11
                && this.functionType != 12
                && this.isEncrypted) {

            this.autoOpenHandled = false;
            this.hasPendingInsert = false;
            this.needsFocusRestore = false;
            this.isEncrypted = true;

            if (!this.isActivityReady()) {
                // The delay is 500 ms in multi-window and 210 ms otherwise. The delay is posted
                // only while the activity is not ready.
                int delay = StaticUtils.isInMultiWindowModeReflect(this.activity) ? 500 : 210;
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // needShowKeyboard is cleared after use, so the keyboard is shown at most
                        // once per post.
                        if (PadEditNoteFragment.this.needShowKeyboard) {
                            PadEditNoteFragment.this.showSoftInput(PadEditNoteFragment.this.contentEditText);
                            PadEditNoteFragment.this.needShowKeyboard = false;
                        }
                    }
                }, delay);
            }
        }

        if ("add".equals(this.currentAction) && !this.titleEditText.hasFocus()) {
            this.titleHintView.setVisibility(View.GONE);
            this.updateTitleState(true);
        }

        // View mode makes the title unfocusable, so a tap cannot start editing it.
        if ("view".equals(this.currentAction)) {
            this.titleEditText.clearFocus();
            this.titleEditText.setFocusable(false);
            this.titleEditText.setFocusableInTouchMode(false);
        }

        if (!"view".equals(this.currentAction)) {
            this.contentEditText.requestLayout();
        }

        NoteLogger.debug("PadEditNoteFragment", "onResume()");
        this.editPresenter.onResume();
        // The preparation runs on a background thread, off the main thread, during resume.
        BackgroundExecutor.execute(() -> prepareInBackground());
        // The stored line height is 10% above the editor's own, truncated. For example, 40 px
        // becomes 44.
        LineHeightHelper.setLineHeight((int) (contentEditText.getLineHeight() * 1.1));
        this.applyFunction(this.functionType);
        this.bottomToolbar.setActiveState(false);
        if (NotesUtils.isSupportedDevice(this.context)) {
            if (NotesUtils.isStylusConnected(this.context) && handwritingController != null) {
                handwritingController.onResume();
            }
        }
        if (!"view".equals(this.currentAction)) {
            this.restoreCursor();
        }
        this.updateMenuState(true);
        this.countListener.update(ListenerUtils.formatText(this.getContentText()));
        // The idle handler is queued once, and the flag is cleared so the next resume does not add
        // it again.
        if (this.fullScreenBusy) {
            Looper.myQueue().addIdleHandler(this.idleHandler);
            this.fullScreenBusy = false;
        }
        updateBottomBar(this.bottomBarMode);

        this.refreshInsertState();
        NoteLogger.debug("PadEditNoteFragment", "(EditWidgetFragment.java:1854) <onResume> updateInsertableByNFC");
        // This passes true when the note is in the recycle bin or open in view mode.
        NotesUtils.updateInsertableByNfc(this.inRecycleBin || "view".equals(this.currentAction));
        if (this.needReapplyStyle) {
            // The style re-apply is posted, so it runs after the current resume pass has finished.
            this.mainHandler.post(() -> this.reapplyStyles());
        }
        this.applyFontStyleColors();
        FeatureUnlockUtils.report("040|83|1|7", true);
        if (this.noteHolder != null && this.noteHolder.getNoteInfo().state == 1) {
            // For a note in state 1, the layout visibility is refreshed only when returning from
            // the home key and no password check is in progress.
            if (this.homeKeyPressed && !PassEncryptionSettings.getInstance().isVerifying()) {
                this.updateLayoutVisibility();
            }
        }
        // The home-key flag is consumed here, so it affects only the first resume after leaving.
        this.homeKeyPressed = false;
        // Night mode is synced on every resume unless finishAffinityOnExit is set. In that case it
        // is synced only once layoutDone is true.
        if (!this.finishAffinityOnExit) {
            this.syncNightModeState();
        } else if (this.layoutDone) {
            this.syncNightModeState();
        }
        this.refreshUndoState();

        PaintingToolbar paintingToolbar = this.paintingToolbar;
        if (paintingToolbar != null) {
            paintingToolbar.resume();
            // The pen-only graffiti setting is re-read on resume, because it can change while the
            // fragment is paused.
            GraffitiSettings.getInstance().setPenOnly(DisplayUtils.isOnlyPenGraffitiEnable(this.activity));
        }
        if (this.tuyaEditHelper != null && this.tuyaEditHelper.isActive()) {
            this.tuyaEditHelper.restore(this.activity);
        }
    }

}
