package com.android.notes;

import android.Manifest;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.notes.appwidget.WidgetAddHelper;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.editing.EditCallbacks;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.javabean.NoteRef;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.notetype.WidgetVoiceCreateBean;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.span.render.SpanRender;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.CommonUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.StateButton;
import com.android.notes.vcd.VivoDataReporter;
import com.vivo.app.VivoContextListDialog;
import com.vivo.camerascan.CameraScanActivity;
import com.vivo.provider.VivoSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Editor fragment for a single note. It handles quick-launch actions, the recording state of the
 * current record span, encrypting and decrypting the note, and opening pictures embedded in the
 * note text.
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, EditCallbacks.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    /**
     * Uses the add action of EditorActions under this class's name, so callers can compare against
     * it here.
     */
    public static String STATE_NEW = EditorActions.actionAdd;

    private Context context;
    EditWidget editWidget;
    private StateButton voiceButton;
    private StyleButton highlightButton;
    private StateButton alarmOnButton;
    private StateButton alarmOffButton;
    private LinearLayout remindLayout;
    private LinedEditText contentEditText;
    TitleEditText titleEditText;
    private SpanRender spanHelper;
    private AlertDialog clearDialog;
    private AlertDialog encryptConfirmDialog;
    private RecordSpanHelper recordManager;
    private RecordSpan currentRecordSpan = null;
    private AudioRecorder2 recorderController;
    NotesSaveLoadHelper noteEditor;
    private File pictureFile;
    private int insertPosition = 0;
    private ProgressDialog progressDialog;
    public boolean alarmEnabled = false;
    private TelephonyManager telephonyManager;
    private boolean isStarted;
    private int insertPosition2 = 0;
    private boolean isBusy = false;
    private String cameraPath;
    private boolean isOpeningPicture;
    private boolean isRecordingVoice = false;
    private boolean hasPassword = false;
    private AlertDialog alertDialog;
    private WidgetVoiceCreateBean voiceCreateBean;
    private int initialFontType = 0;
    private float initialFontScale = 0.0f;
    private ImageView clearButton;
    private SkinButton confirmButton2;
    private VivoContextListDialog contextDialog;
    private boolean charStyleChanged = false;
    private int launchMode = -1;
    private ArrayList<Uri> imageUris;
    private boolean isFirstShow = true;

    /**
     * Listener on noteEditor. Loading copies the note state and edit mode; saving resets the
     * static activeNoteCount and raises isNoteSaving.
     */
    private class NoteStateCallback implements NotesSaveLoadHelper.OnNoteStateListener {
        @Override
        public void onNoteLoaded() {
            noteState = noteEditor.getNoteInfo().getState();
            applyEditMode(noteEditor.getEditMode());
            if (uiHandler != null) {
                // The title and subtitle are set through uiHandler, and noteInfo is read when the
                // runnable runs, not when it is posted. If uiHandler is null the header text is
                // not updated at all.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().titleText);
                        subtitleView.setText(noteEditor.getNoteInfo().subtitleText);
                    }
                });
            }
        }

        @Override
        public void onNoteSaving() {
            Logger.d("EditWidgetFragment", "---enter onNoteSaving---");
            EditWidgetFragment.activeNoteCount = 0;
            isNoteSaving = true;
        }
    }

    /**
     * Only the picture-cache clear action is handled. It drops the cached bitmap named by the
     * "picture" extra, and other actions are ignored.
     */
    private class ClearPictureCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String pictureName = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeCache(pictureName);
            }
        }
    }

    /**
     * Snapshot of the focused editor inside contentLayout2. The focused child must be a
     * RelativeLayout for the cast to hold. If nothing is focused, or the focused child is not
     * R.id.content, editText stays null and cursorPosition stays 0.
     */
    private class FocusedEditState {
        LinedEditText editText;
        int cursorPosition;
        RelativeLayout focusedLayout;

        FocusedEditState() {
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (editText == null) {
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    // The cursor is placed after the last character, so a 12-character text gives
                    // position 12.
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

        public void setEditText(LinedEditText text) {
            this.editText = text;
        }
    }

    /**
     * Drag shadow drawn as a plain light-gray block instead of a picture of the view.
     */
    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable = new ColorDrawable(Color.LTGRAY);

        ColorShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view in each dimension, so a 200x100 view gives a 100x50
            // shadow. The drawable keeps the full bounds, but it is a solid fill, so the smaller
            // canvas is still fully covered.
            shadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Chooses one of three scanner entry points, and all of them use request code 12, so results
     * arrive on the same path. Without camera permission, the first path only requests it with
     * code 132 and starts nothing.
     */
    private void startCameraScan() {
        if (CommonUtils.isAiServiceSupported(context)) {
            if (PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(context, CameraScanActivity.class);
                intent.putExtra("from_activity", "com.android.notes.EditWidget");
                startActivityForResult(intent, 12);
                // The transition is overridden right after the start call so the camera animation
                // replaces the default one.
                editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
            } else {
                List<String> requiredPermissions = new ArrayList<String>();
                requiredPermissions.add(Manifest.permission.CAMERA);
                PermissionUtils.requestDeniedFragmentPermissions(this, requiredPermissions, 132);
            }
        } else if (StaticUtils.isVtouchSupported(context) &&
                StaticUtils.isActivityResolvable(context, StaticUtils.createVtouchLauncherIntent())) {
            Intent intent = StaticUtils.createVtouchLauncherIntent();
            intent.putExtra("mode", 103);
            intent.putExtra("come_from", "fromNote");
            intent.putExtra("from_activity", "com.android.notes.EditWidget");
            startActivityForResult(intent, 12);
            editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.vivo.scanner", "com.vivo.scanner.view.SingleModelActivity");
            intent.putExtra("mode", 103);
            intent.putExtra("come_from", "fromNote");
            intent.putExtra("from_activity", "com.android.notes.EditWidget");
            startActivityForResult(intent, 12);
            editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
        }
    }

    /**
     * Runs one action for a quick-launch mode. Modes not listed here do nothing. The early returns
     * below for modes 4 and 5 (access tips pending, or an off-hook call) leave launchMode
     * unchanged, because they skip the reset at the end.
     */
    public void handleQuickLaunch(int quickLaunchMode) {
        if (quickLaunchMode > 0) {
            Logger.d("EditWidgetFragment", "---quick launch num=" + quickLaunchMode);
        }

        if (NotesUtils.shouldPopupAccessTips(context)
                && (4 == quickLaunchMode || 5 == quickLaunchMode)) {
            return;
        }

        switch (quickLaunchMode) {
            case 1:
                VivoDataReporter.reportTraceImmediateEvent(context, "016|005|01|040", VivoDataReporter.priorityHigh, null, null, false);
                insertEnterKey();
                break;
            case 2:
                VivoDataReporter.reportTraceImmediateEvent(context, "016|003|01|040", VivoDataReporter.priorityHigh, null, null, false);
                launchCamera();
                break;
            case 3:
                if (LaunchFromUtils.notesSource != "short_cut") {
                    VivoDataReporter.reportTraceImmediateEvent(context, "016|001|01|040", VivoDataReporter.priorityHigh, null, null, false);
                }
                break;
            case 4: {
                Logger.d("EditWidgetFragment", "EditWidgetFragment,insert a new NotesRecordSpan");
                // Recording is refused while a call is off-hook; a toast is shown and nothing is
                // prepared.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logger.d("EditWidgetFragment", "EditWidgetFragment,mTelephonyManager.getCallState():" + telephonyManager.getCallState());
                    String toast = context.getResources().getString(R.string.call_not_record);
                    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                // prepareForRecord runs before the permission check, so it also runs when
                // recording does not start.
                prepareForRecord();
                LinedEditText editText = this.contentEditText;
                if (editText != null) {
                    editText.toString().length();
                }

                // Recording only starts when requestNotesPermissions returns true.
                if (PermissionUtils.requestNotesPermissions(editWidget)) {
                    if (LaunchFromUtils.notesSource != "short_cut") {
                        VivoDataReporter.reportTraceImmediateEvent(context, "016|004|01|040", VivoDataReporter.priorityHigh, null, null, false);
                        startOrdinaryRecord();
                    }
                }
            }
            break;
            case 5:
                if (PermissionUtils.isPermissionNotRequired(editWidget)) {
                    VivoDataReporter.reportTraceImmediateEvent(context, "016|002|01|040", VivoDataReporter.priorityHigh, null, null, false);
                    // remindLayout is created lazily, and it must exist before it is passed to
                    // showBottomSelector.
                    if (remindLayout == null) {
                        initAlarmView();
                    }
                    showBottomSelector(voiceButton, remindLayout);
                    setupAlarmTime(false);
                }
                break;
            case 9:
                startCameraScan();
                break;
            case 6: {
                // Mode 6 reads voiceCreateBean, so the bean must be set before this mode is
                // dispatched.
                String voiceContent = voiceCreateBean.getVoiceCreateContent();
                String voiceCreatePackage = voiceCreateBean.getVoiceCreatePackage();
                String voiceAlarmTime = voiceCreateBean.getVoiceCreateAlarm();
                long voiceCreateAlarmMillis = voiceCreateBean.getCreateAlarmMillis();

                Logger.d("EditWidgetFragment", "---quick create note---mVoiceContent=" + voiceContent +
                        ", mCreateAlarmPackage=" + voiceCreatePackage +
                        ", mVoiceAlarm=" + voiceAlarmTime +
                        ", mCreateAlarmMillis=" + voiceCreateAlarmMillis);

                // Voice text is appended at the end of the content. When it comes from the scanner
                // package, the cursor then moves to the start.
                if (voiceContent != null && !"".equals(voiceContent)) {
                    contentEditText.getEditableText().insert(contentEditText.getText().length(), voiceContent);
                    if (voiceCreatePackage != null && "com.vivo.scanner".equals(voiceCreatePackage)) {
                        setCursorPosition(0);
                    }

                    // A usable alarm string takes precedence over the millisecond value. Null, ""
                    // or "None" fall back to voiceCreateAlarmMillis. For the aivoice package, 1003
                    // is sent when the string parses to a positive time and 1004 when it does not.
                    // 1001 is sent when there is no string and millis is 0 or less. A positive
                    // millis sends no code.
                    if (voiceAlarmTime != null && !"".equals(voiceAlarmTime) &&
                            !"None".equals(voiceAlarmTime)) {
                        long reminderTime = StaticUtils.convertTimeStringToMillis(voiceAlarmTime);
                        if (reminderTime > 0) {
                            showReminder(reminderTime);
                            if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                                VoiceUtils.respondResult(1003);
                            }
                        } else {
                            if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                                VoiceUtils.respondResult(1004);
                            }
                        }
                    } else {
                        if (voiceCreateAlarmMillis > 0) {
                            showReminder(voiceCreateAlarmMillis);
                        } else {
                            if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                                VoiceUtils.respondResult(1001);
                            }
                        }
                    }
                } else {
                    // With no voice text, only the alarm string is used and the millisecond value
                    // is ignored. The aivoice package always gets 1002 here, whether or not a
                    // reminder was set.
                    if (voiceAlarmTime != null && !"".equals(voiceAlarmTime) &&
                            !"None".equals(voiceAlarmTime)) {
                        long reminderTime = StaticUtils.convertTimeStringToMillis(voiceAlarmTime);
                        if (reminderTime > 0) {
                            showReminder(reminderTime);
                        }
                    }
                    if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                        VoiceUtils.respondResult(1002);
                    }
                }
                break;
            }
            case 11:
                setupAlarmTime(false);
                break;
            default:
                break;
        }
        // The reset keeps a handled mode from being run again, but none of the early returns above
        // reach it.
        launchMode = -1;
    }

    private void addWidgetToDesktop() {
        Logger.d("EditWidgetFragment", "---fixToDesktop---id:" + noteEditor.getNoteInfo().getCreatedTime());
        // The cast keeps only the low 32 bits of the created time, so this task id can differ from
        // the long note_id extra sent below. The task is registered before the broadcast goes out.
        WidgetAddHelper.getInstance().addWidgetTask((int) noteEditor.getNoteInfo().getCreatedTime(), SystemClock.elapsedRealtime());
        Intent intent = new Intent("vivo.intent.action.WIDGET_ADD");
        intent.putExtra("packageName", "com.android.notes");
        intent.putExtra("className", "com.android.notes.EditNote");
        intent.putExtra("widgetPackageName", "com.android.notes");
        intent.putExtra("widgetClassName", "com.android.notes.appwidget.ExhibitionAppWidgetProvider");
        intent.putExtra("note_id", noteEditor.getNoteInfo().getCreatedTime());
        context.sendBroadcast(intent);
        Toast.makeText(context, context.getString(R.string.create_widget_success), Toast.LENGTH_SHORT).show();
    }

    private void showDecryptConfirmDialog() {
        // Stored in clearDialog so the negative button can dismiss this exact instance.
        clearDialog = new AlertDialog.Builder(editWidget)
                .setTitle(R.string.create_widget)
                .setMessage(R.string.create_widget_decrypt)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        launchSettings(11);
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog2(clearDialog);
                    }
                })
                .create();
        showDialog(clearDialog);
    }

    private void showEncryptConfirmDialog() {
        // Stored in a field so the negative button can dismiss this exact instance.
        encryptConfirmDialog = new AlertDialog.Builder(editWidget)
                .setTitle(R.string.encrypt_note_dialog_title)
                .setMessage(R.string.encrypt_note_dialog_content)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        launchSettings(8);
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog2(encryptConfirmDialog);
                    }
                })
                .create();
        showDialog(encryptConfirmDialog);
    }

    /**
     * The created time is used as the row id in the note URI, so ContentUris.parseId below returns
     * that same value. The row is updated before the calendar change. A calendar failure is only
     * logged and does not undo the decryption.
     */
    private void decryptNote() {
        Uri u = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteEditor.getNoteInfo().getCreatedTime());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 0);
        values.put("dirty", 1);
        // lastTime is captured before the update, while noteInfo still holds the reminder.
        StaticUtils.lastTime = noteEditor.getNoteInfo().getRemindTime();
        context.getContentResolver().update(u, values, null, null);
        alarmEnabled = false;
        alarmOnButton.setVisibility(View.VISIBLE);
        alarmOffButton.setVisibility(View.GONE);
        StaticUtils.sendShowEncryptedContent(context);
        try {
            long oldCalAlarm = noteEditor.getNoteInfo().getAlarmId();
            // The calendar is only touched when the note has an alarm id above 0.
            if (oldCalAlarm > 0) {
                NoteRef noteRef = new NoteRef(1, ContentUris.parseId(u), noteEditor.getNoteInfo().getContent(), oldCalAlarm);
                CalendarManager2.getInstance(context).submitChange(noteRef);
            }
        } catch (Exception e) {
            Logger.d("EditWidgetFragment", "decryptNote, delete calender FAILED!+" + e);
        }
    }

    /**
     * Mirror of decryptNote with the flags inverted. Note that the calendar NoteRef here is built
     * without the note content.
     */
    private void encryptNote() {
        Uri u = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteEditor.getNoteInfo().getCreatedTime());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        values.put("dirty", 1);
        StaticUtils.lastTime = noteEditor.getNoteInfo().getRemindTime();
        context.getContentResolver().update(u, values, null, null);
        alarmEnabled = true;
        alarmOnButton.setVisibility(View.GONE);
        alarmOffButton.setVisibility(View.VISIBLE);
        // The note list is reloaded only when this screen was opened with a searchText extra.
        if (editWidget.getIntent().getStringExtra("searchText") != null) {
            editWidget.reloadNotes(noteEditor.getPendingFlag());
        }
        StaticUtils.flagE = false;
        StaticUtils.sendBlurEncryptedContent(context);
        try {
            long oldCalAlarm = noteEditor.getNoteInfo().getAlarmId();
            if (oldCalAlarm > 0) {
                NoteRef noteRef = new NoteRef(3, ContentUris.parseId(u));
                CalendarManager2.getInstance(context).submitChange(noteRef);
            }
        } catch (Exception e) {
            Logger.d("EditWidgetFragment", "encryptNote, delete calender FAILED!+" + e);
        }
    }

    /**
     * Syncs the current record span with the recorder state. Only these duration pairs change:
     * 2->4 in state 4, 18->19 in state 3, 19->18 in state 2, and 4->2 in state 1. Any other value
     * is left as is. When the span has no record, the method returns before releaseRecorder.
     */
    @Override
    public void onRecordStateChanged(int state) {
        this.currentRecordSpan = recordManager.getRecordSpan();
        if (currentRecordSpan != null && recorderController != null) {
            Logger.d("EditWidgetFragment", "onStateChanged,recordState:" + recorderController.getRecordState());
            RecordInfo record = currentRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            record.endTime = noteEditor.getNoteInfo().getLevel();
            // 4: recording paused
            if (recorderController.getRecordState() == 4) {

                Logger.d("EditWidgetFragment", "Recorder.RECORDING_PAUSE_STATE:4");
                if (uiHandler != null) {
                    Logger.d("EditWidgetFragment", "onStateChanged,removeMessages,MSG_UPDATE_NOTIFY_RECORD_TIME");
                    // 4097: record time notification update
                    uiHandler.removeMessages(4097);
                    // Passing null removes every pending message and runnable on uiHandler, not
                    // just 4097. This includes a posted title update.
                    uiHandler.removeCallbacksAndMessages(null);
                }

                if (record.duration == 2) {
                    record.duration = 4;
                    currentRecordSpan.updateRecord(record);
                }

                setModified(true);
                resetRecorder();
            } else if (recorderController.getRecordState() == 3) {

                if (record.duration == 18) {
                    record.duration = 19;
                    currentRecordSpan.updateRecord(record);
                }
                resetRecorder();
            } else if (recorderController.getRecordState() == 2) {

                if (record.duration == 19) {
                    record.duration = 18;
                    currentRecordSpan.updateRecord(record);
                }

                resetRecorder();
            } else if (recorderController.getRecordState() == 1) {

                if (record.duration == 4) {
                    record.duration = 2;
                    currentRecordSpan.updateRecord(record);
                }

                resetRecorder();
                if (isStarted) {
                    // Removing before sending keeps at most one pending 4097.
                    uiHandler.removeMessages(4097);
                    uiHandler.sendEmptyMessage(4097);
                }
            }
        } else if (recorderController != null && recorderController.getRecordState() == 0) {
            recorderController.prepareRecording();
        }
        if (recorderController != null) {
            recorderController.releaseRecorder();
        }
    }

    @Override
    public void onRecordError(int error) {
        Logger.d("EditWidgetFragment", "onError,error:" + error);
        resetRecordSpans();
    }

    @Override
    public void onRecordStopped() {
        recordManager.refreshPlayComplete();
    }

    /**
     * On any failure the defaults stay: type 0 and scale 0.0f. If the font type read throws, the
     * scale is not read either.
     */
    private void initFontParameters() {
        try {
            initialFontType = Settings.System
                    .getInt(context.getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
            initialFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
            Logger.d("EditWidgetFragment", "initFontParameters,mInitialFontType:" + initialFontType + ",mInitialFontScale:" + initialFontScale);
        } catch (Exception e) {
            Logger.d("EditWidgetFragment", "initFontParameters,exception:" + e);
        }
    }

    private void updateSpans(Editable editText) {
        spanHelper.processInvalidRecordTagsBeforeSave(editText);
    }

    /**
     * Positions outside 0..length are ignored silently. A 5-character text accepts 0 through 5.
     */
    private void setCursorPosition(int position) {
        try {
            if (position >= 0 && position <= contentEditText.getText().length()) {
                contentEditText.setSelection(position);
            }
        } catch (Exception e) {
            Logger.d("EditWidgetFragment", "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Requires 0 <= start <= end <= length. A reversed range such as (4, 2) is ignored, not
     * swapped.
     */
    private void setSelectionRange(int startPos, int endPos) {
        try {
            if (startPos >= 0 && startPos <= endPos && endPos <= contentEditText.getText().length()) {
                contentEditText.setSelection(startPos, endPos);
            }
        } catch (Exception e) {
            Logger.d("EditWidgetFragment", "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Opens a picture by its file name under the ".vivoNotes" picture folder. "_tuya" files go to
     * the sketch editor, and all others go to a gallery view action along with every picture in
     * the note.
     */
    private void openPicture(String pictureName) {
        if (pictureName == null) {
            return;
        }
        Logger.d("EditWidgetFragment", "onTouch : pictureName=" + pictureName);
        FileUtils2 fileUtils = FileUtils2.getInstance(this.context);
        cameraPath = fileUtils.getPicturePath(".vivoNotes") + "/" + pictureName;
        pictureFile = new File(cameraPath);
        if (!pictureFile.exists()) {
            // fall back to the thumbnail when the original image is missing
            if (cameraPath.contains("_gallery")) {
                pictureFile = new File(cameraPath.replace("_gallery", "_gallery_thumb"));
            } else if (cameraPath.contains("_camara")) {
                pictureFile = new File(cameraPath.replace("_camara", "_camara_thumb"));
            }
        }

        // Reached when neither the original nor the thumbnail exists as a regular file.
        if (pictureFile == null || (pictureFile != null && !pictureFile.exists()) || !pictureFile.isFile()) {
            return;
        }

        if (cameraPath.contains("_tuya")) {
            // A thumbnail name is mapped back to the full "_tuya" file before editing. That full
            // file is not checked for existence again.
            if (cameraPath.contains("_tuya_thumb")) {
                cameraPath = cameraPath.replace("_tuya_thumb", "_tuya");
                pictureFile = new File(cameraPath);
            }
            // With a password set, the delete dialog is shown and the sketch editor is not opened.
            if (hasPassword) {
                showDeleteDialog();
                return;
            }
            if (!isOpeningPicture) {
                isOpeningPicture = true;
                editTuyaSketch(cameraPath);
                isOpeningPicture = false;
            }

        } else {
            // Viewing is blocked while the super power save property is on.
            if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                Toast.makeText(context, context.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isOpeningPicture) {
                isOpeningPicture = true;
                Intent intent = new Intent();
                intent.setAction("com.vivo.gallery.ACTION_VIEW");
                intent.addFlags(0x8000);
                Uri dataUri = fileUtils.createPhotoFileProviderUri(editWidget, intent, pictureFile, 1);
                // setFlags replaces the 0x8000 flag added above. 1 is
                // Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the viewer read the content
                // URI.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(1);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                intent.setDataAndType(dataUri, "image/*");
                Bundle bundle = new Bundle();
                ArrayList<String> imageUris = new ArrayList<>();
                Matcher m = NoteInfo.IMG_PATTERN.matcher(contentEditText.getText().toString());
                EmptyImageSpanEssentialUtils emptyImageSpanEssentialUtils = new EmptyImageSpanEssentialUtils(context);
                // collect every picture of the note so the gallery can page through them
                while (m.find()) {
                    // The part marker is stripped so that only the file name remains.
                    String imageName = m.group().replaceAll("__END_OF_PART__", "");
                    String imagePath = fileUtils.getPicturePath(".vivoNotes") + "/" + imageName;
                    boolean isRootExist = emptyImageSpanEssentialUtils.isRootExist(context, imageName);
                    Logger.v("EditWidgetFragment", "isRootExist=" + isRootExist);
                    // The same thumbnail fallback as for the tapped picture is applied to each
                    // entry.
                    if (!isRootExist) {
                        if (imagePath.contains("_gallery")) {
                            imagePath = imagePath.replace("_gallery", "_gallery_thumb");
                        } else if (imagePath.contains("_camara")) {
                            imagePath = imagePath.replace("_camara", "_camara_thumb");
                        }
                    }
                    Uri uri = fileUtils.createPhotoFileProviderUri(editWidget, intent, new File(imagePath), 1);
                    // A content URI string is used when the provider gives one; otherwise the
                    // plain path stays in the list.
                    if (uri != null) {
                        imagePath = uri.toString();
                    }
                    Logger.v("EditWidgetFragment", "--jumpToPhoto-- : path=" + imagePath + "  uri=" + dataUri.toString());
                    imageUris.add(imagePath);
                }
                // indexOf compares strings. It gives -1 when the tapped picture's URI string is
                // not among the collected entries, and -1 is passed on as is.
                int imageIndex = imageUris.indexOf(dataUri.toString());
                Logger.d("EditWidgetFragment", "---image uri=" + dataUri.toString() + " index=" + imageIndex);
                bundle.putStringArrayList("ImagesUri", imageUris);
                bundle.putInt("Index", imageIndex);
                intent.putExtras(bundle);
                intent.putExtra("BBKNotes", true);

                // Launch failures are only logged, and no message is shown to the user.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d("EditWidgetFragment", "com.vivo.gallery.ACTION_VIEW FAILED!!!" + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.d("EditWidgetFragment", "com.vivo.gallery.ACTION_VIEW FAILED!!!" + e);
                    e.printStackTrace();
                }
            }

        }
    }

}
