package com.android.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.appwidget.WidgetAddHelper;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.folder.FolderItem;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.notetype.WidgetExhibitionBean;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import com.android.notes.widget.common.list.ListAnimation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editing screen for a single note. It drives checkbox insertion and removal, per-line font size,
 * recording spans, and the exit paths for each way the screen can be opened.
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    /**
     * Non-final aliases of the EditorActions strings. The field action starts as STATE_EDIT, and
     * clickTitleLeftButton compares currentMode against STATE_EDIT.
     */
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    private StateButton alarmButton;
    private StateButton recordButton;
    private SeekBar fontSizeSeekBar;
    NotesSaveLoadHelper noteEditor;
    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    Uri noteUri;
    private String currentMode;
    private MotionEvent lastTouchEvent;
    private String callerName;
    private LinedEditText contentEditText;
    TitleEditText titleEditText;
    private FocusedEditState focusState;
    private AlertDialog alertDialog;
    private RecordSpanHelper recordManager;
    private List<String> attachmentPaths;
    private boolean stateFlag;
    private WidgetExhibitionBean exhibitionBean;
    private EditTuyaController tuyaController;
    boolean dirty;
    boolean isFocusLocked;
    EditWidget editWidget;
    private Context context;
    private TextView titleView;
    private BottomToolbar bottomToolbar;
    private long wordCount = 0L;
    private RecordSpan currentRecordSpan = null;
    private boolean isInsertingCheckbox = false;
    private int appWidgetMode = 0;
    private boolean isDarkTheme = false;
    private ViewGroup overlayLayout = null;
    private boolean alarmDeleted = false;
    private int editFrontLength = 0;
    private int editAfterLength = 0;
    private boolean isPasted = false;
    private String action = EditWidgetFragment.STATE_EDIT;

    /**
     * Receives save start and finish events from noteEditor.
     */
    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveFinished() {
            // noteUri is refreshed from the saved note. saveAndFinish returns early while noteUri
            // is still null, so it never reaches the read-mode switch.
            noteUri = noteEditor.getNoteInfo().getUri();
            hideBottomSelector(noteEditor.getState());
            if (uiHandler != null) {
                // The title and hint views are updated through uiHandler. When uiHandler is null
                // they keep their old text.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().summary);
                        alarmHintText.setText(noteEditor.getNoteInfo().path);
                    }
                });
            }
        }

        @Override
        public void onSaveStarted() {
            NoteLog.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // While a save is in progress, the active note count is reset and isNoteSaving stays
            // true.
            activeNoteCount = 0;
            isNoteSaving = true;
        }
    }

    /**
     * Evicts one picture path from GalleryBitmapCache, so the next load of that image does not
     * reuse the cached bitmap.
     */
    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picPath = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picPath);
            }
        }
    }

    /**
     * Drag shadow drawn as a plain light gray rectangle.
     */
    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadowDrawable = new ColorDrawable(Color.LTGRAY);

        ColorShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view's size; a 400x200 view gives a 200x100 shadow. The
            // bounds stay at the full size, so the solid color covers the whole smaller canvas.
            size.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Captures which content editor holds focus and where its cursor should go.
     */
    private class FocusedEditState {
        RelativeLayout focusedLayout;
        LinedEditText editText;
        int cursorPosition;

        FocusedEditState() {
            focusedLayout = (RelativeLayout) contentLayout.getFocusedChild();
            // editText has no value yet when the constructor runs, so the cursor is placed at the
            // end of the focused editor's text. If the focused child is not the content layout,
            // editText stays null and cursorPosition stays 0.
            if (editText == null) {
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

        public void setCursorPosition(int position) {
            this.cursorPosition = position;
        }

        public void setEditText(LinedEditText lineEditText) {
            this.editText = lineEditText;
        }
    }

    /**
     * Removes checkbox characters from every line touched by start..end and clears checked
     * strike-through spans in that range. Each deleted character pulls the selection bounds back
     * so they keep covering the same text.
     */
    private void cleanSelectionCheckbox(final int start, final int end) {
        int searchStart = 0;
        Editable editable = contentEditText.getEditableText();
        // Only a start of 2 or more searches backwards. The scan then begins at the newline before
        // the first selected line, or at 0 when none exists.
        if (start - 1 > 0) {
            searchStart = editable.toString().lastIndexOf("\n", start - 1);
        }
        if (searchStart < 0) {
            searchStart = 0;
        }
        NoteLog.debug("EditWidgetFragment", "---cleanSelectionCheckbox   selectionStart=" + start
                + " selectionEnd=" + end + " searchStart=" + searchStart);
        // When end reaches the end of the text this pre-check is skipped. Otherwise the method
        // returns untouched if neither tag appears between the line start and end.
        if (end < contentEditText.getText().length()) {
            if (!editable.toString().substring(searchStart, end).contains(NoteInfo.TAG_CHECKED)
                    && !editable.toString().substring(searchStart, end).contains(NoteInfo.TAG_UNCHECKED)) {
                return;
            }
        }
        int startTemp = start;
        int endTemp = end;
        // Strike-through spans are dropped before any character is deleted, because deletion
        // shifts the offsets of everything after it.
        final Object[] oldSpan = contentEditText.getEditableText().getSpans(start, end, CheckedStrikeSpan.class);
        for (CheckedStrikeSpan checkedStrikeSpan : (CheckedStrikeSpan[]) oldSpan) {
            contentEditText.getEditableText().removeSpan(checkedStrikeSpan);
        }
        while (searchStart < endTemp) {
            int lengthBullet = editable.toString().indexOf(NoteInfo.TAG_CHECKED, searchStart);
            int lengthUncheck = editable.toString().indexOf(NoteInfo.TAG_UNCHECKED, searchStart);
            // Picks whichever tag occurs first. The result is -1 only when neither tag is found.
            if (lengthBullet < 0 || lengthUncheck < 0) {
                if (lengthBullet < 0) {
                    lengthBullet = lengthUncheck >= 0 ? lengthUncheck : -1;
                }
            } else {
                lengthBullet = lengthBullet <= lengthUncheck ? lengthBullet : lengthUncheck;
            }
            // Tags at or past endTemp lie outside the selection, so they end the scan.
            if (lengthBullet >= 0 && lengthBullet < endTemp) {
                final Object[] oldSpans = contentEditText.getEditableText().getSpans(lengthBullet, lengthBullet, NotesImageSpan.class);
                for (NotesImageSpan notesImageSpan : (NotesImageSpan[]) oldSpans) {
                    int is = contentEditText.getEditableText().getSpanStart(notesImageSpan);
                    // A character is deleted only when an image span starts exactly at the tag. A
                    // tag without one is stepped over and the bounds stay unchanged.
                    if (is == lengthBullet) {
                        contentEditText.getEditableText().removeSpan(notesImageSpan);
                        NoteLog.debug("EditWidgetFragment", "---clean Checkbox---" + contentEditText.getText().toString().substring(lengthBullet, lengthBullet + 1));
                        contentEditText.getEditableText().delete(lengthBullet, lengthBullet + 1);
                        // Example: start=10, end=20, tag at 12. After deletion startTemp stays 10
                        // and endTemp becomes 19. A tag at 5 would give 9 and 19.
                        if (lengthBullet < startTemp) {
                            startTemp--;
                        }
                        endTemp--;
                    }
                }
                try {
                    setSelectionRange(startTemp, endTemp);
                } catch (Exception e) {
                }
                searchStart = lengthBullet + 1;
            } else {
                break;
            }
        }
    }

    /**
     * Puts an unchecked checkbox character at the start of every line from the one holding start
     * through end. Lines that already begin with either tag are skipped by the loop.
     */
    private void addSelectionCheckbox(final int start, final int end) {
        int searchStart = -1;
        Bitmap bitmap = getPlaceholderBitmap(false);
        // This flag is true only while the inserts below run.
        this.isInsertingCheckbox = true;
        if (start - 1 > 0) {
            searchStart = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1);
        } else if (start == 1 && contentEditText.getEditableText().toString().charAt(0) == '\n') {
            NoteLog.debug("EditWidgetFragment", "---insert TAG_UNCHECKED, addSelectionCheckbox---");
            contentEditText.getEditableText().insert(1, NoteInfo.TAG_UNCHECKED);
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed beside the checkbox does not
            // join its image span.
            contentEditText.getEditableText().setSpan(
                    new NotesImageSpan(this.editWidget, bitmap, 1), 1, 2, 33);
            searchStart = 2;
        }
        NoteLog.debug("EditWidgetFragment", "---addSelectionCheckbox---searchStart=" + searchStart + " selectionEnd=" + end);
        // No earlier newline was found, or start was 0, or start was 1 without a leading newline.
        // In each case the first line gets a tag at offset 0.
        if (searchStart == -1) {
            NoteLog.debug("EditWidgetFragment", "---insert TAG_UNCHECKED, addSelectionCheckbox 2---");
            contentEditText.getEditableText().insert(0, NoteInfo.TAG_UNCHECKED);
            contentEditText.getEditableText().setSpan(
                    new NotesImageSpan(this.editWidget, bitmap, 1), 0, 1, 33);
            searchStart = 1;
        }
        int endTemp = end;
        while (searchStart < endTemp) {
            // When no newline remains, indexOf returns -1, this becomes 0, and the check below
            // ends the loop.
            searchStart = contentEditText.getEditableText().toString().indexOf("\n",
                    searchStart) + 1;
            if (searchStart <= 0 || searchStart > endTemp) {
                break;
            }
            // Checking the length first keeps substring from running past the text. An empty last
            // line still receives a tag.
            if (searchStart >= contentEditText.length()
                    || (!NoteInfo.TAG_UNCHECKED.equals(contentEditText.getText().toString().substring(
                    searchStart, searchStart + 1)) && !NoteInfo.TAG_CHECKED.equals(contentEditText.getText()
                    .toString().substring(searchStart, searchStart + 1)))) {
                NoteLog.debug("EditWidgetFragment", "---insert TAG_UNCHECKED, addSelectionCheckbox 3---");
                contentEditText.getEditableText().insert(searchStart, NoteInfo.TAG_UNCHECKED);
                contentEditText.getEditableText().setSpan(
                        new NotesImageSpan(this.editWidget, bitmap, 1), searchStart,
                        searchStart + 1, 33);
            }
            // Step past the checkbox character of this line and widen the range by one
            searchStart++;
            endTemp++;
        }
        this.isInsertingCheckbox = false;
    }

    /**
     * Applies the seek bar's font size to every whole line touched by the selection. spanType 1
     * only removes the existing size spans.
     */
    private void applyFontSize(int spanType) {
        Map<String, String> params = new HashMap<>();
        params.put("type", Integer.toString(spanType));
        DataReporter.reportTraceImmediateEvent(this.context, "010|003|01|040", DataReporter.priorityLow, params, null, false);
        Editable editable = contentEditText.getEditableText();
        int selectionStart = contentEditText.getSelectionStart();
        int selectionEnd = contentEditText.getSelectionEnd();
        // A selection dragged backwards has start after end; swapping keeps the line search below
        // valid.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Widens the selection to whole lines. In "ab\ncd\nef" with the cursor at 4, mLastEnter=2
        // and mNextEnter=5, giving the range 3..5 ("cd"). A start of 0 makes lastIndexOf return
        // -1, so the range starts at 0.
        int mLastEnter = editable.toString().lastIndexOf(
                "\n", selectionStart - 1);
        int mNextEnter = editable.toString().indexOf(
                "\n", selectionEnd);
        int mFinalStart = -1 != mLastEnter ? mLastEnter + 1 : 0;
        int mFinalEnd = -1 != mNextEnter ? mNextEnter : contentEditText.length();
        NoteLog.debug("EditWidgetFragment", "--------Touch FontSize SeekBar-----selectionStart:"
                + selectionStart + " selectionEnd:" + selectionEnd + " mLastEnter:"
                + mLastEnter + " mNextEnter:" + mNextEnter + " mFinalStart:" + mFinalStart
                + " mFinalEnd:" + mFinalEnd + " Progress:" + fontSizeSeekBar.getProgress());
        // Only size spans overlapping the original selection are removed, not every span in the
        // widened range.
        Object[] oldSpans = contentEditText.getEditableText().getSpans(selectionStart,
                selectionEnd, NotesFontSizeSpan.class);
        if (oldSpans.length > 0) {
            for (Object span : oldSpans) {
                editable.removeSpan(span);
            }
        }
        // Each line gets its own span, ending at its newline or at mFinalEnd. "ab\ncd" over 0..5
        // yields spans 0..2 and 3..5, then stops at 6. An empty line gets a zero-length span.
        if (spanType != 1) {
            while (mFinalStart <= mFinalEnd) {
                int lastEnter = contentEditText.getEditableText().toString()
                        .indexOf("\n", mFinalStart);
                if (lastEnter < 0) {
                    lastEnter = mFinalEnd;
                }
                if (mFinalStart <= lastEnter) {
                    // 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge of a
                    // line keeps the new size.
                    editable.setSpan(getSpanAt(6, fontSizeSeekBar.getProgress()), mFinalStart, lastEnter,
                            18);
                }
                mFinalStart = lastEnter + 1;
            }
            // The line heights change with the font size, so the editor is measured again and the
            // content height expanded.
            measureEditText();
            expandContentHeight();
        }
    }

    /**
     * Title-bar back action. It leaves edit mode, saves the note or updates the new note's row,
     * then chooses which screen to return to.
     */
    public void clickTitleLeftButton() {
        NoteLog.debug("EditWidgetFragment", "<clickTitleLeftButton>");
        resetRecordSpans();
        titleEditText.setFocusable(false);
        titleEditText.setFocusableInTouchMode(false);
        titleEditText.setCursorVisible(false);
        dismissDialogs(0);
        setEditModeFlag(false);
        setEditable(false);
        NoteInfo noteInfo = noteEditor.getNoteInfo();
        // For a new note that has content, only the row is updated through the content resolver.
        // saveNote is not called on this path.
        if (EditorActions.actionAdd.equals(action)
                && !EditorUtils.isNoteEmpty(noteInfo, contentEditText, titleEditText)) {
            if (noteUri != null) {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 2);
                values.put("curtimemillis", System.currentTimeMillis());
                values.put("is_default", 0);
                StaticUtils.lastTime = noteInfo.getRemindTime();
                int updateNote = context.getContentResolver().update(noteUri, values, null, null);
                NoteLog.debug("EditWidgetFragment", "clickTitleLeftButton delete note, count:" + updateNote);
            }
        } else {
            // When clearEmptySketch returns true the method returns here, without saving or
            // finishing the activity.
            if (clearEmptySketch()) {
                return;
            }
            saveNote();
            StaticUtils.notifyCloudDataChange();
        }
        // Mode 7 sends a completion broadcast that only receivers holding the given permission
        // get. It then finishes without relaunching the list.
        if (appWidgetMode == 7) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            this.editWidget.finish();
            return;
        }
        if (editWidget == null) {
            NoteLog.error("EditWidgetFragment", "clickTitleLeftButton() : mActivity == null");
            return;
        }
        // In a free-form window, finishAffinity closes every activity of this task, not just this
        // one.
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            NoteLog.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            this.editWidget.finishAffinity();
            return;
        }
        if (STATE_EDIT.equals(currentMode) && !editWidget.isFromHiboard()) {
            // Opened from an alarm screen: the flag is set and the activity finishes, so the alarm
            // screen shows again instead of the list.
            if (callerName != null && (callerName.equals("AlarmDialogActivity")
                    || callerName.equals("AlarmActivity"))) {
                StaticUtils.returnToAlarm = true;
                this.editWidget.finish();
                return;
            }
            // The list is relaunched as the only activity of a fresh task. This is skipped while
            // the device is in lock task mode.
            if (!PermissionUtils.isInLockTaskMode()) {
                Intent intent2 = new Intent(editWidget, Notes.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
            }
        }
        this.editWidget.finish();
        notifyNoteListAnimate();
    }

    /**
     * Save-and-exit action. Some exits finish the activity; the in-app path switches back to read
     * mode instead.
     */
    public void saveAndFinish() {
        // The sketch controller gets its back handling before anything is saved.
        EditTuyaController editTuyaController = this.tuyaController;
        if (editTuyaController != null) {
            editTuyaController.handleBackPressed();
        }
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(200);
        }
        setEditable(false);
        resetRecordSpans();
        titleEditText.setFocusable(false);
        titleEditText.setFocusableInTouchMode(false);
        titleEditText.setCursorVisible(false);
        // Stats are sent before saveNote, so edit_after reflects the text as it is being saved.
        reportEditStats();
        saveNote();
        StaticUtils.notifyCloudDataChange();
        // Hiboard and mode 7 leave right after saving, skipping the keyboard, focus and
        // modified-flag resets below.
        if (editWidget.isFromHiboard()) {
            editWidget.finish();
            return;
        }
        if (appWidgetMode == 7) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            this.editWidget.finish();
            return;
        }
        hideSoftKeyboard();
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            NoteLog.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            Toast.makeText(this.context, context.getResources().getString(R.string.notes_saved), Toast.LENGTH_SHORT).show();
            this.editWidget.finishAffinity();
            return;
        }
        focusState.getEditText().setCursorVisible(false);
        focusState.getEditText().setFocusableInTouchMode(false);
        focusState.getEditText().setFocusable(false);
        editWidget.isNeedSaveTempNote = false;
        setModified(false);
        // Without a note row there is no id to return or show in read mode.
        if (noteUri == null) {
            return;
        }
        // Mode 2 hands the note id back to the app widget configuration caller as the result.
        if (this.appWidgetMode == 2) {
            NoteLog.debug("EditWidgetFragment", "---EditWidget From AppWidgetConfig---");
            Intent appWidgetIntent = new Intent();
            appWidgetIntent.putExtra("noteId", ContentUris.parseId(noteUri));
            editWidget.setResult(Activity.RESULT_OK, appWidgetIntent);
            editWidget.finish();
        } else if (appWidgetMode == 8) {
            // Mode 8 queues a widget task keyed by the note's creation time and refreshes the
            // exhibition widget.
            WidgetAddHelper.getInstance().addWidgetTask((int) noteEditor.getNoteInfo().getCreatedTime(), SystemClock.elapsedRealtime());
            StaticUtils.sendWidgetUpdateForId(context, exhibitionBean.getExhibitionWidgetId());
            editWidget.finish();
        } else {
            // Read mode comes back after 150 ms, and the fragment list is rebuilt after 500 ms.
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchToReadMode();
                        editWidget.refreshTitleBar();
                    }
                }, 150);
            }
            if (noteUri != null && uiHandler != null) {
                // The pager stays locked until the list rebuild runs. The rebuild is skipped if
                // the activity is gone or finishing by then.
                editWidget.lockPager();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editWidget == null || editWidget.isDestroyed()
                                || editWidget.isFinishing()) {
                            return;
                        }
                        editWidget.setFragmentLists(noteEditor.getPendingFlag(), ContentUris.parseId(noteUri), (titleEditText.getVisibility() == View.GONE));
                        editWidget.unlockPager();
                    }
                }, 500);
            }
        }
        // A new note whose alarm was deleted gets a list animation, keyed by its position and
        // creation time.
        if (alarmDeleted && editWidget != null && EditorActions.actionAdd.equals(editWidget.getAction())) {
            this.editWidget.setListWidget(new ListAnimation(1, this.editWidget.getPosition(), this.noteEditor.getNoteInfo().createdTime));
        }
    }

    /**
     * Edit statistics event. Yes/no fields use "1" for true and "2" for false.
     */
    private void reportEditStats() {
        editAfterLength = contentEditText.getText().length();
        HashMap<String, String> map = new HashMap<>();
        map.put("paste", isPasted ? "1" : "2");
        map.put("edit_front", String.valueOf(editFrontLength));
        map.put("edit_after", String.valueOf(editAfterLength));
        String remindMode = noteEditor.getNoteInfo().getBackupAttribute("alarm_mode");
        // alarm_mode 0 or missing reports "1", any other number reports "2". A non-numeric value
        // makes parseInt throw.
        if (!TextUtils.isEmpty(remindMode)) {
            map.put("remind_type", Integer.parseInt(remindMode) == 0 ? "1" : "2");
        } else {
            map.put("remind_type", "1");
        }
        FolderItem folderItem = editWidget.getFolder();
        // Folder id 0 counts as not grouped, the same as no folder.
        if (folderItem != null && folderItem.getId() != 0L) {
            map.put("if_group", "1");
        } else {
            map.put("if_group", "2");
        }
        map.put("revoke", dirty ? "1" : "2");
        map.put("recovery", isFocusLocked ? "1" : "2");
        VcdAssistantUtils.sendEventWithParams("006|009|01|040", true, map);
    }

    /**
     * Keeps the previous length when the note has no content.
     */
    private void updateEditFrontLength() {
        String content = noteEditor.getNoteInfo().getContent();
        if (content != null) {
            editFrontLength = content.length();
        }
    }

    // True when the touch lies in the outer tenth of the screen width on the side given by the layout flag
    private boolean isEdgeSwipe(MotionEvent event) {
        boolean isEdge = false;
        // With a 1080 px wide display the edge is x < 108 or x > 972.
        if (featureEnabled) {
            isEdge = event.getX() < 0.1 * context.getResources().getDisplayMetrics().widthPixels;
        } else {
            isEdge = event.getX() > 0.9 * context.getResources().getDisplayMetrics().widthPixels;
        }
        return isEdge;
    }

    /**
     * Handles ACTION_DOWN on a recording span and returns true only when the touch is forwarded to
     * that span. Touches below the span, inside its X area, or on an edge swipe return false.
     */
    private boolean isClickNotesRecordSpanDown(MotionEvent event) {
        NoteLog.debug("EditWidgetFragment", "---isClickNotesRecordSpanDown---");
        int clickPositionDown = contentEditText.getOffsetForPosition(event.getX(), event.getY());
        // With featureEnabled the offset is shifted by 10 and also matches one character before
        // spanStart.
        if (featureEnabled) {
            clickPositionDown = clickPositionDown + 10;
        }
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan imageSpan : spans) {
            int spanStart = contentEditText.getEditableText().getSpanStart(imageSpan);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(imageSpan);
            NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionDown:" + clickPositionDown + ",index:" + imageSpan.getRecordPath() + ",YCoord:" + event.getY());
            // spanStart..spanEnd is inclusive at both ends.
            if ((!this.featureEnabled && clickPositionDown >= 0 && clickPositionDown >= spanStart && clickPositionDown <= spanEnd) || ((this.featureEnabled && clickPositionDown + 1 >= spanStart && clickPositionDown + 1 <= spanEnd) || (this.featureEnabled && clickPositionDown >= spanStart && clickPositionDown <= spanEnd))) {
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    return false;
                }
                if (imageSpan.isInsideSpan(event.getX())) {
                    NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                this.currentRecordSpan = this.recordManager.getRecordSpan();
                RecordSpan recordSpan = this.currentRecordSpan;
                // currentRecordSpan is refreshed from recordManager before comparing paths.
                if (recordSpan != null) {
                    if (!imageSpan.getRecordPath().equals(recordSpan.getRecordPath())) {
                        // Switching to a different recording needs a touch on its record button
                        // that is not an edge swipe.
                        if (!imageSpan.isTouchOnRecordButton(event.getX()) || isEdgeSwipe(event)) {
                            return false;
                        }
                        // In states 2, 4, 18 and 19 the record button is restored and the spans
                        // reset before the switch.
                        if (this.currentRecordSpan.getRecord().state == 2 || this.currentRecordSpan.getRecord().state == 4 || this.currentRecordSpan.getRecord().state == 18 || this.currentRecordSpan.getRecord().state == 19) {
                            StateButton stateButton = this.recordButton;
                            if (stateButton != null) {
                                stateButton.setImageResource(this.isDarkTheme ? R.drawable.sl_record_btn_white : R.drawable.sl_record_btn);
                                this.recordButton.setClickable(true);
                            }
                            resetRecordSpans();
                        }
                        setCurrentRecordSpan(imageSpan);
                        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan:" + this.currentRecordSpan);
                    } else if (this.currentRecordSpan.getRecord().state != 2 && this.currentRecordSpan.getRecord().state != 4 && this.currentRecordSpan.getRecord().state != 18 && this.currentRecordSpan.getRecord().state != 19) {
                        return false;
                    }
                }
                // With no recording tracked, the touched span becomes the current one.
                if (this.currentRecordSpan == null) {
                    setCurrentRecordSpan(imageSpan);
                    NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan == null,mImageSpan:" + this.currentRecordSpan);
                }
                if (isEdgeSwipe(event)) {
                    return false;
                }
                // The span's onTouch receives a null view and only the event.
                imageSpan.onTouch(null, event);
                return true;
            }
        }
        return false;
    }

}
