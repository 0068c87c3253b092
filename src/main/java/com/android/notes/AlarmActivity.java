/*
 * Shows a dialog-style list of notes whose alarms are due, and lets the user dismiss or open them.
 * Each onResume reloads two parallel lists from the notes provider: display maps for the adapter,
 * and NoteData records used to write state back by id, kept at the same positions. Dismissing by
 * the close button or back writes state 0 for every listed note, which drops them from the
 * due-alarm query. A snooze path writes state 1 with an alarm time five minutes ahead and
 * schedules an alarm-clock broadcast. A result for request code 100 dismisses the selected note
 * and opens the editor; receivers and a content observer live from onCreate to onDestroy.
 */
package com.android.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.notes.data.NoteData;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PreferenceUtils;
import com.vivo.app.VivoBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmActivity extends VivoBaseActivity implements View.OnClickListener {
    String TAG = AlarmActivity.class.getSimpleName();
    /**
     * Adapter over noteItems; onResume refills that list in place and then notifies it.
     */
    AlarmAdapter alarmAdapter;
    CloseDialogsReceiver closeDialogsReceiver;
    private Context mContext;
    PowerStateReceiver powerStateReceiver;

    /**
     * Display rows for the adapter, one map per due note with keys note_date, note_content and
     * note_time; index i here matches index i in alarmNotes because both are appended in the same
     * loop.
     */
    List noteItems = new ArrayList();
    /**
     * NoteData for the same due notes, used to write state and alarm time back to each note's row
     * by id.
     */
    List alarmNotes = new ArrayList();
    private Button closeButton;
    private ListView alarmListView;
    private Uri mMediaUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private MediaPlayer mediaPlayer = null;
    private Vibrator vibrator = null;
    private String hallObserverLockAction = "com.android.service.hallobserver.lock";
    /**
     * Selection fields read by onActivityResult and startEditNote: selectedIndex picks the
     * NoteData to dismiss, while selectedId and noteColor go into the editor intent.
     */
    int selectedPosition = 0;
    long selectedId = 0;
    int noteColor = 0;
    long mTime = 0;
    int selectedIndex = 0;
    /**
     * When true, loadAlarmItems does not finish on an empty result, and onActivityResult makes
     * that decision instead.
     */
    boolean isSelectedNoteEncrypted;

    /**
     * The only request code onActivityResult handles; launchSettings uses its position argument as
     * the request code, so only a call with 100 reaches that branch.
     */
    private static final int REQUEST_FOR_OPEN_NOTES = 100;

    /**
     * Both listeners receive this activity when the fields are initialised.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    /**
     * new Handler() binds to the looper of the thread constructing the activity, so change
     * callbacks are posted there.
     */
    private ContentObserver mObserver = new NoteObserver(this, new Handler());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "----onCreate----");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getApplicationContext();
        // In bottom-window mode the dialog sits at the bottom of the screen, lifted by a 16 dp y
        // offset.
        if (DensityUtils.isBottomWindow()) {
            final Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = DensityUtils.dpToPx(mContext, 16);
            window.setAttributes(params);
        }
        // Sends the AlarmDialogActivity finish action as an implicit broadcast before the layout
        // is set.
        Intent intent = new Intent();
        intent.setAction("com.android.notes.AlarmDialogActivity.FINISH");
        this.sendBroadcast(intent);

        setContentView(R.layout.alarm);

        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        alarmListView = (ListView) findViewById(R.id.listView);
        // The adapter holds the noteItems list instance, which starts empty and is filled by
        // onResume.
        alarmAdapter = new AlarmAdapter(this, this, inflater, noteItems);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemClickListener(itemClickListener);
        closeDialogsReceiver = new CloseDialogsReceiver(this);
        powerStateReceiver = new PowerStateReceiver(this);
        // Registered here and released only in onDestroy, so the receivers stay active while the
        // activity is paused or stopped.
        registerReceivers();
        // notifyForDescendants is true, so a change to any note URI under CONTENT_URI reaches
        // mObserver.
        getContentResolver().registerContentObserver(
                VivoNotesContract.Note.CONTENT_URI, true, mObserver);

        final Intent alarmDialgIntent = getIntent();
        if (alarmDialgIntent != null) {
            final Bundle bundle = alarmDialgIntent.getExtras();

            // Only when launched from the alarm notification: sends an explicit broadcast to
            // AlarmBroadcastReceiver with the CANCEL action, the same one cancelAlarmNotification
            // sends.
            if (bundle != null && bundle.getBoolean("isFromAlarmNotification")) {
                final Intent alarmNotificationIntent = new Intent();
                    alarmNotificationIntent.setComponent(new ComponentName(
                        "com.android.notes",
                        "com.android.notes.receiver.AlarmBroadcastReceiver"));
                    alarmNotificationIntent
                            .setAction("com.android.notes.AlarmNotification.CANCEL");
                    sendBroadcast(alarmNotificationIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        LogUtils.debug(TAG, "------onResume");
        super.onResume();
        // Clearing both lists before reloading keeps them the same length and order; without it
        // each resume would append duplicate rows.
        if (noteItems != null) {
            noteItems.clear();
        } else {
            noteItems = new ArrayList();
        }
        if (alarmNotes != null) {
            alarmNotes.clear();
        } else {
            alarmNotes = new ArrayList();
        }
        loadAlarmItems();
        // noteItems was changed in place, so the adapter must be told to redraw.
        alarmAdapter.notifyDataSetChanged();
    }

    private void registerReceivers() {
        // One receiver covers the hallobserver lock action, super power save and visit-mode
        // turn-on.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(hallObserverLockAction);
        intentFilter.addAction("intent.action.super_power_save");
		intentFilter.addAction("android.settings.VisitMode.action.TURN_ON");
        registerReceiver(powerStateReceiver, intentFilter);
		
        // A separate receiver listens for the system request to close dialogs.
        final IntentFilter closeDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(closeDialogsReceiver, closeDialogsFilter);
    }

    private void unregisterReceivers() {
        // Null checks skip receivers that were never constructed.
        if (closeDialogsReceiver != null) {
            unregisterReceiver(closeDialogsReceiver);
        }
        if (powerStateReceiver != null) {
            unregisterReceiver(powerStateReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "------onDestroy");
        // Mirrors the receiver and observer registrations made in onCreate.
        unregisterReceivers();
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing by default, but the dismissal below still runs
        // within this call.
        super.onBackPressed();
        // Writing state 0 for all listed notes takes them out of the state=1 due query, so they do
        // not show again.
        if (alarmNotes.size() > 0) {
            setAlarmStates(alarmNotes, 0);
        }
        finish();
    }

    public boolean useVivoCommonTitle() {
        return false;
    }

    final void loadAlarmItems() {
        Cursor alarmCursor = null;
        try {
            // Selects notes whose alarm is due now or earlier, still in state 1, with dirty and
            // has_passwd below 2. The time bound is taken once per call; for example, at 1,000,000
            // ms a note with alarmtime 999,000 qualifies and one with 1,000,500 does not.
            alarmCursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[] {
                            "_id", "date", "new_content",
                            "curtimemillis", "alarmtime", "state",
                            "has_alarm", "has_contact", "has_passwd",
                            "has_photo", "color", "isEncrypted",
                            "alarm_old_time", "note_title"
                    }, "alarmtime<=? AND state=1 AND dirty<2 AND has_passwd<2", new String[] {
                                    String.valueOf(System.currentTimeMillis())
                    }, NotesUtils.getSortOrderClause());
            // Each row yields one display map and one NoteData, appended in the same iteration so
            // their positions match.
            if (alarmCursor != null && alarmCursor.getCount() > 0) {
                while (alarmCursor.moveToNext()) {
                    final Map items = new HashMap();
                    items.put("note_date", alarmCursor.getString(alarmCursor
                                    .getColumnIndex("date")));

                    // The row text is the title when it is non-empty, otherwise new_content.
                    final String mTitle = alarmCursor.getString(alarmCursor.getColumnIndex("note_title"));
                    if (!TextUtils.isEmpty(mTitle)) {
                        items.put("note_content", mTitle);
                    } else {
                        items.put("note_content", alarmCursor.getString(alarmCursor
                                           .getColumnIndex("new_content")));
                    }

                    // note_time holds the raw curtimemillis string, not a formatted time.
                    items.put("note_time",    alarmCursor.getString(alarmCursor
                                      .getColumnIndex("curtimemillis")));
                    noteItems.add(items);
                    final NoteData ndata = new NoteData(this);
                    ndata.setId(alarmCursor.getLong(alarmCursor.getColumnIndex("_id")));
                    ndata.setAlarmTime(alarmCursor
                            .getLong(alarmCursor.getColumnIndex("alarmtime")));
                    ndata.setState(alarmCursor.getInt(alarmCursor.getColumnIndex("state")));
                    ndata.setDate(alarmCursor.getString(alarmCursor
                            .getColumnIndex("date")));
                    ndata.setContent(alarmCursor.getString(alarmCursor
                            .getColumnIndex("new_content")));
                    ndata.setHasAlarm(alarmCursor.getInt(alarmCursor
                            .getColumnIndex("has_alarm")));
                    ndata.setHasContact(alarmCursor.getInt(alarmCursor
                            .getColumnIndex("has_contact")));
                    ndata.setHasPasswd(alarmCursor.getInt(alarmCursor
                            .getColumnIndex("has_passwd")));
                    ndata.setHasPhoto(alarmCursor.getInt(alarmCursor
                            .getColumnIndex("has_photo")));
                    ndata.setColor(alarmCursor.getInt(alarmCursor
                            .getColumnIndex("color")));
                    ndata.setCurTimeMillis(alarmCursor.getLong(alarmCursor
                            .getColumnIndex("curtimemillis")));
                    ndata.setEncrypted(alarmCursor.getInt(alarmCursor
                            .getColumnIndex("isEncrypted")));
                    ndata.setAlarmOldTime(alarmCursor.getLong(alarmCursor
                            .getColumnIndex("alarm_old_time")));
                    alarmNotes.add(ndata);
                }
            } else {
                // With no due notes there is nothing to show, so the screen closes, unless an
                // encrypted note was being opened; onActivityResult, which runs before onResume,
                // then decides.
                if (isSelectedNoteEncrypted == false) {
                    LogUtils.debug(TAG, "------getAlarmItems--finish");
                    finish();
                    // The return still runs the finally block, so the cursor is closed.
                    return;
                }
            }
        } finally {
            if (alarmCursor != null) {
                alarmCursor.close();
            }
        }
    }

    /**
     * Writes newState to each note object and its row, in list order. For 1 (snooze), alarmtime
     * becomes now + 300000 ms (5 minutes); for any other value, the stored alarm time is written
     * back unchanged.
     */
    private void setAlarmStates(List notes, int newState) {
        int sNotes = notes.size();
        Uri uri = null;
        for (int i = 0; i < sNotes; i++) {
            final NoteData note = (NoteData) notes.get(i);
            final long mId = note.getId();
            note.setState(newState);
            uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + mId);
            final ContentValues cvInitial = new ContentValues();
            // Example: at now = 1,000,000 ms, a note with alarmtime 900,000 and alarm_old_time 0
            // gets alarm_old_time 900,000 and alarmtime 1,300,000; a second snooze leaves
            // alarm_old_time at 900,000.
            if (newState == 1) {
                // Keep the original alarm time before snoozing for the first time
                if (note.getAlarmOldTime() <= 0) {
                    cvInitial.put("alarm_old_time", note.getAlarmTime());
                }
                long alarmTime = System.currentTimeMillis() + 300000L;
                cvInitial.put("alarmtime", alarmTime);
            } else {
                cvInitial.put("alarmtime", note.getAlarmTime());
            }
            cvInitial.put("state", note.getState());
            int nCount = getContentResolver().update(uri, cvInitial, null, null);
            // If no row matches this id, the loop stops, and notes after it are updated neither in
            // memory nor in the database.
            if (nCount == 0) {
                break;
            }
        }
        // Runs even when the loop stopped early.
        NotesUtils.notifyDataChanged();
        // Snoozing schedules one alarm for all the notes: an ALARM_NOTE broadcast limited to this
        // package, five minutes ahead, with the due time also carried in the alarmTime extra.
        if (newState == 1) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent("com.android.notes.ALARM_NOTE");
            intent.setPackage("com.android.notes");
            long mAlarmTime = System.currentTimeMillis() + 300000L;
            intent.putExtra("alarmTime", mAlarmTime);
            // The request code comes from a persisted counter: a stored 7 becomes 8, and 8 is
            // saved and used. Each schedule therefore gets a distinct PendingIntent instead of
            // updating the previous one through FLAG_UPDATE_CURRENT.
            int alarmId = PreferenceUtils.getInt(AlarmActivity.this,
                    "notes_alarm_id");
            PreferenceUtils.putInt(this, "notes_alarm_id", ++alarmId);
            PendingIntent sender = PendingIntent.getBroadcast(
                    getApplicationContext(), alarmId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Computed separately from the extra's time, so the two can differ by a few
            // milliseconds.
            long mTime = System.currentTimeMillis() + 300000L;
            // sender is passed both as the operation and as the AlarmClockInfo show intent.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(mTime, sender), sender);
        }
    }

    /**
     * Single-note version called from onActivityResult. It writes state and alarm time like
     * setAlarmStates but never sets alarm_old_time, and it logs instead of stopping when no row
     * matches. It also cancels the notification with id 11003.
     */
    void setAlarmState(NoteData ndata, int newState) {
        final long mId = ndata.getId();
        ndata.setState(newState);
        final Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + mId);
        final ContentValues cvInitial = new ContentValues();
        if (newState == 1) {
            long mAlarmTime = System.currentTimeMillis() + 300000L;
            cvInitial.put("alarmtime", mAlarmTime);
        } else {
            cvInitial.put("alarmtime", ndata.getAlarmTime());
        }
        cvInitial.put("state", ndata.getState());
        int nCount = getContentResolver().update(uri, cvInitial, null, null);
        if (nCount == 0) {
            LogUtils.debug(TAG, "--Fail to update alarm--");
        }
        NotesUtils.notifyDataChanged();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(11003);
        // Uses the same five-minute alarm-clock scheduling and persisted request-code counter as
        // setAlarmStates.
        if (newState == 1) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent("com.android.notes.ALARM_NOTE");
            intent.setPackage("com.android.notes");
            long mAlarmTime = System.currentTimeMillis() + 300000L;
            intent.putExtra("alarmTime", mAlarmTime);
            int alarmId = PreferenceUtils.getInt(AlarmActivity.this,
                    "notes_alarm_id");
            PreferenceUtils.putInt(this, "notes_alarm_id", ++alarmId);
            PendingIntent sender = PendingIntent.getBroadcast(
                    getApplicationContext(), alarmId, intent,
                   PendingIntent.FLAG_UPDATE_CURRENT);
            long mTime = System.currentTimeMillis() + 300000L;
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(mTime, sender), sender);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                // The notification is cancelled first, then all listed notes are dismissed, then
                // the screen closes.
                cancelAlarmNotification();
                if (alarmNotes.size() > 0) {
                    setAlarmStates(alarmNotes, 0);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the settings secret-lock chooser with this package's name; position becomes the
     * request code, so the result reaches onActivityResult with that code.
     */
    final void launchSettings(int position) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + position);
        final ComponentName cn = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        final Intent intent = new Intent();
        intent.setComponent(cn);
        final Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        startActivityForResult(intent, position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor c = null;
        switch (requestCode) {
            case REQUEST_FOR_OPEN_NOTES:
                if (resultCode == Activity.RESULT_OK) {
                    LogUtils.debug(TAG, "----------RESULT_OK--mPosition:"
                            + selectedPosition + "-----isTheSelectedNoteEncrypted:"
                            + isSelectedNoteEncrypted);
                    try {
                        DensityUtils.isEditing = false;
                        // Dismisses only the note at selectedIndex by writing state 0; the other
                        // listed notes stay due.
                        if (alarmNotes.size() > 0) {
                            setAlarmState((NoteData) alarmNotes
                                    .get(selectedIndex), 0);
                        }
                        startEditNote();
                        DensityUtils.resetEditState(getApplicationContext());
                        DensityUtils.needsRefresh = true;
                        // The inner query only counts notes still due; a failure leaves c null,
                        // which skips the finish check.
                        try {
                            c = getContentResolver().query(
                                    VivoNotesContract.Note.CONTENT_URI,
                                    new String[] {"_id"},
                                    "alarmtime<=? AND state=1 AND dirty<2 AND has_passwd<2",
                                    new String[] {
                                           String.valueOf(System.currentTimeMillis())
                                    }, NotesUtils.getSortOrderClause());
                        } catch (Exception  e) {
                            LogUtils.debug(TAG, "-------onActivityResult-----startEditNote--Exception:"
                                    + e.getMessage());
                            c = null;
                        }
                        // In the encrypted case loadAlarmItems will not close the screen on an
                        // empty list, so it closes here when no due notes remain; a null cursor
                        // keeps it open.
                        if (isSelectedNoteEncrypted == true) {
                            if (c != null && c.getCount() == 0) {
                                finish();
                            }
                        }
                    } catch (Exception  e) {
                        LogUtils.debug(TAG, "-------onActivityResult-----startEditNote--Exception:"
                                + e.getMessage());
                    } finally {
                        // Closed in finally so that every path, including an exception after the
                        // query, releases the cursor.
                        if (c != null) {
                            c.close();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.debug(TAG,
                            "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens EditWidget with the WIDGET_VIEW_NOTE action for selectedId. The extras carry
     * noteColor, this class's simple name as context, alarmDialog 1 and the id, and the data URI
     * is CONTENT_URI/selectedId. Any exception is caught and dropped, so onActivityResult goes on
     * with its refresh steps.
     */
    final void startEditNote() {
        try {
            LogUtils.debug(TAG, "startEditNote--mSelectedId=" + selectedId);
            Intent intent = new Intent(this, EditWidget.class);
            Bundle bundle = new Bundle();
            bundle.putInt("color", noteColor);
            bundle.putString("context", AlarmActivity.class.getSimpleName());
            bundle.putInt("alarmDialog", 1);
            bundle.putLong("id", selectedId);
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + selectedId));
            intent.setAction("WIDGET_VIEW_NOTE");
            startActivity(intent);
            DensityUtils.notifyEditFinished(mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Explicit broadcast by component name, so only AlarmBroadcastReceiver in this package
     * receives the CANCEL action.
     */
    private void cancelAlarmNotification() {
        LogUtils.debug(TAG, "cancelAlarmNotification");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.notes",
                        "com.android.notes.receiver.AlarmBroadcastReceiver"));
        intent.setAction("com.android.notes.AlarmNotification.CANCEL");
        sendBroadcast(intent);
    }

}
