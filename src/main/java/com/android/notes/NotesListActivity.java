/*
 * Shows one note collection (a folder, all notes, the encrypted notes or the recycle bin) as a
 * list, with a search panel and a multi-select mode on top. onCreate reads the mode from the
 * intent extras, and each onResume starts queryNotesList; queryCallback converts the cursor on a
 * single HandlerThread and posts snapshots to uiHandler, which replaces notesList and the
 * adapter's cards. Bottom-bar and context-menu actions write to the notes provider on pool
 * threads, then post uiHandler message codes to leave select mode, show a toast and query again.
 * Encrypted notes and protected actions first open the settings lock screen with a request code,
 * and onActivityResult resumes the action using position and id fields saved beforehand.
 * isOperating keeps the selection alive while such a screen or batch is pending.
 */
package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.appwidget.WidgetNoteStore;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.export.ExportSelection;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.javabean.NoteRef;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.common.FakeView;
import com.android.notes.widget.common.LKListView;
import com.android.notes.widget.common.SearchView;
import com.android.notes.widget.common.list.DragSortListView;
import com.android.notes.widget.common.list.animation.AnimationItem;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;
import com.android.notes.widget.common.search.SearchTagsLayout;
import com.vivo.app.VivoContextListDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesListActivity extends BaseSearchActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.SearchCallback, SearchView.ScrollLockCallback {

    /**
     * Receives the folder picker's result. startFolderSelector sets isOperating so that onResume
     * and exitSelectMode keep select mode while the picker is up, and both callbacks clear it. One
     * id goes through moveNoteToFolder, which also resubmits a recycle-bin reminder. Two or more
     * go through moveSelectedItems, which reads the adapter's current selection rather than
     * noteIds, with the folder id narrowed to int on the way.
     */
    private FolderSelectorHandler.FolderSelectorCallback folderSelectListener = new FolderSelectorHandler.FolderSelectorCallback() { //文件夹选择回调监听

        @Override
        public void onFolderChosen(long[] noteIds, long selectFolderId, String selectFolderName) {
            isOperating = false;
            // A null id array ends the callback with the flag cleared and nothing moved.
            if (noteIds == null) {
                return;
            }
            if (noteIds.length == 1) {
                moveNoteToFolder(noteIds[0], selectFolderId, selectFolderName);
            } else {
                moveSelectedItems((int) selectFolderId, selectFolderName);
            }
            // isOperating is already false at this point, so exitSelectMode really leaves select
            // mode instead of only disabling the context menu.
            exitSelectMode();
        }

        @Override
        public void onCancelled() {
            isOperating = false;
        }
    };

    /**
     * Shared by moveSelectedItems and deleteSelectedItems; each builds a new dialog, and its task
     * listener dismisses it after a minimum display time.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout createNoteLayout;//底部新建笔记按钮layout
    private TextView recentlyDeleteTip;//回收站提示
    private LinearLayout bottomLayout;//底部多选功能按钮layout
    /**
     * Handed to the search control in initSearchView as the container it moves.
     */
    private RelativeLayout searchMoveContainer;
    private RelativeLayout mainView;
    private ImageTextButton deleteButton;//删除
    private ImageTextButton moveButton;//转移、恢复到所有笔记
    private ImageTextButton encryptButton;//加密标记笔记
    private ImageTextButton decryptButton;//解密标记笔记
    private ImageTextButton stickTopButton;//标记置顶
    private ImageTextButton unstickButton;//取消标记置顶
    private ImageTextButton exportButton;
    private ImageView createNoteButton;//新建笔记按钮
    /**
     * Parent of the multi-select button bar; its measured height becomes markupHeight, and
     * enterAnimator and exitAnimator slide it in and out.
     */
    private FrameLayout markupViewParent;
    /**
     * Handed to the search control in initSearchView; this class never assigns it.
     */
    private FakeView fakeView = null;

    /**
     * Application context taken in onCreate, used for toasts, resources and provider calls,
     * including from pool threads.
     */
    private Context appContext;
    private NotesListAdapter notesAdapter;
    /**
     * Cards shown by the main list. It is replaced on the UI thread by posts from queryCallback,
     * and a list view position maps into it by subtracting the two header rows. batchStickTopNotes
     * changes the pinned flag of its cards from a pool thread.
     */
    private ArrayList<NotesCardBean> notesList = new ArrayList<>();

    private float scrollAlpha = 0.0F;
    /**
     * Set in onResume before the query and cleared at the end of onPause; while false,
     * queryCallback drops results and the data thread's conversion loop stops.
     */
    private boolean isInForeground; //是否处于前台
    private String currentFolderName;//当前文件夹名称
    private String toastMessage;
    private boolean isAllNotes = false;//是否为全部笔记
    private boolean isEncryptedNotes = false;
    private boolean isRecycleBin = false;//是否为回收站
    private boolean isSearchLocked = false; //是否锁定搜索
    private boolean hasReportedNoteNum = false;//用于上报事件只上报一次
    private boolean inSelectMode;//多选显示
    private boolean itemClickLocked;
    private boolean contextEncrypted = false;
    private boolean contextStickTop = false;
    private long lastClickTime;
    private long currentClickTime;
    /**
     * -1 for all notes (the default when the extra is missing), 0 for the no-group folder and -100
     * for the recycle bin; buildWhereClause adds a folder filter only for values of 0 or more.
     */
    private long folderId = -1L;
    /**
     * Row filter for this screen, narrowed in onCreate. Recycle-bin rows are those with
     * has_passwd=2, other folders add a folderID test, and dirty<2 leaves out rows marked 2, which
     * deleteSelectedItems writes for permanent deletion.
     */
    private String baseSelection = "dirty<2 AND has_passwd<2";
    /**
     * True while a folder picker, lock screen or batch write that needs the selection is pending.
     * onResume and exitSelectMode then keep select mode, so the selection survives the other
     * screen.
     */
    private boolean isOperating = false;
    /**
     * Id of the note that an encrypted open, single move, delete or encrypt acts on; it is set
     * before the lock screen or picker starts and read when that screen returns.
     */
    private long targetNoteId = 0L;
    /**
     * Index into notesList or searchResults of the last tapped or context-menu note;
     * moveNoteToFolder, and startEncryptedSearchItem when given -1, read it later.
     */
    private int selectedPosition;
    /**
     * Index of the long-pressed note after the header offset; the single-note batch methods and
     * lock results find their card through it.
     */
    private int contextMenuPosition;
    /**
     * notesList index of an encrypted note that is waiting for lock request 100.
     */
    private int encryptedOpenPosition = 0;
    /**
     * Row count of the last batch. It is written on a pool thread and read by the toasts for
     * messages 7 and 8.
     */
    private int affectedCount = 0;
    /**
     * Name shown in the move toasts; it starts as the app name in initViews and is replaced by the
     * chosen folder's name.
     */
    private String moveTargetName;
    private SearchItemClickListener searchItemClickListener;
    /**
     * Content and alarm time of the long-pressed note, captured in populateContextMenu.
     */
    private String contextNoteContent;
    private long contextAlarmTime;

    /**
     * Number of selected cards that are encrypted, and below it the number that are pinned. The
     * tap handlers adjust them one card at a time, selectAllItems sets them from provider counts
     * and exitSelectMode zeroes them. updateSelectionState compares them with the selected count
     * to choose which button of each pair to show.
     */
    private int encryptedSelectNum;
    private int stickTopSelectNum;
    /**
     * Selected count captured when the delete dialog is built.
     */
    private int selectedCount;
    private SearchTagsLayout searchTagsLayout;
    private SearchView searchView;

    private VivoContextListDialog contextDialog;

    /**
     * Set when an editor is launched; onResume overwrites it from the save_note preference and
     * scrolls to the top when that is true.
     */
    private boolean needReload;
    /**
     * The delete confirmation most recently built; dismissDeleteDialog closes it in onResume and
     * onPause.
     */
    private AlertDialog alertDialog;
    private AlertDialog encryptDialog;
    /**
     * Drives the slide of the row check boxes between normal and edit mode, and the drag
     * multi-select on newer ROMs.
     */
    private ListAnimationHelper listAnimator;
    /**
     * Static, so every instance of this screen shares it; enterSelectMode first re-reads it from
     * the left button's text when that text matches either label.
     */
    private static Boolean allSelected = true; // 记录标题栏左侧按钮的状态，全选or取消全选
    private HandlerThread dataThread;//单线程处理列表数据
    /**
     * Runs on dataThread, so query results are converted one at a time in arrival order. It is
     * created last in onCreate, before onResume can start a query.
     */
    private Handler dataHandler;

    /**
     * Distance used by lockScroll and unlockScroll to slide the new-note bar. It holds
     * markupHeight in select mode, the bar's own height otherwise, and 0 in the recycle bin, where
     * the bar is hidden.
     */
    private int bottomBarOffset;
    /**
     * Set in setupAnimations once the first layout pass has measured the views.
     */
    private int bottomBarHeight;
    private int markupHeight;
    /**
     * Built in setupAnimations and null until that posted runnable runs.
     */
    private AnimatorSet enterAnimator;
    private AnimatorSet exitAnimator;

    /**
     * First header row of the main list; it holds the recycle-bin tip.
     */
    private View topSpaceHeader;
    private View topSpaceContent;
    /**
     * Second header row; its inner layout is hidden by hideStickTopHeader after each list change.
     */
    private View stickTopHeader;
    private LinearLayout stickTopHeaderLayout;
    /**
     * Content view of the tapped card, passed to the editor launch methods.
     */
    private View clickedItemContent;
    /**
     * Row count from the last query. At 0 the empty hint shows, and search and the edit button are
     * hidden.
     */
    private int listCount;
    private ViewStub emptyHintStub;//空列表统一展示
    private View emptyHintView;

    /**
     * Main list. Two header rows sit above the cards, so an adapter position equals the card index
     * plus 2.
     */
    DragSortListView notesListView;
    NotesTitleView titleView;
    Button leftButton; //标题栏左按钮，"全选"或"取消全选"
    Button rightButton;//标题栏右按钮，"多选"或"取消"
    /**
     * The receivers are created in onCreate, registered by registerReceivers and unregistered in
     * onDestroy.
     */
    GalleryUpdateReceiver galleryReceiver;
    CacheClearReceiver cacheClearReceiver;
    private MediaEjectReceiver mediaEjectReceiver;//sd卡异常广播接收器

    /**
     * Called with a card index when the main list removes a row. In the recycle bin the note is
     * deleted for good, elsewhere it goes through moveToPrivate. The result is only logged, and a
     * new query refreshes the list in both cases.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int position) {
            NotesQueryTask notesQueryTask = new NotesQueryTask();
            NoteLog.debug("NotesListActivity", "remove notes ! result=" + (isRecycleBin
                    ? notesQueryTask.deleteNote(appContext, notesAdapter.getCard(position))
                    : notesQueryTask.moveToPrivate(notesAdapter.getCard(position))));
            hideStickTopHeader();
            queryNotesList();
        }
    };

    /**
     * Clears the encrypted flag on every live note that has it, marking each row dirty and
     * notifying the cloud layer after each update. onCreate runs it on the pool only when
     * StaticUtils.encryptionOpen is false. The dirty<2 test keeps rows marked for permanent
     * deletion out.
     */
    private Runnable updateEncryptedRunnable = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(
                        VivoNotesContract.Note.CONTENT_URI,
                        new String[]{"_id"},
                        "dirty<? AND isEncrypted =?",
                        new String[]{String.valueOf(2), String.valueOf(1)},
                        NotesUtils.getSortOrderClause());
                // An empty cursor skips the loop. Exceptions are logged, and the cursor is closed
                // in finally either way.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        // Each row is updated through its own item URI, so an exception stops the
                        // loop at that row and earlier rows stay changed.
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
                        ContentValues values = new ContentValues();
                        values.put("isEncrypted", 0);
                        values.put("dirty", 1);
                        appContext.getContentResolver().update(uri, values, null, null);
                        StaticUtils.notifyCloudDataChange();
                    }
                }
            } catch (Exception e) {
                NoteLog.debug("NotesListActivity", "---mUpdateEncryptedNoteRunnable Exception:" + e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Registers the three receivers built in onCreate, so it must run after they exist. The eject
     * filter needs the file data scheme because media eject broadcasts carry a file URI, and a
     * filter without a scheme does not match intents that have data.
     */
    private void registerReceivers() {//注册广播接收器
        IntentFilter filter = new IntentFilter();//注册一个图库广播接收器
        filter.addAction("com.android.notes.action.UPDATE_GALLERY");
        filter.addAction("com.android.notes.action.FINISH_SELF");
        registerReceiver(galleryReceiver, filter);
        IntentFilter mediaEjectFilter = new IntentFilter();//注册一个sd卡异常广播接收器
        mediaEjectFilter.addAction("android.intent.action.MEDIA_EJECT");
        mediaEjectFilter.addDataScheme("file");
        registerReceiver(mediaEjectReceiver, mediaEjectFilter);
        IntentFilter clearCacheFilter = new IntentFilter();//注册一个图片缓存清理广播接收器
        clearCacheFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        registerReceiver(cacheClearReceiver, clearCacheFilter);
    }

    /**
     * The null checks cover receivers that were never created; called from onDestroy.
     */
    private void unregisterReceivers() {//取消注册广播接收器
        if (galleryReceiver != null) {
            unregisterReceiver(galleryReceiver);
        }
        if (mediaEjectReceiver != null) {
            unregisterReceiver(mediaEjectReceiver);
        }
        if (cacheClearReceiver != null) {
            unregisterReceiver(cacheClearReceiver);
        }
    }

    /**
     * Queries the list again when the gallery update action arrives.
     */
    private class GalleryUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.notes.action.UPDATE_GALLERY")) {
                queryNotesList();
            } else if (action.equals("com.android.notes.action.FINISH_SELF")) {

            }
        }
    }

    private class MediaEjectReceiver extends BroadcastReceiver {//sd卡异常广播接收器，广播接收后，清理位图缓存，finish页面

        @Override
        public void onReceive(Context context, Intent intent) {
            BitmapCache.getInstance().clear();
            finish();
        }
    }

    private class CacheClearReceiver extends BroadcastReceiver {//图片缓存清理广播接收器

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                // The extra names the file whose cached bitmap is dropped; other cache entries
                // stay.
                String filePath = intent.getStringExtra("picture");
                BitmapCache.getInstance().remove(filePath);
            }
        }
    }

    public class SearchItemClickListener implements AdapterView.OnItemClickListener {//点击搜索页笔记

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int listPosition, long id) {
            // Ignores a tap within 800 ms of the previous click recorded by any listener. The
            // second test lets taps through if the clock moved back. Example: last click at 10000
            // and a tap at 10500 means ignored, while a tap at 10900 is handled.
            if (System.currentTimeMillis() - lastClickTime < 800
                    && System.currentTimeMillis() > lastClickTime) {
                return;
            }
            VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true,
                    "module_name", "1",
                    "search_num",
                    searchKeyword == null ? "0" : String.valueOf(searchKeyword.length()));

            lastClickTime = System.currentTimeMillis();
            // The search list has one header row, so list position 1 is searchResults index 0.
            int position = listPosition - 1;
            selectedPosition = position;

            Map<String, String> map = new HashMap<>();
            map.put("pos", Integer.toString(position));
            map.put("position", "3");
            VivoDataReporter.reportTraceImmediateEvent(appContext, "003|001|01|040", VivoDataReporter.priorityHigh, map, null, Boolean.valueOf(false));

            // An out-of-range position, such as the header at -1, is reported but opens nothing.
            if (position >= 0 && position < searchResults.size()) {
                clickedItemContent = view.findViewById(R.id.note_list_card_content_view);
                // An encrypted result waits for lock 106; onActivityResult then opens
                // selectedPosition through startEncryptedSearchItem with -1.
                if (Boolean.valueOf(searchResults.get(position).isEncrypted())) {
                    launchSecretLock(106);
                } else {
                    startEncryptedSearchItem(position, clickedItemContent);
                }
            }
        }
    }

    //点击添加或解密笔记
    protected View.OnClickListener encryptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NoteLog.debug("NotesListActivity", "----encryption button has been touched----");
            // Set before the lock screen opens so that onResume on return keeps the selection;
            // batchEncryptNotes clears it once its write is done.
            isOperating = true;
            // If fewer selected notes are encrypted than are selected, the action encrypts (307);
            // only an all-encrypted selection decrypts (308). Example: 4 selected with 1 encrypted
            // gives 307.
            if (encryptedSelectNum < notesAdapter.getSelectedCount()) {
                launchSecretLock(307);
            } else {
                launchSecretLock(308);
            }
        }
    };

    //点击置顶或取消置顶
    protected View.OnClickListener stickTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NoteLog.debug("NotesListActivity", "----top button has been touched----");
            // Same rule as encryption: any unpinned note in the selection pins them all, and only
            // an all-pinned selection unpins. No lock screen is involved.
            if (stickTopSelectNum < notesAdapter.getSelectedCount()) {
                batchStickTopNotes(false, true);
            } else {
                batchStickTopNotes(false, false);
            }
        }
    };

    // 4:退出多选 5:删除成功 6:刷新列表 7:移动成功 8:恢复成功 9:刷新搜索结果或列表
    Handler uiHandler = new Handler() {
        // Created in a field initializer on the UI thread, so pool threads post list and toast
        // work to it. onDestroy clears its queue and sets it to null.
        @Override
        public void handleMessage(Message message) {
            NoteLog.debug("NotesListActivity", "---handleMessage---msg.what=" + message.what);
            switch (message.what) {
                case 4:
                    exitSelectMode();
                    break;
                case 5:
                    Toast.makeText(appContext, toastMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    queryNotesList();
                    break;
                // The toast is the formatted count string followed directly by the folder name.
                case 7: {
                    String text = getString(R.string.moveNotesSuccess, Integer.valueOf(affectedCount)) + moveTargetName;
                    NoteLog.debug("NotesListActivity", "=moveSuccess==moveTo=" + moveTargetName + "==mNum=" + affectedCount);
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                    break;
                }
                // obj carries the single-note flag of batchRestoreNotes: true gives the
                // single-note text, false the count text built from affectedCount.
                case 8:
                    if (message.obj.equals(true)) {
                        Toast.makeText(appContext, appContext.getString(R.string.restore_note_to_home_string),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Toast.makeText(appContext, appContext.getString(R.string.restore_number_note_to_all,
                            Integer.valueOf(affectedCount)), Toast.LENGTH_SHORT).show();
                    break;
                // With the search list showing, the search runs again and its adapter is reset;
                // otherwise the main list queries again.
                case 9:
                    if (listView.getVisibility() == View.VISIBLE) {
                        setSearchResultsMode(true);
                        adapter.setCards(searchResults);
                        break;
                    }
                    queryNotesList();
                    break;
                default:
                    break;
            }
            // Runs after every message, unknown codes included.
            hideStickTopHeader();
        }
    };

    /**
     * Left title button. In select mode the right button reads cancel, and this button toggles
     * select all through enterSelectMode; otherwise it acts as back. It checks lastClickTime but
     * does not update it, so it is blocked only by taps recorded by other listeners within 300 ms.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - lastClickTime < 300) && (currentClickTime > lastClickTime)) {
                return;
            }
            if (rightButton.getText().toString().equals(
                    getResources().getString(R.string.title_cancle))) {
                enterSelectMode();
            } else {
                onBackPressed();
            }
        }
    };
    /**
     * Toggles select mode. Taps within 400 ms of the last recorded click from any listener are
     * ignored, and lastClickTime is updated after either branch.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (System.currentTimeMillis() - lastClickTime < 400) {
                NoteLog.debug("NotesListActivity", "---click right button TOO FAST---");
                return;
            }
            if (rightButton.getText().toString().equals(getResources().getString(R.string.title_cancle))) {
                NoteLog.debug("NotesListActivity", "---click cancel button---");
                exitSelectMode();
            } else {
                NoteLog.debug("NotesListActivity", "---click edit button---");
                boolean isRecycle = isRecycleBin;
                // The reported folder type is 3 for the recycle bin, 2 for all notes and 1 for any
                // other folder.
                String moduleName = "1";
                if (isRecycleBin) {
                    moduleName = "3";
                } else if (isAllNotes) {
                    moduleName = "2";
                }
                VcdAssistantUtils.sendEventWithVarargs("004|011|01|040", true,
                        "folder_from", "2",
                        "folder_type", moduleName);
                enterSelectMode();
            }
            lastClickTime = System.currentTimeMillis();
        }
    };
    /**
     * Tapping the title scrolls the main list back to its first card.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            scrollToTop();
        }
    };
    /**
     * Uses the same 800 ms guard as search taps. needReload is set after the editor starts, but
     * onResume replaces it from the save_note preference.
     */
    private View.OnClickListener newNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (System.currentTimeMillis() - lastClickTime < 800
                    && System.currentTimeMillis() > lastClickTime) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            //新建笔记时上报事件
            Map<String, String> map = new HashMap<>();
            map.put("note_list_from", "2");
            VivoDataReporter.reportTraceImmediateEvent(appContext, "003|002|01|040", VivoDataReporter.priorityHigh, map, null, Boolean.valueOf(false));

            startNewNote();
            needReload = true;
        }
    };

    /**
     * Handles drag multi-select from listAnimator, which reports list view positions. Each
     * position minus the two header rows indexes notesList, and out-of-range ones are skipped. The
     * requested state is applied to each card and the encrypted and pinned counters move with it.
     * Example: positions [2, 3] selected check cards 0 and 1, and each counter rises for every
     * card that has its flag.
     */
    private void onMultiItemsSelected(List<Integer> list, boolean isSelected) {
        NoteLog.debug("NotesListActivity", "<onMultiItemsSelected> items: " + list + "; isSelected: " + isSelected);
        if (inSelectMode) {
            for (Integer position : list) {
                itemClickLocked = false;
                int positionInList = position - 2;
                if (positionInList < 0 || positionInList >= notesList.size()) {
                    continue;
                }
                selectedPosition = positionInList;
                NotesCardBean note = notesList.get(positionInList);
                if (!isSelected) {
                    notesAdapter.selectItemInList(note.getId(), (int) position, notesListView, false);
                    if (note.isEncrypted()) {
                        encryptedSelectNum--;
                    }
                    if (note.isStickTop()) {
                        stickTopSelectNum--;
                    }
                } else {
                    notesAdapter.selectItemInList(note.getId(), (int) position, notesListView, true);
                    if (note.isEncrypted()) {
                        encryptedSelectNum++;
                    }
                    if (note.isStickTop()) {
                        stickTopSelectNum++;
                    }
                }
            }
            // Title and buttons are refreshed once, after the whole batch.
            updateSelectionState();
        }
    }

    /**
     * Brings the title, the left button and the bottom buttons in line with the adapter's
     * selection count. Full selection is measured against notesList size: 5 of 5 sets allSelected
     * and offers unselect all, while 4 of 5 offers select all. Overseas ROMs show the bare number
     * instead of the formatted string.
     */
    private void updateSelectionState() {
        int selectedCount = notesAdapter.getSelectedCount();
        if (selectedCount > 0) {
            enableBottomButtons();
            String selectedCountString;
            if (StaticUtils.isOverseasRom()) {
                selectedCountString = String.valueOf(selectedCount);
            } else {
                selectedCountString = getString(R.string.selectedNotesItems, Integer.valueOf(selectedCount));
            }
            titleView.setCenterText(selectedCountString);
            if (selectedCount == notesList.size()) {
                allSelected = true;
                leftButton.setText(getString(R.string.title_unselect_all));
                leftButton.setContentDescription(getString(R.string.title_unselect_all));
            } else {
                allSelected = false;
                leftButton.setText(getString(R.string.title_select_all));
                leftButton.setContentDescription(getString(R.string.title_select_all));
            }
        } else {
            titleView.setCenterText(getString(R.string.selectNotes));
            allSelected = false;
            disableBottomButtons();
            leftButton.setText(getString(R.string.title_select_all));
            leftButton.setContentDescription(getString(R.string.title_select_all));
        }
        // The recycle bin has no encrypt or pin buttons to switch. A pair flips only when every
        // selected note has the flag: 3 selected with 3 encrypted shows decrypt, and 3 selected
        // with 2 encrypted shows encrypt. With nothing selected, encrypt and pin are shown.
        if (!isRecycleBin) {
            int count = notesAdapter.getSelectedCount();
            if ((encryptedSelectNum >= count) && (count != 0)) {//全部为加密笔记时显示取消加密
                encryptButton.setVisibility(View.GONE);
                decryptButton.setVisibility(View.VISIBLE);
            } else {
                encryptButton.setVisibility(View.VISIBLE);
                decryptButton.setVisibility(View.GONE);
            }
            if ((stickTopSelectNum >= count) && (count != 0)) {
                stickTopButton.setVisibility(View.GONE);
                unstickButton.setVisibility(View.VISIBLE);
            } else {
                stickTopButton.setVisibility(View.VISIBLE);
                unstickButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives NotesQueryTask results. queryNotesList asks the task not to close the cursor, so
     * closing it falls to this callback: the dropped-result branch closes it at once and the data
     * thread closes it after reading.
     */
    private com.android.notes.query.QueryCallback queryCallback = new com.android.notes.query.QueryCallback() {
        @Override
        public void onLoaded(Cursor cursor) {
            // Results that arrive while the activity is not resumed are dropped and their cursor
            // closed. onResume always queries again, so nothing is lost.
            if (isInForeground) {
                // A null cursor while resumed counts as no rows: the empty hint and buttons
                // change, and the old cards stay in notesList.
                if (cursor == null) {
                    NoteLog.debug("NotesListActivity", "no list data.");
                    listCount = 0;
                    updateEmptyView();
                    return;
                }
                // listCount comes from the cursor count straight away, so the empty hint and
                // search bar update before any card is built.
                listCount = cursor.getCount();
                updateEmptyView();
                //dataHandler为单线程
                if (dataHandler != null) {
                    dataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // list belongs to the data thread until the final post; before
                                // that, only copies of it reach the UI thread.
                                List<NotesCardBean> list = new ArrayList<>();
                                cursor.moveToFirst();
                                // Reports the recycle bin's note count once per onResume, which
                                // resets the flag.
                                if (!hasReportedNoteNum && isRecycleBin) {
                                    VcdAssistantUtils.sendEventWithVarargs("046|002|02|040", true, "note_num", String.valueOf(cursor.getCount()));
                                    hasReportedNoteNum = true;
                                }
                                // Rows are converted on the single data thread and published in
                                // chunks. Every 1000 rows a copy of the list built so far replaces
                                // notesList on the UI thread, while this thread keeps adding to
                                // list. For example, 2500 rows give updates at 1000
                                // and 2000 rows, then a final post with all 2500 rows because i
                                // ends at 500. For exactly 2000 rows, i is back to 0, so the
                                // 2000-row update is the last one.
                                int i = 0;
                                // The loop stops as soon as the activity is paused. The tail post
                                // below also checks isInForeground, so a paused screen is not refilled
                                // with a partial list.
                                while (!cursor.isAfterLast() && isInForeground) {
                                    NoteData noteData = NotesQueryTask.cursorToNote(cursor);
                                    list.add(new NotesCardBean(noteData));

                                    cursor.moveToNext();
                                    // 每1000条刷新一次列表
                                    if (++i == 1000 && uiHandler != null) {
                                        // A copy is posted because this thread keeps adding to
                                        // list while the UI thread reads the snapshot.
                                        List<NotesCardBean> part = new ArrayList<>(list);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notesList.clear();
                                                notesList.addAll(part);
                                                notesAdapter.setCards(notesList);
                                            }
                                        });
                                        i = 0;
                                    }
                                }

                                // Posts list itself, since the loop has ended and this thread no
                                // longer touches it.
                                if (i > 0 && uiHandler != null && isInForeground) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notesList.clear();
                                            notesList.addAll(list);
                                            notesAdapter.setCards(notesList);
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                // Conversion errors are logged and reported; cards already posted
                                // before the failure stay on screen.
                                NoteLog.error("NotesListActivity", "<mQueryNotesListDataCallBack onQuerySuccess> Exception: " + ex);
                                ex.printStackTrace();
                                VcdAssistantUtils.reportError(405,
                                        "QueryNotesListDataCallBack onQuerySuccess: " + VcdAssistantUtils.getStackTraceString(ex));
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    });
                }
                NoteLog.debug("NotesListActivity", "queryNotesListData onQuerySuccess");
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // Clears the cards only while resumed; a paused screen keeps its old list until onResume
        // queries again.
        @Override
        public void onEmpty() {
            if (isInForeground) {
                notesList.clear();
                notesAdapter.setCards(notesList);
                listCount = 0;
                updateEmptyView();

                NoteLog.debug("NotesListActivity", "queryNotesListData onQueryEncrypt");
            }
        }

        // Shows the empty hint without the foreground check and leaves the current cards in
        // notesList.
        @Override
        public void onError(int code) {
            NoteLog.debug("NotesListActivity", "queryNotesListData fail:" + code);
            listCount = 0;
            updateEmptyView();
        }
    };//笔记列表查询回调

    //询问密码回调页面，不同请求码分别执行不同操作
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NoteLog.debug("NotesListActivity", "---onActivityResult---requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (requestCode) {
            // Request codes used in this class: 100 opens an encrypted note, 101 encrypts or
            // decrypts the context-menu note, 102 deletes an encrypted note, 103 deletes a
            // selection that contains encrypted notes, 106 opens an encrypted search result, 307
            // and 308 encrypt or decrypt the selection. Each handled branch plays the
            // lock screen's close animation.
            case 100:
                // Clears the pending flag and shows encrypted content before opening the card
                // saved in encryptedOpenPosition; the editor's data URI comes from targetNoteId.
                if (resultCode == RESULT_OK) {
                    StaticUtils.sendBlurEncryptedContent(appContext);
                    StaticUtils.pendingEncryptedLaunch = false;
                    startEditNote(encryptedOpenPosition, clickedItemContent);
                } else if (resultCode == RESULT_CANCELED) {
                    NoteLog.debug("NotesListActivity", "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            case 101:
                // contextEncrypted holds the long-pressed note's state: an encrypted note is
                // decrypted and a plain one encrypted. The batch runs on the pool and posts its
                // own delayed refresh, besides the query started here.
                if (resultCode == RESULT_OK) {
                    if (contextEncrypted) {
                        batchEncryptNotes(true, false);
                    } else {
                        batchEncryptNotes(true, true);
                    }
                    reloadNotes();
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The visible list decides where contextMenuPosition points: into the search
                    // adapter or into the main list.
                    if (listView.getVisibility() == View.VISIBLE) {
                        new NotesQueryTask().moveToPrivate(adapter.getCard(contextMenuPosition));
                        setSearchResultsMode(false);
                        queryNotesList();
                        hideStickTopHeader();
                    } else {
                        notesListView.removeItem(contextMenuPosition);
                    }
                    VoiceUtils.playDeleteSound();
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            case 103:
                // isOperating kept the selection through the lock screen. On cancel the search box
                // stays disabled.
                if (resultCode == RESULT_OK) {
                    deleteSelectedItems();
                } else {
                    searchView.setEnabled(false);
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    break;
                }
                searchView.setEnabled(false);
                break;
            case 105:
                break;
            case 106:
                // -1 makes startEncryptedSearchItem use selectedPosition, which was set when the
                // result was tapped.
                if (resultCode == RESULT_OK) {
                    StaticUtils.pendingEncryptedLaunch = false;
                    StaticUtils.sendBlurEncryptedContent(appContext);
                    startEncryptedSearchItem(-1, clickedItemContent);
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            case 307:
                if (resultCode == RESULT_OK) {
                    batchEncryptNotes(false, true);
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            case 308:
                if (resultCode == RESULT_OK) {
                    batchEncryptNotes(false, false);
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the editor for a card. The bundle's _id comes from notesList at position, while the
     * data URI uses targetNoteId, so callers set targetNoteId to that card's id first, as
     * onItemClick does. Afterwards the adapter's visible id count is reported and cleared. Any
     * exception, such as a stale position, is logged and nothing opens.
     */
    private void startEditNote(int position, View itemView) {
        try {
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("_id", notesList.get(position).getId());
            bundle.putLong("folderid", folderId);
            bundle.putBoolean("isFromNoteFolder", true);
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI
                    + "/" + targetNoteId));
            intent.setAction(EditorActions.actionView);
            intent.putExtra("come_from",
                    "com.notes.notes_list");
            startActivity(intent);
            VcdAssistantUtils.sendEventWithVarargs("036|004|01|040", true,
                    "module_name", "1",
                    "exp_num", Integer.toString(notesAdapter.getVisibleIdCount()));
            notesAdapter.clearVisibleIds();
            needReload = true;
        } catch (Exception ex) {
            NoteLog.error("NotesListActivity", "<startEditNote> Exception e: " + ex);
        }
    }

    //打开文件夹选择器
    private void startFolderSelector(int sourceFolderId) {
        // sourceFolderId -1 means a batch move of the adapter's selection. Any other value is the
        // single note's folder, with the note id taken from targetNoteId. For a batch, the source
        // is the first card's folder unless the cards differ: folders [5, 5, 7] start at 5 and
        // turn to -1 at the third card, and -1 then stays. An empty selection throws at get(0);
        // that is logged and no picker appears.
        try {
            long[] noteIds;
            if (sourceFolderId == -1) {
                ArrayList<NotesCardBean> selectedNotes = notesAdapter.getSelectedCards();
                noteIds = new long[selectedNotes.size()];
                sourceFolderId = selectedNotes.get(0).getFolderId();
                for (int i = 0; i < selectedNotes.size(); i++) {
                    noteIds[i] = selectedNotes.get(i).getId();
                    if (sourceFolderId != -1 && sourceFolderId != selectedNotes.get(i).getFolderId()) {
                        sourceFolderId = -1;
                    }
                }
            } else {
                noteIds = new long[]{targetNoteId};
            }
            // isOperating is set once the picker is shown, so onResume keeps select mode;
            // folderSelectListener clears it.
            FolderSelectorHandler.getInstance().show2(this, noteIds, null, sourceFolderId, folderSelectListener);
            needReload = true;
            isOperating = true;
        } catch (Exception e) {
            NoteLog.errorWithTrace("NotesListActivity", "---startFolderSelector Exception !---", e);
        }
    }

    //移动笔记到新的文件夹
    private void moveNoteToFolder(long id, long toFolderId, String toName) {
        // Moves one note through its item URI. has_passwd 0 also takes a recycle-bin note out of
        // the bin, since bin rows are those with has_passwd=2. After a move out of the bin, the
        // card at selectedPosition has its reminder resubmitted if its alarm time is positive.
        // Errors are logged and no toast is shown.
        try {
            moveTargetName = toName;
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
            NoteLog.debug("NotesListActivity", "the uri is " + uri);
            ContentValues values = new ContentValues();
            values.put("folderID", Long.valueOf(toFolderId));
            values.put("dirty", 1);
            values.put("has_passwd", 0);
            int effectedRows = getContentResolver().update(uri, values, null, null);

            StaticUtils.notifyCloudDataChange();

            if (isRecycleBin && effectedRows > 0) {     // 如果从回收站移动出去，需要重新设置提醒
                NotesCardBean moveItem = notesList.get(selectedPosition);
                long moveNoteId = moveItem.getId();
                long alarmTime = moveItem.getAlarmTime();
                if (alarmTime > 0) {
                    NoteLog.debug("NotesListActivity", "reset calender, noteId=" + moveNoteId + ", alarmTime=" + alarmTime);
                    String noteContent = moveItem.getNotesNewContent();
                    NoteRef ref = new NoteRef(1, moveNoteId, noteContent, alarmTime);
                    CalendarManager2.getInstance(appContext).submitChange(ref);
                }
            }

            // The query and the toast run no matter how many rows the update changed.
            queryNotesList();
            String toast = getString(R.string.moveSingleNoteSuccess) + " " + moveTargetName;
            Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            NoteLog.debug("NotesListActivity", "onActivityResult---REQUEST_FOLDERID---FAIL");
        }
    }

    /**
     * Opens a search result in the editor, passing the keyword and the same where clause the
     * search used. Recycle-bin results get folder id -100, the value onCreate uses for the bin. An
     * index outside searchResults throws, and the exception is logged.
     */
    private void startEncryptedSearchItem(int position, View itemView) {
        try {
            if (position == -1) {
                position = selectedPosition;
            }
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            int id = searchResults.get(position).getId();
            NoteLog.debug("NotesListActivity", "---------------the position is " + position + "---id:" + id);
            bundle.putInt("position", position);
            bundle.putString("searchText", searchKeyword);
            bundle.putBoolean("isFromNoteFolder", true);
            bundle.putInt("_id", id);
            bundle.putString("searchSelection", buildWhereClause(searchKeyword));
            if (searchResults.get(position).isRecycle()) {
                bundle.putLong("folderid", -100L);
            }

            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI
                    + "/" + id));
            intent.setAction(EditorActions.actionView);
            intent.putExtra("come_from", "com.notes.notes_list");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            NoteLog.error("NotesListActivity", "startEncryptedSearchItem fail =" + e.getMessage());
        }
    }

    //跳转编辑界面新建笔记
    private void startNewNote() {
        // Opens the editor in add mode for the current folder id. The custom transition is applied
        // only on ROMs without the newer build style.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", folderId);
        bundle.putBoolean("isFromNoteFolder", true);
        intent.putExtras(bundle);
        intent.setAction(EditorActions.actionAdd);
        intent.setClass(this, EditNote.class);
        intent.putExtra("come_from", "com.notes.notes_list");
        startActivity(intent);
        if (!StaticUtils.hasVigourNewBuildStyle()) {
            overridePendingTransition(50593794, 50593795);
        }
    }

    /**
     * Reads the screen's mode from the intent extras, builds the adapter with the recycle flag,
     * names the folder and narrows baseSelection. The title checks run in order, so an all-notes
     * intent wins over folder id 0, and only the recycle branch rewrites folderId to -100. The
     * data thread starts last; the first query comes from onResume, which runs after onCreate, so
     * dataHandler is ready for it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notes_folder);
        appContext = getApplicationContext();
        // Encrypted content is shown on a fresh start; onRestart repeats this when the flag asks
        // for it.
        StaticUtils.showEncryptedOnRestart = false;
        StaticUtils.sendShowEncryptedContent(getApplicationContext());

        listAnimator = new ListAnimationHelper(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderId = extras.getLong("folderid", -1L);
            currentFolderName = extras.getString("foldername");
            isAllNotes = extras.getBoolean("isallnote");
            isRecycleBin = extras.getBoolean("is_recycle", false);
            isEncryptedNotes = extras.getBoolean("is_encrypted_notes", false);
        }
        // The adapter must exist before setCards and initViews use it.
        notesAdapter = new NotesListAdapter(this, -1, isRecycleBin);

        if (isAllNotes) {
            currentFolderName = getString(R.string.all_notes_folder);
        } else if (folderId == 0L) {
            currentFolderName = getString(R.string.no_group);
        } else if (isRecycleBin) {
            currentFolderName = getString(R.string.recycle_bin_folder);
            folderId = -100L;
        } else if (isEncryptedNotes) {
            currentFolderName = getString(R.string.encrypt_note_dialog_title);
        }

        notesAdapter.setCards(notesList);

        if (isRecycleBin) {
            baseSelection = "dirty<2 AND has_passwd=2";
        } else if (!isAllNotes) {
            baseSelection = "dirty<2 AND has_passwd<2 AND folderID=" + folderId;
        }

        galleryReceiver = new GalleryUpdateReceiver();
        mediaEjectReceiver = new MediaEjectReceiver();
        cacheClearReceiver = new CacheClearReceiver();
        // The receivers must be created first, because registerReceivers passes them in without a
        // null check.
        registerReceivers();
        initViews();

        if (!StaticUtils.encryptionOpen) {
            ThreadPoolUtils.execute(updateEncryptedRunnable);
        }
        NotesUtils.loadRecentlyDeleteState();

        dataThread = new HandlerThread("notes_list_handle_data");
        dataThread.start();
        dataHandler = new Handler(dataThread.getLooper());
    }

    /**
     * Wires the search list, the search box and the base class's search control together.
     * searchItemClickListener must already exist, which initViews ensures by creating it first.
     * The search adapter is made last, bound to the current keyword.
     */
    private void initSearchView() {
        //init listview
        listView = (LKListView) this.findViewById(R.id.search_list_view);
        listView.setOnItemClickListener(searchItemClickListener);
        listView.setSelector(getResources().getDrawable(android.R.color.transparent));
        listView.setListHoldingModeEnabled(false);

        //init searchview
        searchView = (SearchView) this.findViewById(R.id.search_view);
        searchView.setSearchHint(getResources().getString(R.string.search_notes));
        listHelper = searchView.getSearchControl();
        listHelper.setAnimationType(1);
        listHelper.setTitleView(titleView);

        searchTagsLayout = (SearchTagsLayout) findViewById(R.id.search_tag);

        listHelper.setTagsLayout(searchTagsLayout);

        listHelper.setListView(listView);
        listHelper.setMoveContainer(searchMoveContainer);
        listHelper.setFakeView(fakeView);

        listView.setNotifyText(getString(R.string.search_no_notes));
        listView.setContentDescription(getString(R.string.search_no_notes));
        // setNotifyVerticalPos is looked up by reflection and may be missing, in which case
        // getDeclaredMethod throws and the catch logs it. The no-results text is placed at half
        // the screen height minus 70 times the density cut to a whole number: 2400 px high at
        // density 2.75 gives 1200 - 2 * 70 = 1060.
        try {
            Method method = listView.getClass().getDeclaredMethod("setNotifyVerticalPos", int.class);
            if (method != null) {
                method.setAccessible(true);
                DisplayMetrics outDisplayMetrics = appContext.getResources().getDisplayMetrics();
                float densityFloat = appContext.getResources().getDisplayMetrics().density;
                int densityInt = (int) densityFloat;
                int pixedYoffset = outDisplayMetrics.heightPixels / 2 - densityInt * 70;
                method.invoke(listView, pixedYoffset);
            }
        } catch (Exception e) {
            NoteLog.debug("NotesListActivity", "METHOD setNotifyVerticalPos DOES NOT EXIST");
        }

        //上划锁定搜索
        searchView.setScrollLockImp(this);
        searchView.setSearchLinstener(this);
        searchView.setButtonTextColor(appContext.getResources().getColor(R.color.rom_5_text_color));
        searchView.setOnButtonClickLinster(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteLog.debug("NotesListActivity", "mSearchView click");

                VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true,
                        "module_name", "2",
                        "search_num",
                        searchKeyword == null ? "0" : String.valueOf(searchKeyword.length()));
            }
        });
        //拦截搜索框上的滑动事件
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                NoteLog.debug("NotesListActivity", "searchView action move");
                // Returning true for move events consumes them, so drags on the search box don't
                // reach the views behind it; other events are not consumed.
                return motionevent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        //adapter
        adapter = new NotesListAdapter(this, -1, true, searchKeyword);
        listView.setAdapter(adapter);
    }//搜索业务view的初始化

    /**
     * Looks up every view and sets every listener; onCreate calls it once. Order matters: the
     * bottom-bar buttons come from a ViewStub that must be inflated before the recycle-bin texts
     * are set, searchItemClickListener must exist before initSearchView, and addListHeaders needs
     * the search list that initSearchView finds.
     */
    public void initViews() {
        StaticUtils.loadNightModeFromRes();
        searchMoveContainer = (RelativeLayout) findViewById(R.id.notes_searchmovecontainer);

        LayoutInflater inflater = getLayoutInflater();
        // Headers are inflated without a parent and added to the lists later by addListHeaders.
        topSpaceHeader = inflater.inflate(R.layout.top_space_header_view, null);
        recentlyDeleteTip = (TextView) topSpaceHeader.findViewById(R.id.recently_delete_tip);
        topSpaceContent = topSpaceHeader.findViewById(R.id.top_space_header_view);
        stickTopHeader = inflater.inflate(R.layout.stick_top_header_view, null);

        stickTopHeaderLayout = (LinearLayout) stickTopHeader.findViewById(R.id.stick_top_header_view);
        ImageView stickTopHeaderImage = (ImageView) stickTopHeader.findViewById(R.id.iv_stick_top_header);
        StaticUtils.switchViewNightMode(stickTopHeaderImage, 0);

        emptyView = inflater.inflate(R.layout.stick_top_search_header_view, null);
        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.stick_top_search_header_view);
        notesListView = (DragSortListView) findViewById(R.id.note_list);
        mainView = (RelativeLayout) findViewById(R.id.main_view);
        titleView = (NotesTitleView) findViewById(R.id.note_title);
        titleView.setVisibility(View.VISIBLE);

        createNoteLayout = (RelativeLayout) findViewById(R.id.create_note_root_layout);
        createNoteLayout.findViewById(R.id.new_note_divider).setOnClickListener(null);

        titleView.showLeftButton();
        titleView.showRightButton();
        titleView.setRightButtonIcon(R.drawable.sl_title_edit_btn);
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(R.string.return_button_text));
        rightButton = titleView.getRightButton();

        StaticUtils.switchViewNightMode(leftButton, 0);
        StaticUtils.switchViewNightMode(rightButton, 0);
        rightButton.setTextColor(appContext.getResources().getColor(R.color.title_yellow_color, null));

        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        moveTargetName = getString(R.string.app_name);
        notesListView.setAdapter(notesAdapter);
        notesListView.setRemoveListener(removeListener);
        notesListView.setOnItemClickListener(this);
        notesListView.setDividerHeight(0);

        notesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Collapses the search box whenever the first row scrolls out of view, and expands
                // it when that row is visible again.
                boolean isFistRow = StaticUtils.isFirstRowVisible(notesListView, firstVisibleItem);
                if (searchView != null) {
                    searchView.setCollapsed(!isFistRow);
                }
            }
        });
        markupViewParent = (FrameLayout) findViewById(R.id.markupViewParent);
        ViewStub viewStub = (ViewStub) findViewById(R.id.markup_view_stub);
        if (viewStub != null) {
            View markUpView = viewStub.inflate();

            deleteButton = (ImageTextButton) markUpView.findViewById(R.id.note_delete);
            moveButton = (ImageTextButton) markUpView.findViewById(R.id.note_move);
            encryptButton = (ImageTextButton) markUpView.findViewById(R.id.note_encryption);
            decryptButton = (ImageTextButton) markUpView.findViewById(R.id.note_decryption);
            stickTopButton = (ImageTextButton) markUpView.findViewById(R.id.note_top);
            unstickButton = (ImageTextButton) markUpView.findViewById(R.id.note_unstick);
            // Export is routed to onClick along with delete and move; the encrypt and pin pairs
            // have their own listeners.
            exportButton = markUpView.findViewById(R.id.note_export_layout);
            exportButton.setOnClickListener(this);

            deleteButton.setOnClickListener(this);
            moveButton.setOnClickListener(this);
            encryptButton.setOnClickListener(encryptClickListener);
            decryptButton.setOnClickListener(encryptClickListener);
            stickTopButton.setOnClickListener(stickTopClickListener);
            unstickButton.setOnClickListener(stickTopClickListener);

            deleteButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
            moveButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
            encryptButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
            decryptButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
            stickTopButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
            unstickButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
        }

        bottomLayout = (LinearLayout) findViewById(R.id.note_bottom_layout);

        // The recycle bin shows permanent delete and restore, hides export and the new-note bar,
        // and shows the recently-deleted tip.
        if (isRecycleBin) {
            deleteButton.setText(R.string.del_forever);
            createNoteLayout.setVisibility(View.INVISIBLE);
            recentlyDeleteTip.setVisibility(View.VISIBLE);
            moveButton.setText(R.string.restore_to_all);
            exportButton.setVisibility(View.GONE);
            if (StaticUtils.isNightMode) {
                deleteButton.setImgResource(R.drawable.sl_delete_forever_bottom_btn_white);
                moveButton.setImgResource(R.drawable.sl_restore_bottom_btn_white);
            } else {
                deleteButton.setImgResource(R.drawable.sl_delete_forever_bottom_btn);
                moveButton.setImgResource(R.drawable.sl_restore_bottom_btn);
            }
        } else {
            deleteButton.setText(R.string.dialog_del_title);
            recentlyDeleteTip.setVisibility(View.GONE);
            moveButton.setText(R.string.move_to_folder);
            encryptButton.setText(R.string.add_to_privacynote);
            decryptButton.setText(R.string.cancel_privacynote);
            stickTopButton.setText(R.string.stick_to_top);
            unstickButton.setText(R.string.cancel_stick_top);
            exportButton.setText(R.string.view_note_export);
            exportButton.setImgResource(R.drawable.sl_bottom_export);
            deleteButton.setImgResource(R.drawable.sl_notes_bottom_delete);
            moveButton.setImgResource(R.drawable.sl_move_folder);
            encryptButton.setImgResource(R.drawable.sl_encrypt_context_menu);
            decryptButton.setImgResource(R.drawable.sl_decrypt_context_menu);
            stickTopButton.setImgResource(R.drawable.sl_stick_top_context_menu);
            unstickButton.setImgResource(R.drawable.sl_stick_top_cancel_context_menu);
        }

        // The animations are built after layout in a posted runnable, because they need measured
        // heights.
        setupAnimations();

        leftButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(rightClickListener);
        titleView.setOnTitleClickListener(titleClickListener);
        titleView.initRightIconButton();
        listAnimator.attachListView(notesListView);
        registerContextMenuSafely(notesListView);
        listAnimator.setCheckDrawable(R.drawable.vigour_btn_check);
        int listCheckBoxLeftComp = getResources().getDimensionPixelSize(R.dimen.list_item_check_box_left_comp);
        listAnimator.setCheckBoxLeftComp(listCheckBoxLeftComp);
        int listCheckBoxRightComp = getResources().getDimensionPixelSize(R.dimen.list_item_check_box_right_comp);
        listAnimator.setCheckBoxRightComp(listCheckBoxRightComp);
        listAnimator.setAnimationCallback(new ListAnimationHelper.AnimationCallback() {
            @Override
            public void onBindItem(AnimationItem item, View view) {
                NoteListItem itemView = (NoteListItem) view;
                item.setOffset(0);
                item.setContentView(itemView.getContentView());
            }

            @Override
            public void onAnimationUpdate(float progress, boolean isEnter) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(boolean isEnter) {
            }

            @Override
            public void onAnimationEnd(boolean isEnter) {
            }
        });
        // Drag multi-select is turned on only for ROM versions above 5.0.
        if (StaticUtils.getRomVersion() > 5.0f) {
            listAnimator.setMultiSelectEnabled(true);
            listAnimator.setMultiSelectListener((list, isSelected) -> onMultiItemsSelected(list, isSelected));
        }

        notesListView.setVisibility(View.VISIBLE);

        searchItemClickListener = new SearchItemClickListener();
        initSearchView();//搜索框view的定义和赋值

        // Headers are added before any data arrives, and every position on the main list is offset
        // by these two rows.
        addListHeaders();
        createNoteButton = (ImageView) findViewById(R.id.create_note_btn);
        createNoteButton.setOnClickListener(newNoteClickListener);

        StaticUtils.switchViewNightMode(findViewById(R.id.new_note_divider_line), 0);

        // The empty hint is inflated on first use by showEmptyView.
        emptyHintStub = (ViewStub) findViewById(R.id.view_stub_empty_hint);
    }

    /**
     * Driven by listCount from the last query. With no notes, the edit button and search bar are
     * hidden, any open search is closed and the empty hint replaces the list.
     */
    private void updateEmptyView() {
        if (listCount == 0) {
            rightButton.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            if (listHelper != null) {
                listHelper.exitSearch();
            }
            showEmptyView();
        } else {
            rightButton.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            hideEmptyView();
        }
    }

    /**
     * Refreshes the whole screen on every return. isInForeground is set before queryNotesList so
     * the callback accepts the result. Select mode is left unless isOperating says a picker, lock
     * screen or batch is still pending; the flag is then cleared for the next round.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
        dismissDeleteDialog();
        NoteLog.debug("NotesListActivity", "==onResume==mSearchLockFlag:" + isSearchLocked + "==searchText:" + searchKeyword);
        // Runs the search again when it is locked open with a keyword and a search type chosen.
        if (isSearchLocked && !TextUtils.isEmpty(searchKeyword)
                && searchMode != 0) {//if searchView is locked
            setSearchResultsMode(false);
        }
        hasReportedNoteNum = false;
        queryNotesList();

        if (!isOperating) {
            titleView.setCenterText(currentFolderName);
            exitSelectMode();
        }
        NoteLog.debug("NotesListActivity", "=onResume==currentFolderName=" + currentFolderName);
        itemClickLocked = false;
        isOperating = false;
        notesAdapter.setCards(notesList);
        notesAdapter.setItemAnimator(listAnimator);

        // Broadcasts the minimize-window action each time the list resumes.
        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        sendBroadcast(intent);

        // The save_note preference decides whether to scroll to the top, replacing whatever the
        // field held before.
        needReload = NotesUtils.getBooleanPref(this, "save_note");
        if (needReload) {
            scrollToTop();
            needReload = false;
        }
        hideStickTopHeader();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        resetItemClickGuard(hasFocus);
    }

    /**
     * Clears the long-press guard on any focus change, gained or lost, so the next tap opens a
     * note.
     */
    public void resetItemClickGuard(boolean hasFocus) {
        itemClickLocked = false;
    }

    /**
     * Shows encrypted content again when the flag asks for it, clearing the flag first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        NoteLog.debug("NotesListActivity", "-----onRestart-----");
        if (StaticUtils.showEncryptedOnRestart) {
            StaticUtils.showEncryptedOnRestart = false;
            StaticUtils.sendShowEncryptedContent(getApplicationContext());
        }
    }

    /**
     * Leaves select mode and finishes a running enter animation before marking the screen as
     * paused, which also stops card conversion on the data thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDeleteDialog();
        itemClickLocked = false;
        exitSelectMode();//退出多选模式

        if (enterAnimator != null && enterAnimator.isRunning()) {
            enterAnimator.end();
        }

        isInForeground = false;
    }//离开当前页面，执行的操作

    /**
     * Builds the SQL filter for searching this screen's notes. Without text it matches the
     * screen's rows; with text, plain notes match on content_no_tag and encrypted ones on
     * reachable_encrypted_content. Single quotes are doubled to stay inside the literal, so it's
     * becomes '%it''s%'. The folder filter applies only when folderId is 0 or more, so all notes
     * (-1) and the bin (-100) search every folder. The search type's clause is appended last with
     * AND.
     */
    @Override
    protected String buildWhereClause(String searchText) {
        String selection;

        String searchTypeSelection = getSearchTypeSelection(getSearchType());
        if (TextUtils.isEmpty(searchText)) {
            if (isRecycleBin) {
                selection = "dirty<2 AND has_passwd=2";
            } else {
                selection = "dirty<2 AND has_passwd<2";
                if (folderId >= 0L) {
                    selection = "dirty<2 AND has_passwd<2 AND folderID=" + folderId;
                }
            }
        } else {
            String like = "'%"
                    + searchText.replace("'", "''")
                    + "%'";
            if (isRecycleBin) {
                selection = String
                        .format("dirty<2 AND has_passwd=2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                                like, like);
            } else {
                selection = String
                        .format("dirty<2 AND has_passwd<2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                                like, like);
                if (folderId >= 0L) {
                    selection = selection + " AND folderID=" + folderId;
                }
            }
        }

        if (!TextUtils.isEmpty(searchTypeSelection)) {
            selection = selection + " AND " + searchTypeSelection;
        }
        NoteLog.debug("NotesListActivity", "getSearchSelection selection:" + selection);
        return selection;
    }

    /**
     * Hands the base class the live notesList rather than a copy, so later refreshes are visible
     * through it.
     */
    @Override
    protected List<NotesCardBean> loadCachedNotes() {
        return notesList;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tears down in an order that stops late work. The data thread quits and its queue is emptied,
     * then uiHandler is cleared and set to null, so a conversion still running skips its posts.
     */
    @Override
    public void onDestroy() {
        unregisterContextMenuSafely(notesListView);
        BitmapCache.getInstance().clear();
        NotesApplication.getRefWatcher(this).watch(this);

        unregisterReceivers();
        if (dataThread != null) {
            dataThread.quit();
        }
        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Bottom-bar handler; each action runs only in select mode.
     */
    @Override
    public void onClick(View view) {
        if (view == deleteButton) {
            NoteLog.debug("NotesListActivity", "----delete button has been touched----");
            if (inSelectMode) {
                // The recycle notice comes before the normal delete dialog when
                // NotesUtils.shouldShowRecentlyDeleteDialog() returns true. The selected count picks the
                // single or plural text.
                if (NotesUtils.shouldShowRecentlyDeleteDialog()) {
                    // setCancelable(false) blocks the back key, while canceledOnTouchOutside still
                    // lets an outside tap close the notice without deleting. Only the acknowledge
                    // button saves the notice time and goes on to the delete dialog.
                    int dialogTheme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(false) : R.style.NoteAlertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
                    builder.setMessage(
                                    notesAdapter.getSelectedCount() > 1 ?
                                            getString(R.string.recycle_bin_folder_dialog_tip_text_multi,
                                                    Integer.valueOf(60),
                                                    Integer.valueOf(notesAdapter.getSelectedCount()))
                                            :
                                            getString(R.string.recycle_bin_folder_dialog_tip_text_single,
                                                    Integer.valueOf(60)))
                            .setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotesUtils.saveRecentlyDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                    showDeleteSelectedDialog();
                                }
                            })
                            .setCancelable(false);
                    AlertDialog dialog2Show = builder.create();
                    dialog2Show.setCanceledOnTouchOutside(true);
                    dialog2Show.show();
                } else {
                    showDeleteSelectedDialog();
                }
            }
            //移动到文件夹/恢复到所有笔记按钮
        } else if (view == moveButton) {
            NoteLog.debug("NotesListActivity", "----move button has been touched----");
            if (inSelectMode) {
                // In the bin, move restores the selection to all notes; elsewhere it opens the
                // folder picker for the selection.
                if (isRecycleBin) {
                    batchRestoreNotes(false);
                } else {
                    startFolderSelector(-1);
                }
            }
            boolean isRecycle = isRecycleBin;
        } else if (view == exportButton && inSelectMode) {
            ExportSelection.export(this, notesAdapter.getSelectedIds());
        }
    }

    //恢复到所有笔记
    private void batchRestoreNotes(boolean isOperatingNote) {
        // Restores notes from the bin on a pool thread: the long-pressed note when isOperatingNote
        // is true, otherwise the selection. Rows get has_passwd 0, folder 0 and dirty 1, and
        // reminders are inserted again for cards with alarm state 1 and a positive time. The UI
        // messages are sent even when the write fails: 4 leaves select mode, 9 refreshes after 400
        // ms and 8 shows a toast with the flag in obj.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Long> selectedNoteIds = new ArrayList<>();
                    ArrayList<NotesCardBean> selectedNoteList = new ArrayList<>();

                    if (isOperatingNote) {
                        long id;
                        NotesCardBean noteItem;
                        // The visible list decides which adapter contextMenuPosition indexes.
                        if (listView.getVisibility() == View.VISIBLE) {
                            id = adapter.getItemId(contextMenuPosition);
                            noteItem = adapter.getCard(contextMenuPosition);
                        } else {
                            id = notesAdapter.getItemId(contextMenuPosition);
                            noteItem = notesAdapter.getCard(contextMenuPosition);
                        }
                        selectedNoteIds.add(id);
                        selectedNoteList.add(noteItem);
                    } else {
                        selectedNoteIds = notesAdapter.getSelectedIds();
                        selectedNoteList = notesAdapter.getSelectedCards();
                    }
                    // affectedCount is read later by the message 8 toast for the count text.
                    affectedCount = selectedNoteIds.size();
                    if (affectedCount > 0) {
                        String restoreNoteWhere = StaticUtils.joinListIds(selectedNoteIds);
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 0);
                        values.put("dirty", 1);
                        values.put("folderID", 0);
                        getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id IN(" + restoreNoteWhere + ")", null);
                        if (selectedNoteList.size() > 0) {//恢复选中所有笔记的提醒
                            ArrayList<NoteRef> refList = new ArrayList<>();
                            for (NotesCardBean note : selectedNoteList) {
                                if (1 == note.getAlarmState() && note.getAlarmTime() > 0) {
                                    refList.add(new NoteRef(1,
                                            note.getId(),
                                            note.getNotesNewContent(),
                                            note.getAlarmTime()));
                                }
                            }
                            CalendarManager2.getInstance(appContext).batchInsertEvents(refList);
                        }
                    }
                } catch (Exception ex) {
                    NoteLog.errorWithTrace("NotesListActivity", "<batchRestoreNotesToAll> thread exception, ", ex);
                }

                //刷新界面
                if (inSelectMode) {
                    uiHandler.sendEmptyMessage(4);
                }
                // Removing a pending 9 first means back-to-back restores cause one refresh.
                uiHandler.removeMessages(9);
                uiHandler.sendEmptyMessageDelayed(9, 400L);
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = isOperatingNote;
                uiHandler.sendMessage(msg);
            }
        });
    }

    //批量加密或取消加密笔记
    private void batchEncryptNotes(boolean isSingleNote, boolean encrypt) {
        // Sets or clears the encrypted flag for the long-pressed note or the selection on a pool
        // thread. It then resubmits reminders for cards with alarm state 1 and a positive time,
        // using type 3 when encrypting and 1 when decrypting. isOperating and the refresh messages
        // are handled only when there were cards; an empty selection leaves them unchanged.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Long> selectedNoteIds = new ArrayList<>();
                    ArrayList<NotesCardBean> selectedNoteList = new ArrayList<>();
                    if (isSingleNote) {
                        long id;
                        NotesCardBean noteItem;
                        if (listView.getVisibility() == View.VISIBLE) {
                            id = adapter.getItemId(contextMenuPosition);
                            noteItem = adapter.getCard(contextMenuPosition);
                        } else {
                            id = notesAdapter.getItemId(contextMenuPosition);
                            noteItem = notesAdapter.getCard(contextMenuPosition);
                        }
                        selectedNoteIds.add(id);
                        selectedNoteList.add(noteItem);
                    } else {
                        selectedNoteIds = notesAdapter.getSelectedIds();
                        selectedNoteList = notesAdapter.getSelectedCards();
                    }

                    if (selectedNoteIds.size() > 0) {
                        String editNoteWhere = StaticUtils.joinListIds(selectedNoteIds);
                        ContentValues values = new ContentValues();
                        if (encrypt) {
                            values.put("isEncrypted", 1);
                            values.put("dirty", 1);
                        } else {
                            values.put("isEncrypted", 0);
                            values.put("dirty", 1);
                        }
                        appContext.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id IN(" + editNoteWhere + ")", null);
                        StaticUtils.notifyCloudDataChange();
                        if (selectedNoteList.size() > 0) {//重设选中笔记的提醒
                            ArrayList<NoteRef> refList = new ArrayList<>();
                            for (NotesCardBean note : selectedNoteList) {
                                if (1 == note.getAlarmState() && note.getAlarmTime() > 0) {
                                    if (encrypt) {
                                        refList.add(new NoteRef(3,
                                                note.getId(),
                                                note.getNotesNewContent(),
                                                note.getAlarmTime()));
                                        continue;
                                    }
                                    refList.add(new NoteRef(1,
                                            note.getId(),
                                            note.getNotesNewContent(),
                                            note.getAlarmTime()));
                                }
                            }
                            CalendarManager2.getInstance(appContext).batchInsertEvents(refList);
                            isOperating = false;
                            //刷新界面
                            if (inSelectMode) {
                                uiHandler.sendEmptyMessage(4);
                            }
                            uiHandler.removeMessages(9);
                            uiHandler.sendEmptyMessageDelayed(9, 400L);
                        }
                    }
                } catch (Exception ex) {
                    NoteLog.errorWithTrace("NotesListActivity", "batchEncryptionNotes Exception!!! ", ex);
                }
            }
        });
    }

    //批量置顶或取消置顶笔记
    private void batchStickTopNotes(boolean isSingleNote, boolean stickTop) {
        // Pins or unpins the long-pressed note or the selection in one provider batch. Pinning
        // writes one update for all ids, with a sort time of now plus a large constant. Unpinning
        // needs one update per note, because each note gets its own current time back as its sort
        // time. Matching cards in notesList are flagged at once, before the requery from message 9
        // arrives.
        NoteLog.debug("NotesListActivity", "<batchStickToTop> " + isSingleNote);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Long> selectedNoteIds = new ArrayList<>();
                    ArrayList<NotesCardBean> selectedNoteList = new ArrayList<>();
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    if (isSingleNote) {
                        long id;
                        NotesCardBean noteItem;
                        if (listView.getVisibility() == View.VISIBLE) {
                            id = adapter.getItemId(contextMenuPosition);
                            noteItem = adapter.getCard(contextMenuPosition);
                        } else {
                            id = notesAdapter.getItemId(contextMenuPosition);
                            noteItem = notesAdapter.getCard(contextMenuPosition);
                        }
                        selectedNoteIds.add(id);
                        selectedNoteList.add(noteItem);
                    } else {
                        selectedNoteIds = notesAdapter.getSelectedIds();
                        selectedNoteList = notesAdapter.getSelectedCards();
                    }
                    if (selectedNoteIds.size() > 0) {
                        String stickNoteWhere = StaticUtils.joinListIds(selectedNoteIds);
                        ContentValues values = new ContentValues();
                        if (stickTop) {
                            // 置顶笔记的排序时间加上一个很大的偏移量，保证排在最前
                            values.put("time_for_top_sort", Long.valueOf(System.currentTimeMillis() + 3153600000000L));
                            values.put("dirty", 1);
                            values.put("is_stick_top", 1);
                            operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI)
                                    .withValues(values).withSelection("_id IN(" + stickNoteWhere + ")", null).build());
                            for (NotesCardBean note : selectedNoteList) {
                                for (NotesCardBean item : notesList) {
                                    if (item.getId() == note.getId()) {
                                        item.setStickTop(true);
                                    }
                                }
                            }
                        } else {
                            values.put("dirty", 1);
                            values.put("is_stick_top", 0);
                            for (NotesCardBean note : selectedNoteList) {
                                values.put("time_for_top_sort", Long.valueOf(note.getCurrentTime()));
                                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI)
                                        .withValues(values).withSelection("_id=" + note.getId(), null).build());
                                for (NotesCardBean item : notesList) {
                                    if (item.getId() == note.getId()) {
                                        item.setStickTop(false);
                                    }
                                }
                            }
                        }
                        if (operations.size() > 0) {
                            appContext.getContentResolver().applyBatch("com.provider.notes", operations);
                            operations.clear();
                        }
                        StaticUtils.notifyCloudDataChange();
                        if (inSelectMode) {
                            uiHandler.sendEmptyMessage(4);
                        }
                        // Message 9 is sent without the 400 ms delay that restore and encrypt use.
                        uiHandler.sendEmptyMessage(9);
                    }
                } catch (Exception ex) {
                    NoteLog.errorWithTrace("NotesListActivity", "batchEncryptionNotes Exception!!! ", ex);
                }
            }
        });
    }

    /**
     * Resets the adapter to notesList and scrolls smoothly to the first row, but only while the
     * main list is shown.
     */
    private void scrollToTop() {
        if (notesListView != null && notesListView.getVisibility() == View.VISIBLE) {
            notesAdapter.setCards(notesList);
            notesListView.smoothScrollToPosition(0);
        }
    }

    //点击笔记进入详情页
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // In select mode a tap toggles the card and moves the encrypted and pinned counters with
        // it; outside select mode a tap opens the note. Positions skip the two header rows, so
        // position 5 is notesList index 3, and taps on headers are ignored.
        NoteLog.debug("NotesListActivity", "onItemClick, position=" + position);
        try {
            if (inSelectMode) {
                itemClickLocked = false;
                int positionInList = position - 2;
                if (positionInList < 0 || positionInList >= notesList.size()) {
                    return;
                }
                selectedPosition = positionInList;
                NotesCardBean note = notesList.get(positionInList);
                if (notesAdapter.isSelected(note.getId())) {
                    notesAdapter.selectItem(note.getId(), view, false);
                    if (note.isEncrypted()) {
                        encryptedSelectNum--;
                    }
                    if (note.isStickTop()) {
                        stickTopSelectNum--;
                    }
                } else {
                    notesAdapter.selectItem(note.getId(), view, true);
                    if (note.isEncrypted()) {
                        encryptedSelectNum++;
                    }
                    if (note.isStickTop()) {
                        stickTopSelectNum++;
                    }
                }
                updateSelectionState();
            } else {
                if (System.currentTimeMillis() - lastClickTime < 800  //避免快速点击拉起多个页面
                        && System.currentTimeMillis() > lastClickTime) {
                    NoteLog.debug("NotesListActivity", "onItemClick, click listview item may not response! Please check here!");
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // onCreateContextMenu sets this flag, so the click that can follow a long press
                // does not open the note; focus changes and onResume clear it.
                if (itemClickLocked) {
                    return;
                }

                if (notesList != null) {
                    itemClickLocked = false;
                    int positionInList = position - 2;
                    if (positionInList < 0) {
                        return;
                    }
                    //report event
                    Map<String, String> map = new HashMap<>();
                    map.put("pos", Integer.toString(positionInList));
                    map.put("position", "2");
                    VivoDataReporter.reportTraceImmediateEvent(appContext, "003|001|01|040", VivoDataReporter.priorityHigh, map, null, Boolean.valueOf(false));

                    if (isAllNotes) {
                        VcdAssistantUtils.sendEventWithVarargs("044|002|01|040", true, "module_name", "3");
                    } else if (isRecycleBin) {
                        VcdAssistantUtils.sendEventWithVarargs("044|002|01|040", true, "module_name", "5");
                    } else if (folderId == 0L) {
                        VcdAssistantUtils.sendEventWithVarargs("044|002|01|040", true, "module_name", "4");
                    } else {
                        VcdAssistantUtils.sendEventWithVarargs("044|002|01|040", true, "module_name", "6");
                    }

                    clickedItemContent = view.findViewById(R.id.note_list_card_content_view);
                    selectedPosition = positionInList;

                    NotesCardBean note = notesList.get(positionInList);
                    // An encrypted note waits for lock 100, and onActivityResult opens
                    // encryptedOpenPosition afterwards.
                    if (Boolean.valueOf(note.isEncrypted())) {
                        encryptedOpenPosition = positionInList;
                        targetNoteId = note.getId();
                        launchSecretLock(100);
                    } else {
                        targetNoteId = note.getId();
                        startEditNote(positionInList, clickedItemContent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //询问页面，根据传入不同的请求码进入询问页面
    private void launchSecretLock(int requestCode) {
        // Starts the settings lock screen for this package with a request code; onActivityResult
        // continues the action by that code.
        NoteLog.debug("NotesListActivity", "---launchSettings---requestCode:" + requestCode);
        ComponentName comp = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(comp);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);

        try {
            // The open animation is set only after the start succeeds. If the settings screen
            // is missing, nothing is shown and no result arrives.
            startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            NoteLog.debug("NotesListActivity", "==launchSettings=ActivityNotFoundException");
        }
    }

    //切换多选模式下的标题栏
    private void switchSelectMode(boolean selectMode) {
        // Switches the title bar and adapter between normal and select mode; calling it with the
        // current state does nothing. Leaving calls exitSelectMode, which finds inSelectMode
        // already false and so only re-registers the context menu. Both directions clear all
        // checks.
        if (inSelectMode == selectMode) {
            return;
        }
        inSelectMode = selectMode;
        if (inSelectMode) {
            titleView.setLeftButtonText(getString(R.string.title_select_all));
            leftButton.setContentDescription(getString(R.string.title_select_all));
            leftButton.setTextColor(appContext.getResources().getColor(R.color.title_yellow_color, null));
            rightButton = titleView.getRightButton();
            titleView.setRightButtonIcon(0);
            rightButton.setText(getString(R.string.title_cancle));
            disableBottomButtons();
        } else {
            titleView.setRightButtonIcon(R.drawable.sl_title_edit_btn);
            rightButton.setText(null);
            rightButton.setEnabled(true);
            titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
            exitSelectMode();
        }
        notesAdapter.setSelectMode(inSelectMode);
        setAllItemsChecked(false);
    }

    //进入多选模式，已在多选模式时切换全选状态
    private void enterSelectMode() {
        // Enters select mode or, when already in it, toggles select all. The context menu is
        // disabled so long presses don't open it over the selection. With search locked open, it
        // stops after resetting the buttons and padding. The toggle reads its state from the left
        // button's text when that text matches either label.
        unregisterContextMenuSafely(notesListView);
        if (!isRecycleBin) {
            encryptButton.setVisibility(View.VISIBLE);
            decryptButton.setVisibility(View.GONE);
            stickTopButton.setVisibility(View.VISIBLE);
            unstickButton.setVisibility(View.GONE);
        }
        bottomBarOffset = markupHeight;
        restoreListPadding();
        notesAdapter.setCards(notesList);
        if (isSearchLocked) {
            return;
        }
        searchView.setEnabled(false);
        if (inSelectMode) {
            if (leftButton.getText().toString().equals(getString(R.string.title_select_all))) {
                allSelected = false;
            } else if (leftButton.getText().toString().equals(getString(R.string.title_unselect_all))) {
                allSelected = true;
            }
            if (!allSelected) {
                selectAllItems(true);
                allSelected = true;
            } else {
                selectAllItems(false);
                allSelected = false;
            }
        } else {
            if (notesListView.getCount() > 0) {
                switchSelectMode(true);
            }
            notesListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            listAnimator.switchToEdit();
            // enterAnimator slides the new-note bar down and raises the selection bar.
            enterAnimator.start();
            notesAdapter.setItemAnimator(listAnimator);
            titleView.setCenterText(getString(R.string.selectNotes));
        }
    }

    //退出多选模式
    private void exitSelectMode() {
        // Leaves select mode and restores the list. While isOperating is true it keeps the
        // selection and only disables the context menu. Otherwise it acts only if the selection
        // bar is visible. Any open context dialog is cancelled in every case.
        registerContextMenuSafely(notesListView);
        notesAdapter.setCards(notesList);
        itemClickLocked = false;
        if (inSelectMode) {
            if (isOperating) {
                unregisterContextMenuSafely(notesListView);
            } else if (bottomLayout.getVisibility() == View.VISIBLE) {
                searchView.setEnabled(true);
                switchSelectMode(false);
                listAnimator.switchToNormal();
                exitAnimator.start();
                // The new-note bar's offset comes back; the bin has no bar, so 0.
                bottomBarOffset = isRecycleBin ? 0 : bottomBarHeight;
                restoreListPadding();
                encryptedSelectNum = 0;
                stickTopSelectNum = 0;
                titleView.setCenterText(currentFolderName);
            }
        }
        VivoContextListDialog dialog = contextDialog;
        if (dialog != null && dialog.isShowing()) {
            contextDialog.cancel();
        }
    }

    @Override
    public void onSearchTextChanged(String searchText) {//输入文字
        searchKeyword = searchText;
        // Empty text with no search type makes a tap on the list go back; any text or type turns
        // that off.
        if (TextUtils.isEmpty(searchText) && searchMode == 0) {
            listView.showNotifyText(false);
            listView.setClickWillBack(true);
            listView.setListHoldingModeEnabled(false);
        } else {
            listView.setClickWillBack(false);
        }
        querySearchNotes(true);
    }

    /**
     * When the search box is partly scrolled away (height larger than bottom), it is pulled back
     * into view and search does not open. Otherwise search locks open, the main list stops
     * scrolling and the search list gets the context menu.
     */
    @Override
    public boolean processSearchClick() {
        NoteLog.debug("NotesListActivity", "processSearchClick");
        if (searchView.getHeight() > searchView.getBottom()) {
            searchView.setTop(0);
            notesListView.setSelection(0);
            return false;
        }
        isSearchLocked = true;
        listView.setVisibility(View.VISIBLE);
        searchView.setCollapsed(true);
        setSearchContextMenuEnabled(true);//为搜索列表注册上下文菜单
        notesListView.disableScroll();
        return true;
    }

    /**
     * Changing type clears the keyword and runs the search again; tags are hidden for any type
     * other than 0.
     */
    @Override
    public void onSearchTypeChanged(int type) {
        if (type != 0) {
            searchTagsLayout.setVisibility(View.GONE);
        }
        this.searchMode = type;
        searchKeyword = "";
        querySearchNotes(false);
    }

    @Override
    public boolean isSearchHistoryEmpty() {
        return false;
    }

    @Override
    public void lockScroll() {//软键盘弹开时，执行
        // Slides the new-note bar down by bottomBarOffset and hides it, and drops the list's
        // bottom padding while searching.
        NoteLog.debug("NotesListActivity", "lockScroll");
        if (isAllNotes) {
            VcdAssistantUtils.sendEventWithVarargs("038|001|02|040", true, "from", "3");
        } else if (folderId == 0L) {
            VcdAssistantUtils.sendEventWithVarargs("038|001|02|040", true, "from", "4");
        } else if (isRecycleBin) {
            VcdAssistantUtils.sendEventWithVarargs("038|001|02|040", true, "from", "5");
        } else {
            VcdAssistantUtils.sendEventWithVarargs("038|001|02|040", true, "from", "6");
        }
        listView.showNotifyText(false);

        ObjectAnimator.ofFloat(createNoteLayout, "translationY", new float[]{0.0F, bottomBarOffset}).setDuration(250L).start();
        createNoteLayout.setVisibility(View.GONE);

        notesListView.setPadding(0, 0, 0, 0);
    }

    /**
     * Undoes lockScroll and processSearchClick. Scrolling and the new-note bar come back (outside
     * the bin), the search list hides, its results are cleared and the bar slides back up.
     */
    @Override
    public void unlockScroll() {//退出搜索执行
        NoteLog.debug("NotesListActivity", "unLockScroll");
        isSearchLocked = false;

        listView.showNotifyText(false);
        notesListView.enableScroll();
        notesListView.setEnabled(true);
        if (!isRecycleBin) {
            createNoteLayout.setVisibility(View.VISIBLE);
        }
        if (folderId != -100L) {
            createNoteLayout.setVisibility(View.VISIBLE);
        }
        searchView.setCollapsed(false);
        listView.setVisibility(View.GONE);

        setSearchContextMenuEnabled(false);
        searchKeyword = "";
        updateEmptyView();

        searchResults.clear();
        adapter.setCards(searchResults);

        itemClickLocked = false;

        ObjectAnimator.ofFloat(createNoteLayout, "translationY",
                new float[]{bottomBarOffset, 0.0F}).setDuration(250L).start();

        restoreListPadding();
    }

    /**
     * Applies the navigation view height as bottom padding, whatever bottomBarOffset holds.
     */
    private void restoreListPadding() {
        notesListView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.navigation_view_height));
    }

    /**
     * Runs after the first layout pass, so heights are measured. It records the bar heights, hides
     * the selection bar and builds both AnimatorSets. On enter, the new-note bar slides down over
     * 250 ms from 0 ms, and a 100 ms delay animator makes the selection bar rise from 100 to 350
     * ms. Exit mirrors this: the selection bar goes down first and the new-note bar rises from 100
     * ms.
     */
    private void setupAnimations() {
        notesListView.post(new Runnable() {//多选模式进入和退出动画
            @Override
            public void run() {
                bottomBarHeight = createNoteLayout.getHeight();
                markupHeight = markupViewParent.getHeight();
                markupViewParent.setVisibility(View.GONE);

                bottomBarOffset = isRecycleBin ? 0 : bottomBarHeight;
                restoreListPadding();

                PathInterpolator pathInterpolator = new PathInterpolator(0.4f, 0.14f, 0.2f, 1f);
                ObjectAnimator markupBounceUpAnimator = ObjectAnimator.ofFloat(markupViewParent, "translationY",
                        new float[]{markupHeight, 0.0F}).setDuration(250L);
                markupBounceUpAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The bar was hidden above and becomes visible only when its rise starts.
                        markupViewParent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                markupBounceUpAnimator.setInterpolator(pathInterpolator);
                ObjectAnimator markupBounceDownAnimator = ObjectAnimator.ofFloat(markupViewParent, "translationY",
                        new float[]{0.0F, markupHeight}).setDuration(250L);
                markupBounceDownAnimator.setInterpolator(pathInterpolator);

                ObjectAnimator bottomBarUpAnimator = ObjectAnimator.ofFloat(createNoteLayout, "translationY", new float[]{bottomBarHeight, 0.0F}).setDuration(250L);
                bottomBarUpAnimator.setInterpolator(pathInterpolator);
                ObjectAnimator bottomBarDownAnimator = ObjectAnimator.ofFloat(createNoteLayout, "translationY", new float[]{0.0F, bottomBarHeight}).setDuration(250L);
                bottomBarDownAnimator.setInterpolator(pathInterpolator);

                ValueAnimator delayAnimator = ValueAnimator.ofInt(0, 1).setDuration(100L);

                enterAnimator = new AnimatorSet();
                enterAnimator.play(bottomBarDownAnimator).with(delayAnimator);
                enterAnimator.play(markupBounceUpAnimator).after(delayAnimator);

                exitAnimator = new AnimatorSet();
                exitAnimator.play(markupBounceDownAnimator).with(delayAnimator);
                exitAnimator.play(bottomBarUpAnimator).after(delayAnimator);
            }
        });
    }

    /**
     * Moves the selection to a folder on a pool thread behind a progress dialog. In the bin, rows
     * also get has_passwd 0, which takes them out of the bin, and their reminders are inserted
     * again. An empty selection or a failure skips the success toast, but leaving select mode and
     * the requery are still posted 400 ms later.
     */
    private void moveSelectedItems(long selectFolderID, String selectFolderName) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait_for_moving));
        progressDialog.show();
        moveTargetName = selectFolderName;
        NoteLog.debug("NotesListActivity", "moveSelectedItemsThread selectFolderID: " + selectFolderID + ", selectFolderName: " + moveTargetName);
        ThreadPoolUtils.executeWithListener(new Runnable() {
            @Override
            public void run() {
                boolean isOperateSuccess;
                try {
                    ArrayList<Long> selectedIds = notesAdapter.getSelectedIds();
                    affectedCount = selectedIds.size();
                    isOperateSuccess = true;
                    if (affectedCount > 0) {
                        String selections = StaticUtils.joinListIds(selectedIds);
                        ContentValues values = new ContentValues();
                        if (isRecycleBin) {//从回收站中移动出去，恢复至所有笔记
                            values.put("has_passwd", 0);
                            values.put("dirty", 1);
                            values.put("folderID", Long.valueOf(selectFolderID));
                        } else {
                            values.put("dirty", 1);
                            values.put("folderID", Long.valueOf(selectFolderID));
                        }

                        getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id IN(" + selections + ")", null);
                        StaticUtils.notifyCloudDataChange();
                        if (isRecycleBin) {//从回收站中移动出去，重新设置提醒
                            ArrayList<NotesCardBean> moveNoteLists = notesAdapter.getSelectedCards();
                            if (moveNoteLists.size() > 0) {
                                ArrayList<NoteRef> refList = new ArrayList<>();
                                for (NotesCardBean item : moveNoteLists) {
                                    if (1 == item.getAlarmState() && item.getAlarmTime() > 0) {
                                        refList.add(new NoteRef(1, item.getId(),
                                                item.getNotesNewContent(), item.getAlarmTime()));
                                    }
                                }
                                CalendarManager2.getInstance(appContext).batchInsertEvents(refList);
                            }
                        }
                    } else {
                        isOperateSuccess = false;
                    }
                } catch (Exception e) {
                    NoteLog.error("NotesListActivity", "<moveSelectedItemsThread> thread exception, " + e.toString());
                    isOperateSuccess = false;
                }
                isOperating = false;
                if (isOperateSuccess) {
                    uiHandler.removeMessages(7);
                    uiHandler.sendEmptyMessageDelayed(7, 400L);
                }
                uiHandler.removeMessages(4);
                uiHandler.sendEmptyMessageDelayed(4, 400L);

                uiHandler.removeMessages(6);
                uiHandler.sendEmptyMessageDelayed(6, 400L);
            }
        }, new ThreadPoolUtils.TaskListener() {
            private long startTime;

            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish() {
                // 进度框至少显示一段时间
                long timeInterval = Math.abs(System.currentTimeMillis() - startTime);
                // Sleeps out the rest of the minimum: a task that took 200 ms sleeps the constant
                // minus 200, and one that took longer sleeps 0. abs keeps a clock that moved back
                // from giving a negative interval.
                long threadSleepTime = (StaticUtils.longDefault600 > timeInterval) ? (StaticUtils.longDefault600 - timeInterval) : 0L;
                if (threadSleepTime > 0L) {
                    try {
                        Thread.sleep(threadSleepTime);
                    } catch (InterruptedException e) {
                    }
                }
                progressDialog.dismiss();
            }
        });
    }

    //删除选中的笔记，回收站中为永久删除
    private void deleteSelectedItems() {
        // Deletes the selection on a pool thread. Outside the bin, rows move into it with
        // has_passwd 2, a new timestamp and is_default 0. In the bin, picture and record rows are
        // deleted and the note gets dirty 2, which the dirty<2 filters hide. Reminders are removed
        // through one change that lists all ids. Messages 5, 4 and 6 are sent at once, the toast
        // only on success.
        NoteLog.debug("NotesListActivity", "---deleteSelectedItemsThread---");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deleting_new));
        // The negative button has no action of its own; pressing it closes the dialog while the
        // delete goes on.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
        ThreadPoolUtils.executeWithListener(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    ArrayList<Long> labelIds = notesAdapter.getSelectedIds();

                    affectedCount = labelIds.size();
                    if (affectedCount > 0) {
                        String deleteIds = StaticUtils.joinListIds(labelIds);
                        ContentValues values = new ContentValues();

                        if (!isRecycleBin) {//move to recycle bin
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                            values.put("is_default", 0);
                        } else {//delete forever
                            values.put("has_passwd", 0);
                            values.put("dirty", 2);
                            values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));

                            int deletePicResult = appContext.getContentResolver().delete(
                                    VivoNotesContract.Picture.CONTENT_URI,
                                    "noteid IN(" + deleteIds + ")",
                                    null);
                            int deleteRecordResult = appContext.getContentResolver().delete(
                                    VivoNotesContract.Record.CONTENT_URI,
                                    "noteid IN(" + deleteIds + ")",
                                    null);
                            NoteLog.debug("NotesListActivity", "deleteNoteForever,delete forever noteId: " + deleteIds
                                    + ", delete picture result =" + deletePicResult
                                    + ", delete record result =" + deleteRecordResult);
                        }

                        getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id IN(" + deleteIds + ")", null);
                        StaticUtils.notifyCloudDataChange();
                        CalendarManager2.getInstance(appContext).submitChange(new NoteRef(4, labelIds));
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    NoteLog.error("NotesListActivity", "<deleteSelectedItemsThread> thread exception, " + e.toString());
                }
                if (isSuccess) {
                    try {
                        VoiceUtils.playDeleteSound();
                    } catch (Exception e) {
                        NoteLog.error("NotesListActivity", "<deleteSelectedItemsThread> thread exception, " + e.toString());
                    }
                }
                isOperating = false;
                if (isSuccess) {
                    uiHandler.removeMessages(5);
                    uiHandler.sendEmptyMessage(5);
                }
                uiHandler.removeMessages(4);
                uiHandler.sendEmptyMessage(4);
                uiHandler.removeMessages(6);
                uiHandler.sendEmptyMessage(6);
            }
        }, new ThreadPoolUtils.TaskListener() {
            private long startTime;

            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish() {
                // 进度框至少显示一段时间
                long timeInterval = Math.abs(System.currentTimeMillis() - startTime);
                long threadSleepTime = (StaticUtils.longDefault600 > timeInterval) ? (StaticUtils.longDefault600 - timeInterval) : 0L;
                if (threadSleepTime > 0L) {
                    try {
                        Thread.sleep(threadSleepTime);
                    } catch (InterruptedException e) {
                    }
                }
                progressDialog.dismiss();
            }
        });
        // Runs right after the task is handed off, not when it finishes.
        deleteButton.setEnabled(true);
    }

    //选择所有按钮设置，执行相应操作
    private void selectAllItems(boolean isSelectAll) {
        // Checks or clears every card and updates the title and buttons. Selecting all counts
        // encrypted and pinned notes with two provider queries instead of walking notesList:
        // folder -1 counts all live notes, any other folder only that folder's. The counts choose
        // encrypt or decrypt and pin or unpin, as in updateSelectionState. Clearing zeroes both
        // counters.
        setAllItemsChecked(isSelectAll);
        if (isSelectAll) {
            leftButton.setText(getString(R.string.title_unselect_all));
            leftButton.setContentDescription(getString(R.string.title_unselect_all));
            enableBottomButtons();
            int selectedCount = notesAdapter.getSelectedCount();
            String selectedCountString;
            if (StaticUtils.isOverseasRom()) {
                selectedCountString = String.valueOf(selectedCount);
            } else {
                selectedCountString = getString(R.string.selectedNotesItems, Integer.valueOf(selectedCount));
            }
            titleView.setCenterText(selectedCountString);

            //全选时，根据加密和置顶笔记的数量设置底部按钮
            Cursor encryptedCursor = null;
            Cursor pinnedCursor = null;
            try {
                if (-1L == folderId) {
                    encryptedCursor = appContext.getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND isEncrypted=1",
                            null,
                            NotesUtils.getSortOrderClause());
                    pinnedCursor = appContext.getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND is_stick_top=1",
                            null,
                            NotesUtils.getSortOrderClause());
                } else {
                    encryptedCursor = appContext.getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND folderID=" + folderId +
                                    " AND isEncrypted=1",
                            null,
                            NotesUtils.getSortOrderClause());
                    pinnedCursor = appContext.getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND folderID=" + folderId +
                                    " AND is_stick_top=1",
                            null,
                            NotesUtils.getSortOrderClause());
                }

                if (null != encryptedCursor) {
                    encryptedSelectNum = encryptedCursor.getCount();
                    NoteLog.debug("NotesListActivity", "selectAllListItem mEncryptedSelectNum:" + encryptedSelectNum);
                }

                if (null != pinnedCursor) {
                    stickTopSelectNum = pinnedCursor.getCount();
                    NoteLog.debug("NotesListActivity", "selectAllThread mTopedSelectNum:" + stickTopSelectNum);
                }
            } catch (Exception ex) {
                NoteLog.error("NotesListActivity", "selectAllListItem Exception:" + ex);
                ex.printStackTrace();
            } finally {
                if (null != encryptedCursor) {
                    encryptedCursor.close();
                }

                if (null != pinnedCursor) {
                    pinnedCursor.close();
                }
            }

            if (!isRecycleBin) {
                if (encryptedSelectNum < notesAdapter.getSelectedCount()) {
                    encryptButton.setVisibility(View.VISIBLE);
                    decryptButton.setVisibility(View.GONE);
                } else {
                    encryptButton.setVisibility(View.GONE);
                    decryptButton.setVisibility(View.VISIBLE);
                }
                if (stickTopSelectNum < notesAdapter.getSelectedCount()) {
                    stickTopButton.setVisibility(View.VISIBLE);
                    unstickButton.setVisibility(View.GONE);
                } else {
                    stickTopButton.setVisibility(View.GONE);
                    unstickButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            titleView.setCenterText(getString(R.string.selectNotes));

            leftButton.setText(getString(R.string.title_select_all));
            disableBottomButtons();
            encryptedSelectNum = 0;
            stickTopSelectNum = 0;
        }
    }

    /**
     * Marks every list position including the two headers, so count is the adapter count plus 2:
     * 10 cards give positions 0 to 11. The adapter's own selection changes only in select mode.
     */
    private void setAllItemsChecked(boolean isChecked) {
        if (inSelectMode) {
            notesAdapter.selectAllInList(notesListView, isChecked);
        }
        notesListView.invalidate();
        int count = notesAdapter.getCount() + 2;
        for (int i = 0; i < count; i++) {
            notesListView.setItemChecked(i, isChecked);
        }
    }

    //激活相关按钮
    private void enableBottomButtons() {
        // Enabled buttons get full alpha, and disableBottomButtons dims them to 0.3. The null
        // checks cover a bottom bar that was never inflated.
        if (deleteButton != null) {
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1.0f);
        }
        if (moveButton != null) {
            moveButton.setEnabled(true);
            moveButton.setAlpha(1.0f);
        }
        if (encryptButton != null) {
            encryptButton.setEnabled(true);
            encryptButton.setAlpha(1.0f);
        }
        if (decryptButton != null) {
            decryptButton.setEnabled(true);
            decryptButton.setAlpha(1.0f);
        }
        if (stickTopButton != null) {
            stickTopButton.setEnabled(true);
            stickTopButton.setAlpha(1.0f);
        }
        if (unstickButton != null) {
            unstickButton.setEnabled(true);
            unstickButton.setAlpha(1.0f);
        }
    }

    private void disableBottomButtons() {
        if (deleteButton != null) {
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.3f);
        }
        if (moveButton != null) {
            moveButton.setEnabled(false);
            moveButton.setAlpha(0.3f);
        }
        if (encryptButton != null) {
            encryptButton.setEnabled(false);
            encryptButton.setAlpha(0.3f);
        }
        if (decryptButton != null) {
            decryptButton.setEnabled(false);
            decryptButton.setAlpha(0.3f);
        }
        if (stickTopButton != null) {
            stickTopButton.setEnabled(false);
            stickTopButton.setAlpha(0.3f);
        }
        if (unstickButton != null) {
            unstickButton.setEnabled(false);
            unstickButton.setAlpha(0.3f);
        }
    }

    /**
     * Back first leaves select mode, then closes an open search (state 4097 of the search
     * control), and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.inSelectMode) {
            this.exitSelectMode();
            return;
        }
        if (this.listHelper.getState() == 4097) {
            this.listHelper.exitSearch();
            return;
        }
        super.onBackPressed();
    }

    //创建上下文菜单
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Sets itemClickLocked so the tap that follows the long press is ignored. On the main
        // list, a long press on a header gives a negative index and no menu.
        AdapterView.AdapterContextMenuInfo contentInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        if (listView.getVisibility() == View.VISIBLE) {
            // The search list has one header, so its offset is 1. The main list has two headers,
            // so its offset is 2. contextMenuPosition is then an index into searchResults or
            // notesList, and later single-note actions rely on it.
            contextMenuPosition = contentInfo.position - 1;
        } else {
            contextMenuPosition = contentInfo.position - 2;

            NoteLog.debug("NotesListActivity", "---onCreateContextMenu---mContextMenuPosition=" + contextMenuPosition);
        }
        NoteLog.debug("NotesListActivity", "---onCreateContextMenu---mContextMenuPosition=" + contextMenuPosition);
        itemClickLocked = true;

        //report event when long press an items
        Map<String, String> map = new HashMap<>();
        map.put("pos", Integer.toString(contextMenuPosition));
        VivoDataReporter.reportTraceImmediateEvent(appContext, "003|001|13|040", VivoDataReporter.priorityHigh, map, null, Boolean.valueOf(false));

        ContextMenu buildContextMenu;
        if (listView.getVisibility() == View.VISIBLE) {
            buildContextMenu = populateContextMenu(contextMenu, searchResults.get(contextMenuPosition));
        } else if (contextMenuPosition < 0) {
            return;
        } else {
            buildContextMenu = populateContextMenu(contextMenu, notesList.get(contextMenuPosition));
        }

        if (isAllNotes) {
            VcdAssistantUtils.sendEventWithVarargs("044|002|13|040", true, "module_name", "3");
        } else if (isRecycleBin) {
            VcdAssistantUtils.sendEventWithVarargs("044|002|13|040", true, "module_name", "5");
        } else if (folderId == 0L) {
            VcdAssistantUtils.sendEventWithVarargs("044|002|13|040", true, "module_name", "4");
        } else {
            VcdAssistantUtils.sendEventWithVarargs("044|002|13|040", true, "module_name", "6");
        }
        super.onCreateContextMenu(buildContextMenu, view, contextMenuInfo);
    }

    //上下文菜单设置监听事件
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Copies contextMenuPosition into selectedPosition so that a move out of the bin reads the
        // right card. The item is always reported as handled.
        NoteLog.debug("NotesListActivity", "---onContextItemSelected---id=" + item.getItemId() + ", mContextMenuPosition=" + contextMenuPosition);
        selectedPosition = contextMenuPosition;
        if (listView.getVisibility() == View.VISIBLE) {
            handleContextMenuAction(item.getItemId(), searchResults.get(contextMenuPosition));
        } else {
            handleContextMenuAction(item.getItemId(), notesList.get(contextMenuPosition));
        }
        return true;
    }

    //设置上下文菜单内容和样式
    private ContextMenu populateContextMenu(ContextMenu menu, NotesCardBean note) {
        // Stores the note's encrypted, pinned, alarm and content values for later steps, which
        // read these fields instead of the card. Bin notes offer delete forever and restore; other
        // notes offer delete, encrypt or decrypt, move, and pin or unpin. Item ids 1 to 4 match
        // the cases of handleContextMenuAction.
        String noteContent = note.getNotesNewContent();
        contextEncrypted = note.isEncrypted();
        contextStickTop = note.isStickTop();
        contextAlarmTime = note.getAlarmTime();
        contextNoteContent = noteContent;
        if (!StaticUtils.isFtOs12OrLater()) {
            String summary = note.getEditTitle();
            if (TextUtils.isEmpty(summary)) {
                summary = StaticUtils.buildNoteSummary(appContext, noteContent, note.getAlarmTime() > 0).toString();
            }
            // Encrypted text longer than six characters is cut, unless the note holds only a
            // recording: 'Shopping list' becomes 'Shoppi...'.
            if (summary.length() > 6 && contextEncrypted && !StaticUtils.isRecordOnlyNote(appContext, noteContent)) {
                summary = summary.substring(0, 6) + "...";
            }
            NoteLog.billDebug("NotesListActivity", "showDialogMenu,title:" + summary);
            menu.setHeaderTitle(summary);
        }
        if (note.isRecycle()) {
            menu.add(0, 1, 0, appContext.getString(R.string.del_forever))
                    .setIcon(R.drawable.sl_delete_context_menu);

            menu.add(0, 3, 0, appContext.getString(R.string.restore_to_all))
                    .setIcon(R.drawable.sl_move_context_menu);
        } else {
            menu.add(0, 1, 0, appContext.getString(R.string.dialog_del_title))
                    .setIcon(R.drawable.sl_delete_context_menu);

            if (contextEncrypted) {
                menu.add(0, 2, 0, appContext.getString(R.string.cancel_privacynote))
                        .setIcon(R.drawable.sl_decrypt_context_menu);
            } else {
                menu.add(0, 2, 0, appContext.getString(R.string.add_to_privacynote))
                        .setIcon(R.drawable.sl_encrypt_context_menu);
            }

            menu.add(0, 3, 0, appContext.getString(R.string.move_to_folder))
                    .setIcon(R.drawable.sl_move_context_menu);

            if (contextStickTop) {
                menu.add(0, 4, 0, appContext.getString(R.string.cancel_stick_top))
                        .setIcon(R.drawable.sl_stick_top_cancel_context_menu);
            } else {
                menu.add(0, 4, 0, appContext.getString(R.string.stick_to_top))
                        .setIcon(R.drawable.sl_stick_top_context_menu);
            }
        }
        return menu;
    }

    // 1:删除 2:加密/取消加密 3:移动/恢复 4:置顶/取消置顶
    private void handleContextMenuAction(int actionId, NotesCardBean note) {
        switch (actionId) {
            case 1: {
                NoteLog.debug("NotesListActivity", "the delete menu press");
                boolean isInRecycle = note.isRecycle();
                // Outside the bin, a delete needs confirmation, with the recently-deleted notice
                // first when it is due; in the bin, deleteSingleNote runs at once.
                if (!isRecycleBin) {
                    if (NotesUtils.shouldShowRecentlyDeleteDialog()) {
                        int dialogTheme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(false) : R.style.NoteAlertDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                dialogTheme);
                        builder.setMessage(getString(R.string.recycle_bin_folder_dialog_tip_text_single,
                                        Integer.valueOf(60)))
                                .setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotesUtils.saveRecentlyDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                        confirmDeleteNote(note.getId(), isInRecycle);
                                    }
                                })
                                .setCancelable(false);
                        AlertDialog dialog2Show = builder.create();
                        dialog2Show.setCanceledOnTouchOutside(true);
                        dialog2Show.show();
                        break;
                    }
                    confirmDeleteNote(note.getId(), isInRecycle);
                    break;
                }
                deleteSingleNote(note.getId(), note.isRecycle());
                break;
            }
            case 2: {
                NoteLog.debug("NotesListActivity", "the encrypted menu press, mEncryptedFlag:" + contextEncrypted);
                boolean isEncrypted = contextEncrypted;
                targetNoteId = note.getId();
                boolean isWidgetNote = false;
                // A note shown in a widget gets a warning before it is encrypted; decrypting, and
                // notes not in a widget, go straight to lock 101.
                for (Integer widgetNoteId : WidgetNoteStore.getInstance(appContext).getWidgetNotes().values()) {
                    if (widgetNoteId.intValue() == targetNoteId) {
                        isWidgetNote = true;
                        break;
                    }
                }
                if (isWidgetNote && !contextEncrypted) {
                    showEncryptDialog();
                    break;
                }
                launchSecretLock(101);
                break;
            }
            case 3:
                // In the bin, restore runs for the long-pressed note; reloadNotes starts right
                // away and the batch posts its own refresh.
                if (isRecycleBin) {
                    batchRestoreNotes(true);
                    reloadNotes();
                    break;
                }
                targetNoteId = note.getId();
                NoteLog.debug("NotesListActivity", "the move menu press, mTempIdForEncryptJump:" + targetNoteId);
                // The note's own folder is passed as the picker's source folder.
                startFolderSelector(note.getFolderId());
                break;
            case 4: {
                boolean isStickToTop = note.isStickTop();
                NoteLog.debug("NotesListActivity", "the sticktop menu press, isStickTop:" + isStickToTop);
                new HashMap<String, String>().put("status", isStickToTop ? "1" : "0");
                // A pinned note is unpinned and an unpinned one pinned.
                if (isStickToTop) {
                    batchStickTopNotes(true, false);
                } else {
                    batchStickTopNotes(true, true);
                }

                hideStickTopHeader();
                reloadNotes();
                break;
            }
            default:
                break;
        }
    }

    //删除单条笔记，加密笔记需先验证密码
    private void deleteSingleNote(long noteId, boolean fromRecycleBin) {
        // Deleting an encrypted note outside the bin needs lock 102 first, and onActivityResult
        // then finishes it. Otherwise the search list removes the note through the query task and
        // runs the search again, while the main list removes the row at contextMenuPosition.
        // contextEncrypted comes from the last menu, not from noteId.
        if (contextEncrypted && !fromRecycleBin) {
            targetNoteId = noteId;
            launchSecretLock(102);
        } else {
            NoteLog.debug("NotesListActivity", "the delete menu press2--mContextMenuPosition=" + contextMenuPosition);
            if (listView.getVisibility() == View.VISIBLE) {
                NotesQueryTask notesQueryTask = new NotesQueryTask();
                if (fromRecycleBin) {
                    notesQueryTask.deleteNote(appContext, adapter.getCard(contextMenuPosition));
                } else {
                    notesQueryTask.moveToPrivate(adapter.getCard(contextMenuPosition));
                }
                setSearchResultsMode(false);
                queryNotesList();
                hideStickTopHeader();
            } else {
                notesListView.removeItem(contextMenuPosition);
                notesAdapter.setCards(notesList);
            }
            VoiceUtils.playDeleteSound();
            Toast.makeText(appContext, appContext.getResources().getString(R.string.delete_note_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before deleting the selection; with nothing selected, no dialog appears. The text
     * depends on bin, count and auto-sync: with sync on it becomes the dialog message (the bin
     * adds a cloud note), otherwise the title. Confirming with encrypted notes selected,
     * encryption on and outside the bin asks for lock 103 first and sets isOperating to keep the
     * selection.
     */
    private void showDeleteSelectedDialog() {
        selectedCount = notesAdapter.getSelectedCount();
        int count = selectedCount;
        if (count == 0) {
            return;
        }
        String message;
        if (isRecycleBin) {
            message = getString(R.string.dialog_del_forever_moremessage, Integer.valueOf(count));
        } else if (count == 1) {
            message = getString(R.string.dialog_del_message);
        } else {
            message = getString(R.string.dialog_del_moremessage, Integer.valueOf(count));
        }
        toastMessage = getString(R.string.dialog_del_toastmessage);
        if (isRecycleBin && StaticUtils.getNoteAutoSyncOn(appContext)) {
            message = message + appContext.getString(R.string.dialog_del_message_cloud_short);
        }
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(StaticUtils.getNoteAutoSyncOn(appContext) ? null : message)
                .setMessage(!StaticUtils.getNoteAutoSyncOn(appContext) ? null : message)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boolean isRecycle = isRecycleBin;
                        if (encryptedSelectNum > 0 && StaticUtils.encryptionOpen && !isRecycleBin) {
                            launchSecretLock(103);
                            isOperating = true;
                        } else {
                            deleteSelectedItems();
                        }
                    }
                }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel enables the bottom buttons again.
                        enableBottomButtons();
                        alertDialog.cancel();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    //删除确认弹框
    private void confirmDeleteNote(long noteId, boolean isDeleteFromRecycleBin) {
        // Single-note delete confirmation; confirming passes the id and bin flag captured by the
        // menu to deleteSingleNote.
        String messageToDelete = appContext.getString(R.string.dialog_del_message);
        int dialogStyle = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(false) : R.style.NoteAlertDialog;
        alertDialog = new AlertDialog.Builder(this, dialogStyle)
                .setMessage(messageToDelete)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSingleNote(noteId, isDeleteFromRecycleBin);
                        alertDialog.cancel();
                    }
                }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.cancel();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Adds the headers as non-selectable rows: top space, then the pin header. This gives the main
     * list its offset of 2 and the search list its offset of 1.
     */
    private void addListHeaders() {
        notesListView.addHeaderView(topSpaceHeader, null, false);
        notesListView.addHeaderView(stickTopHeader, null, false);

        listView.addHeaderView(emptyView, null, false);
    }

    /**
     * Warns before a note shown in a widget is encrypted; continue goes on to lock 101.
     */
    private void showEncryptDialog() {
        int dialogStyle = StaticUtils.isFtOs12OrLater()
                ? StaticUtils.getAlertDialogStyle(true)
                : R.style.NoteAlertDialog;
        encryptDialog = new AlertDialog.Builder(this, dialogStyle)
                .setTitle(R.string.encrypt_note_dialog_title)
                .setMessage(R.string.encrypt_note_dialog_content)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        launchSecretLock(101);
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        encryptDialog.dismiss();
                    }
                })
                .create();
        encryptDialog.show();
    }

    /**
     * The search list takes long presses for the context menu only while search is locked open.
     */
    private void setSearchContextMenuEnabled(boolean isEnabled) {
        if (isEnabled) {
            registerContextMenuSafely(listView);
        } else {
            unregisterContextMenuSafely(listView);
        }
    }

    private void setSearchResultsMode(boolean isEnableSearchResultMode) {
        querySearchNotes(isEnableSearchResultMode);
    }

    private void hideStickTopHeader() {
        stickTopHeaderLayout.setVisibility(View.GONE);
    }

    private void registerContextMenuSafely(View panel) {
        try {
            registerForContextMenu(panel);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void unregisterContextMenuSafely(View panel) {
        try {
            unregisterForContextMenu(panel);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void dismissDeleteDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Starts an async query whose mode follows the screen: 0 for all or encrypted notes, 3 for the
     * bin, and 1 with the folder id, cast to int, otherwise. Results arrive at queryCallback.
     */
    public void queryNotesList() {
        NoteLog.debug("NotesListActivity", "queryNotesListData");
        NotesQueryTask notesQueryTask;
        if (isAllNotes || isEncryptedNotes) {
            notesQueryTask = new NotesQueryTask(queryCallback, 0);
        } else if (isRecycleBin) {
            notesQueryTask = new NotesQueryTask(queryCallback, 3);
        } else {
            notesQueryTask = new NotesQueryTask(queryCallback, 1, (int) folderId);
        }
        notesQueryTask.setOnlyEncrypted(isEncryptedNotes);
        // onLoaded hands the cursor to the data thread, which closes it once read.
        notesQueryTask.setCloseCursor(false);
        notesQueryTask.startQuery();
    }

    private void reloadNotes() {
        queryNotesList();
    }

    /**
     * With results, the adapter is attached and the list holds its position; without results, the
     * adapter is removed so the no-results text shows.
     */
    @Override
    protected void onQueryFinished() {
        boolean hasSearchResult = adapter.hasCards();
        NoteLog.debug("NotesListActivity", "setSearchEmptyTextOrNot: the matchFlag is " + hasSearchResult);
        if (hasSearchResult) {
            listView.setAdapter(adapter);
            listView.showNotifyText(false);
            listView.setListHoldingModeEnabled(true);
        } else {
            listView.setAdapter(null);
            listView.showNotifyText(true);
            listView.setListHoldingModeEnabled(false);
        }
    }

    // 搜索类型 1:待办 2:录音 3:提醒 4:表格 6:图片
    @Override
    protected boolean matchesKeyword(NotesCardBean note, String keyword) {
        // Filters cards in memory the same way getSearchTypeSelection filters in SQL. The type
        // test comes first, then an empty keyword matches. Plain notes match on their tag-free
        // content, encrypted notes only on their reachable content. Example: type 2 with keyword
        // 'milk' accepts a recording note whose text is 'Buy MILK'.
        int searchType = getSearchType();
        if (searchType == 3 && note.getAlarmTime() <= 0L) {
            return false;
        }
        if (searchType == 2 && !note.isRecord()) {
            return false;
        }
        if (searchType == 6 && !note.hasPicture()) {
            return false;
        }
        boolean isEncryptedNote = note.isEncrypted();
        String originNoTagContent = note.getNotesNoTagContent();
        String reachableContent = note.getNotesReachableContent();
        String fontStylePosition = note.getStyle();

        if (searchType == 4 && !fontStylePosition.contains("TABLE")) {
            return false;
        }

        if (searchType == 1 && !fontStylePosition.contains("CHECK")) {
            return false;
        }

        if (TextUtils.isEmpty(keyword)) {
            return true;
        }

        if (!isEncryptedNote && !TextUtils.isEmpty(originNoTagContent)
                && containsIgnoreCase(originNoTagContent, keyword)) {
            return true;
        }

        return isEncryptedNote && !TextUtils.isEmpty(reachableContent)
                && containsIgnoreCase(reachableContent, keyword);
    }

    /**
     * Upper-cases both strings with the default locale before the substring test, so 'milk' is
     * found in 'Buy MILK'.
     */
    private boolean containsIgnoreCase(String source, String target) {
        target = target.toUpperCase();
        return source.toUpperCase().contains(target);
    }

    /**
     * Inflates the hint on first use. After inflation, setVisibility on the ViewStub is passed on
     * to the inflated view, so emptyHintStub keeps serving as its handle.
     */
    private void showEmptyView() {
        if (emptyHintView == null) {
            emptyHintView = emptyHintStub.inflate();
            ImageView emptyImageView = (ImageView) emptyHintView.findViewById(R.id.empty_hint_pic);
            emptyImageView.setImageResource(R.drawable.vd_empty_note);

            StaticUtils.switchViewNightMode(emptyImageView, 0);
            TextView emptyTextView = (TextView) emptyHintView.findViewById(R.id.empty_hint_text);
            emptyTextView.setText(R.string.note_empty);
        }
        notesListView.setVisibility(View.GONE);
        emptyHintStub.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyHintStub.setVisibility(View.GONE);
        notesListView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 until the search control exists.
     */
    @Override
    public int getSearchType() {
        if (listHelper != null) {
            return listHelper.getCurrentSearchType();
        }
        return 0;
    }

    /**
     * Types 0 and 5, and any unknown type, add no clause; buildWhereClause then skips the extra
     * AND.
     */
    private String getSearchTypeSelection(int searchType) {
        switch (searchType) {
            case 1:
                return "font_style_position like '%CHECK%'";
            case 2:
                return "font_style_position like '%RECORDER%'";
            case 3:
                return "has_alarm > 0";
            case 4:
                return "font_style_position like '%TABLE%'";
            case 6:
                return "has_photo > 0";
            case 0:
            case 5:
            default:
                return null;
        }
    }
}
