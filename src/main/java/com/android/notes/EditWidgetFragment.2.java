package com.android.notes;

import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.command.CommandQueue;
import com.android.notes.command.TextCommand;
import com.android.notes.command.ToggleTextCommand;
import com.android.notes.command.table.TableTextChange;
import com.android.notes.command.table.TableTextCommand;
import com.android.notes.command.undo.UndoableCommand;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.provider.VivoSettings;
import java.util.Calendar;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;
    Uri noteUri;
    EditWidget editWidget;
    private Context context;
    private String currentMode;
    private CustomScrollView scrollView;
    private StateButton recordButton;
    private RelativeLayout rootLayout;
    private LinedEditText contentEditText;
    private TextView titleView;
    private StateButton toolbarButton;
    private StateButton desktopButton;
    NotesSaveLoadHelper noteEditor;
    private boolean isNoteSaving = false;
    private TextView alarmHintText;
    private long lastEditTime;
    private int initialFontType = 0;
    private float initialFontScale = 0.0f;
    private TableWrapperLayout tableLayout;
    private boolean isInsertingTable = false;
    private SpeechHelper speechHelper;
    private String action = EditWidgetFragment.STATE_EDIT;
    TitleEditText titleEditText;
    private FocusedEditState focusState;
    private AlertDialog deleteDialog;
    private AlertDialog imageDialog;
    boolean isFocusLocked;
    public static int activeNoteCount = 0;

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {
        @Override // com.android.notes.noteseditor.NotesSaveLoadHelper.SaveCallback
        public void onSaveStarted() {
            NoteLog.d("EditWidgetFragment", "---enter onNoteSaving---");
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override // com.android.notes.noteseditor.NotesSaveLoadHelper.SaveCallback
        public void onSaveFinished() {
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            loadCachedNotes(noteEditor.getState());
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().title);
                        alarmHintText.setText(noteEditor.getNoteInfo().summary);
                    }
                });
            }
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String urlString = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(urlString);
            }
        }
    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable;

        ColorShadowBuilder(View v) {
            super(v);
            this.shadowDrawable = new ColorDrawable(-3355444);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            this.shadowDrawable.setBounds(0, 0, width, height);
            size.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            this.shadowDrawable.draw(canvas);
        }
    }

    private class FocusedEditState {
        RelativeLayout focusedLayout;
        LinedEditText editText;
        int cursorPosition;

        FocusedEditState() {
            this.focusedLayout = (RelativeLayout) EditWidgetFragment.this.contentLayout2.getFocusedChild();
            LinedEditText linedEditText = this.editText;
            if (linedEditText != null) {
                this.cursorPosition = linedEditText.getSelectionStart();
            } else {
                RelativeLayout relativeLayout = this.focusedLayout;
                if (relativeLayout != null && relativeLayout.getId() == R.id.content) {
                    this.editText = (LinedEditText) this.focusedLayout.findViewById(R.id.line_edit_text);
                    this.cursorPosition = this.editText.getText().length();
                }
            }
        }

        public LinedEditText getEditText() {
            return this.editText;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }
    }

    BroadcastReceiver noteActionReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLog.d("EditWidgetFragment", "action========" + action);
            if (action.equals("android.intent.action.TIME_SET")) {
                if (!EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.currentMode)) {
                    EditWidgetFragment.this.noteEditor.updateAlarm(EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmOldTime(), EditWidgetFragment.this.noteEditor.getDefaultFolderId());
                    EditWidgetFragment.this.alarmHintText.setText(EditWidgetFragment.this.noteEditor.getNoteInfo().getSummary());
                } else {
                    EditWidgetFragment.this.noteEditor.updateAlarm(EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmOldTime(), System.currentTimeMillis());
                    EditWidgetFragment.this.alarmHintText.setText(EditWidgetFragment.this.noteEditor.getNoteInfo().getSummary());
                }
                long alarmTime = EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmTime();
                if (alarmTime != -1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarmTime);
                    String[] dateStrings = StaticUtils.formatDateStrings(EditWidgetFragment.this.editWidget, calendar);
                    if (alarmTime < System.currentTimeMillis()) {
                        dateStrings[0] = EditWidgetFragment.this.context.getString(R.string.timeout);
                        dateStrings[1] = EditWidgetFragment.this.context.getString(R.string.timeout);
                        EditWidgetFragment.this.noteEditor.getNoteInfo().setAlarmState(0);
                    }
                    EditWidgetFragment.this.showAlarmTime(true, dateStrings, true);
                }
            } else if (action.equals("com.vivo.notes.voice_share_note")) {
                if (EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.currentMode) && EditWidgetFragment.this.noteEditor.getPendingFlag() == EditWidgetFragment.this.editWidget.getCurrentPagerItem()) {
                    NoteLog.d("EditWidgetFragment", "---mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", currentPosition=" + EditWidgetFragment.this.editWidget.getCurrentPagerItem() + ", mState=" + EditWidgetFragment.this.currentMode);
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(EditWidgetFragment.this.editWidget, NotesSharePreviewActivity.class);
                    String noteshareContent = EditWidgetFragment.this.contentEditText.getText().toString();
                    String shareTarget = intent.getStringExtra("voice_share_target");
                    String shareDirection = intent.getStringExtra("voice_share_direction");
                    if (noteshareContent != null) {
                        shareIntent.putExtra("modify_time", EditWidgetFragment.this.noteEditor.getNoteInfo().getModifyTime());
                        shareIntent.putExtra("isForShare", true);
                        shareIntent.putExtra("voice_share_target", shareTarget);
                        shareIntent.putExtra("voice_share_direction", shareDirection);
                        shareIntent.putExtra("android.intent.extra.TEXT", noteshareContent);
                        shareIntent.putExtra("style_position", EditWidgetFragment.this.getTextRange(-1, -1, EditWidgetFragment.this.contentEditText.getEditableText()));
                        EditWidgetFragment.this.startActivity(shareIntent);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_create_note")) {
                NoteLog.d("EditWidgetFragment", "---second turn after voice create, insert content=" + intent.getStringExtra("voice_create_content") + ", mState=" + EditWidgetFragment.this.currentMode);
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.currentMode)) {
                    String currentTitle = "";
                    String currentContent = "";
                    String newTitle = "";
                    String newContent = "";
                    if (EditWidgetFragment.this.titleEditText.getText() != null) {
                        currentTitle = EditWidgetFragment.this.titleEditText.getText().toString();
                    }
                    if (EditWidgetFragment.this.contentEditText.getText() != null) {
                        currentContent = EditWidgetFragment.this.contentEditText.getText().toString();
                    }
                    if (intent.getStringExtra("voice_create_title") != null) {
                        newTitle = intent.getStringExtra("voice_create_title");
                    }
                    if (intent.getStringExtra("voice_create_content") != null) {
                        newContent = intent.getStringExtra("voice_create_content");
                    }
                    if (intent.getStringExtra("voice_create_uri") != null) {
                        EditWidgetFragment.this.noteUri = Uri.parse(intent.getStringExtra("voice_create_uri"));
                        EditWidgetFragment.this.noteEditor.getNoteInfo().setNoteUri(EditWidgetFragment.this.noteUri);
                    }
                    if ((currentTitle + currentContent).equals(newTitle + newContent)) {
                        NoteLog.d("EditWidgetFragment", "VOICE_CREATE_ACTION, same content, do not insert");
                    } else {
                        if (!TextUtils.isEmpty(newTitle)) {
                            EditWidgetFragment.this.titleEditText.getEditableText().insert(EditWidgetFragment.this.titleEditText.getText().length(), newTitle);
                        }
                        if (!TextUtils.isEmpty(newContent)) {
                            EditWidgetFragment.this.contentEditText.getEditableText().insert(EditWidgetFragment.this.contentEditText.getText().length(), newContent);
                        }
                        VoiceUtils.respondResult(1001);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.currentMode) || EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.currentMode)) {
                    NoteLog.d("EditWidgetFragment", "---voice cancel action, mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", mState=" + EditWidgetFragment.this.currentMode);
                    if (!PermissionUtils.isInLockTaskMode2()) {
                        Intent goback = new Intent(EditWidgetFragment.this.editWidget, Notes.class);
                        goback.addFlags(32768);
                        goback.addFlags(268435456);
                        EditWidgetFragment.this.startActivity(goback);
                    }
                    VoiceUtils.respondResult(1011);
                    EditWidgetFragment.this.clickTitleLeftButton2();
                }
            } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.currentMode) || EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.currentMode)) {
                    NoteLog.d("EditWidgetFragment", "---voice add alarm action, mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", mState=" + EditWidgetFragment.this.currentMode);
                    long alarmTime2 = StaticUtils.convertTimeStringToMillis(intent.getStringExtra("voice_create_alarm"));
                    EditWidgetFragment.this.showReminder(alarmTime2);
                    VoiceUtils.respondResult(1013);
                }
            } else if (action.equals("com.vivo.notes.voice_save_note")) {
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.currentMode) || EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.currentMode)) {
                    NoteLog.d("EditWidgetFragment", "---voice save action, mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", mState=" + EditWidgetFragment.this.currentMode);
                    EditWidgetFragment.this.saveAndFinish();
                    VoiceUtils.respondResult(1007);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (EditWidgetFragment.this.imageDialog != null && EditWidgetFragment.this.imageDialog.isShowing() && NetworkHelper.getInstance().getNetworkType() != -1) {
                    NoteLog.d("EditWidgetFragment", "<onReceive>, Network connected, NoNetWorkDialog dismiss.");
                    EditWidgetFragment.this.dismissDialog2(EditWidgetFragment.this.imageDialog);
                }
            } else if (action.equals("desktop_type_changed_action")) {
                NoteLog.d("EditWidgetFragment", "<onReceive>, desktop type changed.");
                if (StaticUtils.isExploreDesktop) {
                    EditWidgetFragment.this.desktopButton.setVisibility(8);
                } else {
                    EditWidgetFragment.this.desktopButton.setVisibility(0);
                }
            }
        }
    };
    BroadcastReceiver closeSelfReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            NoteLog.d("EditWidgetFragment", "---receive close self broadcast---" + intent.getAction());
            EditWidgetFragment.this.dismissDialog2(EditWidgetFragment.this.deleteDialog);
            if (intent.getAction().equals("com.android.notes.action.FINISH_SELF")) {
                if (EditWidgetFragment.this.isResumed()) {
                    EditWidgetFragment.this.closeNote();
                    EditWidgetFragment.this.editWidget.finishAffinity();
                }
            } else if (intent.getAction().equals("android.intent.action.FONT_CONFIG_CHANGED") || intent.getAction().equals("com.android.notes.colse.editnotes") || intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                if (intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                    if (Settings.System.getInt(context.getContentResolver(), VivoSettings.System.VISIT_MODE, 0) == 1) {
                        EditWidgetFragment.this.closeNote();
                        EditWidgetFragment.this.editWidget.finish();
                        return;
                    }
                    return;
                }
                EditWidgetFragment.this.closeNote();
                EditWidgetFragment.this.editWidget.finish();
            } else if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                try {
                    int currentFontType = Settings.System.getInt(EditWidgetFragment.this.context.getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
                    float currentFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
                    NoteLog.d("EditWidgetFragment", "mReceiverCloseSelf,CONFIGURATION_CHANGED,currentFontType:" + currentFontType + ",mInitialFontType:" + EditWidgetFragment.this.initialFontType + ",currentFontScale:" + currentFontScale + ",mInitialFontScale:" + EditWidgetFragment.this.initialFontScale);
                    if (currentFontType != EditWidgetFragment.this.initialFontType) {
                        EditWidgetFragment.this.editWidget.finish();
                    } else if (!StaticUtils.floatEquals(currentFontScale, EditWidgetFragment.this.initialFontScale)) {
                        EditWidgetFragment.this.editWidget.finish();
                    }
                } catch (Exception e) {
                    NoteLog.d("EditWidgetFragment", "mReceiverCloseSelf,exception:" + e);
                }
            }
        }
    };
    private ContentObserver alarmObserver = new ContentObserver(new Handler()) {
        @Override // android.database.ContentObserver
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            if (!EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.currentMode) || EditWidgetFragment.this.editWidget == null || EditWidgetFragment.this.editWidget.isFinishing()) {
                return;
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Cursor cursor = null;
                    try {
                        try {
                            cursor = EditWidgetFragment.this.context.getContentResolver().query(EditWidgetFragment.this.noteUri, new String[]{"state", "alarmtime", "alarm_old_time"}, null, null, NotesUtils.getSortOrderClause());
                            if (EditWidgetFragment.this.editWidget != null && EditWidgetFragment.this.noteEditor != null && cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    EditWidgetFragment.this.noteEditor.restoreAlarmFromCursor(cursor);
                                    if (EditWidgetFragment.this.noteEditor.hasAlarm()) {
                                        Calendar calendar = Calendar.getInstance();
                                        if (EditWidgetFragment.this.noteEditor.hasAlarmOldTime()) {
                                            calendar.setTimeInMillis(EditWidgetFragment.this.noteEditor.getNoteInfo().alarmOldTime);
                                        } else {
                                            calendar.setTimeInMillis(EditWidgetFragment.this.noteEditor.getNoteInfo().alarmTime);
                                        }
                                        final String[] dateStrings = StaticUtils.formatDateStrings(EditWidgetFragment.this.context, calendar);
                                        if (EditWidgetFragment.this.noteEditor.getNoteInfo().alarmTime < System.currentTimeMillis()) {
                                            dateStrings[0] = EditWidgetFragment.this.context.getString(R.string.timeout);
                                            dateStrings[1] = EditWidgetFragment.this.context.getString(R.string.timeout);
                                            EditWidgetFragment.this.noteEditor.getNoteInfo().setAlarmState(0);
                                        }
                                        EditWidgetFragment.this.editWidget.runOnUiThread(new Runnable() {
                                            @Override // java.lang.Runnable
                                            public void run() {
                                                EditWidgetFragment.this.showAlarmTime(true, dateStrings, false);
                                            }
                                        });
                                    }
                                }
                            }
                            if (cursor == null) {
                                return;
                            }
                        } catch (Exception e) {
                            NoteLog.d("EditWidgetFragment", "---ContentObserver Exception:" + e);
                            e.printStackTrace();
                            if (cursor == null) {
                                return;
                            }
                        }
                        cursor.close();
                    } catch (Throwable th) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                }
            });
        }
    };
    private TextWatcher contentWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int changeStart;
        private int changeCount;
        private UndoableCommand pendingCommand;
        private CharSequence lastText = "";
        private boolean pendingEnter = false;
        private CharSequence textBeforeChange = null;

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.changeStart = start;
            this.changeCount = after;
            if (EditWidgetFragment.this.hasEditWidget()) {
                this.textBeforeChange = s.subSequence(0, s.length());
                if (CommandQueue.getInstance().isReady()) {
                    if (EditWidgetFragment.this.isInsertingTable) {
                        TableTextChange tableTextChange = new TableTextChange();
                        tableTextChange.setChangeType(1);
                        this.pendingCommand = new TableTextCommand(tableTextChange, EditWidgetFragment.this.tableLayout, EditWidgetFragment.this.contentEditText);
                    } else {
                        this.pendingCommand = new TextCommand(EditWidgetFragment.this.contentEditText);
                    }
                }
            }
            // Text typed right at an end-of-part marker needs line breaks around it afterwards
            this.pendingEnter = NotesUtils.endsWithText(EditWidgetFragment.this.contentEditText.getText(), start, "__END_OF_PART__") && after > 0;
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before > 0) {
                EditWidgetFragment.this.setTextDeleted(true);
            }
            if (EditWidgetFragment.this.hasEditWidget() && EditWidgetFragment.this.tableLayout.getVisibility() != 0 && this.textBeforeChange != null && CommandQueue.getInstance().isReady()) {
                NoteLog.d("EditWidgetFragment", "CommandQueue.isReady!");
                if (before < 0 || count < 0) {
                    return;
                }
                CharSequence oldText = this.textBeforeChange;
                CharSequence newText = s.subSequence(0, s.length());
                UndoableCommand command = this.pendingCommand;
                if (command != null) {
                    ((TextCommand) command).initCommand2(oldText, newText, start, before, count, s.length());
                } else {
                    this.pendingCommand = new TextCommand(oldText, newText, start, before, count, EditWidgetFragment.this.contentEditText);
                }
                CommandQueue.getInstance().addCommand(this.pendingCommand);
                if (EditWidgetFragment.this.editWidget != null) {
                    EditWidgetFragment.this.editWidget.updateTitleButtons();
                }
            }
            // Reset the line spacing so the edit text re-lays out its lines
            float lineSpacingExtra = EditWidgetFragment.this.contentEditText.getLineSpacingExtra();
            float lineSpacingMultiplier = EditWidgetFragment.this.contentEditText.getLineSpacingMultiplier();
            EditWidgetFragment.this.contentEditText.setLineSpacing(0.0f, 1.0f);
            EditWidgetFragment.this.contentEditText.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            EditWidgetFragment.this.updateWordCount(s);
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            if (!EditWidgetFragment.this.noteEditor.getNoteInfo().isModified() && (EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.currentMode) || EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.currentMode))) {
                EditWidgetFragment.this.setModified(true);
            }
            if (EditWidgetFragment.this.hasEditWidget()) {
                CommandQueue.getInstance().endTextChange();
                if (!CommandQueue.getInstance().isReady() && !ToggleTextCommand.isEnabled()) {
                    this.lastText = EditWidgetFragment.this.contentEditText.getText().toString();
                    if (this.lastText.length() <= 0 && EditWidgetFragment.this.isTextOnly()) {
                        EditWidgetFragment.this.editWidget.onContentNotEmpty();
                    } else if (EditorUtils.isNoteEmpty(EditWidgetFragment.this.noteEditor.getNoteInfo(), EditWidgetFragment.this.contentEditText, EditWidgetFragment.this.titleEditText)) {
                        EditWidgetFragment.this.editWidget.onContentEmpty();
                    } else {
                        EditWidgetFragment.this.editWidget.onContentNotEmpty();
                    }
                    NoteLog.d("EditWidgetFragment", "afterTextChanged return");
                    return;
                }
            }
            // Text typed right after a record placeholder is moved to a new line
            boolean recordEnterInserted = false;
            if (this.changeStart - 10 >= 0) {
                String content = EditWidgetFragment.this.contentEditText.getText().toString();
                if ("__RECORD__".equals(content.substring(this.changeStart - 10, this.changeStart))) {
                    boolean followedByEnter = this.changeStart < EditWidgetFragment.this.contentEditText.length()
                            && "\n".equals(EditWidgetFragment.this.contentEditText.getText().toString().substring(this.changeStart, this.changeStart + 1));
                    if (!followedByEnter) {
                        EditWidgetFragment.this.contentEditText.removeTextChangedListener(EditWidgetFragment.this.contentWatcher);
                        EditWidgetFragment.this.insertText(this.changeStart, (CharSequence) "\n");
                        EditWidgetFragment.this.contentEditText.addTextChangedListener(EditWidgetFragment.this.contentWatcher);
                        NoteLog.d("EditWidgetFragment", "---afterTextChanged---insert [Enter Key] 1---");
                        recordEnterInserted = true;
                    }
                }
            }
            if (!recordEnterInserted && this.pendingEnter) {
                if (!NotesUtils.startsWithText(EditWidgetFragment.this.contentEditText.getText(), this.changeStart, "__END_OF_PART__")
                        && !NotesUtils.startsWithText(EditWidgetFragment.this.contentEditText.getText(), this.changeStart, "\n")) {
                    EditWidgetFragment.this.contentEditText.removeTextChangedListener(EditWidgetFragment.this.contentWatcher);
                    EditWidgetFragment.this.insertText(this.changeStart, (CharSequence) "\n");
                    int min = Math.min(EditWidgetFragment.this.contentEditText.length(), this.changeStart + this.changeCount + 1);
                    if (!NotesUtils.startsWithText(EditWidgetFragment.this.contentEditText.getText(), min, "\n")) {
                        EditWidgetFragment.this.insertText(min, (CharSequence) "\n");
                    }
                    Selection.setSelection(EditWidgetFragment.this.contentEditText.getText(), this.changeStart + this.changeCount + 1);
                    EditWidgetFragment.this.contentEditText.addTextChangedListener(EditWidgetFragment.this.contentWatcher);
                }
                this.pendingEnter = false;
            }
            int wordCount = StaticUtils.getCharCount((CharSequence) EditWidgetFragment.this.contentEditText.getText().toString());
            this.selectionStart = EditWidgetFragment.this.focusState.getEditText().getSelectionStart();
            this.selectionEnd = EditWidgetFragment.this.focusState.getEditText().getSelectionEnd();
            if (wordCount <= 0 && EditWidgetFragment.this.isTextOnly()) {
                if (!EditorUtils.isNoteEmpty(EditWidgetFragment.this.noteEditor.getNoteInfo(), EditWidgetFragment.this.contentEditText, EditWidgetFragment.this.titleEditText)) {
                    EditWidgetFragment.this.editWidget.onContentNotEmpty();
                } else {
                    EditWidgetFragment.this.editWidget.onContentEmpty();
                }
            } else {
                // Warn at 9999 characters and cut back anything typed beyond that
                if (this.lastText.length() < 9999) {
                    EditWidgetFragment.activeNoteCount = 0;
                } else if (wordCount == 9999 && EditWidgetFragment.activeNoteCount == 0 && !EditWidgetFragment.this.isNoteSaving && !EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.currentMode)) {
                    Toast.makeText(EditWidgetFragment.this.editWidget, EditWidgetFragment.this.context.getResources().getString(R.string.reach_max_words), 0).show();
                    EditWidgetFragment.activeNoteCount = 0;
                    if (EditWidgetFragment.this.speechHelper != null && EditWidgetFragment.this.speechHelper.isRecognizing()) {
                        NoteLog.d("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                        EditWidgetFragment.this.speechHelper.stopRecognize();
                    }
                } else if (wordCount >= 10000 && !EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.currentMode)) {
                    Toast.makeText(EditWidgetFragment.this.editWidget, EditWidgetFragment.this.context.getResources().getString(R.string.reach_max_words), 0).show();
                    EditWidgetFragment.activeNoteCount = 1;
                    int editEnd = this.selectionEnd;
                    int startIndex = editEnd - (wordCount - 9999);
                    if (startIndex < editEnd && startIndex >= 0) {
                        NoteLog.d("EditWidgetFragment", "---afterTextChanged replace startIndex=" + startIndex + " editEnd=" + this.selectionEnd);
                        EditWidgetFragment.this.focusState.getEditText().getText().replace(startIndex, this.selectionEnd, "");
                    }
                    if (EditWidgetFragment.this.speechHelper != null && EditWidgetFragment.this.speechHelper.isRecognizing()) {
                        NoteLog.d("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                        EditWidgetFragment.this.speechHelper.stopRecognize();
                    }
                }
                if (EditorUtils.isNoteEmpty(EditWidgetFragment.this.noteEditor.getNoteInfo(), EditWidgetFragment.this.contentEditText, EditWidgetFragment.this.titleEditText)) {
                    EditWidgetFragment.this.editWidget.onContentEmpty();
                } else {
                    EditWidgetFragment.this.editWidget.onContentNotEmpty();
                }
            }
            EditWidgetFragment.this.refreshEditState();
            EditWidgetFragment.this.refreshSaveState();
            EditWidgetFragment.this.refreshLayout();
        }
    };
    private int editFrontLength = 0;
    private int editAfterLength = 0;
    private boolean isPasted = false;
}
