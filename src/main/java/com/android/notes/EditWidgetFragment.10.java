package com.android.notes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.notes.appwidget.WidgetNoteStore;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;
import java.util.HashMap;
import java.util.Map;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    private static float downX;
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;
    Uri noteUri;
    private StyleButton bulletButton;
    private StyleButton numberButton;
    private StyleButton bulletButton2;
    private ImageView attachmentIcon;
    private StyleButton boldButton;
    private StyleButton highlightButton;
    private StateButton recordButton;
    private StateButton btnRedo;
    private StateButton btnUndo;
    private StyleButton italicButton;
    private StyleButton underlineButton;
    private StyleButton boldButton2;
    private StateButton deleteButton;
    private ViewGroup animatedLayout;
    private ImageView toolbarIcon;
    private String currentMode;
    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    private Context context;
    private LinearLayout contentLayout2;
    EditWidget editWidget;
    private RelativeLayout contentLayout;
    private boolean isNoteSaving = false;
    private boolean hasCheckChanged = false;
    private boolean isLoading = false;
    private int attachmentCount = 0;
    private RecordSpan currentRecordSpan = null;
    private FocusedEditState focusState;
    private int currentTableIndex = -1;
    private CustomScrollView scrollView;
    private TelephonyManager telephonyManager;
    private AlertDialog alertDialog2;
    private AlertDialog confirmDialog2;
    private VivoContextListDialog contextDialog;
    private AlertDialog imageDialog;
    private ImageView clearButton;
    private View toolbarView;
    private boolean isEdited = false;
    NotesSaveLoadHelper noteEditor;
    TitleEditText titleEditText ;
    private EmptyImageSpanEssentialUtils imageInserter;
    private LinearLayout imageSelectorLayout;
    private AudioRecorder2 recorderController;
    private HashMap<String, RecordSpan> recorderMap = new HashMap<String, RecordSpan>();
    private RecordSpanHelper recordManager;
    private int recordIndex = 0;
    private SpeechHelper speechHelper;
    private DialogInterface.OnClickListener clearConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The preference is written before onSpeechClick runs again, and every permission and
            // network check is repeated.
            NotesUtils.editAccessTipsPrefs(context);
            onSpeechClick();
        }
    };
    private VoiceAnimatedView voiceAnimView = null;
    private int insertPosition3;
    private boolean speechPending = false;
    private int selectionStart = 0;
    private int selectionEnd = 0;
    private LinedEditText contentEditText;
    boolean dirty;
    private boolean alarmDeleted = false;

    /**
     * Save callbacks refresh the note URI, the mode and the header texts from the save/load
     * helper.
     */
    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // The active count is reset and the saving flag raised as soon as a save begins.
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            setEditMode(noteEditor.getState());
            // The header texts are updated through uiHandler. When the handler is null, the title
            // and summary are not refreshed.
            if (uiHandler != null) {
                uiHandler.post(new Runnable(){
					@Override
					public void run() {
						titleView.setText(noteEditor.getNoteInfo().title);
						alarmHintText.setText(noteEditor.getNoteInfo().summary);
					}
				});
            }
        }
    }

    // drops the cached bitmap of a picture when the cloud service asks for it
    private class PictureCacheClearReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picture = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeCache(picture);
            }
        }
    }

    static class ContentDragShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable = new ColorDrawable(-3355444);

        ContentDragShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view's width and height, while the drawable bounds use the
            // full size. The touch point is left unchanged.
            shadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    private class FocusedEditState {
        int cursorPosition;
        LinedEditText editText;
        /**
         * This runs before the constructor body, so it captures whichever child has focus when the
         * state is created. That child must be a RelativeLayout, or the cast throws.
         */
        RelativeLayout focusedLayout = (RelativeLayout)contentLayout2.getFocusedChild();

        /**
         * The cursor is placed at the end of the text only when the focused child is a content
         * item.
         */
        FocusedEditState () {
            if (editText == null) {
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    editText = (LinedEditText)focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int cursor) {
            cursorPosition = cursor;
        }

        public void setEditText(LinedEditText edit) {
            editText = edit;
        }
    }

    private void confirmDelete() {
        // Open dialogs are closed and playback stopped before any delete prompt.
        dismissDialogs(0);
        releaseRecorder();
        if (contentEditText != null) {
            Editable editable = contentEditText.getEditableText();
            // The delete prompts are skipped when isDeleteRecordSpan reports true for the whole
            // text.
            if (!contentEditText.isDeleteRecordSpan(0, editable.toString().length())) {
                if (NotesUtils.shouldShowRecentlyDeleteDialog()) {
                    int style = R.style.NoteAlertDialog;
                    if (StaticUtils.isFtOs12OrLater()) {
                        style = StaticUtils.getAlertDialogStyle(false);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(editWidget, style);
                    builder.setMessage(context.getString(R.string.recycle_bin_folder_dialog_tip_text_single,
                            60)).setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotesUtils.saveRecentlyDeleteDialogTime(NotesApplication.getInstance(),
                                    "recently_delete_dialog_time");
                            showDeleteNoteDialog();
                        }
                    }).setCancelable(false);
                    AlertDialog deleteNoteDialog1 = builder.create();
                    showDialog(deleteNoteDialog1);
                } else {
                    showDeleteNoteDialog();
                }
            }
        }
        // These events are sent on every call, whether or not a dialog was shown.
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "5");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "9");
    }

    private void insertRecord() {
        Logger.debug("EditWidgetFragment", "EditWidgetFragment,insert a new NotesRecordSpan");
        // Recording is refused during an active phone call.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.debug("EditWidgetFragment", "EditWidgetFragment,mTelephonyManager.getCallState():" + telephonyManager.getCallState());
            String callNotRecord = context.getResources().getString(R.string.call_not_record);
            Toast.makeText(context, callNotRecord, Toast.LENGTH_SHORT).show();
        } else {
            if (PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                if (PermissionUtils.requestNotesPermissions(editWidget)) {
                    if (StaticUtils.isRecordLimitReached(context, contentEditText)) {
                        Logger.debug("EditWidgetFragment", "EditWidgetFragment,insert a new NotesRecordSpan, exceed 50 records");
                        return;
                    } else {
                        VivoDataReporter.reportTraceImmediateEvent(context,
                                "006|004|01|040", VivoDataReporter.priorityLow, null, null, false);
                        startOrdinaryRecord();
                    }
                }
                // This runs whenever storage permission passes, even if notes permissions were
                // refused. It is skipped only when the record limit is reached.
                expandContentHeight();
            }
        }

    }

    private void refreshWidgetState() {
        // Nothing happens for a note that has not been saved yet.
        if (noteUri == null) {
            return;
        }
		VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "2");
        Map<Integer, Integer> widgetNoteMap = WidgetNoteStore.getInstance(context).getWidgetNoteMap();
        releaseRecorder();
        boolean isWidgetNote = false;
        for (Integer noteId : widgetNoteMap.values()) {
            // The id is compared as a long, and the loop stops at the first widget showing this
            // note.
            if (noteId == ContentUris.parseId(noteUri)) {
                isWidgetNote = true;
                break;
            }
        }
        // A note bound to a widget gets the confirm dialog. Any other note opens the system lock
        // settings with request code 8.
        if (!isWidgetNote) {
            launchSettings(8);
        } else {
            showEncryptConfirmDialog();
        }
    }

    private void onDrawClick(View v) {
        VivoDataReporter.reportTraceImmediateEvent(context,
                "006|003|01|040", VivoDataReporter.priorityHigh, null, null, false);
        hideSoftKeyboard();
        dismissDialogs(0);
        // Edit mode is switched on before the attachment limit check, so it stays on even if the
        // limit stops the picker.
        switchToEditMode(false, true);
        if (!checkAttachmentLimit(2)) {
            return;
        }
        if (imageSelectorLayout == null) {
            initImageSelector();
        }
        showBottomSelector(btnUndo, imageSelectorLayout);
    }

    /**
     * Checks run in this order: an active call, storage permission, internet permission, then
     * network. Each failure shows feedback and stops.
     */
    private void onSpeechClick() {
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.debug("EditWidgetFragment", "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String callNotRecord = context.getResources().getString(R.string.call_not_record);
            Toast.makeText(context, callNotRecord, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
            return;
        }
        if (!NotesUtils.isInternetPermissionGranted(context)) {
            Logger.debug("EditWidgetFragment", "onClick speechBtn, internet permission is not allow!!!");
            showInternetPermissionDialog();
            return;
        } else if (NetworkHelper.getInstance().getNetworkType() == -1) {
            Logger.debug("EditWidgetFragment", "onClick speechBtn, Network is not connected, return!");
            showNetDisconnectDialog();
            return;
        } else {

            if (speechHelper == null) {
                speechHelper = SpeechHelper.getInstance();
            }
            if (contentEditText != null) {
                Logger.debug("EditWidgetFragment", "EditNoteFragment,insert a new NotesRecordSpan,editLength:"
                        + contentEditText.length());
                if (speechHelper.isSpeechStoreEnabled()) {
                    getRecordTag();
                }
            }
            // The record limit applies only when speech storing is on, since only then is a record
            // span inserted.
            if (speechHelper.isSpeechStoreEnabled()
                    && StaticUtils.isRecordLimitReached(context, contentEditText)) {
                Logger.debug("EditWidgetFragment", "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
                return;
            }

            attachSpeechListener();
            if (speechHelper.isReady()) {
                startSpeechRecord();
            } else {
                Logger.debug("EditWidgetFragment", "onClick speechBtn, the speechSDK need to init!");
                if (PermissionUtils.checkAndRequestAllPermissions(editWidget, true)) {
                    // This marks that a speech start was requested while the SDK was not ready.
                    speechPending = true;
                    initSpeechSdk();
                }
            }
        }
    }

    private void showNetDisconnectDialog() {
        Logger.debug("EditWidgetFragment", "<showNetDisconnectDialog>");
        // An already showing dialog is not shown again, and nothing is shown while the activity is
        // finishing.
        if (imageDialog != null && imageDialog.isShowing()) {
            return;
        }
        imageDialog = NetworkHelper.getInstance().createNoNetworkDialogSafe(editWidget, imageDialog);
        if (imageDialog != null && !editWidget.isFinishing()) {
            imageDialog.show();
        }
    }

    /*
     * show the dialog when the speech input's internet permission is not allowed.
     */
    private void showInternetPermissionDialog() {
        if (confirmDialog2 != null && confirmDialog2.isShowing()) {
            return;
        }
        confirmDialog2 = NetworkHelper.getInstance().createNetworkPermissionDialog(editWidget, confirmDialog2, clearConfirmListener);
        if (confirmDialog2 != null && !editWidget.isFinishing()) {
            confirmDialog2.show();
        }
    }

    private void setCurrentRecordSpan(RecordSpan span) {
        currentRecordSpan = span;
        recordManager.setRecordSpan(currentRecordSpan);
    }

    @Override
    public void resetRecordSpans() {
        recordManager.refreshStopRecording();
    }

    public void releaseRecorder() {
        recordManager.refreshStopPlayingBeforeDelete();
    }

    private void startOrdinaryRecord() {
        Logger.debug("EditWidgetFragment", "<startOrdinaryRecord>");
        if (!RecordUtils.isDiskAvailable2()) {
            Logger.debug("EditWidgetFragment", "Disk storage is insufficient, return");
            return;
        }

        // The previous span is fetched so its seekbar can be turned off before a new span replaces
        // it.
        currentRecordSpan = recordManager.getRecordSpan();
        if (currentRecordSpan != null) {
            currentRecordSpan.refreshSeekbar(false);
        }
        resetRecordSpans();

        if (null != recordButton) {
            recordButton.setImageResource(R.drawable.vd_record_state_recording);
            recordButton.setClickable(false);
        }

        if (recorderController != null) {
            recorderController.reset();
        }
        // The index is set to 0 for an ordinary recording and to 1 for speech, matching the flag
        // passed to insertRecordImageSpan.
        currentTableIndex = 0;
        insertRecordImageSpan(0);
        // After a successful insertRecordImageSpan, currentRecordSpan is the new span, and
        // recording goes to the file name created for it there.
        if (currentRecordSpan != null) {
            RecordInfo recordInfo = currentRecordSpan.getRecord();
            recordManager.startRecordingInside(recordInfo.sourcePath);
        } else {
            Logger.error("EditWidgetFragment", "startOrdinaryRecord mImageSpan is null!");
        }
        alarmDeleted = true;
    }

    private void startSpeechRecord() {
        Logger.debug("EditWidgetFragment", "<startSpeechRecord>");
        resetRecordSpans();
        currentTableIndex = 1;

        String recordName;
        // A record span and its file exist only when speech storing is enabled. Otherwise only a
        // file name is created for the session and nothing is inserted into the text.
        if (speechHelper.isSpeechStoreEnabled()) {
            insertRecordImageSpan(1);
            currentRecordSpan = recordManager.getRecordSpan();
            recordName = currentRecordSpan.getRecord().sourcePath;
        } else {
            recordName = RecordUtils.createRecordFileName(editWidget);
        }

        if (speechHelper.isLocationShownEnabled()) {
            StaticUtils.startLocationLookup(locationCallback);
        }

        speechHelper.startSession(recordName);
        // The cursor position is captured as an empty range just before recognition starts.
        selectionStart = contentEditText.getSelectionStart();
        selectionEnd = selectionStart;
        speechHelper.startRecognize();

        if (animatedLayout == null) {
            initSpeechBar();
        }
        voiceAnimView.init(context);
        voiceAnimView.beginVoiceAnimation();

        onToolbarClickStub(animatedLayout);
        // 屏蔽键盘弹出
        contentEditText.setShowSoftInputOnFocus(false);
        // Earlier pending 4098 messages are removed first, so only one is queued.
        uiHandler.removeMessages(4098);
        uiHandler.sendEmptyMessage(4098);
        setToolbarVisible(false);
        // The screen stays on for the whole speech session.
        editWidget.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        alarmDeleted = true;
    }

    private void insertRecordImageSpan(int recordFlag) {
        if (contentEditText == null) {
            Logger.error("EditWidgetFragment", "<insertNotesRecordSpan> mContent is null, return!");
            return;
        }
        RecordSpan imageSpan;
        Resources res = context.getResources();
        Drawable d = res.getDrawable(R.drawable.vd_add_recorder_icon);
        int recordWidth = RecordUtils.getEditTextWidthFor(context, noteEditor.getNoteInfo().getId());
        int recordHeight = StaticUtils.dipToPx(context, 70);
        Logger.debug("EditWidgetFragment", "insertRecordImageSpan,recordWidth:" + recordWidth + ",recordHeight:"
                + recordHeight + ",mRecordCurIndex:" + recordIndex);
        d.setBounds(0, 0, recordWidth, recordHeight);
        StringBuilder insertRecordBuilder = new StringBuilder();

        int startIndex = 0;
        int curSelectStart = contentEditText.getSelectionStart();
        // position of the record tag once the optional leading line break is inserted
        int recordStart = curSelectStart;
        // A line break is added before the tag unless the character just before the cursor is
        // already one, so the tag always starts a line. startIndex and recordStart shift by one to
        // match.
        if (curSelectStart > 0) {
            String preText = contentEditText.getText().toString().substring(curSelectStart - 1,
                    curSelectStart);
            if (!preText.contains("\n")) {
                Logger.debug("EditWidgetFragment", "insertRecordImageSpan,insert [Enter Key]");
                insertRecordBuilder.append("\n");
                startIndex = 1;
                recordStart++;
            }
        } else if (curSelectStart == 0) {
            Logger.debug("EditWidgetFragment", "insertRecordImageSpan at first,insert [Enter Key]");
            insertRecordBuilder.append("\n");
            startIndex = 1;
            recordStart++;
        } else {
            Logger.error("EditWidgetFragment", "curSelectStart < 0,insert failed!");
            return;
        }

        String notesRecordTag = getRecordTag();
        insertRecordBuilder.append(notesRecordTag).append("\n");
        RecordInfo record = new RecordInfo();

        record.format = createNewRecordName();
        record.width = 0;
        record.height = 0;
        record.bitRate = 0;
        // sampleRate and channels hold the tag's start and end offsets in the editor text, not
        // audio values. For example, with the cursor at 10 after a non-newline character and a
        // 5-character tag, the inserted text is "\n" + tag + "\n", the span covers 1..6 of that
        // string, and sampleRate is 11 and channels is 16 once it is inserted at 10.
        record.sampleRate = recordStart;
        record.channels = record.sampleRate + notesRecordTag.length();
        record.hdEnabled = false;
        // startTime carries recordFlag (0 for an ordinary recording, 1 for speech) and endTime
        // carries the note id. Readers of RecordInfo must use these fields the same way.
        record.duration = 2;
        record.startTime = recordFlag;
        record.endTime = noteEditor.getNoteInfo().getId();
        record.sourcePath = RecordUtils.createRecordFileName(editWidget);

        int leftPadding2 = (int) NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.lined_edit_text_start_padding);
        imageSpan = new RecordSpan(editWidget, d, ImageSpan.ALIGN_BASELINE, record, leftPadding2);
        SpannableString spanString = new SpannableString(insertRecordBuilder);
        spanString
                .setSpan(imageSpan, startIndex, startIndex + notesRecordTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The manager must hold the new span before text is inserted, because startOrdinaryRecord
        // reads the span back from it to get the file path.
        setCurrentRecordSpan(imageSpan);
        imageSpan.setListener(recordManager);
        imageSpan.refreshSeekbar(true);

        // The map is keyed by record.format. If the name is a duplicate, the first span stays
        // mapped and the new one is not stored.
        if (!recorderMap.containsKey(record.format)) {
            Logger.debug("EditWidgetFragment", "insertRecordImageSpan,spanStart:" + curSelectStart + ",imageSpan"
                    + imageSpan + ",recordIndex:" + record.format + ",recordName:" + record.sourcePath);
            recorderMap.put(record.format, imageSpan);
        }
        contentEditText.setSelectItemClickSate(false);
        Logger.debug("EditWidgetFragment", "--insert RECORD TAG, recordSpanStart=" + record.sampleRate + " recordSpanEnd=" + record.channels);
        contentEditText.getEditableText().insert(curSelectStart, spanString);
        // This is applied only to the first character of the tag.
        clearParagraphSpan(record.sampleRate, record.sampleRate + 1);
    }

    private void resetRecorder() {
        recordManager.refreshPlayTime();
    }

    public void launchSettings(int requestCode) {
        Logger.debug("EditWidgetFragment", "---launchSettings---requestCode:" + requestCode);
        final ComponentName cn = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        final Intent intent = new Intent();
        intent.setComponent(cn);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            // The open animation runs only if the settings screen started. A missing activity is
            // only logged.
            this.startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(editWidget);
        } catch (ActivityNotFoundException anf) {
            Logger.debug("EditWidgetFragment", "==launchSettings=ActivityNotFoundException");
        }
    }

    // update notes when tuya been modified
    private void updateTuya(Intent intent) {
        setModified(true);

        Logger.debug("EditWidgetFragment", "updateTuya, mState=" + currentMode);
        String tuyaPath = intent.getStringExtra("tuya");

        boolean isEmpty = intent.getBooleanExtra("isEmpty", false);
        Logger.debug("EditWidgetFragment", "updateTuya, tuyaPath=" + tuyaPath + ", isEmpty=" + isEmpty);

        isEdited = intent.getBooleanExtra("isChange", false);

        if (tuyaPath != null && !tuyaPath.equals("") && !TextUtils.isEmpty(tuyaPath)) {
            if (isEmpty) {
                // when tuya content is empty,should remove the tuya
                String contentStr = EditWidgetFragment.this.contentEditText.getText().toString();
                if (tuyaPath != null && !"".equals(tuyaPath)) {
                    String tuyaName = tuyaPath.substring(tuyaPath.indexOf("IMG"));
                    Logger.debug("EditWidgetFragment", "---replace tuyaPath to empty=" + tuyaName);
                    int start = 0;
                    if (EditorActions.actionView.equals(currentMode)) {
                        // In the empty case, the tuya text is removed along with 15 characters on
                        // each side of its name. For example, a 20-character name at index 40
                        // clears 25..75. tuyaPath must contain "IMG" and the name must appear in
                        // the text with 15 characters before it, or the offsets go out of range.
                        // The reload start is nonzero only in view mode.
                        start = contentStr.indexOf(tuyaName) - 15;
                    }
                    reloadEditor(start, true);
                    contentEditText.getEditableText().replace(contentStr.indexOf(tuyaName) - 15, contentStr.indexOf(tuyaName) + tuyaName.length()
                                    + 15,
                            "");
                }
                this.isNoteSaving = false;
            } else {
                // when content is not empty, modify the tuyaPath

                final String fileName = EmptyImageSpanEssentialUtils.getFileName(tuyaPath);
                String[] path = null;
                if (fileName != null) {
                    path = imageInserter.resolvePaths(fileName);
                }
                String orign = null;
                if (path != null) {
                    orign = path[0];
                }
                String tuyapath = null;
                if (path != null) {
                    tuyapath = path[1];
                }
                // tuyaPath is switched to the second resolved path only when both resolved paths
                // are non-blank. The replacement span is always built from the first path.
                if (orign != null && !TextUtils.isEmpty(orign.trim()) && tuyapath != null && !TextUtils.isEmpty(tuyapath.trim())) {
                    tuyaPath = tuyapath;
                }

                EmptyNotesImageSpan pictureSpan = findImageSpan(fileName);
                if (pictureSpan != null) {
                    int start = EditWidgetFragment.this.contentEditText.getEditableText()
                            .getSpanStart(pictureSpan);
                    int end = EditWidgetFragment.this.contentEditText.getEditableText()
                            .getSpanEnd(pictureSpan);

                    EmptyNotesImageSpan span = imageInserter.createSpan(orign, 2, 8);
                    if(span != null) {
                        span.setColor(0);
                        // The new span is attached over the same range before the old one is
                        // removed, so the range is never left without an image span.
                        contentEditText.getEditableText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        EditWidgetFragment.this.contentEditText.getEditableText().removeSpan(pictureSpan);
                    }
                    EditTuyaController.deleteTuyaCache(fileName);
                    imageInserter.submitPicture(tuyapath, orign);
                    scrollView.refreshScroll();
                    scrollView.updateScroll();
                }
                setCursorPosition(insertPosition3);
                // This keeps the text ending with a line break after the image.
                if (!this.contentEditText.getText().toString().endsWith("\n")) {
                    insertText(this.contentEditText.length(), "\n");
                }
                Logger.debug("EditWidgetFragment", "update tuyaPath=" + tuyaPath);

                // A save happens here only if the editor reported a change and the note is being
                // viewed, not edited.
                if (this.isEdited && STATE_EDIT.equals(currentMode)) {
                    saveNote();
                }
                updateInputMode();
            }
        }
    }

    private void refreshTuyaSpan(Intent intent) {
        String tuyaPath = intent.getStringExtra("tuya");
        if (!TextUtils.isEmpty(tuyaPath)) {
            String fileName = EmptyImageSpanEssentialUtils.getFileName(tuyaPath);
            String[] path = imageInserter.resolvePaths(fileName);
            String sourcePath = null;
            // Unlike updateTuya, this assumes resolvePaths returns a non-null array for the file
            // name.
            sourcePath = path[0];
            EmptyNotesImageSpan pictureSpan = findImageSpan(fileName);
            if (pictureSpan != null) {
                int start = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanStart(pictureSpan);
                int end = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanEnd(pictureSpan);

                EmptyNotesImageSpan span = imageInserter.createSpan(sourcePath, 2, 8);
                if (span != null) {
                    span.setColor(0);
                    contentEditText.getEditableText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    EditWidgetFragment.this.contentEditText.getEditableText().removeSpan(pictureSpan);
                }
                refreshEditText();
                setCursorPosition(insertPosition3);
                scrollView.refreshScroll();
                scrollView.updateScroll();
            }
        }
    }

    private void removeTuyaSpan(Intent intent) {
        String tuyaPath = intent.getStringExtra("tuya");
        String tuyaContent = intent.getStringExtra("tuya_content");
        if (!TextUtils.isEmpty(tuyaPath)) {
            String fileName = EmptyImageSpanEssentialUtils.getFileName(tuyaPath);
            EmptyNotesImageSpan pictureSpan = findImageSpan(fileName);
            if (pictureSpan != null) {
                int start = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanStart(pictureSpan);
                int end = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanEnd(pictureSpan);
                // The removal range grows by one at each end where tuya_content starts or ends
                // with a line break. For example, span 10..20 with content "\n…\n" checks 9..21.
                // Text is removed only on an exact match, but the span is always removed.
                if (tuyaContent != null) {
                    if(tuyaContent.startsWith("\n")) {
                        start -= 1;
                    }
                    if(tuyaContent.endsWith("\n")) {
                        end += 1;
                    }

                    String spanContent = contentEditText.getEditableText().subSequence(start, end).toString();
                    if(tuyaContent.equals(spanContent)) {
                        contentEditText.getEditableText().replace(start, end, "");
                    }
                }
                EditWidgetFragment.this.contentEditText.getEditableText().removeSpan(pictureSpan);
                EditWidgetFragment.this.contentEditText.setCursorVisible(true);
                scrollView.refreshScroll();
                scrollView.updateScroll();
            }
        }

    }

    private void addEditItem(View layout, int mPosition) {
        LinedEditText editText = (LinedEditText) layout.findViewById(R.id.line_edit_text);

        updateTextSizes();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (focusState == null) {
            focusState = new FocusedEditState();
        }
        // A negative position appends the item at the end with the cursor at the end of its text.
        // Otherwise the item is inserted at that index.
        if (mPosition < 0) {
            String content = editText.getText().toString();
            contentLayout2.addView(layout, params);
            editText.setOnTouchListener(touchListener);
            editText.setOnLongClickListener(longClickListener);
            editText.addTextChangedListener(contentWatcher);
            editText.setOnDragListener(this);
            editText.setSelection(content.length());
            focusState.setEditText(editText);
            focusState.setCursorPosition(content.length());
        } else {
            contentLayout2.addView(layout, mPosition, params);
            editText.setOnTouchListener(touchListener);
            editText.setOnLongClickListener(longClickListener);
            editText.addTextChangedListener(contentWatcher);
            editText.setOnDragListener(this);
            editText.append("");
            focusState.setEditText(editText);
        }
        // Only in add and edit modes does the item become focusable and take focus. In other modes
        // the cursor is hidden and focus is refused.
        if (MODE_EDIT.equals(currentMode) || STATE_NEW.equals(currentMode)) {
            if (focusState.getEditText() != null) {
                focusState.getEditText().setCursorVisible(true);
                focusState.getEditText().setFocusableInTouchMode(true);
                focusState.getEditText().setFocusable(true);
                focusState.getEditText().requestFocus();
            }
        } else {
            if (focusState.getEditText() != null) {
                focusState.getEditText().setCursorVisible(false);
                focusState.getEditText().setFocusableInTouchMode(false);
                focusState.getEditText().setFocusable(false);
            }
        }
    }
}
