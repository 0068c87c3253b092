/*
 * Lists the notes from the notes content provider and lets the user pick one to open in
 * ViewNoteForMessage, started with request code 10. When that viewer returns RESULT_OK, its result
 * intent is passed unchanged to this activity's caller and this activity finishes. Encrypted notes
 * first go through the system secret-lock screen under request code 11, and the remembered
 * selectedPosition is opened only after that screen returns OK. loadNotes runs on every resume,
 * and its asynchronous callback rebuilds noteList and pushes it into the adapter. A FINISH_SELF
 * broadcast closes the whole task; its receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.android.notes;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;

public class NotesForMessage extends NotesBaseHoldingActivity {
    Button backButton;
    ListView notesListView;
    /**
     * Index into noteList, already shifted past the header, saved when an encrypted note is tapped
     * and read back in onActivityResult for request code 11.
     */
    int selectedPosition;
    /**
     * Lets the first onResume skip the permission request that onCreate has just made; later
     * resumes request again.
     */
    private boolean isFirstResume = true;
    Uri notesUri = VivoNotesContract.Note.CONTENT_URI;
    private NotesListAdapter adapter;
    private View emptyView;
    /**
     * Shared by the query callback, the click handlers and the adapter, so each query rebuilds
     * this list in place.
     */
    private ArrayList<NotesCardBean> noteList = new ArrayList<>();
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list has a header view, so list positions are shifted by one
            int positionNew = position - 1;
            // For example, tapping the first note gives list position 1, which maps to noteList
            // index 0. The header is added as not selectable, so position 0 is not expected here.
            Boolean isEncrypted = noteList.get(positionNew).isEncrypted();
            if (isEncrypted) {
                selectedPosition = positionNew;
                // Request code 11 is matched in onActivityResult, which opens the note only when
                // the lock screen returns RESULT_OK.
                launchSettings(11);
            } else {
                openNote(positionNew);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_for_message);
        initTitleView();
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        notesListView = findViewById(R.id.note_list);
        StaticUtils.setListHoldingMode(notesListView, false);

        titleView.setCenterText(getString(R.string.app_name));
        titleView.showLeftButton();
        // When the system style property reads "black", the centre title is forced to opaque
        // black; 0xff000000 is ARGB with full alpha.
        if ("black".equals(SystemProperties.get("ro.vivo.rom.style"))) {
            titleView.getCenterView().setTextColor(0xff000000);
        }

        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        StaticUtils.switchViewNightMode(backButton, 0);
        backButton.setOnClickListener(backClickListener);
        adapter = new NotesListAdapter(this, -1);
        noteList = new ArrayList<NotesCardBean>();
        notesListView.setAdapter(adapter);
        notesListView.setOnItemClickListener(itemClickListener);
        View emptyLayout = LayoutInflater.from(this).inflate(R.layout.note_empty_layout, null);
        emptyView = emptyLayout.findViewById(R.id.note_empty);
        // The header holds the empty indicator toggled by updateEmptyView, and it takes list
        // position 0, which is why click positions are shifted by one.
        notesListView.addHeaderView(emptyLayout, null, false);

        // A denial reported under request code 126 is handled in onRequestPermissionsResult by
        // showing the permission dialog.
        PermissionUtils.requestRunningPermission(this);
        registerFinishReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        notesListView.setVisibility(View.VISIBLE);
        if (!isFirstResume) {
            // Skipped while the permission alert is already showing, so a second alert is not
            // stacked on the first.
            if (!PermissionUtils.isPermissionAlertShowing()) {
                PermissionUtils.requestRunningPermission(this);
            }
        }
        isFirstResume = false;
        // The query is asynchronous, so noteList is refilled later in the callback and not before
        // the next line runs.
        loadNotes();
        Intent notesIntent = new Intent();
        notesIntent.setAction("com.android.notes.action.minimize_window");
        NotesForMessage.this.sendBroadcast(notesIntent);
        // Hands the adapter the current list right away; the query callback hands it over again
        // once rows are loaded.
        adapter.setCards(noteList);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.notes.action.FINISH_SELF")) {
                // finish the task stack
                finishAffinity();
            }
        }
    };

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.notes.action.FINISH_SELF");
        // Must be paired with exactly one unregisterReceiver in onDestroy; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        this.registerReceiver(finishReceiver, intentFilter);
    }

    private void unregisterFinishReceiver() {
        this.unregisterReceiver(finishReceiver);
    }

    private void updateEmptyView() {
        if (noteList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadNotes() {
        NotesQueryTask task = new NotesQueryTask(new QueryCallback() {
            @Override
            public void onLoaded(Cursor queryCusor) {
                // Clearing first keeps the repeated queries from each resume from adding duplicate
                // cards.
                noteList.clear();
                // A null or empty cursor returns right after the clear, without touching the
                // adapter or the empty view.
                if (queryCusor == null) {
                    NoteLog.debug("NotesForMessage", "no list data.");
                    return;
                } else if (queryCusor.getCount() == 0) {
                    NoteLog.debug("NotesForMessage", "no list data.");
                    return;
                }
                // Walks every row in cursor order, converting each to NoteData and then to a card,
                // so list order follows the query's order.
                queryCusor.moveToFirst();
                while (!queryCusor.isAfterLast()) {
                    NoteData noteData = NotesQueryTask.cursorToNote(queryCusor);
                    NotesCardBean cardBean = new NotesCardBean(noteData);
                    noteList.add(cardBean);
                    queryCusor.moveToNext();
                }

                updateEmptyView();
                adapter.setCards(noteList);

                NoteLog.debug("NotesForMessage", "queryNotesListData onQuerySuccess");
            }

            @Override
            public void onEmpty() {
                // The empty callback clears the list, updates the adapter and shows the empty
                // indicator.
                noteList.clear();
                adapter.setCards(noteList);
                updateEmptyView();
                NoteLog.debug("NotesForMessage", "queryNotesListData onQueryEncrypt");
            }

            @Override
            public void onError(int errorType) {
                // Errors are only logged; the list and adapter keep whatever they held before.
                NoteLog.debug("NotesForMessage", "queryNotesListData fail:" + errorType);
            }
        }, 0);
        task.startQuery();
    }

    private void openNote(int positionNew) {
        NotesCardBean cardBean = noteList.get(positionNew);
        Intent i = new Intent(this, ViewNoteForMessage.class);
        Boolean isEncrypted = cardBean.isEncrypted();
        Bundle bundle = new Bundle();
        bundle.putInt("position", positionNew);
        bundle.putBoolean("isEncrypted", isEncrypted);
        i.putExtras(bundle);
        // The data URI is the note content URI with the card id appended as a path segment, for
        // example CONTENT_URI + "/42" for id 42.
        i.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + cardBean.getId()));

        String content = cardBean.getNotesNewContent();
        // A card with no content ends this activity instead of opening the viewer.
        if (content == null) {
            finish();
            return;
        }
        i.putExtra(Intent.EXTRA_TEXT, content);
        i.putExtra("style_position", cardBean.getStyle());
        startActivityForResult(i, 10);
    }

    private void launchSettings(int request) {
        NoteLog.debug("NotesForMessage", "---launchSettings---requestCode:" + request);
        // An explicit component in the settings package; the package_name extra tells that screen
        // which package is asking.
        ComponentName comp = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(comp);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, request);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            NoteLog.debug("NotesForMessage", "==launchSettings=ActivityNotFoundException");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (requestCode == 11) {
                openNote(selectedPosition);
                StaticUtils.sendBlurEncryptedMmsContent(getApplicationContext());
                StaticUtils.overrideTaskCloseAnim(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterFinishReceiver();
        PermissionUtils.clearPermissionAlert();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only the first grant result is checked; an empty array, as when the request is
        // interrupted, is treated as a denial.
        if (requestCode == 126
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtils.showPermissionDialog(this, 0);
        }
    }
}
