package com.android.notes;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.notes.autolink.NotesClickSpan;
import com.android.notes.command.CommandQueue;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.javabean.NoteRef;
import com.android.notes.keyevent.BackspaceHandler;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.checklist.CheckListMoveHelper;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.CalendarManager;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.StateButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, BackspaceHandler.OnBackspaceListener, TableSpan.ClickListener,
        LinedEditText.OnTextViewChangeListener {

    public static String defaultMode = EditorActions.actionAdd;

    private Context context;

    StateButton recordButton;
    private StateButton toolButton;
    private int position = 0;
    private boolean isDarkTheme = false;
    private String cameraPath;
    private boolean dragStarted = false;
    private boolean stateChanged = false;
    private boolean viewsReady = false;
    private String mode;
    TitleEditText titleEditText;
    private LinedEditText contentEditText;
    NotesSaveLoadHelper noteEditor;
    /**
     * Stored event that isClickNotesRecordSpanCancel replays on the current span.
     */
    private MotionEvent event;
    private int clickOffset;
    private String clickedSpanPath;
    private File pictureFile;
    private CheckListMoveHelper checkItemHelper;
    private RecordSpanHelper recordManager;
    /**
     * Previous touch position. isClickNotesRecordSpanCancel hit-tests with it.
     */
    private float xCoord = 0;

    private float yCoord = 0;

    private RecordSpan currentRecordSpan = null;

    EditWidget editWidget;

    private boolean isRecordSpanMoving = false;

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            NoteLog.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // Resets the active note count and raises the saving flag.
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            // noteUri takes the saved note's URI. The text views are updated through uiHandler,
            // and not at all when it is null.
            noteUri = noteEditor.getNoteInfo().getUri();
            hideBottomSelector(noteEditor.getState());
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().summary);
                        alarmHintText.setText(noteEditor.getNoteInfo().path);
                    }
                });
            }
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For this action, evicts the cached bitmap named by the "picture" extra.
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

        /**
         * The shadow is half the view's width and height, so an 800x200 view gives a 400x100
         * shadow. The drawable bounds stay at full size, and the touch point is left as passed in.
         */
        @Override
        public void onProvideShadowMetrics(Point outShadowSize,

                                           Point outShadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            shadowDrawable.setBounds(0, 0, width, height);

            outShadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Handles ACTION_UP over a record span. It returns true when the touch was handed to a span.
     * It returns false to leave the event to normal handling: for a touch inside the span per
     * isInsideSpan, an edge swipe, or a different current span where the touch misses the record
     * button.
     */
    private boolean isClickNotesRecordSpanUp(MotionEvent event) {
        NoteLog.debug("EditWidgetFragment", "---isClickNotesRecordSpanUp---");
        int clickPositionUp = (contentEditText).getOffsetForPosition(event.getX(), event.getY());
        // While featureEnabled is set (logged as isRTL), the hit offset is shifted by 10, and the
        // test below also accepts offset+1. For example, offset 40 becomes 50 and matches spans
        // covering 50 or 51.
        if (featureEnabled) {
            clickPositionUp = clickPositionUp + 10;
        }
        RecordSpan[] spansUp = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : spansUp) {
            int spanStartUp = contentEditText.getEditableText().getSpanStart(span);
            int spanEndUp = contentEditText.getEditableText().getSpanEnd(span);

            NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,spanStart:" + spanStartUp + ",spanEnd:" + spanEndUp + ",clickPositionUp:" +
                    clickPositionUp + ",index:" + span.getRecordPath() + ",span:" + span + ",isRTL:" + featureEnabled);
            // Span bounds count as inclusive at both ends. Without featureEnabled, a negative
            // offset never matches.
            if ((!featureEnabled && clickPositionUp >= 0 && (clickPositionUp >= spanStartUp && clickPositionUp <= spanEndUp) )
                    || (featureEnabled && clickPositionUp+1 >= spanStartUp && clickPositionUp+1 <= spanEndUp)
                    || (featureEnabled && clickPositionUp >= spanStartUp && clickPositionUp <= spanEndUp)) {
                if (span.isInsideSpan(event.getX())) {
                    NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                currentRecordSpan = recordManager.getRecordSpan();
                if (currentRecordSpan != null && span.getRecordPath() != currentRecordSpan.getRecordPath()) {
                    if (span.isTouchOnRecordButton(event.getX()) && !isEdgeSwipe(event)) {
                        // For these record modes, the record button gets its clickable image back
                        // and all record spans are reset before the touched span becomes current.
                        if (currentRecordSpan.getRecord().mode == 2 ||
                                currentRecordSpan.getRecord().mode == 4 ||
                                currentRecordSpan.getRecord().mode == 18 ||
                                currentRecordSpan.getRecord().mode == 19) {
                            if (recordButton != null) {
                                recordButton.setImageResource(
                                        isDarkTheme ? R.drawable.sl_record_btn_white : R.drawable.sl_record_btn);
                                recordButton.setClickable(true);
                            }
                            resetRecordSpans();
                        }
                        setCurrentRecordSpan(span);
                        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan:" + currentRecordSpan);
                    } else {
                        return false;
                    }
                }
                if (currentRecordSpan == null) {
                    setCurrentRecordSpan(span);
                    NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                }
                if (isEdgeSwipe(event)) {
                    return false;
                } else {
                    if (!isClickSpanBelowMargin(spanEndUp, event)) {
                        span.onTouch(null, event);
                        // When the selection covers the whole span, the cursor moves just past it,
                        // clamped to the text length. For example, span 5..12 in a 12-char text
                        // puts the cursor at 12, not 13.
                        if ((contentEditText).getSelectionStart() <= spanStartUp &&  spanEndUp <=  contentEditText.getSelectionEnd()) {
                            int spanEndPosition = spanEndUp + 1;
                            spanEndPosition = spanEndPosition > contentEditText.getText().length() ? contentEditText.getText().length() : spanEndPosition;
                            setCursorPosition(spanEndPosition);
                        }
                        return true;
                    } else if (isRecordSpanMoving) {
                        span.onTouch(null, event);
                        if ((contentEditText).getSelectionStart() <= spanStartUp &&  spanEndUp <=  contentEditText.getSelectionEnd()) {
                            int spanEndPosition = spanEndUp + 1;
                            spanEndPosition = spanEndPosition > contentEditText.getText().length() ? contentEditText.getText().length() : spanEndPosition;
                            setCursorPosition(spanEndPosition);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ACTION_CANCEL counterpart. The hit offset comes from the stored xCoord/yCoord, not from the
     * cancel event's position. The x checks on the span below still read the cancel event. No
     * featureEnabled shift is applied here.
     */
    private boolean isClickNotesRecordSpanCancel(MotionEvent event) {
        float xPosition = xCoord;
        float yPosition = yCoord;
        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanCancel mPreTouchPositionX:" + xPosition + " mPreTouchPositionY:" + yPosition);
        int clickPositionCancel = (contentEditText).getOffsetForPosition(xPosition, yPosition);
        RecordSpan[] spansCancel = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : spansCancel) {
            int spanStartCancel = contentEditText.getEditableText().getSpanStart(span);
            int spanEndCancel = contentEditText.getEditableText().getSpanEnd(span);

            NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanCancel,ACTION_CANCEL,spanStart:" + spanStartCancel + ",spanEnd:" + spanEndCancel + ",clickPositionCancel:" +
                    clickPositionCancel + ",index:" + span.getRecordPath() + ",span:" + span + ",XCoord:" + event.getX() + ",YCoord:" + event.getY());
            if ((!featureEnabled && clickPositionCancel >= 0 && (clickPositionCancel >= spanStartCancel && clickPositionCancel <= spanEndCancel))
                    || (featureEnabled && (clickPositionCancel+1 >= spanStartCancel && clickPositionCancel+1 <= spanEndCancel))
                    || (featureEnabled && (clickPositionCancel >= spanStartCancel && clickPositionCancel <= spanEndCancel))) {
                if (span.isInsideSpan(event.getX())) {
                    NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                currentRecordSpan = recordManager.getRecordSpan();
                //对于非长按的RECORDSPAN,此时手指没有抬起而ACTION_CANCEL异常消息到达,操作currentRecordSpan但不setCurrentRecordSpan
                if (currentRecordSpan != null && span.getRecordPath() != currentRecordSpan.getRecordPath()
                        && !span.isTouchOnRecordButton(event.getX())) {
                    // This replays the stored field event, not the cancel event parameter.
                    currentRecordSpan.onTouch(null, this.event);
                    return false;
                }
                if (currentRecordSpan == null) {
                    setCurrentRecordSpan(span);
                    NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanCancel,ACTION_CANCEL,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                }
                if (isEdgeSwipe(event)) {
                    return false;
                } else {
                    // Both branches pass the cancel to the current span and consume it. Only a
                    // touch within the margin also makes the touched span current.
                    if (!isClickSpanBelowMargin(spanEndCancel, event)) {
                        currentRecordSpan.onTouch(null, event);
                        setCurrentRecordSpan(span);
                        return true;
                    } else {
                        currentRecordSpan.onTouch(null, event);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ACTION_MOVE handling. Once a move has begun and a current span exists, every later move goes
     * straight to that span without hit testing.
     */
    private boolean isClickNotesRecordSpanMove(MotionEvent event) {
        currentRecordSpan = recordManager.getRecordSpan();
        NoteLog.debug("EditWidgetFragment", "mRecordSpanHorizontalMove=" + isRecordSpanMoving + ", mImageSpan=" + currentRecordSpan);
        if (isRecordSpanMoving && currentRecordSpan != null) {
            editWidget.setPagerInterceptTouch(true);
            currentRecordSpan.onTouch(null, event);
            return true;
        }
        int clickPositionMove = (contentEditText).getOffsetForPosition(event.getX(), event.getY());
        RecordSpan[] spansMove = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : spansMove) {
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            if ((!featureEnabled && clickPositionMove >= 0 && (clickPositionMove >= spanStart && clickPositionMove <= spanEnd))
                    || (featureEnabled && (clickPositionMove+1 >= spanStart && clickPositionMove+1 <= spanEnd))
                    || (featureEnabled && (clickPositionMove >= spanStart && clickPositionMove <= spanEnd))) {
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    return false;
                } else {
                    if (span.isInsideSpan(event.getX())) {
                        NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                        return false;
                    }
                    if (currentRecordSpan != null && span.getRecordPath() != currentRecordSpan.getRecordPath()
                            && !span.isTouchOnRecordButton(event.getX())) {
                        return false;
                    } else {
                        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanMove,ACTION_MOVE,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionMove:" +
                                clickPositionMove + ",index:" + span.getRecordPath() + ",XCoord:" + event.getX());
                        // The pager is told to intercept only when the finger is vertically within
                        // the span's line. isRecordSpanMoving is set either way.
                        boolean isClickInRecordSpan = isMoveRecordSpan(spanEnd, event);
                        if (isClickInRecordSpan) {
                            editWidget.setPagerInterceptTouch(true);
                        }
                        isRecordSpanMoving = true;

                        setCurrentRecordSpan(span);
                        span.onTouch(null, event);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the touch lies more than 10px plus 16dp below the bottom of the line holding
     * spanPosition. For example, a line bottom of 300px at density 3 gives a threshold of 358px.
     * False when the view, event or layout is missing.
     */
    private boolean isClickSpanBelowMargin(int spanPosition, MotionEvent event) {
        if (contentEditText == null || event == null) {
            return false;
        }
        Layout editTextLayout = contentEditText.getLayout();
        if (editTextLayout == null) {
            return false;
        }
        int line = editTextLayout.getLineForOffset(spanPosition);
        Rect mRecordSpanRect = new Rect();
        editTextLayout.getLineBounds(line, mRecordSpanRect);
        NoteLog.debug("EditWidgetFragment", "isClickSpanBelowMargin,yPos:" + event.getY() + ",recordSpanRectTop:" + mRecordSpanRect.top + ",recordSpanRectBottom:" + mRecordSpanRect.bottom);
        boolean isClickInSpanBelowMargin = event.getY() > mRecordSpanRect.bottom + 10 + StaticUtils.dipToPx(context, 16);
        return isClickInSpanBelowMargin;
    }

    /**
     * True when the touch y lies between the top and bottom of the line holding position, both
     * ends inclusive. False when the view, event or layout is missing.
     */
    private boolean isMoveRecordSpan(int position, MotionEvent event) {
        if (contentEditText == null || event == null) {
            return false;
        }
        Layout editTextLayout = contentEditText.getLayout();
        if (editTextLayout == null) {
            return false;
        }
        int line = editTextLayout.getLineForOffset(position);
        Rect recordSpanRect = new Rect();
        editTextLayout.getLineBounds(line, recordSpanRect);
        NoteLog.debug("EditWidgetFragment", "isMoveRecordSpan,yPos:" + event.getY() + ",recordSpanRectTop:"
                + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
        boolean moveInRecordSpan = event.getY() >= recordSpanRect.top
                && event.getY() <= recordSpanRect.bottom;
        return moveInRecordSpan;
    }

    /**
     * Starts a global drag of the selected text. It does nothing outside edit or add mode, or when
     * isinpicture or isdrag is set. The argument order is (isdrag, isinpicture).
     */
    private void startDragText(View v, boolean isdrag, boolean isinpicture) {
        if (!(EditorActions.actionEdit.equals(mode) || EditorActions.actionAdd.equals(mode)) || isinpicture || isdrag) {
            return;
        }
        NoteLog.debug("EditWidgetFragment", "<startDragText>");
        // Replaces the process-wide VM policy with one that has no checks. The change outlives
        // this call.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        try {
            int start = contentEditText.getSelectionStart();
            int end = contentEditText.getSelectionEnd();
            CharSequence selectText = "";
            // This guards subSequence against a missing (-1) or reversed selection. In those cases
            // selectText stays empty.
            if (start >= 0 && start <= end && end <= contentEditText.getText().length()) {
                selectText = contentEditText.getText().subSequence(start, end);
            }
            selectText = selectText.toString().replaceAll("__RECORD__", ""); // remove the record span tag "__RECORD__"
            ClipData.Item item = new ClipData.Item(selectText);
            ClipDescription des = new ClipDescription("drag text",
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            ClipData cd = new ClipData(des, item);
            ColorShadowBuilder myShadow;
            // A drag starts only for a non-empty selection that contains the touched offset. For
            // example, selection 4..9 drags for any clickOffset from 4 to 9, but not for 10.
            if (start != end && (start <= clickOffset && clickOffset <= end)) {
                myShadow = new ColorShadowBuilder(v);
                v.startDrag(cd, myShadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
                dragStarted = false;
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("EditWidgetFragment", "---startDragText Exception !---", e);
        }
    }

    /**
     * The argument order is (isinpicture, isdrag), the reverse of startDragText. This runs only in
     * edit or add mode, and only when one of the two flags is set.
     */
    private void startDragPictureToExternal(View v, boolean isinpicture, boolean isdrag) {
        if (!(EditorActions.actionEdit.equals(mode) || EditorActions.actionAdd.equals(mode)))
            return;
        if (!(isinpicture || isdrag))
            return;
        NoteLog.debug("EditWidgetFragment", "<startDragPictureToExternal>");
        // Replaces the process-wide VM policy with one that has no checks. The change stays in
        // effect after this method returns.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        try {
            cameraPath = FileUtils2.getInstance(context).getPicturePath(".vivoNotes") + "/" + clickedSpanPath;
            pictureFile = new File(cameraPath);
            Uri uri = Uri.fromFile(pictureFile);
            ClipData.Item item = new ClipData.Item(uri);
            ClipDescription des = new ClipDescription("drag image", new String[]{"image/*"});
            ClipData cd = new ClipData(des, item);
            ColorShadowBuilder myShadow = new ColorShadowBuilder(v);
            v.startDrag(cd, myShadow, null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
            dragStarted = false;
        } catch (Exception e) {
            NoteLog.errorWithTrace("EditWidgetFragment", "---startDragPicture Exception !---", e);
        }
    }

    /**
     * Field initializers run before the constructor body, so focusedLayout is read when the object
     * is created. editText is always null at that point, so the constructor can only take the
     * first branch: cursor at the end of the focused content text. If the focused child is not
     * R.id.content, editText stays null and cursorPosition stays 0.
     */
    private class FocusedEditState {
        LinedEditText editText;
        int cursorPosition;
        /**
         * The cast requires the focused child of contentLayout2 to be a RelativeLayout or null.
         */
        RelativeLayout focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();

        FocusedEditState() {
            if (null == editText && null != focusedLayout && focusedLayout.getId() == R.id.content) {
                editText = focusedLayout.findViewById(R.id.line_edit_text);
                cursorPosition = editText.getText().length();
            } else if (null != editText) {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }

        public LinedEditText getEditText() {
            return this.editText;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }
    }

    private AlertDialog deleteDialog = null;

    /**
     * The dialog is built once and reused on later calls. The positive button runs restoreNote;
     * the negative one only dismisses.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(editWidget)
                    .setMessage(R.string.dialog_delete_forever)
                    .setPositiveButton(R.string.tuya_next_step,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    restoreNote();
                                }
                            })
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
        }
        deleteDialog.setCanceledOnTouchOutside(true);
        showDialog(deleteDialog);
    }

    /**
     * The database update runs off the UI thread. The row is matched with the note's created time
     * as _id. Its password flag is cleared, it is marked dirty and its folder is set to 0.
     */
    private void restoreNote() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 0);
                values.put("dirty", 1);
                values.put("folderID", 0);
                context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values,
                        "_id=?", new String[]{String.valueOf(noteEditor.getNoteInfo().getCreatedTime())});
                long noteId = noteEditor.getNoteInfo().getCreatedTime();
                long alarmTime = noteEditor.getNoteInfo().getAlarmId();
                // Only a note with a positive alarm id gets its calendar entry resubmitted.
                if (alarmTime > 0) {
                    NoteLog.debug("EditWidgetFragment", "reset calender, noteId=" + noteId + ", alarmTime=" + alarmTime);
                    String content = noteEditor.getNoteInfo().getContent();
                    NoteRef noteResetCalender = new NoteRef(1, noteId, content, alarmTime);
                    CalendarManager.getInstance(context).submitChange(noteResetCalender);
                }
                // UI work is skipped once the activity is gone or finishing. Otherwise the saved
                // position is cleared to -1 and the notes are reloaded.
                if (null != editWidget && !editWidget.isFinishing()) {
                    editWidget.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            editWidget.setSavedPosition(-1);
                            editWidget.reloadNotes( noteEditor.getPendingFlag());

                            Toast.makeText(context, context.getString(R.string.restore_note_to_home_string), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }

    /**
     * Puts editable into tv so tv can detect URLs, then copies each URL range onto editable as a
     * NotesClickSpan. The offsets come from tv's text, so they match editable only while both hold
     * the same characters. As a side effect, tv's text is replaced. Empty ranges are skipped, and
     * a failing span creation skips only that link.
     */
    private SpannableStringBuilder addAutoLinks(SpannableStringBuilder editable, LinedEditText tv) {
        tv.setText(editable);
        final Spannable span = SpannableString.valueOf(tv.getText());
        final URLSpan[] urls = tv.getUrls();
        for (URLSpan span1 : urls) {
            int start = span.getSpanStart(span1);
            int end = span.getSpanEnd(span1);
            if (end > start) {
                try {
                    NotesClickSpan span2 = NotesClickSpan.create(span1.getURL(), null);
                    editable.setSpan(span2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception exp) {
                    NoteLog.debug("EditWidgetFragment", "---addAutolink FAILED---");
                    exp.printStackTrace();
                }
            }
        }
        return editable;
    }

    private void updateTextSizes() {
        try {
            CheckBox CheckBoxView = contentEditText.findViewById(R.id.checkbox);
            float fontScaleOffset = StaticUtils.fontScaleBig;
            final float contentSize = context.getResources().getDimension(R.dimen.content_text_size);
            final float titleSize = context.getResources().getDimension(R.dimen.edit_title_text_size);
            float density = context.getResources().getDisplayMetrics().scaledDensity;
            // Converts px to the sp unit that setTextSize takes by default. For example, 48px at
            // font scale 1.0 and scaledDensity 3 gives 16sp.
            contentEditText.setTextSize((contentSize * fontScaleOffset) / density);
            titleEditText.setTextSize((titleSize * fontScaleOffset) / density);
            if (CheckBoxView != null && CheckBoxView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) CheckBoxView.getLayoutParams();
                // The checkbox top margin is 45% of the line height above font scale 1.3,
                // otherwise 35%. A 60px line height gives 27 or 21.
                if (fontScaleOffset > 1.3) {
                    layoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.45);
                } else {
                    layoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.35);
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * With isInsert, adds an unchecked marker at start. Otherwise the marker at start is checked
     * or unchecked and its item moved by checkItemHelper. Taps inside the fast-click window are
     * dropped before anything is reported.
     */
    private void switchCheckboxImageSpan(boolean isInsert, boolean isChecked, int start) {
        if (StaticUtils.isFastClick()) {
            NoteLog.debug("EditWidgetFragment", "<switchCheckboxImageSpan> isFastClick");
            return;
        }
        NoteLog.debug("EditWidgetFragment", "---switchCheckboxImageSpan---" + "isInsert=" + isInsert + " isChecked=" + isChecked + " spanStart=" + start);
        Map<String, String> traceParams = new HashMap<>();
        traceParams.put("status", isChecked ? "1" : "0");
        DataReporter.reportTraceImmediateEvent(context, "006|002|01|040", DataReporter.priorityLow, traceParams, null, false);

        Editable contextNotes = contentEditText.getEditableText();
        // Toggling needs start at a line start (offset 0, or right after '\n') that holds a
        // NotesCheckLeadingSpan. Anything else is left untouched.
        if (!isInsert) {
            NotesCheckLeadingSpan[] spans = contentEditText
                    .getEditableText().getSpans(start, start + 1, NotesCheckLeadingSpan.class);
            if ((start > 0 && '\n' != contextNotes.charAt(start - 1)) || spans == null || spans.length == 0) {
                NoteLog.debug("EditWidgetFragment", "---switchCheckboxImageSpan not a checkbox---");
                return;
            }
        }

        NotesImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(start, start + 1,
                NotesImageSpan.class);
        // insert or delete a checkbox in the first column
        if (isInsert) {
            // Any marker image already at start is dropped. The inserted circle char then gets an
            // unchecked placeholder image.
            if (imageSpans.length > 0) {
                contextNotes.removeSpan(imageSpans[0]);
            }

            contextNotes.insert(start, NoteInfo.CIRCLE_CHAR);

            NotesImageSpan imageSpan = new NotesImageSpan(editWidget, getPlaceholderBitmap(false), 1);
            contextNotes.setSpan(imageSpan, start, start + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        // check or uncheck the checkbox
        if (isChecked) {
            try {

                // Sync on the command queue is suspended while the item is moved and its marker
                // rewritten.
                CommandQueue.getInstance().updateFlagStack(CommandQueue.FLAG_SuspendSync);
                // sink the checked item first
                int nextCheckItemStart = checkItemHelper.sinkCheckedItem(contextNotes, start);
                // -1 from the helper means the item cannot be moved. The text is not edited
                // further.
                if (nextCheckItemStart == -1) {
                    NoteLog.debug("EditWidgetFragment", "<sinkCheckedItem> invalid op");
                    return;
                }
                if (imageSpans.length > 0) {
                    contextNotes.removeSpan(imageSpans[0]);
                }
                // set checked symbol
                contextNotes.replace(nextCheckItemStart, nextCheckItemStart + 1, NoteInfo.BULLET_CHAR);
                NotesImageSpan imageSpan = new NotesImageSpan(editWidget,
                        getPlaceholderBitmap(true), 1);
                contextNotes.setSpan(imageSpan, nextCheckItemStart, nextCheckItemStart + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The strike runs from the marker to the next newline, or to the end of the text
                // when none follows. For example, marker 10 and newline 18 give 10..18.
                // EXCLUSIVE_INCLUSIVE lets text typed at the end of the strike extend it.
                int endPos = contextNotes.toString().indexOf("\n", nextCheckItemStart);
                if (endPos > nextCheckItemStart) {
                    contextNotes.setSpan(new CheckedStrikeSpan(), nextCheckItemStart, endPos, Editable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    contextNotes.setSpan(new CheckedStrikeSpan(), nextCheckItemStart, contextNotes.length(), Editable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                CommandQueue.getInstance().updateFlagStack(CommandQueue.FLAG_ResumeSync);
            } catch (Exception e) {
                NoteLog.error("EditWidgetFragment", "---sinkCheckedItem FAILED---" + e);
            }
        } else {
            try {

                CommandQueue.getInstance().updateFlagStack(CommandQueue.FLAG_SuspendSync);
                // float the unchecked item
                int nextCheckItemStart = checkItemHelper.floatUncheckedItem(contextNotes, start);
                if (nextCheckItemStart == -1) {
                    NoteLog.debug("EditWidgetFragment", "<floatUncheckedItem> invalid op");
                    return;
                }
                if (imageSpans.length > 0) {
                    contextNotes.removeSpan(imageSpans[0]);
                }

                // set unchecked symbol
                contextNotes.replace(nextCheckItemStart, nextCheckItemStart + 1, NoteInfo.CIRCLE_CHAR);
                NotesImageSpan imageSpan = new NotesImageSpan(editWidget,
                        getPlaceholderBitmap(false), 1);
                contextNotes.setSpan(imageSpan, nextCheckItemStart, nextCheckItemStart + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // remove all the CheckedStrikeSpan on this line
                CheckedStrikeSpan[] strikes = contentEditText.getEditableText().getSpans(
                        nextCheckItemStart, nextCheckItemStart + 1, CheckedStrikeSpan.class);
                for (CheckedStrikeSpan strike : strikes)
                    contextNotes.removeSpan(strike);

                CommandQueue.getInstance().updateFlagStack(CommandQueue.FLAG_ResumeSync);
            } catch (Exception e) {
                NoteLog.error("EditWidgetFragment", "---floatUncheckedItem FAILED---" + e);
            }
        }
    }

}
