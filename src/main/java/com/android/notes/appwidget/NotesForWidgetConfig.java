/*
 * Lets the user choose which note an app widget shows, working as the widget's configuration
 * screen. It loads notes into a list. A tap on a plain note, a newly created note, or an encrypted
 * note that the user agrees to decrypt in a settings step all end in finishWithWidgetNote. That
 * method records the widget-to-note pair in WidgetNoteStore, builds the widget's RemoteViews with
 * a remote list adapter and a click broadcast, pushes them through AppWidgetManager and returns
 * RESULT_OK. Child screens report back through onActivityResult by request code, and
 * pendingPosition carries the tapped index across the encrypted-note round trip.
 */
package com.android.notes.appwidget;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.android.notes.EditWidget;
import com.android.notes.NotesBaseHoldingActivity;
import com.android.notes.NotesListAdapter;
import com.android.notes.R;
import com.android.notes.ViewNoteForMessage;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;

public class NotesForWidgetConfig extends NotesBaseHoldingActivity {
    Button rightButton;
    ListView noteList;
    private ArrayList<NotesCardBean> notesList = new ArrayList<>();
    /**
     * Index into notesList of the encrypted note last tapped; it is read back when request 12 or
     * 11 returns, so it must still point to the same note in the list at that point.
     */
    int pendingPosition;
    /**
     * Id of the widget being configured. It stays -1 when the launching intent has no
     * EXTRA_APPWIDGET_ID, and every store, update and result call uses it unchanged.
     */
    int appWidgetId = -1;
    private NotesListAdapter notesAdapter;
    private LinearLayout addNoteLayout;
    /**
     * Lets onResume skip the permission request on the first resume, because onCreate has already
     * made it.
     */
    private boolean isFirstResume = true;
    private View emptyView;
    private ViewStub emptyHintStub;
    private View emptyHintView;
    private AlertDialog decryptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        setContentView(R.layout.activity_note_for_widget_config);
        initTitleView();
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        noteList = findViewById(R.id.note_list);
        StaticUtils.setListHoldingMode(noteList, false);
        titleView.setCenterText(this.getString(R.string.select_note_add_to_widget));
        addNoteLayout = findViewById(R.id.add_bill_layout);
        addNoteLayout.setOnClickListener(createNoteListener);
        StaticUtils.switchViewNightMode(addNoteLayout, 0);
        StaticUtils.switchViewNightMode(findViewById(R.id.new_note_divider_line), 0);
        if (SystemProperties.get("ro.vivo.rom.style").equals("black")) {
            titleView.getCenterView().setTextColor(Color.BLACK);
        }
        titleView.showRightButton();
        titleView.setRightButtonText(getResources().getText(R.string.dialog_cancle));
        titleView.setRightButtonClickListener(cancelListener);
        rightButton = titleView.getRightButton();
        rightButton.setTextColor(this.getResources().getColor(R.color.rom_5_text_color));
        notesAdapter = new NotesListAdapter(this, -1);
        notesList = new ArrayList<NotesCardBean>();
        noteList.setAdapter(notesAdapter);
        noteList.setOnItemClickListener(itemClickListener);
        LayoutInflater inflater = LayoutInflater.from(this);

        // The empty layout is added as a non-selectable header, so each list position is one more
        // than its index in notesList; the click listener subtracts that row.
        View header = inflater.inflate(R.layout.note_empty_layout, null);
        emptyView = header.findViewById(R.id.note_empty);
        noteList.addHeaderView(header, null, false);
        PermissionUtils.requestRunningPermission(this);

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerFinishReceiver();

        // A cancelled result is set up front, so leaving by back, the cancel button or the finish
        // broadcast reports RESULT_CANCELED to the widget host. Only finishWithWidgetNote or a
        // request 10 result replaces it with RESULT_OK.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        // The stub is only looked up here; showEmptyHint inflates it the first time the list is
        // empty.
        emptyHintStub = findViewById(R.id.view_stub_empty_hint);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is made visible before each reload; refreshEmptyHint hides it again if the
        // query finds no notes.
        noteList.setVisibility(View.VISIBLE);
        if (!isFirstResume && !PermissionUtils.isPermissionAlertShowing()) {
            PermissionUtils.requestRunningPermission(this);
        }
        isFirstResume = false;
        // loadNotes refills notesList through its callback. The setCards call below gives the
        // adapter the list as it stands now, and the callback sets it again when results come in.
        loadNotes();
        // The minimize-window broadcast goes out on every resume, not only the first.
        Intent minimizeIntent = new Intent();
        minimizeIntent.setAction("com.android.notes.action.minimize_window");
        sendBroadcast(minimizeIntent);
        notesAdapter.setCards(notesList);
    }

    /**
     * When the FINISH_SELF action is broadcast, finishAffinity closes this activity together with
     * the activities below it in the task that share its affinity.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.notes.action.FINISH_SELF")) {
                finishAffinity();
            }
        }
    };

    private void registerFinishReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.notes.action.FINISH_SELF");
        this.registerReceiver(finishReceiver, intentFilter);
    }

    private void unregisterFinishReceiver() {
        this.unregisterReceiver(finishReceiver);
    }

    /**
     * An empty notesList swaps the list view for the empty hint; at least one note brings the list
     * back.
     */
    private void refreshEmptyHint() {
        if (notesList.size() <= 0) {
            showEmptyHint();
        } else {
            hideEmptyHint();
        }
    }

    /**
     * Queries notes through NotesQueryTask and rebuilds notesList in the callback. Each non-error
     * path clears the list first, so repeated loads never duplicate entries.
     */
    public void loadNotes() {
        NoteLog.debug("NotesForWidgetConfig", "queryNotesListData");
        final NotesQueryTask queryTask = new NotesQueryTask(new QueryCallback() {
            @Override
            public void onLoaded(Cursor c) {
                notesList.clear();
                // A null or zero-row cursor clears the list, updates the adapter and empty hint,
                // and returns.
                if (c == null) {
                    NoteLog.debug("NotesForWidgetConfig", "no list data.");
                    notesAdapter.setCards(notesList);
                    refreshEmptyHint();
                    return;
                }
                if (c.getCount() == 0) {
                    NoteLog.debug("NotesForWidgetConfig", "no list data.");
                    notesAdapter.setCards(notesList);
                    refreshEmptyHint();
                    return;
                }

                // Each cursor row becomes one NotesCardBean in cursor order, so list index i holds
                // row i.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    NoteData note = NotesQueryTask.cursorToNote(c);
                    notesList.add(new NotesCardBean(note));
                }
                refreshEmptyHint();
                notesAdapter.setCards(notesList);
                NoteLog.debug("NotesForWidgetConfig", "queryNotesListData onQuerySuccess");
            }

            // Handled the same way as an empty cursor: cleared list, adapter update, empty hint.
            @Override
            public void onEmpty() {
                notesList.clear();
                notesAdapter.setCards(notesList);
                refreshEmptyHint();
                NoteLog.debug("NotesForWidgetConfig", "queryNotesListData onQueryEncrypt");
            }

            // A failed query only logs, so notesList and the adapter keep their previous contents.
            @Override
            public void onError(int error) {
                NoteLog.debug("NotesForWidgetConfig", "queryNotesListData fail:" + error);
            }
        }, 0);
        queryTask.startQuery();

    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Routes a tap. An encrypted note goes through the decrypt dialog and is bound only after the
     * settings screen returns; any other note is bound at once.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //选择密码便签的处理
            position -= 1;
            // The decrement above removes the header row: tapping the first note gives position 1,
            // which becomes index 0.
            Boolean isEncrypt = notesList.get(position).isEncrypted();
            if (isEncrypt) {
                // The index is kept for onActivityResult, which clears this note's encryption and
                // binds it when request 12 returns.
                pendingPosition = position;
                showDecryptDialog();
                return;
            }
            selectNote(position);

        }

    };

    /**
     * Turns an index in notesList into its note id and binds the widget to it; the index must be
     * valid for the current list.
     */
    private void selectNote(int position) {
        NoteLog.widgetDebug("NotesForWidgetConfig", "onUpdate....");
        int noteId = notesList.get(position).getId();
        NoteLog.widgetDebug("NotesForWidgetConfig", "config noteId = " + noteId);
        finishWithWidgetNote(noteId);
    }

    //完成桌面挂件绑定，更新widget
    private void finishWithWidgetNote(int noteId) {
        // The pair is stored and the whole store saved before the widget update below, so the
        // saved mapping already holds this pair when the update goes out.
        WidgetNoteStore.getInstance(getApplicationContext()).setWidgetNote(appWidgetId, noteId);
        WidgetNoteStore.getInstance(getApplicationContext()).saveWidgetNotes();
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.appwidget_exhibition_root_layout);
        // The background drawable depends on the OS check; both choices are applied through
        // setBackgroundResource on the root layout.
        if (StaticUtils.isFtOs12OrLater()) {
            remoteViews.setInt(R.id.root_layout, "setBackgroundResource", R.drawable.sp_appwidget_exhibition_background);
        } else {
            remoteViews.setInt(R.id.root_layout, "setBackgroundResource", R.drawable.appwidget_exhibition_bg);
        }
        // Set up the intent that starts the ExhibitionRemoteViewsService, which will provide the
        // views for
        // this collection (设置服务、或着listview的adapter)
        Intent intent = new Intent(this, ExhibitionRemoteViewsService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed
        // the extras into the data so that the extras will not be ignored. (数据的唯一性)
        intent.setType("com.android.notes.ExhibitionAppWidgetProvider.intent.type" + appWidgetId);
        //指定appWidget list的远程service和其所对应的远程adapter（该应用挂件的内容）
        remoteViews.setRemoteAdapter(R.id.widget_note_list, intent);

        // Register an onClickListener for note listview (设置appWidget的listview的点击响应)
        Intent clickIntent = new Intent(this, ExhibitionAppWidgetProvider.class);
        clickIntent.setAction("com.android.notes.ExhibitionAppWidgetProvider.note.list.click");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using appWidgetId as the request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes that intent's extras. With one shared code, the same
        // action and component would make widgets overwrite each other's click intent.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(
                this, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //指定listview中的点击逻辑
        remoteViews.setOnClickPendingIntent(R.id.widget_note_list_container, clickPendingIntent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        NoteLog.widgetDebug("NotesForWidgetConfig", "config appWidgetManager = " + appWidgetManager + ", remoteViews = " + remoteViews);

        // The service field is read by reflection only so its value and class can be logged below.
        IAppWidgetService mService = (IAppWidgetService) ReflectUtils.on(appWidgetManager).field("mService").get();
        NoteLog.widgetDebugIfEnabled("NotesForWidgetConfig", "service = " + mService + " , class=" + String.valueOf(((Object) mService).getClass()));
        NoteLog.widgetDebugIfEnabled("NotesForWidgetConfig", "provider appWidgetManager = " + appWidgetManager + ", remoteViews = " + remoteViews);


        // The update is pushed before the result is set and the screen finishes, so the host sees
        // RESULT_OK only after the widget has its views.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        Intent resultValue = new Intent();
        //将AppWidgetId设置为该设置界面的值
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        //添加或移除Widget时都需要的，这会返回宿主以告知其相应的Widget是已创建还是已删除。
        setResult(RESULT_OK, resultValue);
        finish();
    }


    /**
     * Opens the note at the given index in ViewNoteForMessage and passes its index, encryption
     * flag, content URI, text and style. A RESULT_OK reply on request 10 is passed on as this
     * activity's result.
     */
    private void viewNote(int position) {
        {
            NotesCardBean bean = notesList.get(position);

            Intent noteRemindersViewNoteIntent = new Intent(this, ViewNoteForMessage.class);
            Boolean isEncrypted = bean.isEncrypted();
            Bundle b = new Bundle();
            b.putInt("position", position);
            b.putBoolean("isEncrypted", isEncrypted);
            noteRemindersViewNoteIntent.putExtras(b);
            noteRemindersViewNoteIntent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + bean.getId()));
            String viewNoteContent = bean.getNotesNewContent();
            if (viewNoteContent == null) {
                finish();
            }
            noteRemindersViewNoteIntent.putExtra(Intent.EXTRA_TEXT, viewNoteContent);
            String viewNoteStyle = bean.getStyle();
            noteRemindersViewNoteIntent.putExtra("style_position", viewNoteStyle);
            this.startActivityForResult(noteRemindersViewNoteIntent, 10);
        }
    }


    /**
     * Starts the system secret-lock settings screen for this package under the given request code.
     * If that screen does not exist, the failure is only logged and no result comes back, so the
     * pending selection is not carried on.
     */
    private void launchSettings(int requestCode) {
        NoteLog.widgetDebug("NotesForWidgetConfig", "---launchSettings---requestCode:" + requestCode);
        ComponentName componentName = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            this.startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            NoteLog.widgetDebug("NotesForWidgetConfig", "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Handles finished child screens by request code, only when they return RESULT_OK. Request 10
     * passes on the viewer's data and finishes, 11 opens the pending note, 21 and 22 bind a note
     * id taken from the returned extras, and 12 clears the pending note's encryption and binds it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NoteLog.widgetDebug("NotesForWidgetConfig", "---onActivityResult requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 11) {
                this.viewNote(pendingPosition);
                StaticUtils.sendBlurEncryptedMmsContent(getApplicationContext());
            }
            if (requestCode == 21) {
                if (data != null) {
                    Bundle intentbundle = data.getExtras();
                    // The editor's note id is read as a long and narrowed to int; a missing key
                    // gives -1, which is skipped and leaves the screen open.
                    int noteId = (int) intentbundle.getLong("noteId", -1);
                    NoteLog.widgetDebug("NotesForWidgetConfig", "---noteId=" + noteId);
                    if (noteId != -1) {
                        finishWithWidgetNote(noteId);
                    }
                } else {
                    NoteLog.widgetDebug("NotesForWidgetConfig", "data==null!do nothing");
                }
            }
            if (requestCode == 22) {
                if (data != null) {
                    Bundle intentbundle = data.getExtras();
                    // Here the id is read as an int; -1 again means no note and leaves the screen
                    // open.
                    int noteId = intentbundle.getInt("noteId", -1);
                    if (noteId != -1) {
                        finishWithWidgetNote(noteId);
                    }
                } else {
                    NoteLog.widgetDebug("NotesForWidgetConfig", "data==null!do nothing");
                }
            }

            if (requestCode == 12) {
                // Encryption is cleared before binding, so the note row is plain when the widget
                // is updated. Both calls use pendingPosition, which must still point to the same
                // note.
                clearEncryption(pendingPosition);
                selectNote(pendingPosition);
            }

        }
    }

    @Override
    protected void onDestroy() {
        NoteLog.debug("NotesForWidgetConfig", " WidgetConfig onDestroy()!");
        unregisterFinishReceiver();
        PermissionUtils.clearPermissionAlert();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as from an interrupted request, counts as a denial just
        // like a denied first permission, and both bring up the permission dialog.
        if (requestCode == 126
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtils.showPermissionDialog(this, 0);
        }

    }


    private View.OnClickListener createNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createNewNote();
        }
    };

    /**
     * Opens the note editor in add mode, with a flag marking this screen as the caller; request
     * code 21 makes onActivityResult bind the note id it returns.
     */
    private void createNewNote() {
        NoteLog.widgetDebug("NotesForWidgetConfig", "---create new note---");
        Intent newNoteIntent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("isFromAppWidgetConfig", true);
        newNoteIntent.putExtras(b);
        newNoteIntent.putExtra("operation", 8);
        newNoteIntent.setAction(EditorActions.actionAdd);
        newNoteIntent.setClass(this, EditWidget.class);
        this.startActivityForResult(newNoteIntent, 21);
        overridePendingTransition(50593794, 50593795);
    }

    /**
     * Asks whether to go on to the lock settings screen. Continuing launches it with request code
     * 12; cancelling only dismisses the dialog, and pendingPosition is left unused.
     */
    private void showDecryptDialog() {
        decryptDialog = new AlertDialog.Builder(this).setTitle(R.string.create_widget)
                .setMessage(R.string.create_widget_decrypt)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchSettings(12);
                    }
                }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        decryptDialog.dismiss();
                    }
                }).create();
        decryptDialog.show();
    }

    /**
     * 清除加密的相应变化
     *
     * @param position note在list中的位置
     */
    private void clearEncryption(int position) {
        // The row is addressed as the notes content URI plus the note id, so only that note gets
        // isEncrypted 0 and dirty 1.
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesList.get(position).getId());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 0);
        values.put("dirty", 1);
        getContentResolver().update(uri, values, null, null);
    }

    private void showEmptyHint() {
        // The stub is inflated only the first time an empty result arrives; later calls only
        // switch visibility.
        if (emptyHintView == null) {
            emptyHintView = emptyHintStub.inflate();
            ImageView noteEmptyPic = emptyHintView.findViewById(R.id.empty_hint_pic);
            noteEmptyPic.setImageResource(R.drawable.vd_empty_note);
            StaticUtils.switchViewNightMode(noteEmptyPic, 0);
            TextView noteEmptyText = emptyHintView.findViewById(R.id.empty_hint_text);
            noteEmptyText.setText(R.string.note_empty);
        }
        noteList.setVisibility(View.GONE);
        // After inflation, setting the stub's visibility is passed on to the inflated view, so the
        // same call works both before and after inflation.
        emptyHintStub.setVisibility(View.VISIBLE);
    }

    private void hideEmptyHint() {
        // This works whether or not the stub was ever inflated, because an inflated stub passes
        // visibility on to its view.
        emptyHintStub.setVisibility(View.GONE);
        noteList.setVisibility(View.VISIBLE);
    }

}
