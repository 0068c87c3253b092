/*
 * Keeps a cached, sorted list of folders read from the notes database and lets the user pick one
 * for a set of note ids, either as a drop-down popup under a view or as a list dialog. show2
 * stores the note ids, callback and activity, then builds a RecyclerView list. A pick comes back
 * through onFolderSelected, which either hands the choice to the callback or posts moveRunnable to
 * a background HandlerThread that rewrites the notes' folderID. The list's first row opens a name
 * dialog whose OK path inserts a new folder and then makes the same hand-off. The handler and the
 * content observer that reloads the list on folder changes only exist after init has run.
 */
package com.android.notes.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * 考虑到多次展开文件夹选择器可能会出现争用的情况。
 * 该类是单例类，同时在此做多笔记移动到那个文件夹的操作
 */
public final class FolderSelectorHandler implements OnFolderSelectListener{

    /**
     * Application context, so strings, toasts and the content resolver do not hold on to any
     * activity.
     */
    private Context context;

    /**
     * After a refresh, index 0 is always the create-folder row and real folders follow.
     * refreshFolderList replaces the list as a whole rather than editing it, so a loop that is
     * already iterating keeps its old snapshot.
     */
    private List<FolderItem> folderList = new CopyOnWriteArrayList<>();
    /**
     * Weak references to the create-folder dialog and its name field. nameWatcher and the OK
     * listener read them, and they go null once the dialog's views are collected.
     */
    private WeakReference<AlertDialog> dialogRef;
    private WeakReference<EditText> editTextRef;
    /**
     * Name proposed in the create dialog. The OK listener falls back to it when the field is left
     * empty.
     */
    private String defaultName = null;

    /**
     * Written on the calling thread before moveRunnable is posted, then read by moveRunnable on
     * the worker thread.
     */
    private long targetFolderId;
    private long[] selectedIds;

    /**
     * Cleared again by release, so a later init registers a fresh observer.
     */
    private boolean initialized = false; //防止多次注册观察者
    /**
     * Eager singleton, created on class load; the constructor uses the application instance, so
     * that instance must already exist.
     */
    private static FolderSelectorHandler instance = new FolderSelectorHandler();
    /**
     * The worker thread runs the folder moves and the observer callbacks; handler is bound to its
     * looper in init.
     */
    private HandlerThread workerThread;
    private Handler handler;
    /**
     * When set, the picked folder is reported here instead of being moved directly. Every path
     * that uses it nulls it afterwards, so it fires at most once.
     */
    private FolderSelectorCallback callback;
    private PopupWindow popupWindow;
    /**
     * Reset to -1 each time a list view is built.
     */
    private int anchorPosition;
    private ContentObserver contentObserver;
    /**
     * Set by show2 and cleared by onClosed.
     */
    private boolean selecting = false;//增加选择状态
    /**
     * Lets onFolderSelected open the create dialog on the activity that showed the picker;
     * onClosed nulls it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The list dialog from showListDialog; it is dismissed and nulled when a folder is picked.
     */
    private Dialog dialog;

    /**
     * Starts the worker thread at once, but no Handler is bound to it until init.
     */
    private FolderSelectorHandler() {
        context = NotesApplication.getInstance();
        workerThread = new HandlerThread("folderSelector");
        workerThread.start();
        //该线程为工作线程，用于数据库的读写操作的比操作是放在该线程进行的
    }

    public static FolderSelectorHandler getInstance() {
        return instance;
    }

    /**
     * 该类相关的初始化机制放到这里处理
     */
    public void init() {
        if (initialized) {//这里是为了防止重复初始化，从而导致注册观察者的时候出现异常
            return;
        }
        initialized = true;
        // Runs the first database query synchronously on the calling thread; later reloads run on
        // the worker thread through the observer.
        refreshFolderList();
        // a worker thread that ended (its looper quit) is replaced, or the handlers get no looper
        if (!workerThread.isAlive()) {
            workerThread = new HandlerThread("folderSelector");
            workerThread.start();
        }
        // moveRunnable is posted through this handler, so folder updates happen off the caller's
        // thread.
        handler = new Handler(workerThread.getLooper());
        // The observer's Handler is on the worker looper, so onChange and the reload it triggers
        // never run on the main thread.
        contentObserver = new ContentObserver(new Handler(workerThread.getLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // The observer is registered for descendant URIs too. Only the exact folder-update
                // URI reloads the list, but every notification resets the folder count cache.
                if (uri.compareTo(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI) == 0) {
                    refreshFolderList();
                }
                NotesUtils.resetFolderCountCache();
            }
        };
        registerObserver();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Leaves the worker thread running; init reuses it if it is still alive.
     */
    public void release() {
        unregisterObserver();
        folderList.clear();
        initialized = false;
    }

    private void registerObserver() {
        // 监听文件夹表
        NotesApplication.getInstance().getContentResolver().registerContentObserver(
                VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI,
                true, contentObserver);
    }

    private void unregisterObserver() {
        if (null != contentObserver) {
            NotesApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
        }
        // Nulled so that a second release does not unregister again.
        contentObserver = null;
    }

    /**
     * Reads every folder row, renames the row with id 0 to the localized no-group label, and
     * sorts. Names equal to that label go first; the rest use String.compareTo, which is
     * case-sensitive. The create-folder row is then put at index 0. Example: rows "b", "A" and id
     * 0 give [create, no-group, "A", "b"], because 'A' (65) sorts before 'b' (98). If anything
     * throws, the old list is kept and the cursor is still closed.
     */
    public void refreshFolderList() {
        Cursor cursor = NoteDBHelper.getInstance(context).queryFolderList();
        try {
            String noGroupName = context.getString(R.string.no_group);
            List<FolderItem> list = new LinkedList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The id is read as int and then stored through setId.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    FolderItem f = new FolderItem();
                    f.setId(id);
                    f.setColor(cursor.getInt(cursor.getColumnIndex("folder_color")));
                    list.add(f);
                    if (id != 0) {
                        f.setName(cursor.getString(cursor.getColumnIndex("folder_name")));
                    } else {
                        f.setName(noGroupName);
                    }
                }
            }
            // Sort by Folder Name
            Collections.sort(list, new Comparator(){
                @Override
                public int compare(Object a, Object b) {
                    return compareFolders((FolderItem)a, (FolderItem)b);
                }
                public int compareFolders(FolderItem folderA, FolderItem folderB) {
                    String nameA = folderA.getName();
                    String nameB = folderB.getName();
                    if (noGroupName.equals(nameA)) {
                        return -1;
                    }
                    if (noGroupName.equals(nameB)) {
                        return 1;
                    }
                    return folderA.getName().compareTo(folderB.getName());
                }
            });
            // 列表首项为“新建文件夹”入口
            list.add(0, new FolderItem(2147483646, NotesApplication.getInstance().
                getResources().getString(R.string.createFolder), -1));

            // Assigned only after sorting and the insert, so readers never see a half-built list.
            folderList = new CopyOnWriteArrayList<>(list);
        } catch (Exception e) {
            NoteLog.errorWithTrace("FolderSelectorHandler", "updateFolderList", e);
        } finally {
            StaticUtils.closeQuietly(cursor);
        }
    }

    /**
     * Linear search over the current snapshot; returns null when no folder has that id.
     */
    public String getFolderName(long id) {
        if (!initialized) {//暂时存在这个问题，但这里不应该调用init() 因为文件夹列表是通过folder的数据库更新观察者更新的
            init();
        }
        String folderName = null;
        for (FolderItem folder : folderList) {
            if (folder.getId() == id) {
                folderName = folder.getName();
                break;
            }
        }
        return folderName;
    }

    /**
     * 显示文件夹选择器：view不为空时以弹窗形式显示在view下方，否则以对话框形式显示
     */
    public void show2(Activity activity, long[] noteIds,View view, int loadedFolderId, FolderSelectorCallback callback) {
        // Runs init on first use. It returns silently for null or empty ids or a null activity.
        // The ids, callback and activity are stored before the finishing check, so they stay set
        // even when nothing is shown. A non-null view gives a popup anchored under it; otherwise a
        // dialog is shown. Any exception is logged and swallowed.
        try{
            if (!initialized) {//暂时存在这个问题，但这里不应该调用init() 因为文件夹列表是通过folder的数据库更新观察者更新的
                init();
            }
            if(noteIds==null||noteIds.length==0||activity==null){
                return;
            }
            this.callback = callback;
            this.selecting = true;
            this.selectedIds = noteIds;
            this.activityRef = new WeakReference<>(activity);
            NoteLog.d("FolderSelectorHandler", "startFolderSelector folderID: " + loadedFolderId);
            if(activity.isFinishing()||activity.isDestroyed()){
                return;
            }
            if(view!=null){
                showPopupWindow(activity, view, this.folderList, loadedFolderId,this);
            }else{
                showListDialog(activity, this.folderList, loadedFolderId,this);
            }
        }catch(Exception e){
            NoteLog.e("FolderSelectorHandler", "<startFolderSelector> Exception e: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the new-folder name dialog. The field is prefilled with a generated unique-looking
     * name and fully selected, so typing replaces it.
     */
    public void showCreateFolderDialog(final Activity activity) {
        if(activity.isFinishing()||activity.isDestroyed()){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View диалог_name_entry = inflater.inflate(R.layout.dialog_name_entry, null);
        final EditText nameEditText = (EditText) диалог_name_entry.findViewById(R.id.folderName_editText);
        if(StaticUtils.isFtOs12OrLater()){
            View view = диалог_name_entry.findViewById(R.id.mainLinearLayout);
            view.setBackgroundResource(R.drawable.shape_new_folder_dialog_edit_bg);
            nameEditText.setBackground(null);
        }
        // Computed from the current folderList, so it reflects folders as of the last refresh.
        defaultName = generateDefaultFolderName();
        nameEditText.setText(defaultName);
        // The watcher is added after setText, so the prefill does not run it. At that point
        // dialogRef still points at an earlier dialog or is unset.
        nameEditText.addTextChangedListener(nameWatcher);
        nameEditText.selectAll();
        // Limits the name to 56 UTF-16 chars. The filter is installed after setText, so the
        // default name is not checked against it.
        nameEditText.setFilters(new InputFilter[]{new MaxWordsFilter(56)});
        nameEditText.requestFocus();
        editTextRef = new WeakReference<EditText>(nameEditText);
        String title = context.getString(R.string.createFolder);
        AlertDialog.Builder builder;
        if(StaticUtils.isFtOs12OrLater()){
            builder = new AlertDialog.Builder(activity, 51314792);
        }else{
            builder = new AlertDialog.Builder(activity);

        }

        // Negative button: reports cancellation to the pending callback once, then drops it.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(FolderSelectorHandler.this.callback!=null){
                    FolderSelectorHandler.this.callback.onCancelled();
                    FolderSelectorHandler.this.callback=null;
                }
            }
        };
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field means the default name is used.
                String name = defaultName;
                if (editTextRef.get() != null && !TextUtils.isEmpty(editTextRef.get().getText())) {
                    name = editTextRef.get().getText().toString();
                }
                // Starts at 1 to skip the create-folder row. An exact, case-sensitive match with
                // any existing name, including the no-group label, shows a toast and clears the
                // callback without calling onCancelled.
                for (int i = 1; i < folderList.size(); i++) {
                    if(name.equals(folderList.get(i).getName())) {
                        NoteLog.d("FolderSelectorHandler","---The folder name already exists!---" );
                        Toast.makeText(context, context.getString(
                                R.string.errorNameHasUse), Toast.LENGTH_SHORT).show();
                        FolderSelectorHandler.this.callback = null;
                        return;
                    }
                }
                // A name equal to the app name is rejected the same way as a duplicate.
                if(context.getString(R.string.app_name).equals(name)){
                    NoteLog.d("FolderSelectorHandler","---The folder name already exists!---" );
                    Toast.makeText(context, context.getString(
                            R.string.errorNameHasUse), Toast.LENGTH_SHORT).show();
                    FolderSelectorHandler.this.callback = null;
                    return;
                }
                dialog.dismiss();
                createFolder(name);
            }
        };
        builder.setPositiveButton(context.getResources().getString(R.string.ok), okListener);
        builder.setNegativeButton(context.getResources().getString(R.string.no), cancelListener);
        // Back press or an outside tap cancels the dialog the same way the negative button does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if(FolderSelectorHandler.this.callback!=null){
                    FolderSelectorHandler.this.callback.onCancelled();
                    FolderSelectorHandler.this.callback=null;
                }
            }
        });
        builder.setTitle(title);
        builder.setView(диалог_name_entry);
        final AlertDialog dialog = builder.create();
        // Stored before show so nameWatcher can enable or disable the OK button from the first
        // keystroke.
        this.dialogRef = new WeakReference<AlertDialog>(dialog);
        Window window = dialog.getWindow();
        if (null != window) {
            // Opens the soft keyboard together with the dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Inserts a folder row with the name and the current time, then takes the new id from the last
     * segment of the returned URI. With a callback, the notes, id and name go to it; without one,
     * moveRunnable moves the notes on the worker thread. Any exception, including a null URI, is
     * logged, and then neither a move nor a callback happens.
     */
    public void createFolder(String name) {
        try{
            ContentValues cv = new ContentValues();
            cv.put("folder_name", name);
            cv.put("create_time", System.currentTimeMillis());
            Uri uri = context.getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, cv);
            NoteLog.d("FolderSelectorHandler", "insert folder ,the uri is " + uri);
            targetFolderId = (int) ContentUris.parseId(uri);
            if(this.callback!=null){
                this.callback.onFolderChosen(this.selectedIds, this.targetFolderId, name);
                this.callback=null;
            }else{
                handler.post(moveRunnable);
            }
        }catch(Exception e){
            NoteLog.e("FolderSelectorHandler", "=creatFolder fail=e" + e);
        }
    }

    //即便是文字重复，也分为有重复和间隔部分编号的情况
    private String generateDefaultFolderName() {
        // Returns the plain create-folder label when there are no real folders. Otherwise it looks
        // at each name that is the label followed by 0 to 9 digits: the bare label adds 1 to
        // number, and a suffix N raises number to at least N+1. Example with label L and folders
        // "L" and "L3" in sorted order: "L" gives 1, then "L3" gives max(1, 4) = 4, so the result
        // is "L4". A number of 0 leaves the label bare.
        String name = context.getString(R.string.createFolder);
        if(folderList == null || folderList.size() <= 1) {
            return name;
        }
        // Copies the list so the loop works on a fixed list even if a reload swaps folderList.
        List<FolderItem> items = new ArrayList<>(folderList);
        int number = 0;
        //跳过第一个选项，为“新建文件夹”
        for (int i = 1; i < items.size(); i++) {
            String folderName = items.get(i).getName();
            boolean matches = Pattern.matches(name + "\\d{0,9}$", folderName);
            if (matches) {
                if (folderName.equals(name)) {
                    number++;
                } else {
                    int max = Math.max(number, Integer.parseInt(folderName.substring(name.length())) + 1);
                    number = max;
                }
            }
        }

        if(number != 0) {
            name = name + number;
        }
        return name;
    }

    /**
     * Runs on every edit of the name field. If substringBeforeEmoji returns non-null, the text is
     * replaced by that value, the cursor goes to its end and a toast is shown. That setText runs
     * this watcher again. The OK button is then disabled when the name is empty or only
     * whitespace.
     */
    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            AlertDialog dialog = dialogRef.get();
            EditText nameEdit = editTextRef.get();
            if(nameEdit==null||dialog==null){
                return;
            }
            String nameString = nameEdit.getText().toString();
            String prohibitString = FileUtils2.substringBeforeEmoji(nameString);
            if (prohibitString != null) {
                nameEdit.setText(prohibitString);
                nameEdit.setSelection(prohibitString.length());
                Toast.makeText(context, context.getString(R.string.not_normal_text), Toast.LENGTH_SHORT).show();
                nameString = prohibitString;
            }
            if (nameString != null && nameString.trim().length() == 0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    };


    /**
     * Runs on the worker thread. It sets folderID to targetFolderId and dirty to 1 for every note
     * whose _id is in selectedIds, in one update call. Failures are only logged.
     */
    private Runnable moveRunnable = new Runnable() {

        @Override
        public void run() {
            int size = selectedIds.length;
            try {
                String stringIds = StaticUtils.joinLongArrayIds(selectedIds);
                ContentValues values  = new ContentValues();
                values.put("dirty", 1);
                values.put("folderID",targetFolderId);
                context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI,values, "_id IN("+stringIds+")",null);
            } catch (Exception e) {
                NoteLog.e("FolderSelectorHandler", "<moveSelectedItemsThread> thread exception, " + e.toString());
            }
        }
    };



    /**
     * The create-folder row opens the name dialog; the callback stays set so createFolder can
     * report the new folder to it. Any other row sets the target, then either calls the callback
     * or posts the move.
     */
    @Override
    public void onFolderSelected(final FolderItem folder) {
        NoteLog.d("FolderSelectorHandler", "onSelect id:" + folder.getId());

        final long id = folder.getId();
        final Activity activity = activityRef.get();
        if (id == 2147483646L) {//创建新的文件夹
            if(activity!=null){
                showCreateFolderDialog(activity);
            }
        } else {//把笔记移动到已有的文件夹中
            targetFolderId = id;
            if(this.callback!=null){
                this.callback.onFolderChosen(this.selectedIds, targetFolderId, folder.getName());
                this.callback=null;
            }else{
                handler.post(moveRunnable);
            }
        }
        // popupWindow is nulled before dismiss, so the popup's dismiss listener sees a different
        // window and does not call onClosed. Because of that, the pending callback survives into
        // the create dialog.
        if (popupWindow != null) {
            PopupWindow window = popupWindow;
            popupWindow = null;
            window.dismiss();
        }

        try {
            // Dismisses only a dialog that is still showing on a live activity. The field is
            // nulled in finally whether or not dismiss throws.
            if ((dialog != null) && (dialog.isShowing() && !StaticUtils.isActivityDestroyed(activity))) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }
    /**
     * Called when the picker closes without a pick. It calls onCancelled at most once, because a
     * second call finds the callback already null, and it clears the per-show state.
     */
    @Override
    public void onClosed() {
        if(this.callback!=null){
            this.callback.onCancelled();
            this.callback=null;
        }
        this.activityRef=null;
        this.selecting=false;
        this.dialog=null;
        this.popupWindow=null;
    }


    /**
     * 生成文件夹选择视图结构
     */
    private View createListView(Context context,List<FolderItem> folderList, int loadedFolderId, int maxTextWidth, final OnFolderSelectListener listener, boolean isDialog) {
        // Inflates the list layout and attaches a FolderAdapter over the given list.
        // FolderLayoutManager sizes the list's height.
        RecyclerView listView;
        View listBg = LayoutInflater.from(context).inflate(R.layout.folder_selector_pop_window_layout, null);

        listView = listBg.findViewById(R.id.item_list);
        listView.setAdapter(new FolderAdapter(loadedFolderId, folderList, maxTextWidth, listener,isDialog));
        LinearLayoutManager linearLayoutManager = new FolderLayoutManager(NotesApplication.getInstance());
        listView.setLayoutManager(linearLayoutManager);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setNestedScrollingEnabled(false);
        // Nested scrolling is turned on only above 8 entries, the same count above which
        // FolderLayoutManager stops growing the list.
        if (folderList.size() > 8) {
            listView.setNestedScrollingEnabled(true);
        }
        anchorPosition = -1;
        return listBg;
    }

    /**
     * Any earlier list dialog is dismissed and replaced. This path uses the dialog's own name
     * width limit and adds row dividers. Cancelling with back or an outside tap calls onClosed; a
     * dismiss from onFolderSelected does not, since that is not a cancel.
     */
    private void showListDialog(Activity activity, List<FolderItem> folderList, int loadedFolderId, final OnFolderSelectListener listener) {
        if(activity==null||activity.isFinishing()){
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        View view = createListView(activity,folderList, loadedFolderId,(int) context.getResources().getDimension(R.dimen.folder_list_item_name_max_length),listener,true);
        RecyclerView listView = view.findViewById(R.id.item_list);
        DividerDecoration decoration = new DividerDecoration();
        listView.addItemDecoration(decoration);
        int themeStyle = R.style.NoteAlertDialog;
        if(StaticUtils.isFtOs12OrLater()){
            themeStyle = StaticUtils.getAlertDialogStyle(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,themeStyle);
        builder.setView(view).setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClosed();
            }
        });
        dialog.show();
    }

    /**
     * The old popup is detached before it is dismissed, so its dismiss listener does not call
     * onClosed for this new show.
     */
    private void showPopupWindow(Activity activity,View attachView,List<FolderItem> folderList, int loadedFolderId, final OnFolderSelectListener listener) {
        if (popupWindow != null) {
            PopupWindow oldWindow = popupWindow;
            popupWindow = null;
            oldWindow.dismiss();
        }
        View listBg = createListView(activity,folderList, loadedFolderId,(int) context.getResources().getDimension(R.dimen.note_group_text_max_length),listener,false);
        // measure(0,0) passes UNSPECIFIED specs, so the layout reports its natural size and
        // FolderLayoutManager takes its non-exact branch. The popup is then created at that size.
        listBg.measure(0,0);
        int width = listBg.getMeasuredWidth();
        int height = listBg.getMeasuredHeight();
        popupWindow = new PopupWindow(listBg, width, height);
        popupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.vigour_popup_background));
        popupWindow.setElevation(activity.getResources().getDimension(R.dimen.vigour_menu_popupElevation));
        popupWindow.setAnimationStyle(R.style.folder_selector_pop_window_animation);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        final PopupWindow window = popupWindow;
        // Only the popup that is still current reports a close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow == window) {
                    listener.onClosed();
                }
            }
        });
        // An outside touch dismisses the popup and calls onClosed. The dismiss listener may also
        // call onClosed, but by then the callback is already null.
        popupWindow.setTouchInterceptor(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_OUTSIDE){
                    popupWindow.dismiss();
                    listener.onClosed();
                    return true;
                }
                return false;
            }
        });
        // The popup never brings up the soft keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        //在attachView的底部弹出弹窗
        int xoff = 0;
        int yoff = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.folder_list_pop_window_margin_top);
        popupWindow.showAsDropDown(attachView, xoff,yoff);

        // 9.0及以上阴影颜色
        if (StaticUtils.isPieOrLater()) {
            // Reads the private mBackgroundView field by reflection to tint its shadows. If the
            // lookup fails, the trace is printed and the default shadow colors stay.
            View backgroundView = null;
            try {
                Field field = popupWindow.getClass().getDeclaredField("mBackgroundView");
                field.setAccessible(true);
                backgroundView = (View) field.get(popupWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (backgroundView != null) {
                backgroundView.setOutlineAmbientShadowColor(context.getResources().getColor(R.color.vigour_menu_shadow_color));
                backgroundView.setOutlineSpotShadowColor(context.getResources().getColor(R.color.vigour_menu_shadow_color));
            }
        }
    }

    class FolderLayoutManager extends LinearLayoutManager {


        FolderLayoutManager(Context context) {
            super(context);

        }

        // 非精确测量时，按首项和其余项的高度计算列表高度，最多显示8项
        @Override
        public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
            // With an EXACTLY spec, the height comes from chooseSize. Otherwise, with first-row
            // height fh and second-row height rh: up to 2 entries give 2*fh, up to 8 give 2*fh +
            // (count-2)*rh, and more give fh + 7*rh. Example: count 5, fh 60, rh 48 gives 120 +
            // 144 = 264.
            int width = childrenBounds.width() + getPaddingLeft() + getPaddingRight();
            int childrenHeight = childrenBounds.height() + getPaddingTop() + getPaddingBottom();
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);

            heightSize = chooseSize(heightSpec, childrenHeight, getMinimumHeight());
            // count comes from the handler's current folderList, create row included, not from the
            // adapter.
            int count = folderList.size();
            if (heightMode == View.MeasureSpec.EXACTLY) {
            } else {
                Rect rect = new Rect();
                // Needs at least one laid-out child; the branches for more than 2 entries also
                // read child 1.
                this.getDecoratedBoundsWithMargins(getChildAt(0), rect);
                int firstRowHeight = rect.bottom - rect.top;
                if (count <= 2) {
                    heightSize = 2 * firstRowHeight;
                } else if (count <= 8) {
                    this.getDecoratedBoundsWithMargins(getChildAt(1), rect);
                    int rowHeight = rect.bottom - rect.top;
                    heightSize = (2 * firstRowHeight) + (count - 2) * rowHeight;
                } else {
                    this.getDecoratedBoundsWithMargins(getChildAt(1), rect);
                    int rowHeight = rect.bottom - rect.top;
                    heightSize = firstRowHeight + 7 * rowHeight;
                }
            }
            int smartHeight = heightSize;
            int smartWidth = chooseSize(widthSpec, width, getMinimumWidth());

            setMeasuredDimension(smartWidth, smartHeight);
        }
    }

    class MaxWordsFilter implements InputFilter {
        private int mMaxWords;

        MaxWordsFilter(int max) {
            mMaxWords = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // remain is the room left once the replaced range is removed. It counts UTF-16 chars,
            // not words. Example: max 56, 50 chars present, nothing replaced, 10 pasted gives
            // remain 6, so a toast is shown and only the first 6 chars are kept.
            int remain = mMaxWords - (dest.length() - (dend - dstart));
            int wordCount = end - start;
            if (remain < wordCount) {
                Context context = NotesApplication.getInstance();
                CharSequence text = context.getString(R.string.reach_max_words);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
            // An empty string rejects the insert, and null accepts the source unchanged.
            if (remain <= 0) {
                return "";
            } else if (remain >= wordCount) {
                return null;
            } else {
                return source.subSequence(start, remain + start);
            }
        }
    }

    /**
     * onFolderChosen gets the note ids, the chosen or newly created folder id and its name.
     * onCancelled fires when the picker or the create dialog closes without a choice.
     */
    public interface FolderSelectorCallback{
        void onFolderChosen(long[] noteIds, long targetFolderId,String folderName);
        void onCancelled();

    }

    /**
     * 文件夹列表分割线
     * */
    static class DividerDecoration extends RecyclerView.ItemDecoration {

        private Paint paint;
        private Rect bounds;
        private int margin;

        /**
         * 1px stroke with dividers inset 16dp from both sides of each row.
         */
        DividerDecoration() {
            this.paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(NotesApplication.getInstance().getColor(R.color.divide_line_color));
            paint.setStrokeWidth(1);
            bounds = new Rect();
            margin = StaticUtils.dipToPx(NotesApplication.getInstance(), 16);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every child except the first gets a line at its top, and every child except the last
            // one gets a line at its bottom. Adjacent rows with no gap therefore draw two lines at
            // the same y.
            super.onDrawOver(c, parent, state);
            StaticUtils.switchCanvasNightMode(c, 0);
            int childCount = parent.getChildCount();
            int left = 0;
            int right = 0;
            int y;
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                if (i != 0) {
                    left = view.getLeft() + margin;
                    right = view.getRight() - margin;
                    y = view.getTop();
                    c.drawLine(left, y, right, y, paint);
                }
                if (i != childCount - 1) {
                    left = view.getLeft() + margin;
                    right = view.getRight() - margin;
                    y = view.getBottom();
                    c.drawLine(left, y, right, y, paint);
                } 
            }
        }
    }

}
