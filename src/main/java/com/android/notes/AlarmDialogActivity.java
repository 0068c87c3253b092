/*
 * Shows a reminder dialog for notes whose alarm time has passed, and lets the user snooze, dismiss
 * or open the note. onCreate builds the views and registers three broadcast receivers and a
 * content observer, which onDestroy unregisters. Each onResume reloads the due notes into
 * alarmItems and currentNote. Button, back and text clicks then act on currentNote through
 * updateNoteAlarm, which writes state and alarmtime back to the provider and, for a snooze, books
 * a new alarm clock. position carries the note's row index from onClick to onActivityResult when
 * an encrypted note needs unlocking first.
 */
package com.android.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.data.NoteData;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PreferenceUtils;
import com.vivo.app.VivoBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmDialogActivity extends VivoBaseActivity implements View.OnClickListener{
    String TAG = "AlarmDialogActivity";
    private TextView contentView;
    private TextView timeView;
    private Button confirmButton;
    private Button cancelButton;
    private Context mContext;
    private View container;
    SystemDialogReceiver systemDialogReceiver;
    PowerStateReceiver powerStateReceiver;
    /**
     * One map per due note, with keys note_date, note_content (title, or body when the title is
     * empty) and note_time (the curtimemillis column as a string); rebuilt on every onResume.
     */
    private List alarmItems = new ArrayList();
    /**
     * The note that snooze, dismiss and open act on; set by loadAlarmItems and stays null if no
     * due row is read.
     */
    NoteData currentNote=null;
    private Uri mMediaUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    private MediaPlayer mediaPlayer = null; // 闹铃播放器对象
    private Vibrator vibrator = null;// 手机震动的对象
    private String lockAction = "com.android.service.hallobserver.lock";
    private FinishReceiver finishReceiver = new FinishReceiver(this);
    /**
     * Row index of currentNote in the open-note query; kept in a field so onActivityResult can
     * open the same row after the unlock screen returns.
     */
    private int position = 0;
    /**
     * Time of the last accepted click, used by the 500 ms click debounce in onClick.
     */
    private long mTime = 0;

    /**
     * Watches the whole note URI tree (descendants included) from onCreate until onDestroy.
     */
    private ContentObserver mObserver = new NoteObserver(this, new Handler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "----onCreate----");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = getApplicationContext();

        // With bottom gravity, lp.y is an offset from the bottom edge, so the dialog sits 16 dp
        // above the bottom of the screen.
        if (DensityUtils.useBottomDialog() == true) {
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = DensityUtils.dpToPx(mContext, 16);
            window.setAttributes(lp);
        }
        setContentView(R.layout.notes_alarm_activity);
        contentView = (TextView) findViewById(R.id.alarm_content);
        timeView = (TextView) findViewById(R.id.alarm_time);
        confirmButton = (Button) findViewById(R.id.alarm_btn_delay);
        cancelButton = (Button) findViewById(R.id.alarm_btn_dismiss);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        container = findViewById(R.id.all_container);
        systemDialogReceiver = new SystemDialogReceiver(this);
        powerStateReceiver = new PowerStateReceiver(this);
        // Each receiver registered here must be unregistered in onDestroy; the two calls are kept
        // in matching helpers.
        registerReceivers();
        getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true, mObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from stacking duplicate rows in the list.
        if(alarmItems != null){
            alarmItems.clear();
        }else{
            alarmItems = new ArrayList();
        }
        loadAlarmItems();//加载闹钟内容
        int size = alarmItems.size();
        LogUtils.d(TAG,"<onResume> ListItems size: "+size);
        // The views are filled only when exactly one note is due; with zero or several, the
        // layout's own text stays. With one row loaded, currentNote is that row, so it is not null
        // here.
        if (size==1) {
            String textTemp = "";
            if (((Map) alarmItems.get(0)).get("note_content") != null) {
                textTemp = ((String) ((Map) alarmItems.get(0)).get("note_content")).toString();
            }
            String text = DensityUtils.getDisplayContent(getApplicationContext(),textTemp).toString();
            boolean isPasswd = currentNote.getHasPasswd() == 0 ? false : true;
            // For a password-protected note the shown text is cut to six characters, so "Buy milk
            // today" becomes "Buy mi...", unless the content counts as special.
            if(text.length()>6 && isPasswd && DensityUtils.isSpecialContent(getApplicationContext(),textTemp) == false) {
                text = text.substring(0,6) + "...";
            }

            String alarmDate = DensityUtils.formatDate(this,
                    (String) ((Map) alarmItems.get(0)).get("note_date"));
            String alarmTime = DensityUtils.formatTime(this,
                    (String) ((Map) alarmItems.get(0)).get("note_time"));

            timeView.setText(alarmDate + " " + alarmTime);
            contentView.setText(text);
            return;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    private void registerReceivers() {
        IntentFilter finishAlarmFilter = new IntentFilter();
        finishAlarmFilter.addAction("com.android.notes.AlarmDialogActivity.FINISH");
        registerReceiver(finishReceiver, finishAlarmFilter);
        IntentFilter systemDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver,systemDialogFilter);
        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(lockAction);
        powerFilter.addAction("intent.action.super_power_save");
        //添加访客模式监听
        powerFilter.addAction("android.settings.VisitMode.action.TURN_ON");
        registerReceiver(powerStateReceiver, powerFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(finishReceiver);
        if(systemDialogReceiver != null){
            unregisterReceiver(systemDialogReceiver);
        }
        if(powerStateReceiver != null){
            unregisterReceiver(powerStateReceiver);
        }
    }

    private void loadAlarmItems() {
        LogUtils.d(TAG, "<getAlarmItems>");
        Cursor cursor = null;
        try {
            // Due notes are those with alarmtime at or before now, state 1, dirty below 2 and
            // has_passwd below 2; the current time is passed as a string argument.
            cursor = getContentResolver().query(
                    VivoNotesContract.Note.CONTENT_URI,
                    null,
                    "alarmtime<=? AND state=1 AND dirty<2 AND has_passwd<2",
                    new String[]{
                            String.valueOf(System.currentTimeMillis())
                    },
                    NotesUtils.getSortOrderClause());
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map map = new HashMap();

                    // note date
                    map.put("note_date", cursor.getString(cursor
                                    .getColumnIndex("date")));
                    // note content
                    String tempTitle = cursor.getString(cursor
                            .getColumnIndex("note_title"));
                    if(!TextUtils.isEmpty(tempTitle)){
                        map.put("note_content", tempTitle);
                    }else{
                        map.put("note_content", cursor.getString(cursor.getColumnIndex("new_content")));
                    }

                    // note time
                    map.put("note_time", cursor.getString(cursor.getColumnIndex("curtimemillis")));
                    alarmItems.add(map);

                    // currentNote is replaced on every row, so after the loop it holds the last
                    // due note in NotesUtils.getSortOrderClause() order.
                    currentNote = new NoteData(this);
                    if (currentNote == null) {
                        return;
                    }
                    currentNote.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    currentNote.setAlarmTime(cursor.getLong(cursor.getColumnIndex("alarmtime")));
                    currentNote.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    currentNote.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    currentNote.setContent(cursor.getString(cursor.getColumnIndex("new_content")));
                    currentNote.setHasAlarm(cursor.getInt(cursor.getColumnIndex("has_alarm")));
                    currentNote.setHasContact(cursor.getInt(cursor.getColumnIndex("has_contact")));
                    currentNote.setHasPasswd(cursor.getInt(cursor.getColumnIndex("has_passwd")));
                    currentNote.setHasPhoto(cursor.getInt(cursor.getColumnIndex("has_photo")));
                    currentNote.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                    currentNote.setCurTimeMillis(cursor.getLong(cursor.getColumnIndex("curtimemillis")));
                    currentNote.setEncrypted(cursor.getInt(cursor.getColumnIndex("isEncrypted")));
                    currentNote.setAlarmOldTime(cursor.getLong(cursor.getColumnIndex("alarm_old_time")));
                }
            } else {
                LogUtils.e(TAG, "<getAlarmItems> cursor is null or cursor is 0!");
            }
        } finally {
            // The finally block closes the cursor even when a column read throws partway through
            // the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back acts like the dismiss button: state becomes 0 and the stored alarm time is written
        // back unchanged.
        if(currentNote != null){
            updateNoteAlarm(currentNote, 0);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * isDelay 1 means snooze and 0 means dismiss; the value is also stored as the note's state. A
     * snooze moves alarmtime to now plus 300000 ms (five minutes). Example: the alarm set for 9:00
     * is snoozed at 9:00, giving alarmtime 9:05 and alarm_old_time 9:00. A second snooze at 9:05
     * gives 9:10, and alarm_old_time stays at 9:00 because it is already set.
     */
    final void updateNoteAlarm(NoteData rec, int isDelay) {
        rec.setState(isDelay);
        long id = rec.getId();
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        ContentValues values = new ContentValues();
        if ((isDelay == 1)) {
            //防止多次打开闹钟对话框，导致oldtime发生变化
            if(rec.getAlarmOldTime() <= 0){
                values.put("alarm_old_time", rec.getAlarmTime());
            }
            values.put("alarmtime", System.currentTimeMillis() + 300000L);
        } else {
            values.put("alarmtime", rec.getAlarmTime());
        }
        values.put("state", rec.getState());
        int count = getContentResolver().update(uri, values, null, null);
        // Notification and rescheduling happen only when the update matched a row.
        if (count != 0) {
            NotesUtils.notifyDataChanged();
            if (isDelay == 1) {
                AlarmManager am = (AlarmManager) this
                        .getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent("com.android.notes.ALARM_NOTE");
                intent.setPackage("com.android.notes");
                intent.putExtra("alarmTime",
                        System.currentTimeMillis() + 300000L);
                // A stored counter is incremented and used as the PendingIntent request code. Each
                // snooze then gets its own PendingIntent, and FLAG_UPDATE_CURRENT does not
                // overwrite an earlier one.
                int alarmId =
                        PreferenceUtils.getInt
                                (this,
                                        "notes_alarm_id") + 1;
                PreferenceUtils
                        .putInt(this,
                                "notes_alarm_id",
                                alarmId);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                long triggerTime = System.currentTimeMillis()
                        + 300000L;

                // The same PendingIntent serves as both the alarm's fire intent and its show
                // intent.
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent);
                am.setAlarmClock(alarmClockInfo, pendingIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "---onClick---");
        // Clicks within 500 ms of the last accepted one are dropped: accepted at t=1000, then
        // dropped at t=1300 and accepted at t=1600.
        if(System.currentTimeMillis() - mTime < 500) {
            LogUtils.d(TAG, "click too fast , return");
            return;
        } else {
            mTime = System.currentTimeMillis();
        }
        // The delay button snoozes, the dismiss button dismisses, and a tap on the content or time
        // text opens the note.
        if (v == confirmButton) {
            cancelAlarmNotification();
            if(currentNote != null){
                updateNoteAlarm(currentNote,1);
            }
            finish();
        } else if (v == cancelButton) {
            cancelAlarmNotification();
            if(currentNote != null){
                updateNoteAlarm(currentNote,0);
            }
            finish();
        } else {
            if(currentNote != null){
                long id = currentNote.getId();
                // Scans all notes matching dirty<2 and has_passwd<2 in the list's sort order to
                // find currentNote's row, whose index becomes position for the editor.
                Cursor cursor = getContentResolver().query(
                        VivoNotesContract.Note.CONTENT_URI,
                        null,
                        "dirty<2 AND has_passwd<2",
                        null,
                        NotesUtils.getSortOrderClause());
                boolean found = false;
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        long _id = cursor.getLong(cursor
                                .getColumnIndex("_id"));
                        if(_id == id){
                            found = true;
                            break;
                        }
                    }
                }else{
                    // finish() only asks for the activity to close, so the code below still runs
                    // with found false.
                    finish();
                }

                boolean isEncrypted = false;
                // The loop breaks while the cursor is still on the matching row, so isEncrypted
                // and position are read from that note. When no row matches, position keeps its
                // previous value.
                if (cursor != null && found) {
                    isEncrypted = cursor.getInt(cursor
                            .getColumnIndex("isEncrypted")) == 1 ? true
                            : false;
                    position = cursor.getPosition();
                }
                // An encrypted note first goes to the unlock screen with request code 100, and the
                // note is opened in onActivityResult.
                if (isEncrypted) {
                    launchSettings(100);
                } else {
                    openNote(position);
                    DensityUtils.notifyNoteOpened(getApplicationContext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Opening the note also clears its alarm (state 0). This branch does not call
                // finish().
                if(currentNote != null){
                    updateNoteAlarm(currentNote,0);
                }
            }
        }
    }

    public boolean useVivoCommonTitle() {
        return false;
    }

    /**
     * Starts the settings unlock component by explicit name and passes this app's package name;
     * the result returns to onActivityResult with the same request code.
     */
    private void launchSettings(int requestCode) {
        LogUtils.d(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName component = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(component);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "-------------requestCode:" + requestCode
                + "----resultCode:" + resultCode);
        switch (requestCode) {
            // 100 matches the request code launchSettings uses in onClick. On RESULT_OK the note
            // at the saved position is opened.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    LogUtils.d(TAG, "----------RESULT_OK--mPosition:" + position);
                    try {
                        DensityUtils.needPassword = false;
                        openNote(position);
                        DensityUtils.notifyNoteUnlocked(getApplicationContext());
                        DensityUtils.passwordVerified = true;
                    } catch (Exception e) {
                        LogUtils.d(TAG,
                                "-------onActivityResult-----startEditNote--Exception:"
                                        + e.getMessage());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.d(TAG,
                            "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the editor with the note's URI and the WIDGET_VIEW_NOTE action, passing color, row
     * position, this class's simple name and an alarmDialog flag of 1. It reads currentNote, so
     * callers check that it is not null first.
     */
    private void openNote(int position) {
        try {
            Intent intent = new Intent(this, EditWidget.class);
            Bundle bundle = new Bundle();
            bundle.putInt("color", currentNote.getColor());
            bundle.putInt("position", position);
            bundle.putString("context", AlarmDialogActivity.class.getSimpleName());
            bundle.putInt("alarmDialog", 1);
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + currentNote.getId()));
            intent.setAction("WIDGET_VIEW_NOTE");
            startActivity(intent);
            DensityUtils.notifyEditWidgetStarted(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the CANCEL action to the notes alarm receiver by explicit component. Snooze and
     * dismiss call it before updating the note.
     */
    private void cancelAlarmNotification() {
        LogUtils.d(TAG,"cancelAlarmNotification");
        Intent alarmNotificationsIntent = new Intent();
        alarmNotificationsIntent.setComponent(new ComponentName("com.android.notes", "com.android.notes.receiver.AlarmBroadcastReceiver"));
        alarmNotificationsIntent.setAction("com.android.notes.AlarmNotification.CANCEL");
        sendBroadcast(alarmNotificationsIntent);
    }
}
