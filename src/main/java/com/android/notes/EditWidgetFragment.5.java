package com.android.notes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.multiscreen.MultiScreenInteractionHelper;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaView;
import com.android.notes.utils.ImmersiveHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PictureModeManager;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    private static final String TAG = "EditWidgetFragment";
    private BottomToolbar bottomToolbar2;
    private boolean hasPassword = false;

    private StateButton attachButton;
    private StateButton recordButton;

    private LinedEditText contentEditText;
    TitleEditText titleEditText;
    private CustomScrollView scrollView;

    private static float downY;
    private static float downX;

    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;


    NotesSaveLoadHelper noteEditor;

    private String currentMode;
    private PopupWindow popupWindow;
    private TextView folderLabel;
    private TextView textView;

    private NoteSkinHelper backgroundHelper;
    private BottomToolbar bottomToolbar3;
    private boolean isDarkTheme = false;
    private boolean editorActionFlag = false;

    private boolean alarmDeleted = false;

    EditWidget editWidget;

    private boolean longPressed = false;
    private boolean isLongPress = false;
    private boolean consumeLongClick;
    private boolean contextMenuPending = false;
    private Context context;
    private ArrayList<Uri> imageUris;
    private LayoutInflater layoutInflater;

    private EditTuyaView tuyaView;
    private AlertDialog alertDialog2;
    private AudioRecorder2 recorderController;

    private SpeechHelper speechHelper;


    private class SaveLoadCallback implements NotesSaveLoadHelper.NoteStateListener {
        @Override
        public void onNoteLoaded() {
            // The selector hide delay comes from the helper. The time and date text is posted to
            // uiHandler, and is skipped when no handler exists.
            noteKind = noteEditor.getNoteInfo().getKind();
            hideBottomSelector(noteEditor.getSelectorDelay());
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeTextView.setText(noteEditor.getNoteInfo().timeText);
                        dateTextView.setText(noteEditor.getNoteInfo().dateText);
                    }
                });
            }
        }

        @Override
        public void onNoteSaving() {
            NoteLog.debug(TAG, "---enter onNoteSaving---");
            // Each save start resets the unsaved-change counter to 0. The counter is static, so
            // the reset applies to every instance.
            EditWidgetFragment.unsavedChangeCount = 0;
            noteSaving = true;
        }
    }

    private class FocusedEditState {
        /**
         * Field initializers run before the constructor body, so this holds the child that is
         * focused when the object is built.
         */
        RelativeLayout focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
        LinedEditText editText;
        int cursorPosition;

        FocusedEditState() {
            if (editText == null) {
                // An editor is found only when the focused child has id content. The cursor is
                // then set to the end of its text.
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
        }


        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }
    }

    private int editMode = 0;

    private boolean isLocked = false;

    private boolean isBusy = false;
    private boolean focusFlag = false;
    private int selectionStart = 0;
    private int selectionEnd = 0;

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NoteLog.debug(TAG, "----------OnLongClickListener-state:" + currentMode);
            // The picture mode manager uses the last touch-down point to decide whether a context
            // menu should open for what was pressed.
            PictureModeManager pictureModeManager = PictureModeManager.getInstance();
            contextMenuPending = pictureModeManager.handleLongClick(contentEditText, downX, downY, editWidget, EditWidgetFragment.this);
            // In view mode with no pending menu, a long press on an open bottom selector only
            // closes it. Outside view mode, a locked note swallows the long press.
            if (STATE_EDIT.equals(currentMode) && !contextMenuPending) {
                if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                    hideBottomSelector(200);
                    return true;
                }
            } else {
                if (isLocked) {
                    return true;
                }
            }
            longPressed = true;

            if (contextMenuPending) {
                // showContextMenu(float, float) exists from API 24 on. Older releases open the
                // menu without a position.
                if (Build.VERSION.SDK_INT >= 24) {
                    contentEditText.showContextMenu(downX, downY);
                } else {
                    contentEditText.showContextMenu();
                }

                return true;
            }

            if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE && !EditorActions.actionView.equals(currentMode)) {
                if (isLongPress) {
                    hideBottomSelector(200);
                } else {
                    hideBottomSelectorLayout(overlayLayout, true);
                }
            }

            // Returns consumeLongClick, so the EditText's own long-click handling runs unless that
            // flag is set.
            return consumeLongClick;
        }

    };

    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int flags = event.getFlags();
                // Always returns false, so this only records the long-press flag of the down event
                // and leaves handling to others.
                isLongPress = (flags & 0x80000) == 524288;
            }
            return false;
        }
    };

    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The current colour is backed up before the new one is set.
            noteEditor.backupColor();

            switch (v.getId()) {
                case R.id.note_skin_yellow:
                    noteEditor.setNoteColor(1);
                    break;

                case R.id.note_skin_green:
                    noteEditor.setNoteColor(4);
                    break;

                case R.id.note_skin_white:
                    noteEditor.setNoteColor(5);
                    break;

                case R.id.note_skin_leaf:
                    noteEditor.setNoteColor(3);
                    break;

                case R.id.note_skin_grad_green:
                    noteEditor.setNoteColor(13);
                    break;

                case R.id.note_skin_grad_purple:
                    noteEditor.setNoteColor(12);
                    break;

                case R.id.note_skin_grad_red:
                    noteEditor.setNoteColor(14);
                    break;

                case R.id.note_skin_grad_blue:
                    noteEditor.setNoteColor(15);
                    break;

                case R.id.note_skin_new_flower:
                    noteEditor.setNoteColor(6);
                    break;

                case R.id.note_skin_new_leaf:
                    noteEditor.setNoteColor(7);
                    break;

                case R.id.note_skin_new_letter:
                    noteEditor.setNoteColor(8);
                    break;

                case R.id.note_skin_new_boat:
                    noteEditor.setNoteColor(9);
                    break;

                case R.id.note_skin_new_soda:
                    noteEditor.setNoteColor(10);
                    break;

                case R.id.note_skin_new_white:
                    noteEditor.setNoteColor(11);
                    break;

                // Unknown ids get the same colour value as the white skin.
                default:
                    noteEditor.setNoteColor(5);
                    break;
            }
            updateSkinSelection();

            NoteLog.debug(TAG, "mBGBtnListener() & setCurrentBG()");
            applyTheme(noteEditor.getNoteInfo().getLevel());
            backgroundHelper.applyBottomMarginOffset(ImmersiveHelper.getImmersiveHeight(editWidget));

            resetRecorderState();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            editWidget.refreshTitle();
            // Every skin change marks the note favourite and sets isBusy. Only in view mode is the
            // note saved at once.
            noteEditor.getNoteInfo().setFavorite(true);
            isBusy = true;
            if (EditorActions.actionView.equals(currentMode)) {
                saveNote();
            }
        }
    };

    private AlertDialog deleteDialog2 = null;

    private FolderSelectorHandler.FolderSelectorCallback folderCallback = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onFolderChosen(long[] originNoteIds, long newFolderId, String folderName) {
            try {
                NoteInfo noteInfo = noteEditor.getNoteInfo();

                // With a created time of 0 there is no row to update under that id, so only the
                // label and the folder id kept through setSize change.
                if (noteInfo.getCreatedTime() == 0) {
                    folderLabel.setText(folderName);
                    noteInfo.setSize(newFolderId);
                    return;
                }


                final String fail = context.getString(R.string.moveSingleNoteFail);
                // The row URI is the note content URI with the created time appended as its id.
                Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteEditor.getNoteInfo().getCreatedTime());

                int ret = 0;
                if (uri != null) {
                    NoteLog.debug(TAG, "the uri is " + uri);
                    ContentValues values = new ContentValues();

                    values.put("folderID", newFolderId);
                    // dirty marks the row as changed. When the note has a password, the password
                    // flag is cleared on the move.
                    values.put("dirty", 1);

                    if (hasPassword) {
                        values.put("has_passwd", 0);
                    }
                    int rowsUpdate = editWidget.getContentResolver().update(uri, values, null, null);

                    // The move counts as done only if at least one row was updated. Only then is
                    // the folder id stored on the note and the folder requested again.
                    if (rowsUpdate > 0) {
                        ret = 1;
                    } else {
                        NoteLog.debug(TAG, "the move fail!");
                    }
                } else {
                    NoteLog.debug(TAG, "the url is null");
                }


                final String messageToast;
                if (ret != 0) {
                    messageToast = context.getString(R.string.moveSingleNoteSuccess) + " " + folderName;
                    noteEditor.getNoteInfo().setSize(newFolderId);
                    if (editWidget != null) {
                        editWidget.requestFolder();
                    }
                } else {
                    messageToast = context.getString(R.string.moveSingleNoteFail);
                }
                Toast tipToast = Toast.makeText(editWidget, messageToast, Toast.LENGTH_SHORT);

                tipToast.show();
                hideSoftKeyboard();
            } catch (Exception e) {
                NoteLog.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                final String fail = context.getString(R.string.moveSingleNoteFail);
                Toast tipToast = Toast.makeText(editWidget, fail, Toast.LENGTH_SHORT);
                tipToast.show();
            }
        }

        @Override
        public void onCancelled() {
            hideSoftKeyboard();
        }
    };

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the drawing view is shown or speech is being recognized, every touch is
            // consumed and the text can't be edited.
            if (StaticUtils.isVisibilityEqual(tuyaView, View.VISIBLE)) {
                return true;
            }

            if (speechHelper != null && speechHelper.isRecognizing()) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // downX and downY are static and are also read by the long-click listener to
                    // place the context menu.
                    downY = event.getY();
                    downX = event.getX();
                    int flags = event.getFlags();
                    isLongPress = (flags & 0x80000) == 524288;
                    break;

                case MotionEvent.ACTION_UP:
                    float upY = event.getY();
                    if (EditorActions.actionView.equals(currentMode)) {
                        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                            hideBottomSelector(200);
                            return true;
                        } else {
                            showSoftKeyboard(contentEditText);
                        }
                    } else {
                        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                            if (isLongPress) {
                                hideBottomSelector(200);
                            } else {
                                hideBottomSelectorLayout(overlayLayout, true);
                            }
                        }
                    }

                    // Less than 15 pixels of vertical travel counts as a tap, not a scroll. A
                    // locked note then goes to handleLockedTouch and the touch is consumed.
                    if (Math.abs(upY - downY) < 15) {//means no scroll
                        if (hasPassword) {
                            handleLockedTouch();
                            return true;
                        } else {
                            // The editor is reloaded with the cursor at the end of the content.
                            // Focus then moves to the title and the bottom toolbar hides.
                            reloadEditor(contentEditText.getText().length(), false);
                            titleEditText.setFocusable(true);
                            titleEditText.setFocusableInTouchMode(true);
                            titleEditText.requestFocus();
                            hideBottomToolbar();
                        }
                    }
                    // Returns false so the EditText still receives the up event.
                    return false;
                default:
                    break;
            }

            return false;
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            NoteLog.debug(TAG, "--onEditorAction-- click");
            // IME_NULL moves focus from the title to the content. In free-form window mode the
            // bottom toolbar stays hidden.
            if (actionId == EditorInfo.IME_NULL) {
                if (titleEditText != null) {
                    titleEditText.clearFocus();
                }
                if (null != contentEditText) {
                    contentEditText.setCursorVisible(true);
                    contentEditText.requestFocus();
                    if (StaticUtils.isWindowModeFreeForm(editWidget)) {
                        bottomToolbar2.setVisibility(View.GONE);
                    } else {
                        bottomToolbar2.setVisibility(View.VISIBLE);
                    }
                    setToolbarVisible(true);
                }
                editorActionFlag = true;
                return true;
            }
            return false;
        }
    };

    private ThreadPoolUtils.ResultCallback<String> locationCallback = new ThreadPoolUtils.ResultCallback<String>() {

        @Override
        public void onResult(final String locationName) {
            // Skipped when the activity is gone or finishing. The text edit is posted with
            // runOnUiThread so it runs on the UI thread.
            if (null != editWidget && !editWidget.isFinishing()) {
                editWidget.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Builds a line of newline, space, marker, name, marker, space, newline.
                        // The leading newline is added only when the cursor is at 0 or the
                        // previous character is not a newline. With the cursor at 5 after a letter
                        // and a 4-character name, 10 characters go in at 5 and the span covers 6
                        // to 14.
                        StringBuilder stringBuilder = new StringBuilder();
                        int start = contentEditText.getSelectionStart();
                        int spanStart = start;
                        if (start > 0) {
                            String pre = contentEditText.getText().toString().substring(start - 1, start);
                            //if pre is not Newline add a newline.
                            if (!pre.contains("\n")) {
                                stringBuilder.append("\n");
                                spanStart = start + 1;
                            }
                        } else if (start == 0) {
                            stringBuilder.append("\n");
                            spanStart = start + 1;
                        }

                        stringBuilder.append(" ").append((char) 0x25b6).append(locationName)
                                .append((char) 0x25c0).append(" ").append("\n");
                        String location = stringBuilder.toString();

                        //start to add new line Location text.
                        contentEditText.getEditableText().insert(start, location);
                        int len = location.length();
                        NotesLocationSpan notesLocationSpan = new NotesLocationSpan((int) context.getResources().getDimension(R.dimen.lined_edit_text_start_padding));
                        notesLocationSpan.setIconTheme(noteEditor.getNoteInfo().getLevel());
                        // The end start + len - 1 leaves the final newline outside the span.
                        // spanStart skips the leading newline when one was added.
                        contentEditText.getEditableText().setSpan(notesLocationSpan, spanStart, start + len - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 9999 acts as the character ceiling. Near it, speech recognition is
                        // cancelled and both selection counters are resynced to the real cursor
                        // instead of being advanced by the inserted length.
                        if (selectionStart + len + 1 >= 9999) {
                            NoteLog.debug(TAG, "mLocationCallBack Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.cancelRecognize();
                            }
                            selectionStart = contentEditText.getSelectionStart();
                            selectionEnd = selectionStart;
                        } else {
                            selectionStart += len;
                            selectionEnd += len;
                        }
                        clearParagraphSpan(spanStart, spanStart + 1);
                    }
                });
            }
        }
    };

    public EditWidgetFragment() {
        editMode = 0;
    }

    @Override
    public NotesSaveLoadHelper getEditorHelper() {
        return noteEditor;
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps this view receiving
     * later events up to the drop.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                NoteLog.debug(TAG, "onDrag: start");
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                NoteLog.debug(TAG, "onDrag: enter");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                NoteLog.debug(TAG, "onDrag: exit");
                break;
            case DragEvent.ACTION_DROP:
                NoteLog.debug(TAG, "onDrag: drop");
                // Drops are applied only in edit or add mode. In view mode they are logged and
                // ignored.
                if (EditorActions.actionEdit.equals(currentMode) || EditorActions.actionAdd.equals(currentMode)) {
                    NoteLog.debug(TAG, "mState" + currentMode);
                    handleDrop(event);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                NoteLog.debug(TAG, "onDrag: end");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                NoteLog.debug(TAG, "onDrag: location");
            default:
                break;
        }
        return true;
    }

    private void handleDrop(DragEvent event) {
        ClipData clipData = event.getClipData();
        ClipDescription clipDescription = event.getClipDescription();
        if (clipData == null) {
            NoteLog.debug(TAG, "onDrop clipData");
            return;
        }
        int count = clipData.getItemCount();

        if (count <= 0) {
            return;
        }
        NoteLog.debug(TAG, "onDrop: count = " + count);

        // A fresh list per drop, so images from an earlier drop are never added again.
        imageUris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // A null item ends the whole drop before any collected image is inserted.
            if (item == null) {
                return;
            }

            CharSequence text = item.getText();
            if (text != null) {
                NoteLog.debug(TAG, "onDrop: text = " + text.toString());
                // Text items are inserted at the current cursor, one after another, and only when
                // the cursor lies within the text.
                if (contentEditText.getSelectionStart() >= 0 && contentEditText.getSelectionStart() <= contentEditText.length()) {
                    contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), text);
                }
            } else if (item.getUri() != null) {
                // URI items need the description to read their MIME type. Without it they are
                // skipped.
                if (clipDescription == null) {
                    continue;
                }
                String mime = clipDescription.getMimeType(i);
                // Only MIME types whose top-level type is image are kept. Any other URI shows a
                // toast and the loop goes on.
                if (mime.substring(0, mime.indexOf("/")).equals("image")) {
                    Uri uri = item.getUri();
                    NoteLog.debug(TAG, "onDrop: uri = " + uri);
                    imageUris.add(uri);
                } else {
                    Toast.makeText(context, context.getString(R.string.only_support_text_picture), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // In free-form window mode, collected images are not inserted.
        if (!StaticUtils.isWindowModeFreeForm(editWidget)) {
            addPicturesFromGallery(imageUris, 0, imageUris.size());
        }
    }

    /**
     * 录音时更新录音spans信息
     */
    private void updateRecordSpans() {
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        boolean isPlaying = false;
        ArrayList<String> currSpanList = new ArrayList<>();
        for (RecordSpan span : spans) {
            if (span == null) {
                continue;
            }
            int oldStart;
            int oldEnd;
            int newStart = contentEditText.getEditableText().getSpanStart(span);
            int newEnd = contentEditText.getEditableText().getSpanEnd(span);
            RecordInfo info = span.getRecord();
            NoteLog.debug(TAG, "updateRecordAfterTextChanged,recordIndex:" + span.getRecordPath());
            if (info != null) {
                oldStart = info.sampleRate;
                oldEnd = info.channels;
                NoteLog.debug(TAG, "updateRecordAfterTextChanged,oldStart:" + oldStart + ",oldEnd:" + oldEnd
                        + ",newStart:" + newStart + ",newEnd:" + newEnd);
                // The span's current start and end are written into the sampleRate and channels
                // fields, which this method uses to hold the span range. The old values are only
                // logged.
                info.sampleRate = newStart;
                info.channels = newEnd;
                info.endTime = noteEditor.getNoteInfo().getLevel();  //当前皮肤号
                // If any span has a duration of 19, the record button is left unchanged below.
                if (info.duration == 19) {
                    isPlaying = true;
                }
                currSpanList.add(span.getRecordPath());
            }

            span.updateRecord(info);
        }

        // The button is reset only when the controller reports status 3 and no span matched the
        // duration check above.
        if (null != recorderController && recorderController.getRecordStatus() == 3
                && !isPlaying && null != recordButton) {
            NoteLog.debug(TAG, "updateRecordAfterTextChanged, change icon from Playing to Insert");
            recordButton.setImageResource(isDarkTheme ? R.drawable.sl_record_btn_white : R.drawable.sl_record_btn);
            recordButton.setClickable(true);
        }

        Iterator<Map.Entry<String, RecordSpan>> iterator = recorderMap.entrySet().iterator();
        while (null != iterator && iterator.hasNext()) {
            Map.Entry<String, RecordSpan> entry = iterator.next();
            if (null == entry) {
                continue;
            }
            String recorderIndex = entry.getKey();
            if (!currSpanList.contains(recorderIndex)) {
                RecordSpan recordSpan = recorderMap.get(recorderIndex);
                // Recording is paused and all spans are reset only on overseas ROMs, and only when
                // the vanished span is in state 2 or 4. The map entry is removed in every case.
                if (null != recordSpan && StaticUtils.isOverseasRom()
                        && (recordSpan.getRecordState() == 2 || recordSpan.getRecordState() == 4)) {
                    if (null != recorderController) {
                        recorderController.pauseRecording();
                    }
                    resetRecordSpans();
                    NoteLog.debug(TAG, "进入到删除录音部分" + recorderIndex);
                }
                recorderMap.remove(recorderIndex);
                NoteLog.debug(TAG, "updateRecordAfterTextChanged, remove recordIndex:" + recorderIndex);
                // Removing through the map while its entry-set iterator is live would make the
                // next call to next() throw ConcurrentModificationException, so the iterator is
                // restarted after each removal. Entries seen again are skipped because their keys
                // are still in currSpanList.
                iterator = recorderMap.entrySet().iterator();
            }
        }
    }

    /**
     * 记录当前页面记录span
     */
    public void cacheRecordSpans() {
        Editable editable = contentEditText.getEditableText();
        int len = contentEditText.getText().length();
        RecordSpan[] spans = editable.getSpans(0, len, RecordSpan.class);
        for (RecordSpan recordSpan : spans) {
            if (recordSpan != null) {
                // Keyed by record path, so two spans with the same path keep only the later one.
                recorderMap.put(recordSpan.getRecordPath(), recordSpan);
            }
        }
    }

    private HashMap<String, RecordSpan> recorderMap = new HashMap<String, RecordSpan>();

    private ViewGroup overlayLayout = null;

    TitleEditText.TextChangedListener titleTextListener2 = new TitleEditText.TextChangedListener() {
        @Override
        public void onPaste(int start, int end, String _TextStr) {
            NoteLog.debug(TAG, "---onTitleEditTextPaste---");
            if (start < 0 || end < 0) {
                return;
            }
            // A start past the end is moved to one before the end and the range is collapsed, so
            // the paste becomes an insert there.
            if (start > titleEditText.length()) {
                start = titleEditText.length() - 1;
                end = start;
            }
            if (TextUtils.isEmpty(_TextStr)) {
                return;
            }
            if (titleEditText != null) {
                titleEditText.getEditableText().replace(start, end, _TextStr);
            }
        }

        @Override
        public void onTextChanged2(int start, int before, String s, String editable) {
            NoteLog.debug(TAG, "Note title has changed, mState=" + currentMode);
            // Title edits mark the note modified only in new or edit mode.
            if (STATE_NEW.equals(currentMode) || MODE_EDIT.equals(currentMode)) {
                setModified(true);
                CharSequence text = titleEditText.getText();
                // The title holds at most 64 characters. With 70, the first 64 and the last 6 are
                // passed to fillNoteText separately.
                if (text.length() > 64) {
                    Toast.makeText(context, R.string.edit_title_reach_max_words, Toast.LENGTH_SHORT).show();
                    String sufS_str = text.subSequence(64, text.length()).toString();
                    String _TextStr = text.subSequence(0, 64).toString();
                    fillNoteText(start, before, _TextStr, sufS_str);
                }
            }
        }

        @Override
        public void onHasTextChanged(boolean showSaveIcon) {
            // Spaces, newlines, zero-width spaces and the circle and bullet characters don't count
            // as content. A body made only of these leaves the save button disabled unless the
            // title reports text.
            String contentTxt = contentEditText.getText().toString().replaceAll(" |\n|\u200B|" + NoteInfo.CIRCLE_CHAR + "|" + NoteInfo.BULLET_CHAR, "");

            if (showSaveIcon || contentTxt.length() > 0) {
                editWidget.enableTitleSaveButton();
            } else {
                editWidget.disableTitleSaveButton();
            }
        }
    };

    private float downY2 = 0, downX2 = 0;

    private String mIntentAction = STATE_EDIT;

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the cache-clear action is handled. It drops the bitmap cached under the picture
            // extra.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picUrl = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picUrl);
            }

        }
    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable;

        ColorShadowBuilder(View v) {
            super(v);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            int width, height;

            width = getView().getWidth();
            height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view size in each direction: a 400 by 200 view gives 200 by
            // 100. The gray drawable keeps full bounds and is drawn into that smaller canvas.
            outShadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    private MultiScreenInteractionHelper multiScreenHelper = null;
    private void initMultiScreenHelper() {
        NoteLog.debug(TAG, "initMultiScreenInteractionHelper");
        multiScreenHelper = new MultiScreenInteractionHelper(editWidget, null);
    }

}
