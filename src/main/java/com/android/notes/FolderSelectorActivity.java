/*
 * Lets the user choose a destination folder for notes, or create a new one, and returns that
 * folder's id and name to the caller as an OK result before finishing. Each resume starts an
 * AsyncQueryHandler query of the folder table, newest first. onQueryComplete swaps the result into
 * queryCursor, refreshes the adapter and fills folderNames. The create dialog uses folderNames
 * both to propose a default name and to reject duplicates. Item taps read the id and name from
 * queryCursor at the tapped position, so list rows must follow the cursor's order.
 */
package com.android.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.widget.common.list.DragSortListView;
import com.android.notes.utils.ContextUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.TextValidator;
import com.android.notes.widget.NotesTitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FolderSelectorActivity extends NotesBaseHoldingActivity {
    static private final String TAG = "FolderSelectorActivity";
    DragSortListView folderListView;
    TextView        emptyView;

    FolderListAdapter  folderAdapter;
    private FolderQueryHandler queryHandler;
    private int bottomBarHeight ;

    /**
     * Latest folder cursor handed over by onQueryComplete. The activity owns it: the cursor is
     * closed when it is replaced, on cancel, on selection and in onDestroy, and it is null when
     * the last query returned no rows.
     */
    Cursor queryCursor;
    EditText  folderNameEdit;
    AlertDialog createFolderDialog;
    /**
     * Folder names read from queryCursor, used for duplicate checks and default-name generation.
     * The list is empty until a query that returns rows has completed.
     */
    private ArrayList<String> folderNames;
    // 快速点击时间
    Long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folder);
        initTitleView();
        folderListView = (DragSortListView)findViewById(R.id.note_folder_list);
        emptyView = (TextView)findViewById(R.id.note_empty);

        titleView.setVisibility(View.VISIBLE);
        titleView.setCenterText(getString(R.string.selectFolder));
        titleView.initRightIconButton();
        titleView.setIconViewDrawableRes(NotesTitleView.RIGHT_ICON_FIRST, R.drawable.sl_title_new_note_btn);
        titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_FIRST, true);
        titleView.setIconViewOnClickListner(NotesTitleView.RIGHT_ICON_FIRST, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "----create folder button has been touched----");
                showCreateFolderDialog();
            }
        });
        titleView.setIconViewText(NotesTitleView.RIGHT_ICON_SEC, getResources().getString(R.string.title_cancle));
        DisplayUtils.setIconTextColor(titleView, NotesTitleView.RIGHT_ICON_SEC,
                getResources().getColor(R.color.rom_5_text_color, null));
        titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, true);
        titleView.setIconViewOnClickListner(NotesTitleView.RIGHT_ICON_SEC, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called on this path, so the caller receives Activity's default
                // RESULT_CANCELED.
                if (queryCursor !=null){
                    queryCursor.close();
                }
                finish();
            }
        });

        titleView.setBackgroundResource(R.drawable.activity_title_bar_white);

        folderNames = new ArrayList<String>();
        queryHandler = new FolderQueryHandler(getContentResolver());
        // Falls back to -1 when the caller passes no id. The value is handed to the adapter as the
        // current folder.
        long folderId = getIntent().getLongExtra("folderid", -1L);

        folderAdapter = new FolderListAdapter(this, -1);
        folderAdapter.setEditMode(false);
        folderAdapter.setCurrentFolderId(folderId);

        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(onItemClickListener);
        folderListView.setDividerHeight(0);


        bottomBarHeight = (int) getApplicationContext().getResources().getDimension(R.dimen.bottom_bar_height);
        // Bottom padding equal to the bar height lets the last row scroll clear of a bar of that
        // height.
        folderListView.setPadding(0,0,0,bottomBarHeight);
        // Seeding with the creation time means an OK tap within 700 ms of opening the activity is
        // absorbed by the debounce in setCreateButtonListener.
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        folderListView.setVisibility(View.VISIBLE);
        // Re-querying on every resume picks up folders that changed while the activity was paused.
        queryFolders();
        folderAdapter.refresh();
    }

    private void queryFolders() {
        LogUtils.d(TAG, "==onResume==startQuery:");
        // Token 0 matches the cancelOperation(0) call in onDestroy.
        queryHandler.startQuery(0, null, VivoNotesContract.Folder.CONTENT_URI,
                null, null, null, "create_time DESC");
    }

    /**
     * Reads forward with moveToNext from wherever the cursor sits, so it expects a freshly
     * delivered cursor positioned before the first row. Afterwards the cursor is past the end,
     * which is why onItemClick repositions with moveToPosition.
     */
    private void loadFolderNames() {
        folderNames.clear();
        if (queryCursor != null){
            while (queryCursor.moveToNext()){
                String name = queryCursor.getString(queryCursor
                        .getColumnIndex("folder_name"));
                folderNames.add(name);
            }
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

             try {
                // Taps are ignored when there is no cursor, or when it is empty or closed. The
                // StaleDataException catch below handles a cursor invalidated between this check
                // and the reads.
                if (queryCursor != null && queryCursor.getCount() > 0 && !queryCursor.isClosed()) {
                    queryCursor.moveToPosition(position);
                    long folderId = queryCursor.getLong(queryCursor.getColumnIndex("_id"));
                    String folderName = queryCursor.getString(queryCursor
                            .getColumnIndex("folder_name"));

                    LogUtils.d(TAG, "selected notes are moving to :" + folderName + "   folderId="
                            + folderId);
                    // The folder with id 0 is reported under the main-title string instead of its
                    // stored folder_name.
                    if (folderId == 0L) {
                        folderName = getString(R.string.note_main_title);
                    }

                    Intent resultIntent = new Intent(FolderSelectorActivity.this, Notes.class);
                    resultIntent.putExtra("selectFolderID", folderId);
                    resultIntent.putExtra("selectFolderName", folderName);
                    setResult(Activity.RESULT_OK, resultIntent);

                    // Closing here rather than leaving it to onDestroy releases the cursor as soon
                    // as the choice is made.
                    if (queryCursor != null) {
                        queryCursor.close();
                    }
                    finish();
                }
            }catch (StaleDataException e){
                 LogUtils.i(TAG, "listNoteOnClickListener :" + e.getMessage());
            }

        }
    };

    /**
     * Builds a fresh dialog on every call. The positive button is given a null listener at build
     * time. Its real click handler is attached after show(), once the button exists, and because
     * that handler replaces the dialog's own, a click no longer dismisses the dialog
     * automatically.
     */
    public void showCreateFolderDialog() {

        View nameEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_name_entry, null);
        folderNameEdit = (EditText) nameEntryView.findViewById(R.id.folderName_editText);
        final String defaultFolderName = generateDefaultFolderName();
        folderNameEdit.setText(defaultFolderName);

        // setSelection followed by selectAll leaves the whole default name selected, so typing
        // replaces it.
        folderNameEdit.setSelection(defaultFolderName.length());
        // The watcher is attached after the default text is set, so it first fires only on user
        // edits, by which time createFolderDialog exists.
        folderNameEdit.addTextChangedListener(nameTextWatcher);
        folderNameEdit.selectAll();
        // Caps the name at 56 characters; see MaxLengthInputFilter for how longer input is
        // trimmed.
        folderNameEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(56)});
        final String title = getString(R.string.createFolder);
        folderNameEdit.requestFocus();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        DialogInterface.OnClickListener negativeBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isFinishing()) {
                    // Restores mShowing before dismiss(), because a rejected name may have cleared
                    // it and dismiss would otherwise be ignored.
                    setDialogShowing(true);
                    dialog.dismiss();
                }
            }
        };

        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), null);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.no), negativeBtnListener);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isFinishing()) {

                    setDialogShowing(true);
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(nameEntryView);
        dialogBuilder.setCancelable(true);

        createFolderDialog = dialogBuilder.create();
        Window window = createFolderDialog.getWindow();
        if(window!=null){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        createFolderDialog.show();

        // Must run after show(); getButton gives no button before the dialog is shown.
        setCreateButtonListener();
    }

    private void setCreateButtonListener() {
        if (createFolderDialog != null) {
            Button createButton = createFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "CreatFolderDialog: Click lastTime - curTime =" + (currentClickTime - lastClickTime));
                    // Debounce rule: a click counts only if more than 700 ms have passed since the
                    // last click. Ignored clicks still move lastClickTime, so clicks at t=1000 and
                    // t=1500 leave the second ignored with lastClickTime=1500.
                    if (currentClickTime - lastClickTime > 700) {
                        lastClickTime = currentClickTime;
                        String name = folderNameEdit.getText().toString().trim();
                        // A name clashes when it is an exact, case-sensitive match for an existing
                        // folder name or for the main-title string. The text is trimmed first, so
                        // " A " is checked as "A".
                        if (folderNames.contains(name) || getString(R.string.note_main_title).equals(name)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.errorNameHasUse), Toast.LENGTH_SHORT).show();
                            // On a clash the dialog stays up for another try.
                            setDialogShowing(false);
                        } else {
                            // On success mShowing is restored, and createFolder then sets the
                            // result and finishes the activity.
                            setDialogShowing(true);
                            createFolder(name);
                            ContextUtils.onFolderCreated();
                        }
                    }else {
                        lastClickTime = currentClickTime;
                    }
                }
            });
        }
    }

    /**
     * Uses reflection to write isDismiss into the field mShowing, looked up on the superclass of
     * the dialog's runtime class. Any failure, such as the field not being found or access being
     * refused, is only printed, and the flag keeps its previous value.
     */
    private void setDialogShowing(Boolean isDismiss) {
        try {
            Field field = createFolderDialog.getClass()
                    .getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // While mShowing is false, the dialog's dismiss() does nothing, so it stays open.
            field.set(createFolderDialog, isDismiss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the createFolder string and, while the candidate is taken, replaces it with base
     * plus a counter. At most folderNames.size() attempts are made. Example with base B and names
     * {B, B1}: pass 0 finds B taken and tries B1 (i=2); pass 1 finds B1 taken and tries B2, which
     * is returned.
     */
    private String generateDefaultFolderName() {
        String defaultFolderName = getString(R.string.createFolder);
        if (folderNames != null && folderNames.size() != 0) {
            int i = 1;
            for (int j = 0; j < folderNames.size(); j++) {
                if (folderNames.contains(defaultFolderName)) {
                    defaultFolderName = getString(R.string.createFolder) + i;
                    i++;
                }
            }
        }
        return defaultFolderName;

    }
    /**
     * Created in onCreate, so its callbacks run on the main thread.
     */
    private class FolderQueryHandler extends AsyncQueryHandler {
        public FolderQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            LogUtils.d(TAG, "=onQueryComplete=");

            // A cursor that arrives while finishing is closed at once, since it is never stored
            // and nothing else would close it.
            if (isFinishing() && c != null) {
                c.close();
            }
            if (!isFinishing()) {
                // The previous cursor is closed before being replaced so that only one is ever
                // held.
                if (queryCursor != null) {
                    queryCursor.close();
                }
                queryCursor = c;

                if (queryCursor != null && queryCursor.getCount() != 0) {
                    folderListView.setVisibility(View.VISIBLE);
                    folderAdapter.refresh();
                    loadFolderNames();
                } else {
                    // For an empty result the list is hidden, and the cursor is closed and nulled
                    // so onItemClick and loadFolderNames skip it.
                    folderListView.setVisibility(View.GONE);
                    if (queryCursor != null) {
                        queryCursor.close();
                        queryCursor = null;
                    }
                }
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            if (uri != null && (Long) cookie != 0L) {
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }
    }

    /**
     * On every edit, runs TextValidator.filterInvalidChars. A non-null return replaces the text,
     * moves the caret to the end and shows a toast. The OK button is then enabled only when the
     * trimmed text is non-empty, so "   " disables it.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = folderNameEdit.getText().toString();
            String msg = TextValidator.filterInvalidChars(name);
            if (msg != null) {
                folderNameEdit.setText(msg);
                folderNameEdit.setSelection(msg.length());
                Toast.makeText(getApplicationContext(), getString(R.string.not_normal_text), Toast.LENGTH_SHORT).show();
                name = msg;
            }
            if (name != null && name.trim().length() == 0) {
                createFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                createFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * InputFilter that keeps the total length at or below maxLength.
     */
    public class MaxLengthInputFilter implements InputFilter {

        private int maxLength;

        public MaxLengthInputFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed. Example with max 56: dest
            // has 50 chars, 2 of them selected, and 10 are inserted, giving keep = 56-(50-2) = 8.
            int keep = maxLength - (dest.length() - (dend - dstart));

            // A toast appears whenever some input is cut, for instance 8 < 10 in the example
            // above.
            if (keep < (end - start)) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
            }
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                // Per the InputFilter contract, null accepts the source unchanged, "" drops it
                // entirely, and a subsequence keeps only its first keep characters.
                return null; // keep original

            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    /**
     * Inserts synchronously on the calling thread. create_time is in milliseconds, the same column
     * the query sorts by, so the new folder lists first. If the insert or the id parse fails, the
     * exception is only logged and the dialog stays open without a result.
     */
    public void createFolder(String folderName) {
        try {
            ContentValues values = new ContentValues();
            values.put("folder_name", folderName);
            values.put("create_time", System.currentTimeMillis());
            Uri result = getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, values);
            long newFolderId = ContentUris.parseId(result);

            Intent resultIntent = new Intent(this, Notes.class);
            resultIntent.putExtra("selectFolderID", newFolderId);
            resultIntent.putExtra("selectFolderName", folderName);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } catch (Exception e){
            LogUtils.d(TAG,"=creatFolder fail=e"+e);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the token-0 query if it has not started yet, so its result is not delivered into
        // a destroyed activity.
        queryHandler.cancelOperation(0);
        if(queryCursor!=null){
            queryCursor.close();
        }
        folderAdapter.release();
        super.onDestroy();
    }
}
