/*
 * Hosts the table editor. The grid is filled from the data held by the ComponentManager obtained
 * with id 1. On Done or Back, its contents are written back there with RESULT_OK before the
 * activity closes, while Cancel closes without writing. For an encrypted note whose screen went
 * off while open, regaining focus launches the settings lock screen, and a non-OK result from it
 * closes the editor. A handler can also store the table text under temp_table_data every three
 * seconds once a message with what == 1 is posted.
 */
package com.android.notes.table;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.android.notes.ComponentManager;
import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;

public class TableActivity extends VivoBaseActivity {
    private static final String TAG = "TableActivity";

    private BbkTitleView titleView;
    private Button rightButton;
    private Button leftButton;
    private TableWrapperLayout tableLayout;
    /**
     * Set from the isEncrypted intent extra; gates the lock-screen check in onWindowFocusChanged.
     */
    private boolean encrypted=false;
    private HandlerThread saveThread;
    private Handler saveHandler;
    /**
     * Guards onBackPressed so the table is saved at most once through back presses.
     */
    private boolean saved = false;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        NoteLog.debug(TAG,"---onCreate---");
        setContentView(R.layout.activity_table);
        initViews();
        initData();


        final Intent intent = getIntent();
        // getIdentifier returns 0 when the framework style does not exist, so the custom window
        // animation is applied only when it resolves, and only for the add-table action.
        if (intent != null && "com.android.notes.ACTION_ADD_TABLE".equals(intent.getAction())) {
            int resId = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
            NoteLog.debug(TAG, "<onCreate> resId:"+resId);
            if (resId > 0) {
                getWindow().setWindowAnimations(resId);
            }
        }
    }

    /**
     * init title bar buttons and table view
     */
    private void initViews() {
        titleView = (BbkTitleView) findViewById(R.id.title);
        titleView.showLeftButton();
        titleView.showRightButton();
        titleView.setCenterText(getString(R.string.table));
        titleView.setRightButtonText(this.getResources().getString(R.string.done));
        titleView.setLeftButtonText(getResources().getString(R.string.no));
        rightButton = titleView.getRightButton();
        rightButton.setTextColor(getApplicationContext().getResources().getColor(R.color.title_yellow_color));
        StaticUtils.switchViewNightMode(rightButton, 0);
        rightButton.setOnClickListener(saveClickListener);
        leftButton = titleView.getLeftButton();
        leftButton.setTextColor(getApplicationContext().getResources().getColor(R.color.title_yellow_color));
        StaticUtils.switchViewNightMode(leftButton, 0);
        leftButton.setOnClickListener(cancelClickListener);
        tableLayout = findViewById(R.id.table);
        StaticUtils.switchViewNightMode(tableLayout, 0);



    }

    private void initData(){
        // The thread is started here and quit in onDestroy. AutoSaveHandler uses Handler's
        // no-argument constructor, so it runs on the looper of the thread calling initData, here
        // the main thread.
        saveThread = new HandlerThread("tableSave");
        saveThread.start();
        saveHandler = new AutoSaveHandler();
        Intent intent = getIntent();
        if(intent != null){
            encrypted = intent.getBooleanExtra("isEncrypted",false);
        }
        // Any cached value other than a String[][] leaves the table as the layout built it; the
        // grid is sized with the stored display width.
        Object cache = ComponentManager.getManager(1,null).getData();
        if (cache instanceof String[][]){
            tableLayout.setTableDataAt((String[][]) cache,StaticUtils.displayWidth);
        }

    }

    public boolean useVivoCommonTitle() {
        return false;
    }


    @Override
    protected void onResume(){
        super.onResume();

    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(saveThread != null){
            saveThread.quit();
        }
        tableLayout.clearTable();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // All four conditions must hold. isScreenOff is reset before launching, so the lock screen
        // is started once per screen-off.
        if(DisplayUtils.isScreenOff && encrypted && !NotesUtils.isNotesLocked() && hasFocus){
            NoteLog.debug(TAG,"---onWindowFocusChanged launchSettings---");
            DisplayUtils.isScreenOff = false;
            StaticUtils.sendShowEncryptedContent(getApplicationContext());
            launchSettings(1);
            return;
        }
    }

    private void launchSettings(int requestCode) {
        NoteLog.debug(TAG, "---launchSettings---" + "requestCode:" + requestCode);
        // Explicit component in the settings app; the package_name extra names the notes package
        // to it. If the component is missing, the failure is only logged and the editor stays
        // open.
        final ComponentName componentName = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        final Bundle extras = new Bundle();
        extras.putString("package_name", "com.android.notes");
        intent.putExtras(extras);
        try {
            startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            NoteLog.debug(TAG, "==launchSettings=" + "ActivityNotFoundException");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NoteLog.debug(TAG, "----onActivityResult--resultCode=" + resultCode);
        // The outer switch is on resultCode. OK with request 1 sends the blur broadcast and clears
        // the screen-off flag. Any non-OK result, for any request, closes the editor.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        StaticUtils.sendBlurEncryptedContent(getApplicationContext());
                        DisplayUtils.isScreenOff = false;
                        StaticUtils.overrideTaskCloseAnim(this);
                        break;
                }
                break;
            default:
                StaticUtils.sendCloseEditBroadcast(getApplicationContext());
                StaticUtils.overrideTaskCloseAnim(this);
                finish();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The flag is never cleared, so repeated back presses cannot save twice. The default back
        // handling then runs with the RESULT_OK set by saveTableData.
        if(!saved){
            saved = true;
            saveTableData();
            NoteLog.debug(TAG, "save the Image sucess");
        }
        super.onBackPressed();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        NoteLog.debug(TAG, "---onRestoreInstanceState--- sIsNightModeChange: " + StaticUtils.nightModeChanged);
        // The editor is not rebuilt after its state is lost. The main Notes activity is started in
        // a fresh task (NEW_TASK is required when starting from the application context), and this
        // activity finishes.
        final Intent intent = new Intent(getApplicationContext(), Notes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }



    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.debug(TAG,"click save button");
            // Saves before finishing, so the result and the cached table are set when the caller
            // regains control.
            saveTableData();
            finish();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.debug(TAG, "click cancael button");
            // Finishes without saveTableData, so the ComponentManager data is left as it was and
            // no result is set on this path.
            finish();
        }
    };

    /**
     * Message 1 saves the table text and reposts itself with a 3000 ms delay, so once started it
     * repeats until the message is removed or its looper quits. Other messages go to the default
     * handling.
     */
    class AutoSaveHandler extends Handler{

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    saveTempTable();
                    sendEmptyMessageDelayed(1,3000L);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void saveTableData(){
        // The table contents replace the cached data for id 1, and RESULT_OK tells the caller to
        // read it; the result Intent carries no extras.
        String[][] result = tableLayout.getTableData();
        ComponentManager.getManager(1,null).setData(result);
        setResult(RESULT_OK,new Intent());
    }

    private void saveTempTable(){
        // Stored as text under the key temp_table_data, separate from the String[][] kept in
        // ComponentManager.
        String tableString = tableLayout.getTableDataText(); //get the table data as text
        NotesUtils.saveString(this,"temp_table_data",tableString);
    }
}
