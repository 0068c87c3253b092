package com.android.notes;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.BitmapTransformer;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.recorder.RecorderListener;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.span.render.SpanRender;
import com.android.notes.table.TableUtils;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.component.TableComponentManager;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 记事录编辑页面，新建便签或者编辑已有便签的相关功能的界面.
 * 
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener,
        LinedEditText.OnTextViewChangeListener {

    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;

    public static int saveCount = 0;

    private static float downY = 0;

    private LinearLayout editTitleInfoContainer;
    private ImageView toolbarIcon;
    private LinearLayout toolbarLayout;
    private LinearLayout fontBarLayout;
    private ImageView alarmIcon;
    private ImageView arrowIcon;
    private RelativeLayout headerLayout;
    private ViewStub lazyStub;
    private RelativeLayout contentLayout;
    private RelativeLayout rootLayout;

    private BottomToolbar bottomToolbar;
    private StateButton desktopButton;
    private StateButton toolBoldButton;
    private StateButton toolUnderlineButton;
    private StateButton toolSpeechButton;
    private StateButton btnPosition;
    private StateButton alarmButton;
    private StateButton timeButton;
    private StateButton dateButton;
    private StateButton btnSpeech;
    private StateButton penButton;
    private StateButton eraserButton;
    private StateButton sketchButtonRight;

    NotesSaveLoadHelper noteEditor;

    private SpeechHelper speechHelper;
    private File pictureFile;
    private String cameraPath;
    Uri noteUri;
    private String mCurrentState;

    private long lastEditTime;
    private LinedEditText contentEditText;
    TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private ImageView alarmIcon2;

    private AlertDialog tipsDialog;
    private VivoContextListDialog contextListDialog;
    private AlertDialog confirmDialog;
    private AudioRecorder2 audioRecorder;
    private RecordSpanHelper recordManager;
    private TelephonyManager telephonyManager;

    private AlertDialog micPermissionDialog;

    private List<String> attachmentPaths;

    private View rootView;
    private TextViewNumber speechDurationText;
    private int mSortOrder;
    private boolean consumeLongClick;

    private SpanRender spanHelper;

    private RelativeLayout bottomSpacer;
    private RelativeLayout pictureContainer;
    private TableWrapperLayout tableLayout;

    EditWidget editWidget;

    private Context context;
    private TextView alarmText;
    private LinearLayout alarmLayout;
    private BottomToolbar bottomToolbar2;

    private int mLocalPosition = 0;
    private boolean isSaved = false;
    private int wordsNumber = 0;
    private boolean attaGridviewFlag = false;
    private long usedValue = 0L;
    public boolean isLocal = false;
    private RecordSpan currentRecordSpan = null;
    private boolean confirmDialogRequested = false;
    private boolean focusChange = false;
    private boolean hasPassword = false;
    private int launchMode = -1;

    private int currentTableIndex = -1;
    private ViewGroup overlayLayout = null;
    private boolean isInsertTable = false;

    //记录是否进行过编辑
    private boolean isEdited = false;

    private HashMap<String, RecordSpan> recorderMap = new HashMap<>();

    private boolean isAlarmDeleted = false;

    private float downX2 = 0;
    private float downY2 = 0;

    private String mLocalState = EditWidgetFragment.STATE_EDIT;

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveFinished() {
            // noteUri and the mode are updated directly. The title and time labels are set through
            // uiHandler, and they are not refreshed at all when uiHandler is null.
            noteUri = noteEditor.getNoteInfo().getUri();
            setEditMode(noteEditor.getState());
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(noteEditor.getNoteInfo().displayTitle);
                        timeText.setText(noteEditor.getNoteInfo().displayTime);
                    }
                });
            }
        }

        @Override
        public void onSaveStarted() {
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // saveCount is static, so this reset affects every instance of the fragment.
            EditWidgetFragment.saveCount = 0;
            isSaved = true;
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled. The picture extra names the bitmap to drop from the
            // cache.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picName = intent.getStringExtra("picture");
                // 清空笔记里的图片缓存
                GalleryBitmapCache.getInstance().removeBitmap(picName);
            }
        }
    }

    /**
     * Records the focused child of contentLayout2. When that child is the content item, the cursor
     * position is the end of its text.
     */
    private class FocusedEditState {
        RelativeLayout mFocusedItem;
        LinedEditText mEditText;
        int cursorPosition;

        FocusedEditState() {
            mFocusedItem = (RelativeLayout) contentLayout2.getFocusedChild();
            if (mEditText == null) {
                if (mFocusedItem != null && mFocusedItem.getId() == R.id.content) {
                    mEditText = (LinedEditText) mFocusedItem.findViewById(R.id.line_edit_text);
                    cursorPosition = mEditText.getText().length();
                }
            } else
                cursorPosition = mEditText.getSelectionStart();
        }

        public void setEditText(LinedEditText linedEditText) {
            mEditText = linedEditText;
        }

        public LinedEditText getEditText() {
            return mEditText;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }
    }

    private void initCursor(Intent intent) {
        Logger.debug("EditWidgetFragment", "<initCursor>");
        noteEditor.setState(mCurrentState);
        noteEditor.setPendingFlag(this.mLocalPosition);

        // The query depends on the entry source. Recycle-bin notes only need dirty<2. Hiboard
        // notes must also be unlocked (has_passwd<2), have is_default=3 and use id sort order.
        // Other notes use dirty<2 and has_passwd<2. A null intent loads with no filter.
        if (intent != null) {

            String searchConditon = "";
            if (editWidget.isRecycle) {
                noteEditor.loadNote(intent.getStringExtra("searchText"), "dirty<2", "", mSortOrder);
            } else if (editWidget.isFromHiboard()) {
                searchConditon = "dirty<2 AND has_passwd<2 AND is_default=3";
                noteEditor.loadNote("", searchConditon, NotesUtils.getIdSortOrder(), mSortOrder);
            } else {
                noteEditor.loadNote(intent.getStringExtra("searchText"), "dirty<2 AND has_passwd<2", "", mSortOrder);
            }
            noteUri = noteEditor.getNoteInfo().getUri();
            // isLocal is true only when the stored local state is exactly 1.
            isLocal = noteEditor.getNoteInfo().getLocalState() == 1;
            switchToReadMode();
            wordsNumber = 0;
        } else
            noteEditor.loadNote("", "", "", mSortOrder);

        List<EditWidget.NoteItem> noteList = editWidget.getNoteList();
        // Writes the loaded id and local flag back into the list entry only when mLocalPosition is
        // a valid index, so an empty list or a position of -1 is ignored.
        if (null != noteList && !noteList.isEmpty() && mLocalPosition >= 0 && mLocalPosition < noteList.size()) {
            noteList.get(mLocalPosition).noteId = noteEditor.getNoteInfo().getNoteId();
            noteList.get(mLocalPosition).isLocal = isLocal;
        }
    }

    private void enterEditMode() {
        setEditMode(STATE_NEW);
        setEditModeFlag(true);
        if (!StaticUtils.isWindowModeFreeForm(editWidget)) {
            // Without free-form windowing, the keyboard is forced hidden only for launchMode 5 or
            // 2. In free-form windows it is always forced hidden.
            if (5 == launchMode || 2 == launchMode) {
                editWidget.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } else {
            editWidget.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        bottomToolbar2.setVisibility(View.VISIBLE);
        setToolbarVisible(true);
    }

    private void exitEditMode() {
        setEditMode(STATE_EDIT);
        setEditModeFlag(false);

        // Leaving edit mode resets the shared saveCount and marks the note as saved.
        saveCount = 0;
        isSaved = true;
        editWidget.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showReminder(long alarmTime) {
        // -1 means no alarm, and nothing is shown. The three strings are ordered date, time,
        // weekday.
        if (alarmTime != -1) {

            noteEditor.setAlarmTime(alarmTime);
            isAlarmDeleted = true;
            String[] alarmShowTimes = {
                    DateUtils.formatDateTime(context, alarmTime, DateUtils.FORMAT_SHOW_DATE),
                    DateUtils.formatDateTime(context, alarmTime, DateUtils.FORMAT_SHOW_TIME),
                    DateUtils.formatDateTime(context, alarmTime, DateUtils.FORMAT_SHOW_WEEKDAY) };// UI上的提醒时间文字
            // An alarm time that is now or already past shows the timeout text in all three
            // fields.
            if (alarmTime <= System.currentTimeMillis()) {
                alarmShowTimes[0] = context.getString(R.string.timeout);
                alarmShowTimes[1] = context.getString(R.string.timeout);
                alarmShowTimes[2] = context.getString(R.string.timeout);
            }
            showAlarmTime(true, alarmShowTimes, true);
        }
    }

    private void saveNote() {
        doSave(false);
    }

    private void doSave(boolean isDraft) {
        this.updateNoteTitle();
        if (contentEditText != null) {
            Editable editable;
            // Works on a copy of the editor text. If the copy fails, nothing is saved and only a
            // log entry is written.
            try {
                editable = Editable.Factory.getInstance().newEditable(contentEditText.getEditableText());
            } catch (Exception e) { // not to notify user, just log it
                Logger.error("EditWidgetFragment", "doHelpSave exception, " + e.toString());
                return;
            }

            noteEditor.getNoteInfo().setContent(editable.toString());
            noteEditor.getNoteInfo().setUri(noteUri);
            noteEditor.getNoteInfo().setEdited(isEdited);
            noteEditor.getNoteInfo().setAttachmentFlag(attaGridviewFlag);
            noteEditor.getNoteInfo().setAttachmentPaths(attachmentPaths);
            // is_default=3 marks notes created from Hiboard. The Hiboard query in initCursor and
            // the check in clearEmptySketch select on this same value.
            if (editWidget.isFromHiboard()) {
                noteEditor.getNoteInfo().setIsDefault(3);
            }

            // Spans and the font style range are taken from the same copy that supplied the
            // content string, so all three describe the same text.
            updateSpans(editable);
            noteEditor.setState(mCurrentState);
            noteEditor.setFontStylePosition(getTextRange(-1, -1, editable));

            noteEditor.doSave2(isDraft);
        } else {
            Logger.error("EditWidgetFragment", "doSave mContent is empty");
        }
    }

    /**
     * 初始化工具条
     */
    public void refreshBottomButtons() {
        // Returns early when the view has not been inflated yet. The skin bar is created on first
        // use.
        if (rootView == null) {
            Logger.error("EditWidgetFragment", "changeSkinOperation fragment is not initialized, layout is null!");
            return;
        }
        if (fontBarLayout == null) {
            initSkinBar();
        }
        if (EditorActions.actionView == mCurrentState) {
            showBottomSelector(toolBoldButton, fontBarLayout);
        } else {
            showBottomSelector(sketchButtonRight, fontBarLayout);
        }
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "6");
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "7");
    }

    @Override
    public void onMenuDismiss() {
        refreshMenu(false);
    }

    public void hidePanels() {
        rootLayout.setVisibility(View.GONE);
        editTitleInfoContainer.setVisibility(View.GONE);
    }

    /**
     * 标记内容是否已修改
     */
    private void setModified(boolean modified) {
        noteEditor.getNoteInfo().setModified(modified);
        // Only a true value sets isAlarmDeleted. Passing false leaves it as it was.
        if (modified) {
            isAlarmDeleted = true;
        }
    }

    /**
     * 切换当前编辑状态
     */
    private void setEditMode(String state) {
        // Repeating the current state does nothing, so noteEditor and BitmapTransformer are only
        // updated on a real change. state must not be null.
        if (state.equals(mCurrentState)) {
            return;
        }
        mCurrentState = state;
        noteEditor.setState(state);
        BitmapTransformer.updateCurrentMode(state);
    }

    private void updateSpeechDuration() {
        String curTime = StaticUtils.formatMinSec(speechHelper.getRecordDuration());
        Logger.verboseIfEnabled("EditWidgetFragment", "<updateSpeechDuration> recordCurTime: " + curTime);
        speechDurationText.setText(curTime);
    }

    public void registerSaveListener() {
        noteEditor.setCallback(new NoteSavingListener());
    }

    /**
     * 记录是否处于编辑模式
     */
    private void setEditModeFlag(boolean newFlag) {
        // VoiceUtils.isInEditMode is static, and it is written only when hasEditWidget returns
        // true.
        if(hasEditWidget()) {
            Logger.debug("EditWidgetFragment", "isInEditMode=" + newFlag);
            VoiceUtils.isInEditMode = newFlag;
        }
    }

    public void attachSpeechListener() {
        SpeechRecognizeCallback callback = new SpeechRecognizeCallback();
        if (speechHelper != null)
            speechHelper.setCallback(callback);
    }

    /**
     * 根据语音识别的结果输出到相应的EditActivity中的内容
     */
    private void fillNoteText(int start, int length, String title, String content) {
        if (!TextUtils.isEmpty(title) && null != titleEditText) {
            titleEditText.setText(title);
            // Titles where start + length exceeds 64 put the cursor at the end of the title.
            // Otherwise the cursor goes to start + length.
            if (start + length > 64) {
                titleEditText.setSelection(titleEditText.length());
            } else {
                titleEditText.setSelection(start + length);
            }
        }
        if (!TextUtils.isEmpty(content) && null != titleEditText) {
            // Recognized content is placed at the very start of the body, followed by a newline.
            contentEditText.getEditableText().insert(0, content + "\n");
        }
    }

    /**
     * 判定标题是否为空。
     * 
     * @return
     */
    public boolean isTitleEmpty() {
        // A missing title view, a null editable or blank text all count as empty.
        if (null == titleEditText)
            return true;
        return (null == titleEditText.getEditableText() || StaticUtils.isBlankText(titleEditText.getEditableText().toString()));
    }

    /**
     * 内容保存。
     */
    public void autoSave() {
        // Saves only in add or edit state, and only when the note is marked modified. It saves as
        // a draft, whereas saveNote saves with isDraft false.
        if (STATE_NEW.equals(mCurrentState) || MODE_EDIT.equals(mCurrentState)) {
            if (null != noteEditor && null != noteEditor.getNoteInfo() && noteEditor.getNoteInfo().isModified()) {
                Logger.debug("EditWidgetFragment", "doSaveTask start");
                long saveNoteStartTime = System.currentTimeMillis();
                doSave(true);
                Logger.debug("EditWidgetFragment", "doSaveTask end, " + (System.currentTimeMillis() - saveNoteStartTime));
            }
        }
    }

    private void setToolbarVisible(boolean visible) {
        if (editWidget != null) {
            editWidget.setRightIconVisible(visible);
        }
    }

    public void initSpeechSdk() {
        Logger.debug("EditWidgetFragment", "<initSpeechSDK>");
        // The shared SpeechHelper instance is fetched on first use. init runs on every call.
        if (null != speechHelper) {
            speechHelper.init();
        } else {
            Logger.debug("EditWidgetFragment", "<initSpeechSDK> mSpeechHelper == null, init!");
            speechHelper = SpeechHelper.getInstance();
            speechHelper.init();
        }
    }

    private void showClearHiboardDialog() {
        Logger.debug("EditWidgetFragment", "<showHiboardClearDialog>");
        int theme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(true)
                : R.style.NoteAlertDialog;
        // Not cancelable, so the only way out is the button, which deletes the note if it has a
        // uri and then finishes the activity.
        AlertDialog hiboardClearDialog = new AlertDialog.Builder(editWidget, theme)
                .setTitle(R.string.tips)
                .setMessage(R.string.clean_reset_make_memorandum)
                .setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri noteUri = noteEditor.getNoteInfo().getUri();
                        Logger.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + noteUri);
                        if (noteUri != null) {
                            NotesApplication.getInstance().getContentResolver().delete(noteUri, null, null);
                        }
                        editWidget.finish();
                    }
                }).setCancelable(false)
                .create();
        hiboardClearDialog.show();
    }

    private boolean clearEmptySketch() {
        boolean handled = false;
        // Acts only for Hiboard notes with is_default 3, and only when EditorUtils.isNoteEmpty
        // reports false. It returns true when it has shown the dialog or deleted the note.
        if (editWidget.isFromHiboard() && 3 == noteEditor.getNoteInfo().getIsDefault()) {
            if (!EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText)) {
                // 第一次出现清空对话框时弹框提示，之后直接删除便签并结束该Activity
                boolean isNeedShowDialog = (Boolean) PreferenceUtils.getPreference(NotesApplication.getInstance(),
                        "hiboard_preference", "is_need_show_clear_dialog", true);
                if (isNeedShowDialog) {
                    showClearHiboardDialog();
                    // The flag is cleared right after the first dialog, so the dialog appears at
                    // most once. Later calls delete the note and finish straight away.
                    PreferenceUtils.commitPreference(NotesApplication.getInstance(), "hiboard_preference",
                            "is_need_show_clear_dialog", false);
                } else {
                    Uri noteUri = noteEditor.getNoteInfo().getUri();
                    Logger.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + noteUri);
                    if (noteUri != null) {
                        NotesApplication.getInstance().getContentResolver().delete(noteUri, null, null);
                    }
                    editWidget.finish();
                }
                handled = true;
            }
        }
        Logger.debug("EditWidgetFragment", "<clearHiboardSketchIfNeed> result=" + handled);
        return handled;
    }

    private void loadHiboardSketch() {
        // The stored Hiboard sketch is loaded only for new notes from Hiboard. It is marked
        // modified so autoSave will store it, and the preference is then emptied so the text is
        // loaded only once.
        if (editWidget.isFromHiboard() && STATE_NEW.equals(mLocalState)) {
            String sketchText = (String) PreferenceUtils.getPreference(NotesApplication.getInstance(), "hiboard_preference",
                    "sketch_text", "");
            if (!TextUtils.isEmpty(sketchText)) {
                Logger.debug("EditWidgetFragment", "load hiboard sketch old sp");
                contentEditText.setText(sketchText);
                setModified(true);
                setCursorPosition(contentEditText.getText().length());
                PreferenceUtils.commitPreference(NotesApplication.getInstance(), "hiboard_preference",
                        "sketch_text", "");
            }
        }
    }

    public void requestContentLayout() {
        contentEditText.requestLayout();
    }

    /**
     * 分屏后更新显示
     */
    public void updateAfterConfigurationChanged() {
        updateTitleHeight();
        // The width cache is cleared before the record spans are reset and updated, so they are
        // measured again for the new window size.
        RecordUtils.clearWidthCache();
        resetRecordSpans();
        recordManager.updateRecordSpans();

        TableUtils.reloadTableOnConfigurationChanged(contentEditText);

        // In view state, the title area is made slidable or fixed depending on multi-window mode
        // and on whether bottomSpacer currently sits in pictureContainer. Any other state switches
        // to edit mode and hides the toolbar in free-form windows.
        if (EditorActions.actionView.equals(mCurrentState)) {
            if (StaticUtils.isInMultiWindowMode(editWidget) && pictureContainer != bottomSpacer.getParent()) {
                Logger.debug("EditWidgetFragment", "<updateAfterConfigurationChanged> title area need to slide.");
                showTitleInfoInEditState();
            }

            if (!StaticUtils.isInMultiWindowMode(editWidget) && pictureContainer == bottomSpacer.getParent()) {
                Logger.debug("EditWidgetFragment", "<updateAfterConfigurationChanged> title area remove slippability.");
                moveTitleInfoLayoutNotSlid(true);
                initTitleInfoViews();
            }
        } else {
            switchToEditMode(false, true);
            if (StaticUtils.isWindowModeFreeForm(editWidget)) {
                this.setToolbarVisible(false);
            } else {
                this.setToolbarVisible(true);
            }
        }

        if (null != overlayLayout && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(0);
        }
    }

    private TableSpan findTableSpanAt(MotionEvent event) {
        return findSpanAt(event, TableSpan.class);
    }

    /**
     * Returns the first span of the given class, in getSpans order, whose range contains the
     * touched offset, or null if there is none. Both ends of the range count as inside. With
     * featureEnabled set, a touch also matches when the offset one past it falls in the range, and
     * the pos >= 0 guard is not applied.
     */
    private <T> T findSpanAt(MotionEvent event, Class<T> spanClass) {
        T[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), spanClass);
        int pos = contentEditText.getOffsetForPosition(event.getX(), event.getY());
        for (T span : spans) {
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            // Example: a span covering 10..20 matches pos 9 only with featureEnabled (9 + 1 = 10),
            // while pos 20 matches in both modes.
            if ((!featureEnabled && pos >= 0 && pos >= spanStart && pos <= spanEnd)
                    || (featureEnabled && pos + 1 >= spanStart && pos + 1 <= spanEnd)
                    || (featureEnabled && pos >= spanStart && pos <= spanEnd)) {
                Logger.debug("EditWidgetFragment", "is click on: " + spanClass);
                return span;
            }
        }
        return null;
    }

    // 点击touch位置是否在span上，若是则将touch event交给span
    private boolean onTableTouch(View v, MotionEvent event) {
        if (!scrollView.isTableTouchEnabled())
            return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && !consumeLongClick) {
            return false;
        }
        TableSpan span = findTableSpanAt(event);
        if (span == null) {
            consumeLongClick = false;
            return false;
        }

        consumeLongClick = true;
        // When the tag stored on tableLayout under this key equals the span's start offset, the
        // event is consumed here and not passed on to the span.
        Object startTag = tableLayout.getTag(50331648);
        if (startTag instanceof Integer && (Integer) startTag == contentEditText.getText().getSpanStart(span)) {
            return true;
        }

        // These locals shadow the static downY field, so that field is never written here. The
        // down position is kept in downX2 and downY2 for the move case.
        int downY = (int) event.getY();
        int downX = (int) event.getX();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downY2 = downY;
            downX2 = downX;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (EditorActions.actionView.equals(getNoteType())) {
                editWidget.unlockPager();
            }
            consumeLongClick = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // If the vertical distance from the down point is larger than the horizontal one, the
            // scroll view's parent may intercept again, so vertical scrolling keeps working.
            float delyMove = downY - downY2;
            if (Math.abs(downX - downX2) < Math.abs(delyMove)) {
                scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            // A horizontal drag inside the table's height that the span cannot take locks the
            // pager and stops the scroll view from intercepting. ACTION_UP or ACTION_CANCEL
            // unlocks the pager again in view state.
            if (EditorActions.actionView.equals(getNoteType())
                    && downY <= span.getBottom()
                    && !span.canDragTo(downX)) {
                editWidget.lockPager();
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            break;

        default:
            break;
        }
        return span.onTouch(v, event);
    }

    private boolean isTableStartAt(int offset) {
        boolean ret = false;

        TableSpan[] spans = this.contentEditText.getEditableText().getSpans(0,
                this.contentEditText.getText().length(), TableSpan.class);
        for (TableSpan span : spans) {
            // With featureEnabled the offset is matched against each table span's end. Without it,
            // it is matched against the span's start.
            if (featureEnabled && offset == contentEditText.getEditableText().getSpanEnd(span)
                    || (!featureEnabled && offset == contentEditText.getEditableText().getSpanStart(span))) {
                ret = true;
                break;
            }
        }

        Logger.debug("EditWidgetFragment", "isClickOnTableStart ret:" + ret + " clickPosition:" + offset);
        return ret;
    }

    /**
     * Inserts a table at the cursor.
     */
    private void insertTable() {
        VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "8");
        dismissDialogs(0);
        switchToEditMode(false, true);

        // check if the total attachments have exceeded the limit
        if (!checkAttachmentLimit(3)) {
            return;
        }

        if (TableUtils.isTableLimitReached(context, contentEditText)) {
            Logger.debug("EditWidgetFragment", "insert a new NotesTableSpan, exceed 50 tables");
            return;
        }

        // isInsertTable stays true until the posted runnable runs. handleSpan is called in a later
        // message, after insertTableAtCursor has returned.
        isInsertTable = true;
        TableComponentManager tcm = (TableComponentManager) ComponentManager.getManager(1, this);
        final SpanCountProvider newSpan = tcm.insertTableAtCursor();
        // launchMode goes back to -1 after a table is inserted, so a later enterEditMode no longer
        // applies the launch-specific keyboard mode.
        launchMode = -1;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                isInsertTable = false;
                tcm.handleSpan(newSpan);
            }
        });
    }

    @Override
    public EditText getEditText() {
        return contentEditText;
    }

    @Override
    public void onClick2(ReplacementSpan span) {
        // Fast repeated clicks, and clicks on password-protected notes, are ignored.
        if (StaticUtils.isFastClick())
            return;
        if (hasPassword)
            return;

        ComponentManager.getManager(1, this).handleSpan((SpanCountProvider) span);
        Logger.debug("EditWidgetFragment", "<onClickTableSpan>");

    }

    public int getElapsedTime() {
        // The long difference is truncated to int. Example: maxValue 600 and usedValue 150 give
        // 450.
        return (int) (StaticUtils.maxValue - usedValue);
    }

    @Override
    public SpanRender getSpanStyleHelper() {
        return spanHelper;
    }

    @Override
    public RecordSpan getCurrentRecordSpan() {
        return recordManager.getRecordSpan();
    }

    @Override
    public RecorderListener getRecorderListener() {
        return recordManager;
    }

    @Override
    public HashMap<String, RecordSpan> getRecordSpanMap() {
        return recorderMap;
    }

    @Override
    public int getRecordMode() {
        return currentTableIndex;
    }

    /**
     * Over 150 ms the view's width grows from 0 to maxRight, its height stays 22 dp, and
     * alarmLayout fades in at the same time. Example: halfway through, with maxRight 200, the
     * width is 100.
     */
    private void animateWidth(final View start, final float maxRight) {
        RelativeLayout.LayoutParams arlp = (RelativeLayout.LayoutParams) start.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object obj = animation.getAnimatedValue();
                if (obj != null) {
                    float value = (float) obj;
                    arlp.width = (int) (maxRight * value);
                    arlp.height = StaticUtils.dipToPx(context, 22);
                    alarmLayout.setAlpha(value);
                    start.requestLayout();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                alarmLayout.setVisibility(View.VISIBLE);
                if (null != uiHandler) {
                    // The icon appears after 100 ms and the text after 150 ms. Both are skipped
                    // when uiHandler is null.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alarmIcon2.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alarmText.setVisibility(View.VISIBLE);
                        }
                    }, 150);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void showMicPermissionDialog() {
        // The dialog is built once and reused on later calls. Agree stores that it need not be
        // shown again, and cancel only dismisses it.
        if (null == micPermissionDialog) {
            micPermissionDialog = new AlertDialog.Builder(editWidget).setTitle(R.string.permission_statement)
                    .setMessage(R.string.microphone_permission_declaration)
                    .setPositiveButton(R.string.dialog_agree_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotesUtils.setNeedShowMicPermissionDialog(context, false);
                        }
                    }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog2(micPermissionDialog);
                        }
                    }).create();
        }
        showDialog(micPermissionDialog);
    }

    protected boolean isTextMode() {
        // True in both edit and add states.
        return EditorActions.actionEdit.equals(mCurrentState) || EditorActions.actionAdd.equals(mCurrentState);
    }

}
