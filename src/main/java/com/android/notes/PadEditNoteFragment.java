package com.android.notes;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentResultListener;

import textrange.TextRangeUtils;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.insertbmpplus.InsertBitmapSpan;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordController;
import com.android.notes.richedit.listmarker.NotesListStyle;
import com.android.notes.share.FileType;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.adjust.DragEventTracker;
import com.android.notes.span.adjust.SpanDragDispatcher;
import com.android.notes.span.adjust.SpanTextChangeHandler;
import com.android.notes.span.base.NotesBaseSpan;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.span.drag.DragAndDropEvent;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.span.fontstyle.FontStyleTextHelper;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.templet.TempletTextUtils;
import com.android.notes.templet.TempletUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.NetworkStateHelper;
import com.android.notes.utils.LongClickHelper;
import com.android.notes.utils.ThemeUtils;
import com.android.notes.utils.KeyboardUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.VoiceResultHelper;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.NetworkTypeUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.ComplexSplashView;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.DividerDraggableButton;
import com.android.notes.widget.drag.DraggableStyleButton;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.android.notes.widget.drag.TemplateDraggableButton;
import com.android.notes.widget.NoteWidgetHelper;
import com.android.notes.widget.WidgetConfig;
import com.torviria.widget.button.VButton;
import com.vivo.camerascan.utils.ToastUtils;

import command.CommandExecutor;
import command.CommandQueue;
import command.TextChangeCommand;
import commandcore.Command;

import drag.DragHelper;
import drag.FontStyleButton;

import dragdrop.ViewAnimationUtils;

import embed.EmbedSpan;

import chooser.ChooserDialog;
import java.util.ArrayList;
import java.util.Calendar;

import listspan.ChartSpan;
import listspan.ListSpan;

import mergecommand.MergeOptions;
import mergecommand.MergeTextCommand;

import noteeditor.NoteFinishChecker;
import noteeditor.NoteSaveLoadHelper;

import record.RecordSpan;
import record.RecordSpanHelper;

import screenshot.ColorHelper;

import textclean.TextCleaner;

import touch.InputSourceUtils;
import touch.PressedStateUtils;
import touch.TouchAreaUtils;

import voiceshare.VoiceShareHelper;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    /**
     * These fields are static, so every instance shares the last drag offset and raw x.
     */
    private static int dragOffset = 0;
    private static float touchRawX;
    private boolean mIsPaused;
    private ImageView mFullScreenIcon;
    private boolean mIsBackPressed;
    private MotionEvent mDownEvent;
    private ImageView mShareIcon;
    private long mLastClickTime;
    private ImageView mAlarmIcon;
    private Dialog mFirstDialog;
    private StyleButton mBoldButton;
    private ImageView mLockIcon;
    private Dialog mSecondDialog;
    private StyleButton mItalicButton;
    private ImageView mLabelIcon;
    private Dialog mNoNetworkDialog;
    private StyleButton mUnderlineButton;
    private ImageView mBgIcon;
    private Dialog mMenuDialog;
    private StyleButton mStrikeButton;
    private ImageView mMoreIcon;
    private ColorHelper mScreenShotHelper;
    private WidgetConfig mCommandHelper;
    private StyleButton mColorButton;
    private StyleButton mHighlightButton;
    private ImageView mScreenShotIcon;
    private CharacterStyleDraggableButton mCharacterStyleButton;
    private SeekBar mSeekBar;
    private LinearLayout mSeekBarLayout;
    private CustomRelativeLayout mTopLayout;
    private CustomRelativeLayout mMiddleLayout;
    private CustomRelativeLayout mBottomLayout;
    private ImageView mSeekBarIcon;
    private View mDividerView;
    private ViewStub mToolStub;
    private LinearLayout mToolLayout;
    private AIPadRootView aiRootView;
    private View mShadeView;
    private Activity activity;
    private VButton mDoneButton;
    private AppCompatSeekBar mSizeSeekBar;
    private BottomToolbar mBottomToolbar;
    private SymbolDraggableButton mSymbolButton;
    private View mLineView;
    private View mSpaceView;
    private View mCoverView;
    private View[] mToolViews;
    private int mToolbarHeight;
    private PadNotesEditTitleView titleView;
    private LinearLayout mStyleLayout;
    private int mScreenWidth;
    private int mKeyboardHeight;
    private ViewStub mStyleStub;
    private boolean mHasShownGuide = false;
    private float alphaValue = 0.0F;
    private float mDownY = 0.0F;

    private final IActionCustomer<CharSequence, Boolean> mCommandListener = (sequence, flag) -> handleTextChanged(sequence, flag);

    private boolean isFullScreen = false;
    private boolean isEncrypted = true;
    private boolean firstTimeShown = false;
    private boolean homeKeyPressed = false;
    private boolean mIsCursorReady = true;
    private boolean mIsLayoutPending = false;
    private boolean mIsPasting = false;
    private boolean fullScreenBusy = true;
    int dialogPosition = 0;
    private boolean isPageEdited = false;
    private boolean finishAffinityOnExit = false;
    private boolean mIsEditable = true;
    private boolean aiPanelFlag = false;

    private final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            onceOnResumeIdle2(false);
            return false;
        }
    };
    private FragmentResultListener editResultListener = new FragmentResultListener() {

        @Override
        public void onFragmentResult(String requestKey, Bundle result) {
            NoteLogger.debug("PadEditNoteFragment", "onFragmentResult: " + System.currentTimeMillis());
            // Results for other request keys are ignored.
            if (!requestKey.equals("edit_note_fragment")) {
                return;
            }
            if (result != null) {
                boolean isListInEditStatus = IntentExtrasReader.getBoolean(result, "isListInEditStatus", false);
                NoteLogger.debug("PadEditNoteFragment", "onFragmentResult: isListInEditStatus=" + isListInEditStatus);
                if (isListInEditStatus) {
                    onStopEditing();
                }
                if (result.containsKey("showShade")) {
                    if (IntentExtrasReader.getBoolean(result, "showShade", false)) {
                        updateLayoutVisibility();
                    } else {
                        showTitleMode();
                    }
                }
                // An encryption update applies only when "isEncrypted" is present (not -1) and the
                // open note's id is in "update_ids". 1 means encrypted.
                if (result.containsKey("update_ids")) {
                    int isEncrypted = IntentExtrasReader.getInt(result, "isEncrypted", -1);
                    ArrayList<Integer> updateIds = IntentExtrasReader.getIntegerArrayList(result, "update_ids", null);
                    if (updateIds == null) return;
                    NoteSaveLoadHelper slh = mSLHelper;
                    if (slh == null) {
                        return;
                    }
                    long id = slh.getNoteInfo().getId();
                    boolean exist = false;
                    for (int i : updateIds) {
                        if (id == i) {
                            exist = true;
                            break;
                        }
                    }
                    if (isEncrypted > -1 && mSLHelper != null && updateIds.size() > 0 && exist) {
                        mSLHelper.getNoteInfo().setEncrypted(isEncrypted);
                        mIsNoteEncrypted = isEncrypted == 1;
                    }
                }
            }
        }
    };
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // This runs only when both bottoms are non-zero, so the first layout is skipped, and
            // the bottom grew. For example, 1200 -> 1800 scrolls to the cursor unless panel type
            // is 1, 3, 6 or 7 or the AI helper is showing.
            if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 0)) {
                if (mPanelType != 3 && mPanelType != 1 && mPanelType != 6 && mPanelType != 7
                        && !getAiHelper().isShowing()) {
                    mScrollView.scrollToCursor();
                }
            }
            // The pending-layout flag is cleared on every layout change, whether or not it
            // scrolled.
            mIsLayoutPending = false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private void refreshAfterFullScreen(View view) {
            if (isResumed()) {
                NotesUtils.refreshFullScreenView(getActivity(), view);
            }
        }

        @Override
        public void onClick(View view) {
            NoteLogger.debug("PadEditNoteFragment", "click full or back btn, mIsFullScreenDisplay is "
                    + isFullScreen);
            onNavigateBack();
            dismissPopups();
            releasePendingRequest();

            // On a large screen already in full-screen view, this click only clears highlights and
            // refreshes the view 200 ms later, if still resumed.
            if (mViewChanged != null && mViewChanged.isFullScreen() && NotesUtils.isLargeScreen(getActivity())) {
                clearSearchHighlight();
                view.postDelayed(() -> refreshAfterFullScreen(view), 200);
                return;
            }
            // On small screens or in full screen, an unedited page goes straight back. An edited
            // page exits edit and then continues to the view change below.
            if (ResponsiveUtils.isSmallScreen(getActivity()) || isFullScreen) {
                clearSearchHighlight();
                if (mIsParagraphEdit) {
                    exitParagraphEdit(false, false);
                }
                // The scroll to top waits 250 ms so it runs after exit handling. It checks that
                // the view still exists.
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mScrollView) {
                            mScrollView.scrollTo(0, 0);
                        }
                    }
                }, 250);
                mIsBackPressed = true;
                if (!isPageEdited) {
                    getActivity().onBackPressed();
                    return;
                }
                exitEdit(0);
            }
            updatePressedState(0, null, true);
            if (mViewChanged != null) {
                if (mIsParagraphEdit) {
                    exitParagraphEdit(false, false);
                }
                mViewChanged.prepareChange();
                // The view changes in whichever direction toggles full screen. Each direction
                // reports its own event value.
                if (mViewChanged.isFullScreen()) {
                    mViewChanged.restoreView();
                    FeatureUnlockUtils.reportEvent("040|104|6|10", true, "btm_name", "2");
                } else {
                    if (!NotesUtils.isFoldDevice()) {
                        NoteWidgetHelper.sNeedRefresh = false;
                    }
                    mViewChanged.changeView(true);
                    FeatureUnlockUtils.reportEvent("040|104|6|10", true, "btm_name", "1");
                }
            } else {
                NoteLogger.warn("PadEditNoteFragment", "mViewChanged is null.");
            }
            // Third-party launches also leave the activity after the view change.
            if (mIsFromThirdParty) {
                getActivity().onBackPressed();
            }
            setImmersiveMode(false);
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "12", "page_type", getPageType());
        }
    };
    private View.OnClickListener dismissClickListener = view -> onResetClick(view);
    private View.OnClickListener mAction2Listener = view -> onTuyaClick(view);
    private View.OnClickListener leftArrowClickListener = view -> onRichTextClick(view);
    private View.OnClickListener mAction4Listener = view -> onToolbarActionClick(view);
    private View.OnClickListener mAction5Listener = view -> onToolbarExtraClick(view);
    private View.OnClickListener mEditorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleEditClick();
        }
    };
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissPopups();
            updatePressedState(view.getId(), null, true);
            if (!canShowBgBubble()) {
                return;
            }
            clearSearchHighlight();
            prepareBgBubble();
            mBgColor = mSLHelper.getNoteInfo().getBgColor();
            mSelectedBgColor = mBgColor;
            // The background style byte is read only from a 4-byte extra, at index 1. Otherwise 0
            // is used.
            if (mEditBubble == null) {
                byte[] iv = mSLHelper.getNoteInfo().getBgExtra();
                byte siv = 0;
                if (iv != null && iv.length == 4) {
                    siv = iv[1];
                }
                showEditBubble(mSelectedBgColor, siv);
            } else {
                // An existing bubble is reused and re-anchored instead of being rebuilt.
                mEditBubble.setColors(mBubbleAnchorX, mBubbleAnchorY);
                mEditBubble.setListener(mBubbleListener);
            }
            mEditBubble.setAnchorView(titleView.getEditBtn());
            setImmersiveMode(false);
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "11", "page_type", getPageType());
        }
    };
    private final ThreadPoolUtils.Callback mShareCallback = new ThreadPoolUtils.Callback() {
        public void showResult(Boolean success) {
            // The toast and content refresh run on the UI thread, and are skipped once the
            // activity is finishing.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = success.booleanValue()
                                ? NotesApplication.getInstance().getResources().getString(2131755367)
                                : NotesApplication.getInstance().getResources().getString(2131755363);
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        notifyContentChanged(true);
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object obj) {
            showResult((Boolean) obj);
        }
    };
    private DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.openAppDetails(mContext);
                    onDialogConfirmed();
                }
            };
    private View.OnClickListener mScreenShotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopups();
            // The helper is created on first use and kept until a layout pass finds it not
            // showing.
            if (mScreenShotHelper == null) {
                mScreenShotHelper = new ColorHelper(activity, PadEditNoteFragment.this);
            }
            // A selected screenshot button cancels the pending request instead of starting a
            // capture.
            if (titleView.getScreenShotBtn().isSelected()) {
                releasePendingRequest();
                return;
            }
            // If a capture is already running, the new one is marked pending and started after 500
            // ms.
            if (mScreenShotHelper.isCapturing()) {
                mScreenShotHelper.setPending(true);
                clearSearchHighlight();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mScreenShotHelper != null) {
                            mScreenShotHelper.setPending(false);
                            mScreenShotHelper.startCapture();
                        }
                    }
                }, 500);
            } else {
                mScreenShotHelper.startCapture();
            }
        }
    };
    private View.OnClickListener mEditModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeatureUnlockUtils.reportClick("040|96|1|10", true);
            // The command helper is dismissed before toggling edit mode.
            if (mCommandHelper != null && mCommandHelper.isShowing()) {
                mCommandHelper.dismiss();
            }
            mEditModeHelper.toggleEditMode();
        }
    };
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            int action = event.getAction();
            DragEventTracker.getInstance().track(mTitleEditText, event);
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED: {
                    // Entering or dropping clears the pending drag flag. Locations are refused
                    // while the splash view animates.
                    sDragEventPending = false;
                    return true;
                }
                case DragEvent.ACTION_DRAG_LOCATION: {
                    ComplexSplashView splashView = mSplashView;
                    if (splashView != null && splashView.isAnimating()) {
                        return false;
                    }
                    return handleExternalDragLocation(event);
                }
                case DragEvent.ACTION_DROP: {
                    sDragEventPending = false;
                    final PointF location = getTouchLocation(view, event);
                    handleExternalDrop(event, location);
                    return true;
                }
            }
            return true;
        }
    };

    private final View.OnDragListener mDragListenerB = new View.OnDragListener() {
        private boolean cursorVisibleBefore;
        private NotesParagraphSpan currentParagraphSpan;
        private NotesParagraphSpan pendingSpan;
        private int selectionAtDragStart;
        private boolean isLabelDrag;
        private boolean isNotesItemDrag;
        private Rect dragRect = new Rect();
        private boolean keyboardShown = false;
        private DragAndDropEvent dragEvent = new DragAndDropEvent();

        private void finishDrag(final NotesParagraphSpan span, final View view, DragAndDropEvent event, final PointF location) {
            mIsCursorReady = false;
            // The pending flag is cleared first, so any retry or scroll callback that arrives
            // later skips finishDrag.
            mDragSpanChanged = false;
            if (mIsDragScrolling) {
                mIsDragScrolling = false;
                mScrollView.stopDragScroll();
            }
            NotesParagraphSpan.setDataType(0);
            resetDragState();
            NotesParagraphSpan.clearCursor(view, location);
            FontStyleButton currentButton = DragHelper.getCurrentButton();
            boolean result = event.getResult();
            boolean isFuncBtn = currentButton != null;
            if (isFuncBtn) {
                currentButton.onDragEnd(result);
            }
            // Symbol and divider buttons restore the cursor visibility seen at drag start. For all
            // other drags the saved keyboard state is dropped, so the keyboard is not shown again.
            if (currentButton instanceof SymbolDraggableButton || currentButton instanceof DividerDraggableButton) {
                mLinedEditText.setCursorVisible(cursorVisibleBefore);
            } else {
                keyboardShown = false;
            }
            FontStyleSpanHelper.getInstance().setDragCommand(null);
            DragHelper.setCurrentButton(null);
            // The template check is captured before the current button is cleared, because the
            // delayed block runs after DragHelper no longer holds it.
            final boolean tpt = currentButton instanceof TemplateDraggableButton;
            // Focus and keyboard restore, paragraph re-init and the content-changed notice wait
            // 300 ms after the drag. Template drags skip the focus restore.
            mHandler.postDelayed(() -> {
                if (!tpt) {
                    mLinedEditText.setFocusable(true);
                    if (keyboardShown) {
                        mLinedEditText.requestFocus();
                        showSoftInput(mLinedEditText);
                    }
                    keyboardShown = false;
                }
                ViewAnimationUtils.resetCursorState(mLinedEditText);
                refreshAfterDrag();
                mScrollView.resetDragScroll();
                NotesParagraphSpan.initParagraph("view".equals(mInitialState));
                setDragStyleActive(false);
                setDeleting(false);
                if (isFuncBtn) {
                    notifyContentChanged(true);
                } else {
                    NoteLogger.debug("PadEditNoteFragment", "<onDrag> not drag style button");
                }
            }, 300);
        }

        private void dispatchDrag(final View v, final DragAndDropEvent event, PointF location) {
            dispatchExternalDrop(v, event, location);
        }

        private void postDispatchDrag(final View v, final DragAndDropEvent event, PointF location) {
            mHandler.post(() -> dispatchDrag(v, event, location));
        }

        private void invalidateLayout(CharSequence sequence, Boolean result) {
            if (mMainView != null) {
                mMainView.invalidate();
            }
        }

        private void onDropScrollDone(final NotesParagraphSpan span, final View view, final PointF location,
                                      Boolean canScrollDown, Float diff) {
            if (mScrollView != null) {
                mScrollView.resetDragScroll();
                mScrollView.stopDropScroll();
            }
            // finishDrag runs only while a span change is still pending and the callback reports
            // no positive diff. Because finishDrag clears the flag, a later retry does nothing.
            if (mDragSpanChanged && (diff == null || diff <= 0)) {
                finishDrag(span, view, dragEvent, location);
            }
        }

        private void onDropScrollDoneRtl(final NotesParagraphSpan span, final View view, final PointF location,
                                         Boolean canScrollDown, Float diff) {
            if (mScrollView != null) {
                mScrollView.resetDragScroll();
                mScrollView.stopDropScroll();
            }
            if (mDragSpanChanged && (diff == null || diff <= 0)) {
                finishDrag(span, view, dragEvent, location);
            }
        }

        private void retryFinishDrag(final NotesParagraphSpan span, final View view, final PointF location) {
            NoteLogger.debug("PadEditNoteFragment", "<onDrag> fool proofing call：：： mDragSpanChanged " + mDragSpanChanged);
            if (mDragSpanChanged) {
                finishDrag(span, view, dragEvent, location);
            }
        }

        @Override
        public boolean onDrag(final View view, DragEvent event) {
            NoteLogger.debug("PadEditNoteFragment", "<onDrag> action=" + event.getAction() + ", selection "
                    + mLinedEditText.getSelectionStart());
            // Blocked or locked editing refuses the whole drag and shows the same toast.
            if (isDragBlocked()) {
                ToastUtils.INSTANCE.showToast(2131755257, 0);
                return false;
            }
            if (isEditLocked()) {
                ToastUtils.INSTANCE.showToast(2131755257, 0);
                return false;
            }
            if (!isFragmentValid() || mMainView == null) {
                NoteLogger.error("PadEditNoteFragment", "onDrag invalid fragment! mainView: " + mMainView +
                        " fragmentStatus: " + getFragmentStatus());
                return false;
            }
            // Permissions are requested for every event. They are released only at
            // ACTION_DRAG_ENDED.
            DragAndDropPermissions dragAndDropPermissions = activity.requestDragAndDropPermissions(event);
            dismissPopups();
            final PointF location = getTouchLocation(view, event);
            dragEvent.updateFrom(event, location);
            int action = dragEvent.getAction();
            updateDragEvent(view, dragEvent);
            int offset = mLinedEditText.getOffsetForPosition(location.x, location.y);
            ClipDescription clipDescription = null;
            try {
                clipDescription = dragEvent.getClipDescription();
                DragEventTracker.getInstance().track(mLinedEditText, event);
                // The label and notes-item flags are read only on ACTION_DRAG_STARTED. They
                // persist through the whole drag and decide at ACTION_DRAG_ENDED whether
                // finishDrag runs.
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    isLabelDrag = clipDescription != null && clipDescription.hasMimeType("Label/Drag");
                    isNotesItemDrag = clipDescription != null && clipDescription.hasMimeType("notes/item");
                }
                // Clips that are neither "text/style" nor "text/span" come from outside the
                // paragraph machinery and are handled here before any paragraph span lookup.
                if (clipDescription != null
                        && !clipDescription.hasMimeType("text/style")
                        && !clipDescription.hasMimeType("text/span")) {
                    if (action == DragEvent.ACTION_DROP) {
                        sDragEventPending = false;
                        // The event is cloned because dragEvent is a single reused object,
                        // overwritten by the next callback before the posted dispatch runs.
                        DragAndDropEvent e = (DragAndDropEvent) dragEvent.clone();
                        // The drop is dispatched only after exitTuya completes, and is posted to
                        // the handler rather than run inline.
                        exitTuya(false, () -> postDispatchDrag(view, e, location));
                        return acceptExternalDrop(clipDescription);
                    }
                    if (clipDescription.hasMimeType("text/plain")
                            || clipDescription.hasMimeType("image/*")
                            || clipDescription.hasMimeType("audio/*")
                            || clipDescription.hasMimeType("video/*")
                            || clipDescription.hasMimeType("record/*")
                            || !ViewAnimationUtils.isInternalClip(dragEvent.getClipData())) {
                        // For these external clips only ACTION_DRAG_LOCATION moves the caret to
                        // the hovered offset. Every other action returns true so the view keeps
                        // receiving the drag.
                        if (action != DragEvent.ACTION_DRAG_LOCATION) {
                            return true;
                        }
                        Selection.setSelection(mLinedEditText.getText(), offset);
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                NoteLogger.exception("PadEditNoteFragment", "onDrag Exception ", e);
            }
            setDragStyleActive(dragEvent.getLocalState() instanceof FontStyleButton);
            NotesParagraphSpan paragraphSpan = (NotesParagraphSpan) mSpanHelper.findParagraphSpan(dragEvent,
                    NotesParagraphSpan.class);
            // With no paragraph span under the point, only EXITED and ENDED go on to the switch.
            // For a drop the drag cursor is cleared first. The result is whether a paragraph drag
            // is in progress.
            if (paragraphSpan == null
                    && DragEvent.ACTION_DRAG_EXITED != action
                    && DragEvent.ACTION_DRAG_ENDED != action) {
                if (DragEvent.ACTION_DROP == action) {
                    NotesParagraphSpan.clearCursor(view, location);
                }
                return NotesParagraphSpan.getIsDragging();
            }
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    FeatureUnlockUtils.reportDrag(getPageType());
                    if (view.equals(mLinedEditText)) {
                        reportDragEvent(dragEvent);
                    }
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_STARTED");
                    mLinedEditText.setShowSoftInputOnFocus(false);
                    cursorVisibleBefore = mLinedEditText.isCursorVisible();
                    mLinedEditText.getLocalVisibleRect(dragRect);
                    // The scroll range is content height minus viewport height. For example, 3000
                    // - 1200 gives 1800 px that auto-scroll may cover.
                    mDragScrollRange = mLinedEditText.getMeasuredHeight() - mScrollView.getHeight();
                    // Outside selection mode the selection is placed at the drag start offset so
                    // the drag has an anchor.
                    if (!isInSelectionMode()) {
                        setSelectionForDrag(false, true, offset);
                    }
                    final int screenH = activity.getWindow().getDecorView().getHeight();
                    final int h = mMainView.getHeight();
                    // The keyboard counts as shown when the main view is shorter than 70% of the
                    // decor height. For example, with a 2000 px screen the limit is 1400, so a
                    // 1300 px main view counts as keyboard shown. finishDrag uses this to decide
                    // whether to show the keyboard again.
                    keyboardShown = h < (screenH * 0.7);
                    NoteLogger.trace("PadEditNoteFragment", "ACTION_DRAG_STARTED isKeyboardShow: "
                            + keyboardShown + ", screenHeight: " + screenH + ", mainViewHeight: " + h);
                    if (clipDescription != null) {
                        // For "text/span" drags, the data type and starting selection are recorded
                        // and true is returned to accept the drag.
                        if (clipDescription.hasMimeType("text/span")) {
                            NotesParagraphSpan.setDataType(25);
                            selectionAtDragStart = mLinedEditText.getSelectionStart();
                            clearSearchHighlight();
                            return true;
                        } else if (clipDescription.hasMimeType("text/style")) {
                            FontStyleButton currentStyleButton = DragHelper.getCurrentButton();
                            selectionAtDragStart = mLinedEditText.getSelectionStart();
                            if (currentStyleButton != null) {
                                if (view.equals(mLinedEditText)) {
                                    currentStyleButton.onDragStart();
                                }
                                if (currentStyleButton instanceof DraggableStyleButton) {
                                    DraggableStyleButton button = (DraggableStyleButton) currentStyleButton;
                                    button.setStartSelection(mLinedEditText.getSelectionStart(),
                                            mLinedEditText.getSelectionEnd());
                                    showAlignmentView(currentStyleButton.getViewId());
                                }
                            }
                            NotesParagraphSpan.setDataType(DragHelper.getDataType(DragHelper.getCurrentButton()));
                            clearSearchHighlight();
                            if (mIsParagraphEdit) {
                                exitParagraphEdit(false, true);
                            }
                            // New-font-style drags snapshot the whole text into a
                            // TextChangeCommand before any style is applied, so the drag can be
                            // undone as one step. Selection handles and the context menu are
                            // turned off for the drag.
                            if (currentStyleButton instanceof NewFontStyleDraggableButton) {
                                mLinedEditText.closeSelectionHandles();
                                mLinedEditText.setCanShowContextMenu(false);
                                dismissActionMode();
                                TextChangeCommand command = new TextChangeCommand(mLinedEditText);
                                final EditText t = mLinedEditText;
                                Editable text = Editable.Factory.getInstance().newEditable(t.getEditableText());
                                command.update(text, text, 0, 0, text.length(), text.length(),
                                        (IActionCustomer<CharSequence, Boolean>) (sequence, result) ->
                                                invalidateLayout(sequence, result));
                                FontStyleSpanHelper.getInstance().setDragCommand(command);
                            }
                            return true;
                        }
                    }
                    // Drags with no clip description, or with another type, are refused at start.
                    return false;
                }
                case DragEvent.ACTION_DRAG_LOCATION: {
                    // Locations are refused while the splash view animates.
                    ComplexSplashView splashView = mSplashView;
                    if (splashView != null && splashView.isAnimating()) {
                        return false;
                    }
                    autoScrollForDrag(dragRect, dragEvent);
                    // While auto-scrolling, external clips are judged by acceptDragLocation and
                    // internal ones are kept. No span enter or exit happens during scrolling.
                    if (mIsDragScrolling) {
                        if (!ViewAnimationUtils.isInternalClip(dragEvent.getClipData())
                                && !NotesParagraphSpan.getIsDragging()) {
                            return acceptDragLocation(clipDescription);
                        }
                        return true;
                    }
                    if (!ViewAnimationUtils.isInternalClip(dragEvent.getClipData())
                            && !NotesParagraphSpan.getIsDragging()) {
                        return acceptDragLocation(clipDescription);
                    }

                    // When the pointer moves to another paragraph span, the old one receives
                    // onDragExit before the new one receives onDragEnter. This event then returns
                    // true without calling onDragLocation.
                    if (currentParagraphSpan != paragraphSpan) {
                        if (currentParagraphSpan != null && (currentParagraphSpan.isValid()
                                || currentParagraphSpan.isEmpty(mLinedEditText))) {
                            currentParagraphSpan.onDragExit(view, dragEvent);
                            currentParagraphSpan = null;
                        }

                        if (canDragEnter(paragraphSpan, dragEvent)
                                && (paragraphSpan.isValid()
                                || paragraphSpan.isEmpty(mLinedEditText))) {
                            paragraphSpan.onDragEnter(view, dragEvent);
                            currentParagraphSpan = paragraphSpan;
                        }
                        return true;
                    }
                    // Status 2 becomes 3 here: the span drag is cancelled and this paragraph is
                    // remembered. While status is 3 and a divider is being dragged over the same
                    // paragraph, locations are swallowed.
                    if (SpanDragDispatcher.getDispatchStatus() == 2) {
                        SpanDragDispatcher.setDispatchStatus(3);
                        cancelSpanDrag();
                        pendingSpan = paragraphSpan;
                    } else if (SpanDragDispatcher.getDispatchStatus() == 3
                            && SpanDragDispatcher.getDraggingSpan() instanceof NotesDividerSpan
                            && pendingSpan == paragraphSpan
                            && SpanDragDispatcher.getDraggingSpan() instanceof NotesDividerSpan) {
                        NoteLogger.debug("PadEditNoteFragment", "span is not dragged and still here");
                        return true;
                    }
                    boolean isDrag = paragraphSpan.onDragLocation(view, dragEvent, location);
                    if (view.equals(mScrollView)) {
                        return true;
                    }
                    return isDrag;
                }
                case DragEvent.ACTION_DROP: {
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DROP");
                    currentParagraphSpan = null;
                    // A drop in "view" state needs a current drag button. Any span except a
                    // divider or embed switches to edit mode first.
                    if ("view".equals(mState)) {
                        if (DragHelper.getCurrentButton() == null) {
                            NoteLogger.error("PadEditNoteFragment", " DragHelper.getCurrentButton() == null");
                            return false;
                        }
                        final Object span = DragHelper.getCurrentButton().getDragSpan();
                        if (!(span instanceof NotesDividerSpan) && !(span instanceof EmbedSpan)) {
                            enterEditMode(false, true, true, false);
                        }
                    }
                    // A divider drop back onto the paragraph it was cancelled over is consumed
                    // without moving anything.
                    if (SpanDragDispatcher.getDispatchStatus() == 3
                            && SpanDragDispatcher.getDraggingSpan() instanceof NotesDividerSpan
                            && pendingSpan == paragraphSpan) {
                        NoteLogger.debug("PadEditNoteFragment", "span is not dropped and still here");
                        pendingSpan = null;
                        return true;
                    }
                    pendingSpan = null;
                    // The shared down coordinates are set to the drop point so dragOffset reflects
                    // where the item landed.
                    BaseNoteFragment.sDownX = dragEvent.getX();
                    BaseNoteFragment.sDownY = dragEvent.getY();
                    dragOffset = mLinedEditText.getOffsetForPosition(sDownX, sDownY);
                    boolean result;
                    if (ViewAnimationUtils.isAttachmentDrag(dragEvent)) {
                        int dropOffset = ViewAnimationUtils.getDropOffset(mLinedEditText, paragraphSpan, location);
                        NotesBaseSpan dataSpan = ViewAnimationUtils.getDragSpan();
                        SpanDragDispatcher.getDraggingSpan();
                        // Divider and embed spans are moved directly to the drop offset. Other
                        // attachments go through dropAttachment with a scroll callback.
                        if (dataSpan instanceof NotesDividerSpan) {
                            SpanDragDispatcher.moveSpan(NotesDividerSpan.class,
                                    SpanDragDispatcher.getDraggingSpan(), mLinedEditText, dropOffset);
                        } else if (dataSpan instanceof EmbedSpan) {
                            SpanDragDispatcher.moveSpan(EmbedSpan.class,
                                    SpanDragDispatcher.getDraggingSpan(), mLinedEditText, dropOffset);
                        } else {
                            // mDragSpanChanged marks that finishDrag must wait for the drop-scroll
                            // callback. ACTION_DRAG_ENDED also checks it before finishing.
                            mDragSpanChanged = true;
                            NotesParagraphSpan.clearCursor(view, location);
                            ViewAnimationUtils.dropAttachment(mScrollView, mLinedEditText,
                                    dropOffset, paragraphSpan.getScope(mLinedEditText.getEditableText()),
                                    dragEvent,
                                    mDragScrollCallback, (IActionCustomer<Boolean, Float>) (canScrollDown, diff) ->
                                            onDropScrollDone(paragraphSpan, view, location, canScrollDown, diff));
                        }
                        result = true;
                    } else if (ViewAnimationUtils.isTextDrag(dragEvent)) {
                        NotesParagraphSpan.clearCursor(view, location);
                        int dropOffset = ViewAnimationUtils.getDropOffset(mLinedEditText, paragraphSpan, location);
                        ViewAnimationUtils.dropText(mLinedEditText, dragEvent, dropOffset,
                                paragraphSpan.getScope(mLinedEditText.getEditableText()),
                                (IActionCustomer<Boolean, Float>) (canScrollDown, diff) ->
                                        onDropScrollDoneRtl(paragraphSpan, view, location, canScrollDown, diff));
                        result = true;
                    } else {
                        result = paragraphSpan.onDragDrop(view, dragEvent);
                        NoteLogger.debug("PadEditNoteFragment", "<onDrag> expense " + result);
                    }
                    // The drop is recorded even when it failed. Only a successful drop marks
                    // content and spans as changed.
                    mEditStateTracker.recordDrop();
                    if (result) {
                        mSLHelper.getNoteInfo().setContentChanged(true);
                        mSLHelper.getNoteInfo().setSpanChanged(true);
                    }
                    // The dispatch status returns to 0 after every drop that reaches this point.
                    SpanDragDispatcher.setDispatchStatus(0);
                    return result;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    sDragEventPending = false;
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_ENDED isLabelDrag = " + isLabelDrag);
                    // Label and notes-item drags only release their permissions. They return false
                    // and skip finishDrag.
                    if (isLabelDrag || isNotesItemDrag) {
                        if (dragAndDropPermissions != null) {
                            dragAndDropPermissions.release();
                        }
                        return false;
                    } else {
                        // With no span change pending the drag finishes now. Otherwise a retry
                        // runs after 300 ms, in case the scroll callback never finished it.
                        if (!mDragSpanChanged) {
                            finishDrag(paragraphSpan, view, dragEvent, location);
                        } else {
                            mHandler.postDelayed(
                                    () -> retryFinishDrag(paragraphSpan, view, location), 300);
                        }
                        if (ViewAnimationUtils.isTextDrag(dragEvent)) {
                            mLinedEditText.setCursorVisible(true);
                        }

                        if (dragAndDropPermissions != null) {
                            dragAndDropPermissions.release();
                        }
                        NotesParagraphSpan.dispatchFinishInitParagraph();
                        return true;
                    }
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_ENTERED");
                    NotesParagraphSpan.setDataType(DragHelper.getDataType(DragHelper.getCurrentButton()));
                    if (!(DragHelper.getCurrentButton() instanceof DividerDraggableButton)) {
                        mLinedEditText.setFocusable(true);
                        mLinedEditText.setCursorVisible(true);
                        mLinedEditText.setFocusableInTouchMode(true);
                        mLinedEditText.requestFocus();
                    }
                    return true;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_EXITED");
                    if (currentParagraphSpan != null) {
                        currentParagraphSpan.onDragExit(view, dragEvent);
                        currentParagraphSpan = null;
                    }
                    NotesParagraphSpan.clearCursor(view, location);
                    FontStyleSpanHelper.clearDragState();
                    FontStyleButton currentStyleButton = DragHelper.getCurrentButton();
                    if (currentStyleButton instanceof DraggableStyleButton) {
                        Point startSelection = ((DraggableStyleButton) currentStyleButton).getStartSelection();
                        // The selection saved at drag start is restored only in edit state,
                        // clamped to at least 0.
                        if (startSelection != null && isEditState()) {
                            int start = Math.max(startSelection.x, 0);
                            int end = Math.max(startSelection.y, 0);
                            restoreSelection(start, end);
                            mLinedEditText.setCursorVisible(true);
                        }
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    };

    private boolean hasPendingResult = false;
    BroadcastReceiver generalReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLogger.debug("PadEditNoteFragment", "action========" + intent.getAction());
            // On time, date, region or date-format changes the date line is rebuilt. In "add"
            // state the current time is used as the modified time.
            if (action.equals(
                    "android.intent.action.TIME_SET") || action.equals(
                    "android.intent.action.DATE_CHANGED") || action.equals(
                    "android.settings.ACTION_AREA_SETTINGS_CHANGED") || action.equals(
                    "android.settings.ACTION_THAI_CALENDAR_CHANGED") || action.equals(
                    "android.settings.ACTION_DATE_FORMAT_CHANGED")) {

                if (mSLHelper == null || mSLHelper.getNoteInfo() == null) {
                    NoteLogger.error("PadEditNoteFragment", "onReceive mSLHelper or NoteInfo is NULL");
                    return;
                } else if (!"add".equals(mState)) {
                    mSLHelper.updateTime(mSLHelper.getNoteInfo().getCreateTime(), mSLHelper.getModifyTime());
                    mDateView.setText(mSLHelper.getNoteInfo().getDateText());
                } else {
                    mSLHelper.updateTime(mSLHelper.getNoteInfo().getCreateTime(), System.currentTimeMillis());
                    mDateView.setText(mSLHelper.getNoteInfo().getDateText());
                }

                long alarmTime = mSLHelper.getNoteInfo().getAlarmTime();
                // A past alarm shows the expired text in both fields and resets the alarm state to
                // 0. An alarm of -1 means no alarm and is skipped.
                if (alarmTime != -1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarmTime);
                    String[] alarmStr = StaticUtils.getAlarmTime(mContext, calendar);
                    if (alarmTime < System.currentTimeMillis()) {
                        alarmStr[0] = mContext.getString(2131757260);
                        alarmStr[1] = mContext.getString(2131757260);
                        mSLHelper.getNoteInfo().setAlarmState(0);
                    }
                    updateAlarmView(true, alarmStr, true);
                }
            } else if (action.equals("com.vivo.notes.voice_share_note")) {
                if (VoiceShareHelper.canShare(activity, mLinedEditText)) {
                    String app = IntentExtrasReader.getString(intent, "voice_share_target", "");
                    String direction = IntentExtrasReader.getString(intent, "voice_share_direction", "");
                    VoiceShareHelper.shareNote(activity, true, FileType.PIC, mSLHelper.getNoteInfo(), app, direction,
                            TempletUtils.getShareText(PadEditNoteFragment.this.mLinedEditText));
                } else {
                    VoiceResultHelper.sendResult(1010);
                }
            } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                if ("add".equals(mState) || "edit".equals(mState)) {
                    NoteLogger.debug("PadEditNoteFragment", "---voice cancel action, mPosition=" + mSLHelper.getPosition()
                            + ", mState=" + mState);
                    // With no main task, the list activity is started with
                    // FLAG_ACTIVITY_CLEAR_TASK (32768) and FLAG_ACTIVITY_NEW_TASK (268435456)
                    // before the editor exits.
                    if (!PermissionUtils.hasMainTask()) {
                        Intent intent2 = new Intent(activity, Notes.class);
                        intent2.addFlags(32768);
                        intent2.addFlags(268435456);
                        startActivity(intent2);
                    }
                    VoiceResultHelper.sendResult(1011);
                    exitEdit(0);
                }
            } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                NoteLogger.debug("PadEditNoteFragment", "---voice add alarm action, mPosition=" + mSLHelper.getPosition()
                        + ", mState=" + mState);
                String alarmTimeStr = IntentExtrasReader.getString(intent, "voice_create_alarm", "");
                long alarmTime = StaticUtils.convertTimeStringToTimeMillis(alarmTimeStr);
                setAlarm(alarmTime);
                VoiceResultHelper.sendResult(1013);
            } else if (action.equals("com.vivo.notes.voice_save_note")) {
                if ("add".equals(mState) || "edit".equals(mState)) {
                    NoteLogger.debug("PadEditNoteFragment", "---voice save action, mPosition=" + mSLHelper.getPosition()
                            + ", mState=" + mState);
                    saveNote();
                    VoiceResultHelper.sendResult(1007);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The no-network dialog closes only after a refresh reports a network type other
                // than -1.
                if (mNoNetworkDialog != null && mNoNetworkDialog.isShowing()) {
                    NetworkStateHelper.refresh();
                    if (NetworkTypeUtils.getNetworkType() != -1) {
                        NoteLogger.debug("PadEditNoteFragment", "<onReceive>, Network connected, NoNetWorkDialog dismiss.");
                        dismissDialog(mNoNetworkDialog);
                    }
                }
            } else if (action.equals("desktop_type_changed_action")) {
                NoteLogger.debug("PadEditNoteFragment", "<onReceive>, desktop type changed.");
                if (DisplayUtils.sIsExploreDesktop) {
                    mDesktopView.setVisibility(View.GONE);
                } else {
                    mDesktopView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("com.android.settings.privacy.decrypt")) {
                // Decryption clears the flag. The title view is refreshed only while the fragment
                // is attached.
                mSLHelper.getNoteInfo().setEncrypted(0);
                mIsNoteEncrypted = false;
                if (PadEditNoteFragment.this.isAdded()) {
                    NoteLogger.info("PadEditNoteFragment", "onReceive: hide");
                    PadEditNoteFragment.this.showTitleMode();
                }
            }
        }
    };

    private ContentObserver contentObserver = new ContentObserver(mHandler) {

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this app are delivered too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Alarm and state are re-read only in "view" state with a live activity. The query
            // runs on the thread pool and view updates are posted back to the UI thread.
            if (!"view".equals(mState) || activity == null || activity.isFinishing()) {
                return;
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Cursor c = null;
                    try {
                        c = mContext.getContentResolver().query(mNoteUri, new String[]{"state", "alarmtime",
                                "alarm_old_time", "isEncrypted"}, null, null, NotesUtils.getSortOrder());
                        if (activity != null && mSLHelper != null && c != null && c.getCount() > 0) {
                            while (c.moveToNext()) {
                                mSLHelper.readAlarm(c);
                                if (mSLHelper.hasAlarm()) {
                                    Calendar calendar = Calendar.getInstance();
                                    // A snoozed alarm shows its snooze time. The past-time check
                                    // still uses the original alarm time.
                                    if (mSLHelper.isAlarmSnoozed()) {
                                        calendar.setTimeInMillis(mSLHelper.getNoteInfo().snoozeTime);
                                    } else {
                                        calendar.setTimeInMillis(mSLHelper.getNoteInfo().alarmTime);
                                    }
                                    final String[] isoAlarm = StaticUtils.getAlarmTime(mContext, calendar);
                                    // A past alarm replaces all three display strings and resets
                                    // the alarm state.
                                    if (mSLHelper.getNoteInfo().alarmTime < System.currentTimeMillis()) {
                                        isoAlarm[0] = mContext.getString(2131757260);
                                        isoAlarm[1] = mContext.getString(2131757260);
                                        isoAlarm[2] = mContext.getString(2131757260);
                                        mSLHelper.getNoteInfo().setAlarmState(0);
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateAlarmView(true, isoAlarm, false);
                                        }
                                    });
                                }
                                mSLHelper.readState(c);
                            }
                        }
                    } catch (Exception e) {
                        NoteLogger.exception("PadEditNoteFragment", "---ContentObserver Exception:", e);
                    } finally {
                        // The cursor is closed on every path, including after an exception.
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            });
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        private int startPos, stopPos, changeStart, changeCount;
        private Command commandHolder;
        private CharSequence previousText = "";
        private boolean pendingBreakAfterPart = false;
        private boolean pendingBreakAfterVideo = false;
        private CharSequence previousSequence = null;

        @Override
        public void afterTextChanged(Editable s) {
            if (!mIsParagraphEdit && !SpanDragDispatcher.isAdjusting()) {
                FontStyleTextHelper.restoreStyles(mLinedEditText, previousSequence, this);
            }
            SpanTextChangeHandler.afterTextChanged(mLinedEditText, s, changeStart, changeCount);
            if (s != null) {
                mWordCount = mWordCounter.count(s);
                updateWordCount(mWordCount);
            }
            // Only changes with source -1 made outside a paragraph drag are treated as user edits.
            // Those set the dirty flags, add line breaks and refresh the toolbars. Other sources
            // only refresh the finish status at the end.
            if (mTextChangeSource == -1 && !NotesParagraphSpan.getIsDragging()) {
                // Dirty flags are set only in "edit" or "add" state, and only once: the check
                // skips calls when the flag is already set.
                if (!mSLHelper.getNoteInfo().isContentDirty() && ("edit".equals(mState) || "add".equals(mState))) {
                    setContentDirty(true);
                }
                if (!mSLHelper.getNoteInfo().isTextDirty() && ("edit".equals(mState) || "add".equals(mState))) {
                    setTextDirty(true);
                }

                if (isUndoEnabled()) {
                    CommandQueue.getInstance().refreshState();
                    // While the undo queue is not ready and no command is executing, only the
                    // finish status is refreshed. The line-break repair and toolbar refresh below
                    // are skipped.
                    if (!CommandQueue.getInstance().isReady() && !CommandExecutor.isExecuting()) {
                        // The assignment stores the current text in previousText as part of the
                        // emptiness test.
                        if ((previousText = mLinedEditText.getText().toString()).length() <= 0 && isContentEmpty()) {
                            updateFinishStatus(false);
                        } else {
                            NoteInfo info = mSLHelper.getNoteInfo();
                            if (NoteFinishChecker.canFinish(info, mLinedEditText, mTitleEditText)) {
                                // Done is enabled only when input is not locked and the AI panel
                                // is absent or in state 0.
                                if (!mIsInputLocked && (aiRootView == null || aiRootView.getPanelState() == 0)) {
                                    updateFinishStatus(true);
                                } else {
                                    updateFinishStatus(false);
                                }
                            } else {
                                updateFinishStatus(false);
                            }
                        }
                        NoteLogger.debug("PadEditNoteFragment", "afterTextChanged return");
                        return;
                    }
                }

                // Keep a line break right behind an audio or record block.
                boolean lineBreakInserted = false;
                // The window check needs changeStart - 11 >= 0 because "AUDIO_END_#" is 11
                // characters. For example, changeStart 40 compares characters 29..39. No newline
                // is added when the character at changeStart is already "\n".
                if (changeStart - 11 >= 0 && changeStart <= mLinedEditText.length()
                        && "AUDIO_END_#".equals(mLinedEditText.getText().toString().substring(changeStart - 11, changeStart))
                        && !(changeStart < mLinedEditText.length()
                        && (changeStart < mLinedEditText.length()
                        && "\n".equals(mLinedEditText.getText().toString().substring(changeStart, changeStart + 1))))) {
                    // The watcher is detached while the newline is inserted so the insertion does
                    // not re-enter afterTextChanged and insert again. It must be re-added in the
                    // same order, or all later edits lose tracking.
                    mLinedEditText.removeTextChangedListener(textWatcher);
                    insertText(changeStart, "\n");
                    mLinedEditText.addTextChangedListener(textWatcher);
                    NoteLogger.debug("PadEditNoteFragment", "---afterTextChanged---insert [Enter Key] 1---");
                    lineBreakInserted = true;
                }
                // This is the same rule for the 10-character "__RECORD__" marker. For example,
                // changeStart 30 compares characters 20..29. It is skipped when the audio branch
                // already inserted a newline, so one change adds at most one break here.
                if (!lineBreakInserted && changeStart - 10 >= 0 && changeStart <= mLinedEditText.length()
                        && "__RECORD__".equals(mLinedEditText.getText().toString().substring(changeStart - 10, changeStart))
                        && !(changeStart < mLinedEditText.length()
                        && (changeStart < mLinedEditText.length()
                        && "\n".equals(mLinedEditText.getText().toString().substring(changeStart, changeStart + 1))))) {
                    mLinedEditText.removeTextChangedListener(textWatcher);
                    insertText(changeStart, "\n");
                    mLinedEditText.addTextChangedListener(textWatcher);
                    NoteLogger.debug("PadEditNoteFragment", "---afterTextChanged---insert [Enter Key] 1---");
                    lineBreakInserted = true;
                }
                // The span, part and video break rules run only when neither marker rule fired.
                // Only the first matching branch runs.
                if (!lineBreakInserted) {
                    int start = SpanTextChangeHandler.findSpanAroundIndex(mLinedEditText.getText(), changeStart, changeCount);
                    if (start != -1) {
                        NoteLogger.debug("PadEditNoteFragment", "---afterTextChanged---insert [Enter Key] for span around");
                        mLinedEditText.removeTextChangedListener(textWatcher);
                        insertText(start, "\n");
                        mLinedEditText.addTextChangedListener(textWatcher);
                    } else if (NotesUtils.hasStringAfter(mLinedEditText.getText(), changeStart,
                            "__END_OF_PART__") && !NotesUtils.hasStringBefore(mLinedEditText.getText(), changeStart,
                            "__END_OF_PART__") && !NotesUtils.hasStringBefore(
                            mLinedEditText.getText(), changeStart, "\n")) {
                        mLinedEditText.removeTextChangedListener(textWatcher);
                        insertText(changeStart, "\n");
                        Selection.setSelection(mLinedEditText.getText(), changeStart);
                        mLinedEditText.addTextChangedListener(textWatcher);
                    } else if (pendingBreakAfterPart) {
                        if (!NotesUtils.hasStringAfter(mLinedEditText.getText(), changeStart, "__END_OF_PART__")
                                && !NotesUtils.hasStringAfter(mLinedEditText.getText(), changeStart, "#_VIDEO_START")
                                && !NotesUtils.hasStringAfter(mLinedEditText.getText(), changeStart, "\n")) {
                            mLinedEditText.removeTextChangedListener(this);
                            insertText(changeStart, "\n");
                            // Once a newline is inserted at changeStart, the typed text moves one
                            // place right, so its end is changeStart + changeCount + 1. That value
                            // is clamped to the length. For example, changeStart 50 and
                            // changeCount 3 give stop 54. A second newline closes the typed text
                            // if none follows.
                            final int stop = Math.min(mLinedEditText.length(), changeStart + changeCount + 1);
                            if (!NotesUtils.hasStringAfter(mLinedEditText.getText(), stop, "\n")) {
                                insertText(stop, "\n");
                            }
                            // The caret goes after the typed text, which is now shifted by the
                            // leading newline.
                            Selection.setSelection(mLinedEditText.getText(), changeStart + changeCount + 1);
                            mLinedEditText.addTextChangedListener(this);
                        }
                        pendingBreakAfterPart = false;
                    } else if (pendingBreakAfterVideo) {
                        if (!NotesUtils.hasStringAfter(mLinedEditText.getText(), changeStart, "__END_OF_PART__")
                                && !NotesUtils.hasStringAfter(mLinedEditText.getText(), changeStart, "#_VIDEO_START")
                                && !NotesUtils.hasStringBefore(mLinedEditText.getText(), changeStart + changeCount + 1, "\n")) {
                            mLinedEditText.removeTextChangedListener(this);
                            insertText(changeStart + changeCount, "\n");
                            Selection.setSelection(mLinedEditText.getText(), changeStart + changeCount);
                            mLinedEditText.addTextChangedListener(this);
                        }
                        pendingBreakAfterVideo = false;
                    }
                }

                // The word count decides which finish-status rule applies. Non-empty content also
                // requires input not to be locked, which the empty-content branch does not check.
                int segIdx = mWordCount;
                startPos = mFocusViewData.getFocusView().getSelectionStart();
                stopPos = mFocusViewData.getFocusView().getSelectionEnd();
                if (segIdx > 0 || !isContentEmpty()) {
                    if (NoteFinishChecker.canFinish(mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText)) {
                        if (!mIsInputLocked && (aiRootView == null || aiRootView.getPanelState() == 0)) {
                            NoteLogger.debug("PadEditNoteFragment", "updateFinishStatus16");
                            updateFinishStatus(true);
                        } else {
                            updateFinishStatus(false);
                        }
                    } else {
                        updateFinishStatus(false);
                    }
                } else {
                    if (NoteFinishChecker.canFinish(mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText)
                            && (aiRootView == null || aiRootView.getPanelState() == 0)) {
                        updateFinishStatus(true);
                    } else {
                        updateFinishStatus(false);
                    }
                }

                refreshToolbar();
                refreshUndoState();
                notifyContentChanged(true);
                TempletUtils.refresh(mLinedEditText, 0);

                // Paragraph spans are re-initialised only when a newline was added or removed, to
                // avoid recomputing them on every keystroke.
                if (mHasLineBreakChange) {
                    NotesParagraphSpan.initParagraph(!isEditState());
                }
                return;
            }
            // For non-user changes, finish status still follows canFinish. With content present it
            // also requires input not to be locked.
            if (mWordCount <= 0 && isContentEmpty()) {
                updateFinishStatus(NoteFinishChecker.canFinish(mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText));
            } else {
                updateFinishStatus(NoteFinishChecker.canFinish(mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText)
                        && !mIsInputLocked);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // changeCount stores the inserted length ("after"), not the removed length.
            // afterTextChanged therefore treats [changeStart, changeStart + changeCount) as the
            // new text.
            changeStart = start;
            changeCount = after;
            SpanTextChangeHandler.beforeTextChanged(s, start, count, after);
            // after == 0 means a pure deletion. Only the first RecordSpan found in the deleted
            // range is reported to the record helper.
            if (after == 0) {
                RecordSpan[] spans = mLinedEditText.getEditableText().getSpans(start, start + count, RecordSpan.class);
                if (spans != null && spans.length > 0) {
                    if (mRecordSpanHelper != null) {
                        mRecordSpanHelper.onSpanDeleted(spans[0]);
                    }
                }
            }
            // The full old text is copied before the edit happens. onTextChanged needs it both as
            // the undo "old text" and to find newlines in the removed part, which s no longer
            // holds.
            if (isUndoEnabled()) {
                previousSequence = s.subSequence(0, s.length());
                previousSequence = TempletTextUtils.copyText(previousSequence);
                // A new command is created only while the queue is ready. Otherwise commandHolder
                // keeps whatever it held before.
                if (CommandQueue.getInstance().isReady()) {
                    if (mIsToolkitMode) {
                        MergeOptions options = new MergeOptions();
                        options.setMode(1);
                        commandHolder = new MergeTextCommand(options, mToolkitView, mLinedEditText);
                    } else {
                        commandHolder = new TextChangeCommand(mLinedEditText);
                    }
                }
            }

            // The part flag depends on a marker just before the edit point. The video flag, set
            // next, depends on a marker just after the replaced range (start + count). Both need
            // after > 0, so a deletion never sets them.
            if (after > 0
                    && (NotesUtils.hasStringBefore(mLinedEditText.getText(), start, "__END_OF_PART__")
                    || NotesUtils.hasStringBefore(mLinedEditText.getText(), start, "VIDEO_END_#"))) {
                pendingBreakAfterPart = true;
            } else {
                pendingBreakAfterPart = false;
            }

            if (after > 0 && (NotesUtils.hasStringAfter(mLinedEditText.getText(), start + count,
                    "__END_OF_PART__") || NotesUtils.hasStringAfter(mLinedEditText.getText(), start + count,
                    "VIDEO_END_#"))) {
                pendingBreakAfterVideo = true;
            } else {
                pendingBreakAfterVideo = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before > 0) {
                // Any removal marks the editor as deleting. finishDrag resets it after a drag.
                setDeleting(true);
            }
            // The record-span state is computed lazily, only while it is 0. It becomes 1 when any
            // call-record span exists and 2 otherwise, and it is not recomputed here after that.
            if (mRecordSpanState == 0) {
                RecordSpan[] spans = mLinedEditText.getText().getSpans(0, mLinedEditText.length(), RecordSpan.class);
                mRecordSpanState = 2;
                for (RecordSpan span : spans) {
                    if (span.isCallRecord()) {
                        mRecordSpanState = 1;
                        break;
                    }
                }
            }

            try {
                // Line breaks in either the inserted text or the removed text (taken from
                // previousSequence) set mHasLineBreakChange. afterTextChanged uses this to re-init
                // paragraph spans. A null or short previousSequence only logs the exception.
                mHasLineBreakChange = s.subSequence(start, start + count).toString().contains("\n");
                if (before > 0) {
                    mHasLineBreakChange |=
                            previousSequence.subSequence(start, start + before).toString().contains("\n");
                }
            } catch (Exception e) {
                NoteLogger.exception("PadEditNoteFragment", "<onTextChanged> run exception", e);
            }
            if (count > 0) {
                // Text typed while the current record has state 2 and there is no call-record span
                // is tied to the recording at its current position. Otherwise the helper only
                // shifts its spans for the insertion.
                if (mRecordSpanState != 1 && getRecordPlayer() != null
                        && mRecordSpanHelper != null && getRecordPlayer().getCurrentRecord() != null
                        && getRecordPlayer().getCurrentRecord().recordName != null
                        && getRecordPlayer().getCurrentRecord().recordState == 2) {
                    mRecordSpanHelper.insertRecordText(mLinedEditText.getEditableText(), start, start + count,
                            getRecordPlayer().getCurrentRecord().recordName, mRecordSpanHelper.getCurrentPosition());
                } else if (mRecordSpanHelper != null) {
                    mRecordSpanHelper.onTextInserted(mLinedEditText.getEditableText(), start, count);
                }
            }
            if (isUndoEnabled()
                    && mToolkitView.getVisibility() != View.VISIBLE
                    && previousSequence != null && CommandQueue.getInstance().isReady()) {
                NoteLogger.debug("PadEditNoteFragment", "CommandQueue.isReady!");
                // Negative lengths are dropped before any command is built or queued.
                if (before < 0 || count < 0) {
                    return;
                }
                CharSequence oldText = previousSequence;
                CharSequence newText = s.subSequence(0, s.length());
                final Command cmd = commandHolder;
                // The command prepared in beforeTextChanged is filled in here. Without one, a
                // fresh command is built, and the synergy customer is attached only when synergy
                // is active.
                if (cmd != null) {
                    ((TextChangeCommand) cmd).update(oldText, newText, start, before, count,
                            s.length(), mCommandListener);
                } else {
                    TextChangeCommand command = new TextChangeCommand(
                            oldText, newText, start, before, count, mLinedEditText);
                    if (NoteSynergyHelper.getInstance().hasSynergy()) {
                        command.setCustomer(mCommandListener);
                    }
                    commandHolder = command;
                }
                if (commandHolder instanceof TextChangeCommand && mRecordController != null) {
                    ((TextChangeCommand) commandHolder).setRecordController(mRecordController);
                    mRecordController.setEditCommand((TextChangeCommand) commandHolder);
                }

                // Changes that only alter styles are kept off the undo queue. The undo buttons are
                // still refreshed.
                if (!FontStyleTextHelper.isStyleOnly(Editable.Factory.getInstance().newEditable(s))) {
                    CommandQueue.getInstance().add(commandHolder);
                }
                updateUndoButtons();
            }

            // Resetting the spacing forces the layout to re-measure the lines.
            float spacing = mLinedEditText.getLineSpacingExtra();
            float mul = mLinedEditText.getLineSpacingMultiplier();
            mLinedEditText.setLineSpacing(0f, 1.0f);
            mLinedEditText.setLineSpacing(spacing, mul);

            notifyContentChanged(true);
        }

    };

    private int editFrontLength = 0;
    private int editAfterLength = 0;

    private boolean mIsStyleChanging = false;
    private View.OnClickListener mStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            NoteLogger.debug("PadEditNoteFragment", "Style Button is clicked,viewId=" + id);
            // One id opens the extra styles view. Every other id toggles a character style or
            // applies a list style, and unknown ids do nothing.
            if (id != 2131296871) {
                switch (id) {
                    case 2131299091:
                        mSpanHelper.toggleStyle(mBoldButton, 1);
                        break;
                    case 2131299092:
                        mSpanHelper.applyListStyle(NotesListStyle.BULLET);
                        break;
                    case 2131299093:
                        mSpanHelper.toggleStyle(mHighlightButton, 5);
                        break;
                    case 2131299094:
                        mSpanHelper.toggleStyle(mItalicButton, 2);
                        break;
                    case 2131299095:
                        mSpanHelper.applyListStyle(NotesListStyle.NUMBER);
                        break;
                    case 2131299096:
                        mSpanHelper.toggleStyle(mStrikeButton, 4);
                        break;
                    case 2131299097:
                        mSpanHelper.toggleStyle(mUnderlineButton, 3);
                        break;
                    default:
                        break;
                }
                return;
            }
            onStyleMoreClick();
        }
    };
    private View.OnTouchListener mEditorTouchListener = new View.OnTouchListener() {
        private boolean handledSlide = false;
        private float dx = 0f, dy = 0f;

        // List spans take the touch first. Chart spans are tried only when no list span matched.
        private boolean dispatchSpanTouch(final MotionEvent event, int position) {
            final ListSpan listSpan = (ListSpan) mSpanHelper.findSpan(event, ListSpan.class, position);
            if (listSpan != null) {
                return listSpan.handleTouch(event);
            }
            final ChartSpan span = mSpanHelper.findChartSpan(event, position);
            if (span == null) {
                return false;
            }
            return span.handleTouch(event);
        }

        // The title loses focus and focusability before the content click, so focus moves to the
        // content.
        private void handleClickAt(int position, boolean special, boolean isScreenTouch, boolean isTouchEvent, boolean isFromTouch) {
            if (mTitleEditText != null && mTitleEditText.isFocusable()) {
                applyTitleColor(mSLHelper.getNoteInfo().getBgColor());
            }

            if (mTitleEditText != null) {
                mTitleEditText.clearFocus();
                mTitleEditText.setFocusable(false);
                mTitleEditText.setFocusableInTouchMode(false);
            }

            // With an external keyboard and the special flag, the click runs even for a negative
            // position and then scrolls to the cursor. Touch type 1 falls back to the normal path
            // instead. Fast repeat clicks are ignored on both paths.
            if (special && KeyboardUtils.isExternalKeyboard(mContext) && mRecordSpanHelper.getTouchType() != 1) {
                if (StaticUtils.isFastClick()) {
                    return;
                }
                handleContentClick(position, isScreenTouch, true, true, true, isTouchEvent, isFromTouch);
                mScrollView.scrollToCursor();
            } else {
                if (position < 0) {
                    return;
                }
                if (StaticUtils.isFastClick()) {
                    return;
                }
                handleContentClick(position, true, true, true, false, isTouchEvent, isFromTouch);
                // The rich toolbar refreshes only for non-touch input or touch-originated clicks,
                // and not while the AI panel is showing or after a long press.
                if ((!isTouchEvent || isFromTouch) && !isAiPanelShowing() && !mIsLongPressed) {
                    refreshRichToolbar(position);
                }
            }
        }

        private boolean handleSlideMove(MotionEvent event, View view, int position) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return false;
            }
            mMaxTouchY = Math.max(mMaxTouchY, event.getY());
            mMinTouchY = Math.min(mMinTouchY, event.getY());
            dx = Math.abs(event.getX() - sDownX);
            dy = Math.max(dy, Math.abs(event.getY() - sDownY));
            // In "view" state, a first horizontal move counts as a slide when dy < 15, dx exceeds
            // the touch slop and dx > dy. The slide locks scrolling. After it, MOVE returns true
            // and UP returns false.
            if ("view".equals(mState)
                    && (!handledSlide)
                    && dy < 15
                    && dx > ViewConfiguration.get(mContext).getScaledTouchSlop()
                    && dx > dy
                    && mRecordSpanHelper.getTouchType() == 0) {
                NoteLogger.trace("PadEditNoteFragment", "ACTION_MOVE HorizontalSlide --- dx: " + dx + ", dy: " + dy);
                handledSlide = true;
                mScrollView.lockScroll();
            }
            // A horizontal move of 80 px or more with vertical drift under the touch slop enters
            // paragraph edit. If paragraph edit is already on, it extends the selection instead.
            // This happens once per gesture, guarded by mIsHorizontalSlide.
            if ((Math.abs(event.getX() - sDownX) >= 80)
                    && dy < ViewConfiguration.get(mContext).getScaledTouchSlop() && !mIsHorizontalSlide) {
                if (enterParagraphEdit(event, view, position)) {
                    NoteLogger.trace("PadEditNoteFragment", "ACTION_MOVE for -ParasEdit- enterParagraphEdit 1 ");
                    mIsParaMultiSelect = true;
                    mIsHorizontalSlide = true;
                    return true;
                } else if (mIsParagraphEdit) {
                    NoteLogger.trace("PadEditNoteFragment", "ACTION_MOVE for -ParasEdit- selectParagraph 2 ");
                    mIsParaMultiSelect = true;
                    selectParagraph(event, view, position);
                    mIsHorizontalSlide = true;
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            boolean consumed = false;

            NoteLogger.debug("PadEditNoteFragment", "onTouch panel v = " + view);

            recordTouch(ev);
            final PointF location = getTouchLocation(view, ev);
            mTouchPoint.set((int) ev.getX(), (int) ev.getY());
            int position = mLinedEditText.getOffsetAt(location.x, location.y);
            // isStylus holds whether the event comes from a mouse source.
            boolean isStylus = ev.isFromSource(InputDevice.SOURCE_MOUSE);
            ev.getActionMasked();
            boolean hasEventConsumed = false;
            if (!mIsFromThirdParty) {
                if (isStylus) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // A secondary-button press is not consumed, so the editor's own handling
                        // runs.
                        if ((ev.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                            NoteLogger.debug("PadEditNoteFragment", "onTouchEvent: RIGHT click");
                            return false;
                        }
                        // A press inside an existing selection is deferred to ACTION_UP, so the
                        // selection survives. It runs on UP only if the selection menu is not
                        // showing.
                        boolean isInSelection =
                                mLinedEditText.hasSelection() && position >= mLinedEditText.getSelectionStart()
                                        && position <= mLinedEditText.getSelectionEnd();
                        if (!isInSelection) {
                            handleContentClick(position, true, false, true, false, isStylus, true);
                            hasEventConsumed = true;
                        } else {
                            mIsRightClickInSelection = true;
                        }
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (mIsRightClickInSelection && !mLinedEditText.isSelectionMenuShowing()) {
                            handleContentClick(position, true, false, true, false, isStylus, true);
                            hasEventConsumed = true;
                        }
                        mIsRightClickInSelection = false;
                    }
                }
                updatePressedState(view.getId(), ev, false);

                // Handlers are tried in a fixed order: list and chart spans, then tables and other
                // spans, then slide and drag. The first one that handles the event ends this
                // method.
                if (dispatchSpanTouch(ev, position)) {
                    return true;
                }

                if (handleTableTouch(view, ev, location) || handleSpanTouch(view, ev, position)) {
                    return true;
                }
                // A handled drag touch returns false so the editor still receives the event.
                if (!handleSlideMove(ev, view, position) && handleDragTouch(view, ev, position)) {
                    return false;
                }
            }

            // Cancel events leave the last position unchanged.
            if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
                mDownY = ev.getY();
                alphaValue = ev.getX();
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP: {
                    mTouchReleased = true;
                    mHadSelection = mLinedEditText.hasSelection();
                    mIsHorizontalSlide = false;
                    float y = ev.getY();
                    if (mIsParaMultiSelect) {
                        mScrollView.unlockScroll();
                    }
                    if (handledSlide) {
                        return false;
                    }
                    if (mNeedResetScroll) {
                        "view".equals(getCurrentState());
                        mScrollView.unlockScroll();
                        mNeedResetScroll = false;
                    }
                    if (quitParaMultiSelect()) {
                        NoteLogger.trace("PadEditNoteFragment", "ACTION_UP, -ParasEdit- quit para multi select.");
                        return true;
                    }
                    if ("view".equals(mState)) {
                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                            hideSearchPanel(200);
                            return true;
                        }
                    }
                    if ("add".equals(mSLHelper.getState())) {
                        NoteLogger.trace("PadEditNoteFragment", "ADD.changeLastEditTextLayoutParams");
                        changeLastEditTextLayoutParams();
                    }
                    // A release counts as a tap only when it stays within 15 px of both the
                    // highest and lowest y seen since down. For example, with min 100 and max 112,
                    // an UP at 108 is a tap.
                    if (Math.abs(y - mMaxTouchY) < 15
                            && Math.abs(y - mMinTouchY) < 15) {
                        NoteLogger.debug("PadEditNoteFragment", "onTouch,ACTION_UP state=" + mState);

                        if (mIsFromThirdParty) {
                            onLockedClick();
                            return true;
                        }
                        ensureEditable();
                        if (!canEdit()) {
                            return true;
                        }

                        if (checkExitTuya(ev)) {
                            NoteLogger.debug("PadEditNoteFragment", "checkExitTuya consume up event");
                            return true;
                        }

                        if (handleTableClick(ev, view, position)) {
                            return false;
                        }
                        if (mIsParaMultiSelect) {
                            return false;
                        }
                        BaseNoteFragment.TextEditState focusData = mFocusViewData;
                        if (focusData == null) {
                            NoteLogger.debug("PadEditNoteFragment",
                                    "ontouch, null == mFocusViewData, return false");
                            return false;
                        }

                        boolean clickOutSide;

                        // For the content editor the tap is hit-tested against menus, checkboxes,
                        // images and links before a plain click. Taps on other views count as
                        // outside the text.
                        if (view instanceof LinedEditText) {
                            focusData.setFocusView((LinedEditText) view);
                            if (position < 0) {
                                NoteLogger.debug("PadEditNoteFragment", "clickPosition < 0 !!!");
                                return true;
                            }

                            DragEventTracker.reset(mLinedEditText);
                            int selectionStart = mLinedEditText.getSelectionStart();

                            // Taps over a menu or outside the text area are consumed unless a long
                            // press is active.
                            if (!mIsLongPressed && (isMenuShowing(ev) || !TouchAreaUtils.isInTextArea(mLinedEditText, ev))) {
                                consumed = true;
                            }

                            if (consumed) {
                                return consumed;
                            }

                            // After a long press on a font-style run, releasing shows the
                            // font-style bubble instead of a click.
                            if (mIsLongPressed && isOnFontStyle(ev.getX(), ev.getY(), position)) {
                                showFontStyleBubble(ev.getX());
                                NoteLogger.debug("PadEditNoteFragment",
                                        "(PadEditNoteFragment.java:11599) <onTouch> ACTION_UP but long touch font style");
                                return true;
                            }

                            if (isParagraphArrowClick(position)
                                    || isFoldArrowClick(position)) {
                                return true;
                            }

                            if (mIsLongClickPic) {
                                return true;
                            }

                            NotesImageSpan[] imageSpans =
                                    mLinedEditText.getEditableText()
                                            .getSpans(0, mLinedEditText.getText().length(), NotesImageSpan.class);

                            if (imageSpans.length > 0) {
                                boolean isOnImageBottom = false;
                                // In right-to-left layout, a tap that resolves to the end offset
                                // of an image span and lies in the left half of the screen counts
                                // as on the image bottom. That flag then changes which offset the
                                // span loop below tests.
                                if (mIsRtlLayout) {
                                    for (final NotesImageSpan span : imageSpans) {
                                        if (position == mLinedEditText.getEditableText().getSpanEnd(span)
                                                && ev.getX() < (mContext.getResources().getDisplayMetrics().widthPixels * 0.5)) {
                                            isOnImageBottom = true;
                                            break;
                                        }
                                    }
                                }

                                // The three nested tests pick which image spans a tap can hit. In
                                // left-to-right layout a span qualifies when the position lies in
                                // [spanStart, spanEnd]. In right-to-left layout a span qualifies
                                // when the tap counted as "on image bottom" and the position lies
                                // in that range. Otherwise it qualifies when position + 1 lies in
                                // that range. Every other span is skipped with continue.
                                for (NotesImageSpan span : imageSpans) {
                                    if (mIsRtlLayout
                                            || mLinedEditText.getEditableText().getSpanStart(span) > position
                                            || position > mLinedEditText.getEditableText().getSpanEnd(span)) {
                                        if (!mIsRtlLayout || !isOnImageBottom
                                                || mLinedEditText.getEditableText().getSpanStart(span) > position
                                                || position > mLinedEditText.getEditableText().getSpanEnd(span)) {
                                            if (!mIsRtlLayout
                                                    || isOnImageBottom
                                                    || mLinedEditText.getEditableText().getSpanStart(span) > position + 1
                                                    || position + 1 > mLinedEditText.getEditableText().getSpanEnd(span)) {
                                                continue;
                                            }
                                        }
                                    }

                                    final int end = mLinedEditText.getEditableText().getSpanEnd(span);
                                    if (isOutsideImage(end, ev)) {
                                        continue;
                                    }

                                    NoteLogger.debug("PadEditNoteFragment",
                                            "----click imageSpan----start:" + mLinedEditText.getEditableText()
                                                    .getSpanStart(span) + "  end:" + mLinedEditText
                                                    .getEditableText().getSpanEnd(span)
                                                    + "  click:" + position + "  selectionStart:"
                                                    + selectionStart + "  getX:" + ev.getX()
                                                    + "  getY:" + ev.getY());

                                    final String textContent = mLinedEditText.getEditableText().toString();
                                    boolean clickCheckBox = false;
                                    boolean clickButton = false;
                                    // In right-to-left layout the checkbox or arrow flag sits one
                                    // character after the position. It counts only when the hit
                                    // test passes.
                                    if (mIsRtlLayout && position + 2 <= textContent.length()
                                            && NoteInfo.CHECK_BOX_FLAG.equals(textContent.substring(position + 1, position + 2))
                                            && isCheckboxHit(ev.getX(), ev.getY(), position,
                                            mLinedEditText.getEditableText().getSpanStart(span))) {
                                        clickCheckBox = true;
                                    } else if (mIsRtlLayout && position + 2 <= textContent.length()
                                            && NoteInfo.ARROW_FLAG.equals(textContent.substring(position + 1, position + 2))
                                            && isCheckboxHit(ev.getX(), ev.getY(), position,
                                            mLinedEditText.getEditableText().getSpanStart(span))) {
                                        clickButton = true;
                                    }
                                    // Checkbox and arrow flags toggle at position, or at position
                                    // + 1 for the right-to-left hit. In "view" state the change is
                                    // saved at once. Arrows are also blocked for third-party or
                                    // non-editable notes.
                                    if ((position + 1 <= textContent.length() && NoteInfo.CHECK_BOX_FLAG.equals(
                                            textContent.substring(position, position + 1)))
                                            || clickCheckBox) {
                                        NoteLogger.debug("PadEditNoteFragment", "---click checkbox---");
                                        if (clickCheckBox) {
                                            toggleCheckbox(false, false, position + 1);
                                        } else {
                                            toggleCheckbox(false, false, position);
                                        }

                                        mCheckboxClicked = true;

                                        if ("view".equals(mState)) {
                                            setContentDirty(true);
                                            setTextDirty(true);
                                            saveInViewMode();
                                        }
                                        return false;
                                    } else if ((position + 1 <= textContent.length()
                                            && NoteInfo.ARROW_FLAG.equals(textContent.substring(position,
                                            position + 1)))
                                            || clickButton) {
                                        if (mIsFromThirdParty) {
                                            onLockedClick();
                                            return true;
                                        }
                                        ensureEditable();
                                        if (!canEdit()) {
                                            return true;
                                        }

                                        if (clickButton) {
                                            toggleCheckbox(false, true, position + 1);
                                        } else {
                                            toggleCheckbox(false, true, position);
                                        }

                                        mCheckboxClicked = true;

                                        if ("view".equals(mState)) {
                                            setContentDirty(true);
                                            setTextDirty(true);
                                            saveInViewMode();
                                        }
                                        return false;
                                    }

                                    if (mLinedEditText.getEditableText().getSpanEnd(span)
                                            - mLinedEditText.getEditableText().getSpanStart(span) > 1
                                            && !isTuyaTouch(ev)
                                            && isImageHit(ev.getY(), position,
                                            mLinedEditText.getEditableText().getSpanStart(span))) {
                                        NoteLogger.debug("PadEditNoteFragment", "listener touch picture !");
                                        clearSearchHighlight();
                                        // The image opens only for spans at least 30 characters
                                        // long, since start + 15 must not pass end - 15. For
                                        // example, start 200 and end 230 passes, while end 229
                                        // does not. The event is consumed in every case once the
                                        // image was hit.
                                        if (mLinedEditText.getEditableText().getSpanStart(span) + 15
                                                <= mLinedEditText.getEditableText().getSpanEnd(span) - 15) {
                                            // Negative span bounds, or an end - 15 that runs past
                                            // the text length, return before opening the image.
                                            // They still consume the tap.
                                            if (mLinedEditText.getEditableText().getSpanStart(span) < 0
                                                    || mLinedEditText.getEditableText().getSpanEnd(span) < 0
                                                    || mLinedEditText.getEditableText().getSpanEnd(span) - 15
                                                    > mLinedEditText.getText().toString().length()) {
                                                return true;
                                            }
                                            if (!mIsLongPressed) {
                                                openImage(mPictureHelper, ev);
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }

                            // With auto-link on, links are left to the framework, and taps within
                            // 10 dp of the left edge are consumed.
                            if (mLinedEditText.getAutoLinkMask() != 0) {
                                if (isOnLink(position)) {
                                    return false;
                                }
                                if (ev.getX() < DisplayUtils.dpToPx(mContext, 10)) {
                                    return true;
                                }
                            }
                            clickOutSide = false;
                        } else {
                            if (ev.getX() < DisplayUtils.dpToPx(mContext, 10)) {
                                return true;
                            }
                            NoteLogger.debug("PadEditNoteFragment", "---is Touching EditText Outside---");
                            clickOutSide = true;
                        }

                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE
                                && !"view".equals(mState)) {
                            if (!mIsWindowObscured && !isMenuShowing(ev)) {
                                hideSearchPanelAnimated(mSearchPanel, true);
                            } else {
                                hideSearchPanel(0);
                            }
                        }

                        if (mLinedEditText.getAutoLinkMask() != 0) {
                            // Link clicks are handled here only in left-to-right layout, inside
                            // the editor, and with a valid offset.
                            if (!mIsRtlLayout && !clickOutSide && position >= 0
                                    && position + 1 <= mLinedEditText.getText().length()
                                    && handleLinkClick(position)) {
                                return false;
                            }
                        }
                        // An outside tap goes down the "special" path, and a tap at y >= 0 counts
                        // as a screen touch.
                        handleClickAt(position, clickOutSide, location.y >= 0.0F, isStylus, hasEventConsumed);
                    } else if ("view".equals(mState)) {
                        BaseNoteFragment.TextEditState focusData = mFocusViewData;
                        if (focusData != null) {
                            View focusView = focusData.getFocusView();
                            if (focusView != null) {
                                focusView.setFocusable(false);
                                focusView.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    resetLongPress();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (handledSlide) {
                        return true;
                    }
                    if (handleMoveEvent(view, ev, position)) {
                        return true;
                    }
                    if (mIsParaMultiSelect) {
                        mScrollView.lockScroll();
                        return true;
                    }
                    // Mouse moves never cancel the click candidate. Touch moves past the slop in
                    // either direction do.
                    if (!InputSourceUtils.isMouseEvent(ev)
                            && (dx > ViewConfiguration.get(mContext).getScaledTouchSlop()
                            || dy > ViewConfiguration.get(mContext).getScaledTouchSlop())) {
                        mIsClickCandidate = false;
                    }
                    if (mUpAction != 0) {
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    int sStart = mLinedEditText.getSelectionStart();
                    int sEnd = mLinedEditText.getSelectionEnd();
                    // Selected text is read only for a valid range (0 <= start <= end <= length).
                    // Otherwise it is null, so mHasSelectedText becomes false.
                    CharSequence selecChars = sStart >= 0 && sStart <= sEnd
                            && sEnd <= mLinedEditText.getText().length()
                            ? TextCleaner.clean(TextRangeUtils.subSequence(mLinedEditText.getText(), sStart, sEnd))
                            : null;

                    mHasSelectedText = !TextUtils.isEmpty(selecChars);

                    if (sStart == sEnd) {
                        mHasSelectedImage = false;
                    } else {
                        InsertBitmapSpan[] spans = mLinedEditText.getEditableText()
                                .getSpans(sStart, sEnd, InsertBitmapSpan.class);
                        mHasSelectedImage = spans != null && spans.length > 0;
                    }

                    mIsCursorReady = true;
                    mTouchReleased = false;
                    mDownEvent = ev;
                    sDownY = ev.getY();
                    sDownX = ev.getX();
                    mMaxTouchY = ev.getY();
                    mMinTouchY = ev.getY();
                    dragOffset = position;
                    touchRawX = ev.getRawX();
                    sDownRawY = ev.getRawY();

                    mIsTouchDown = true;
                    mIsClickCandidate = true;
                    mIsLongPressed = false;
                    handledSlide = false;
                    dy = 0f;
                    dx = 0f;
                    String str = mLinedEditText.getEditableText().toString();
                    mDownPosition = position;
                    mScrollView.unlockScroll();
                    // A press on a checkbox or arrow flag character shows no pressed state and
                    // counts as already released.
                    if (position >= 0 && (position + 1) <= str.length()
                            && NoteInfo.CHECK_BOX_FLAG.equals(str.substring(position, position + 1))) {
                        mTouchReleased = true;
                        PressedStateUtils.setPressed(mLinedEditText, false);
                    } else if (position >= 0 && (position + 1 <= str.length())
                            && NoteInfo.ARROW_FLAG.equals(str.substring(position, position + 1))) {
                        mTouchReleased = true;
                        PressedStateUtils.setPressed(mLinedEditText, false);
                    } else {
                        PressedStateUtils.setPressed(mLinedEditText, true);
                    }
                    onTouchDown(view, ev, position);

                    // The obscured state is taken from bit 0x80000 of the down event's flags.
                    // Long-press, multi-select and pending-tap state are reset for the new
                    // gesture.
                    mIsWindowObscured = (ev.getFlags() & 0x80000) == 0x80000;
                    resetLongPress();
                    mIsParaMultiSelect = false;
                    mUpAction = 0;
                    cancelPendingTap();
                    // The down event may be consumed here, after all per-gesture state above has
                    // been reset.
                    if (handleDownEvent(view, ev, location)) {
                        return true;
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    NoteLogger.debug("PadEditNoteFragment", "onTouch,ACTION_CANCEL");
                    if (checkExitTuya(ev)) {
                        NoteLogger.debug("PadEditNoteFragment", "checkExitTuya consume cancel event");
                        return true;
                    }

                    cancelTouch(mLinedEditText, ev, position);
                    resetLongPress();

                    if (quitParaMultiSelect()) {
                        NoteLogger.trace("PadEditNoteFragment",
                                "ACTION_CANCEL, quit para multi select.");
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            return false;

        }
    };

    private BaseNoteFragment.PendingEditState pendingEditState = null;
    private TableWrapperLayout.OnTableTouchListener mTableListener = new TableWrapperLayout.OnTableTouchListener() {
        @Override
        public void onTableTouch(View view, MotionEvent event) {
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        private void showContextMenuAtTouch() {
            mLinedEditText.showContextMenu(sDownX, sDownY);
            mLinedEditText.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public boolean onLongClick(View v) {
            NoteLogger.debug("PadEditNoteFragment",
                    "----------OnLongClickListener-state:" + mState + ", tuyaEditing=" + isTuyaEditing());

            // A title long click is handled before the content checks. Non-editor views return
            // false.
            if (v instanceof TitleEditText && handleLongClickTitle(v)) {
                return true;
            }

            if (!(v instanceof LinedEditText)) {
                return false;
            }

            // Long presses are consumed without action while blocked, while text is being
            // selected, or during tuya editing.
            if (mLongClickBlocked || mIsTextSelecting) {
                return true;
            }

            mHadSelection = false;
            if (isTuyaEditing()) {
                return true;
            }

            resetLongPress();
            // A simulated long press in edit state outside selection mode returns false, so the
            // normal long-click path does not run.
            if (FontStyleSpanHelper.getInstance().isSimulatedLongPress() && isEditState() && !isInSelectionMode()) {
                NoteLogger.debug("PadEditNoteFragment",
                        "(PadEditNoteFragment.java:12404) <onLongClick> Simulated to the long press，return");
                return false;
            }

            mIsLongPressed = true;
            LongClickHelper helper = LongClickHelper.getInstance();
            // The picture check runs before the state checks, and its result decides below whether
            // a context menu appears.
            mIsLongClickPic = helper.handleLongClick(mLinedEditText, sDownX, sDownY, activity, PadEditNoteFragment.this);
            if ("view".equals(mState)) {
                if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                    hideSearchPanel(200);
                    return true;
                }
                if (isSearchMode()) {
                    return true;
                }

                if (mIsParagraphEdit) {
                    return true;
                }

                // In "view" state a long press enters edit mode, unless the search panel, search
                // mode or paragraph edit takes it first. Showing the keyboard is skipped for
                // pictures.
                enterEditFromLongClick(false, !mIsLongClickPic);
            } else {
                boolean flag = mTouchReleased;
            }

            NoteLogger.debug("PadEditNoteFragment",
                    "(PadEditNoteFragment.java:12503) <onLongClick> " + FontStyleSpanHelper.describeLongClick(
                            sDownX, sDownY, mIsLongClickPic, mIsParagraphEdit, mIsHorizontalSlide));
            if (mIsLongClickPic) {
                if (!mIsParagraphEdit && !mIsHorizontalSlide) {
                    // For pictures the context menu opens at the down point after the next layout,
                    // because entering edit mode may have moved the content.
                    postAfterLayout(() -> showContextMenuAtTouch());
                    return true;
                }

                NoteLogger.debug("PadEditNoteFragment",
                        "<OnLongClickListener> Long ClickPic, IsParagraphEdit: " + mIsParagraphEdit
                                + ", mIsHorizontalSlide: " + mIsHorizontalSlide);
                return true;
            }
            if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE
                    && !"view".equals(mState)) {
                if (mIsWindowObscured) {
                    hideSearchPanel(200);
                } else {
                    hideSearchPanelAnimated(mSearchPanel, true);
                }
            }
            NoteLogger.debug("PadEditNoteFragment",
                    "(PadEditNoteFragment.java:12162) <onLongClick>  FontStyle end");

            if (handleLongClickTitle(v)) {
                return true;
            }

            return mLongClickResult;
        }
    };

    private View.OnTouchListener mFlagTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int flags = event.getFlags();
                // The obscured bit is recorded on down. Returning false leaves the touch to the
                // view.
                mIsWindowObscured = (flags & 0x80000) == 0x80000;
            }
            return false;
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current background is saved before it changes. Unknown ids fall back to color 5,
            // the same as the last listed button.
            mSLHelper.saveBgState();
            switch (v.getId()) {
                case 2131298306:
                    mSLHelper.setBgColor(15);
                    break;
                case 2131298307:
                    mSLHelper.setBgColor(13);
                    break;
                case 2131298308:
                    mSLHelper.setBgColor(12);
                    break;
                case 2131298309:
                    mSLHelper.setBgColor(14);
                    break;
                case 2131298310:
                    mSLHelper.setBgColor(4);
                    break;
                case 2131298311:
                    mSLHelper.setBgColor(3);
                    break;
                case 2131298312:
                    mSLHelper.setBgColor(9);
                    break;
                case 2131298313:
                    mSLHelper.setBgColor(6);
                    break;
                case 2131298314:
                    mSLHelper.setBgColor(7);
                    break;
                case 2131298315:
                    mSLHelper.setBgColor(8);
                    break;
                case 2131298316:
                    mSLHelper.setBgColor(10);
                    break;
                case 2131298317:
                    mSLHelper.setBgColor(11);
                    break;
                case 2131298318:
                    mSLHelper.setBgColor(5);
                    break;
                case 2131298319:
                    mSLHelper.setBgColor(1);
                    break;
                default:
                    mSLHelper.setBgColor(5);
                    break;
            }

            applyBackground();
            NoteLogger.debug("PadEditNoteFragment", "mBGBtnListener() & setCurrentBG()");
            setCurrentBG(mSLHelper.getNoteInfo().getBgColor(), mSLHelper.getNoteInfo().getBgStyle());
            mThemeApplier.apply(ThemeUtils.getThemeColor(activity));

            updateBgSelection();

            mSLHelper.getNoteInfo().setContentChanged(true);
            mSLHelper.getNoteInfo().setBgChanged(true);
            mBgChanged = true;
            // In "view" state a background change is saved immediately.
            if ("view".equals(mState)) {
                saveInViewMode();
            }
        }
    };

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mIsParagraphEdit) {
                exitParagraphEdit(false, false);
            }
            dismissToolPanels();
            if (handleTitleTouch(v, event, false)) {
                return true;
            }
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    final float x = event.getX();
                    final float y = event.getY();
                    if ("view".equals(mState)) {
                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                            hideSearchPanel(200);
                            return true;
                        }

                        // In "view" state the keyboard is shown unless a mouse event occurs while
                        // the keyboard is locked.
                        if (!InputSourceUtils.isMouseEvent(event) || !isKeyboardLocked()) {
                            showSoftInput(mLinedEditText);
                        }
                    } else {
                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                            if (mIsWindowObscured) {
                                hideSearchPanel(200);
                            } else {
                                hideSearchPanelAnimated(mSearchPanel, true);
                            }
                        }
                    }

                    // Only a release within 15 px of the down point in both axes counts as a title
                    // tap.
                    if (Math.abs(y - sDownY) < 15
                            && Math.abs(x - sDownX) < 15) {
                        if (mIsFromThirdParty) {
                            onLockedClick();
                            return true;
                        }
                        ensureEditable();
                        getAiHelper().updatePanel(false, 1, false);
                        if (!canEdit()) {
                            return true;
                        }
                        if (!DeviceUtils.isSimpleMode()) {
                            // In non-simple mode the content caret goes to the end first. Focus
                            // then moves to the title, so the title ends up focused.
                            setCursorToEnd(mLinedEditText.getText().length(), false,
                                    !isKeyboardLocked(),
                                    !isKeyboardLocked());
                        }
                        DragEventTracker.reset(mTitleEditText);
                        mTitleEditText.setFocusable(true);
                        mTitleEditText.setFocusableInTouchMode(true);
                        mTitleEditText.setCursorVisible(true);
                        mTitleEditText.requestFocus();
                        // Edit tools are hidden and shown again to refresh them for the title.
                        hideEditTools();
                        showEditTools();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    sDownY = event.getY();
                    sDownX = event.getX();
                    dragOffset = mLinedEditText.getOffsetForPosition(sDownX, sDownY);
                    // The obscured bit and title offset are saved on down for the tap and
                    // long-click checks.
                    mIsWindowObscured = (event.getFlags() & 0x80000) == 0x80000;
                    mTitleDownOffset = mTitleEditText.getOffsetForPosition(event.getX(), event.getY());
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            NoteLogger.debug("PadEditNoteFragment", "--onEditorAction-- click");
            // Only IME_NULL is consumed. It moves focus from the title to the content and marks
            // the title as done. Other actions go to the default handling.
            if (actionId == EditorInfo.IME_NULL) {
                if (mTitleEditText != null) {
                    mTitleEditText.clearFocus();
                }
                if (mLinedEditText != null) {
                    mLinedEditText.setCursorVisible(true);
                    mLinedEditText.requestFocus();
                    mTitleHintView.setVisibility(View.GONE);
                    updateTitleState(true);
                }

                mTitleEditDone = true;
                return true;
            } else {
                return false;
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // While previewing, only the preview is refreshed. If the helper is no longer showing,
            // its reference is dropped, so the next click creates a new one.
            if (mScreenShotHelper != null) {
                if (mScreenShotHelper.isPreviewing()) {
                    mScreenShotHelper.refreshPreview();
                    return;
                }
                if (!mScreenShotHelper.isShowing()) {
                    mScreenShotHelper = null;
                    return;
                }
                int width = activity.getWindow().getDecorView().getWidth();
                int height = activity.getWindow().getDecorView().getHeight();
                // An active capture is resized to the current decor size after each layout.
                mScreenShotHelper.updateSize(width, height);
            }
        }
    };

}
