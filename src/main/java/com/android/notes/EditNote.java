/*
 * Hosts a swipeable pager of note editor pages, one EditNoteFragment per NoteItem, and sends
 * title-bar clicks, permission results, broadcasts and lifecycle events to whichever fragment is
 * current. onCreate reads the launch extras and builds an SQL selection (noteQuery). It then shows
 * either a single new-note page, or a single page for the chosen note followed by a background
 * query of every matching note id so the user can swipe between notes. fragmentItems is the list
 * the adapter reads, fragments holds the page instances that exist, and position/currentFragment
 * follow the selected page. While the activity is resumed, a timer on a HandlerThread auto-saves
 * the current page every four seconds through a single-thread executor.
 */
package com.android.notes;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.notes.autolink.TelephonyConfig;
import com.android.notes.command.CommandQueue;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.folder.FolderItem;
import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.insertbmpplus.HalfBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.ImmersiveHelper;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.CustomViewPager;
import com.android.notes.widget.NotesEditTitleView;
import com.android.notes.widget.common.list.ListAnimation;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The pager calls onHorizontalScrollStarted on this class when a swipe begins. mIsRecyle and
 * mOperation are inherited from EditWidgetHost and are set here from the launch extras and the
 * selected page.
 */
public class EditNote extends EditWidgetHost implements
        CustomViewPager.HorizontalScrollListener {
    private static final String TAG = "EditNote";
    /**
     * Static, so it is shared by every instance. It is set to true in onCreate when the home
     * package matches and is never set back to false in this class.
     */
    public static boolean isSimpleLauncher;
    private CustomViewPager viewPager;
    /**
     * The adapter's data: getCount returns its size, and index i is pager page i. It is cleared
     * and refilled by applyQueryResult, reloadNotes and setFragmentLists.
     */
    private ArrayList<NoteItem> fragmentItems = new ArrayList<>();
    /**
     * Page instances currently created by the adapter. instantiateItem adds to it, and destroyItem
     * removes the first entry with the same getPosition. onPageSelected searches it to pick
     * currentFragment, and onConfigurationChanged updates each entry.
     */
    private ArrayList<EditNoteFragment> fragments = new ArrayList<>();
    /**
     * Set by instantiateItem when the created page equals position, and by onPageSelected. It
     * stays null until the first page has been instantiated.
     */
    private EditNoteFragment currentFragment;
    private NotesPagerAdapter pagerAdapter;
    /**
     * -1 means no page has been selected yet. onPageSelected sends the show-encrypted-content
     * broadcast only once this is no longer -1, so the first selection does not send it.
     */
    private int lastPage = -1;

    private String action;
    /**
     * Index of the selected page. onPageSelected compares the new page against it to decide
     * whether record spans and title buttons need refreshing.
     */
    private int position;
    private int noteId;
    private String searchText;
    private String searchSelection;
    public boolean hasSearchText = false;
    private NotesEditTitleView titleView;
    public boolean isFromNewNote = false;
    public boolean isFromNoteFolder = false;
    /**
     * Set to true on every pager scroll-state change and reset to false by setFragmentLists.
     * isSearchSaved reports it.
     */
    private boolean pageScrolled = false;
    public boolean stateFlag = false;
    public long folderId = -1L;
    /**
     * Default selection for the note list. onCreate narrows it by folder, and loadNoteList,
     * reloadNotes and setFragmentLists use it when there is no search.
     */
    public String noteQuery = "dirty<2 AND has_passwd<2";
    /**
     * Replaced with ascending alarm time only for folderId -110. Search queries always use
     * NotesUtils.getSortOrderClause instead.
     */
    private String sortOrder = NotesUtils.getSortOrderClause();
    /**
     * Last colour painted on the decor view, starting at 0. updateWindowBackground repaints only
     * when the skin colour differs from it.
     */
    private int windowBgColor;
    private RelativeLayout frameLayout;
    private View tuyaTitleLayout;
    private FolderItem currentFolder;
    private ImmersiveHelper layoutListener;

    BitmapCache bitmapCache = BitmapCache.getInstance();
    private boolean isLoading = false;
    private ScreenOffReceiver screenOffReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The what code of the auto-save message posted to timerHandler.
     */
    private static final int MSG_DO_SAVE = 0;
    /**
     * Read on the executor thread and on the handler thread, and written only while holding
     * timerLock. Once it is true, no new save is queued until startTimerTask sets it back to
     * false.
     */
    private volatile boolean timerStopped = false;
    /**
     * Guards timerStopped together with the check-and-send on timerHandler, so a save that
     * finishes after stopTimerTask cannot queue another message.
     */
    private final Object timerLock = new Object();
    private TimerHandler timerHandler;
    private HandlerThread handlerThread;
    /**
     * Count of 1. The background list query waits on it for up to 10 seconds. onResume releases it
     * through postCountDown, and onDestroy drains it so the waiting query returns.
     */
    private CountDownLatch loadLatch;
    /**
     * A single thread, so autoSave calls run one at a time in submission order. onDestroy shuts it
     * down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays false until a full list load finishes; it is set in applyQueryResult's finally and in
     * setFragmentLists. The add path leaves it false until setFragmentLists runs. While it is
     * false, onHorizontalScrollStarted shows the loading toast.
     */
    private boolean loadFinished = false;

    /**
     * Order matters here. Views and receivers are set up first so that refreshTitleBar and the
     * pager calls below have their targets. The extras fill noteId, position, search and folder
     * values before noteQuery is chosen. Finally the action picks between a one-page add pager,
     * the asynchronous list load, or finishing at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLog.d(TAG, "---onCreate---");
        // LAYOUT_STABLE keeps content laid out as if the system bars were shown, and
        // LIGHT_STATUS_BAR asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_edit_note_main);

        initViews();
        registerReceivers();
        TelephonyConfig.getInstance().init(this);

        Intent intent = getIntent();
        action = intent.getAction();

        // Missing int extras read as 0, "folderid" defaults to -1 and "launch" defaults to -1. A
        // launch with no extras at all therefore keeps noteId 0, position 0 and folderId -1.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            noteId = bundle.getInt("_id");
            position = bundle.getInt("position");
            searchText = bundle.getString("searchText");
            searchSelection = bundle.getString("searchSelection");
            folderId = bundle.getLong("folderid", -1L);
            // -100 sets mIsRecyle, which refreshTitleBar uses to hide the title buttons.
            if (folderId == -100L) {
                mIsRecyle = true;
            }
            isFromNewNote = bundle.getBoolean("isFromNewNote", false);
            isFromNoteFolder = bundle.getBoolean("isFromNoteFolder", false);
            // mOperation is copied into folderPosition of the new-note item on the add path.
            mOperation = bundle.getInt("launch", -1);

            // Only a non-empty search string counts. An empty string leaves hasSearchText false,
            // while loadNoteList still takes its search branch because searchText is non-null.
            if (searchText != null && !searchText.isEmpty()) {
                hasSearchText = true;
            }
            LaunchFromUtils.readNotesSource(this, getIntent());
        }
        NotesApplication.setFloatingFlag(false);
        // getSelection starts out as the launch position. loadNoteList later resets it to 0, and
        // applyQueryResult and setFragmentLists move it.
        selection = position;

        // Example traces: folderId 5 from a folder gives "...AND folderID=5". folderId 0 filters
        // by folder 0 when folder display is on or when launched from a folder, and otherwise
        // applies no folder filter. -100 from a folder switches to has_passwd=2. -110 keeps only
        // alarmed notes sorted by alarm time. Any other value, including a positive id not
        // launched from a folder, keeps the default.
        if (folderId > 0 && isFromNoteFolder) {
            noteQuery = "dirty<2 AND has_passwd<2 AND folderID=" + folderId;
        } else if (folderId == 0) {
            if (NotesUtils.isFolderNotesDisplay(this)) {
                noteQuery = "dirty<2 AND has_passwd<2 AND folderID=0";
            } else if (isFromNoteFolder) {
                noteQuery = "dirty<2 AND has_passwd<2 AND folderID=" + folderId;
            } else {
                noteQuery = "dirty<2 AND has_passwd<2";
            }
        } else if (folderId == -100L && isFromNoteFolder) {
            noteQuery = "dirty<2 AND has_passwd=2";
        } else if (folderId == -110L) {
            noteQuery = "dirty<2 AND has_passwd<2 AND has_alarm=1";
            sortOrder = "alarmtime ASC";
        }

        // The home-package check only ever sets the static flag to true.
        if (StaticUtils.isHomePackage("com.vivo.simplelauncher")) {
            isSimpleLauncher = true;
        }

        NoteLog.d(TAG, "onCreate==mAction:" + action + "==searchText:" + searchText + "==mSearchSelection:" + searchSelection + "==mPosition:" + position + "==mFolderID:" + folderId);
        // Called before any page exists, so the title state depends only on mIsRecyle at this
        // point.
        refreshTitleBar();

        // The add path shows one new-note page at index 0 and runs no database query. No full note
        // list is loaded here.
        if (EditorActions.actionAdd.equals(action)) {
            NoteItem noteItem = new NoteItem();
            noteItem.action = action;
            noteItem.position = 0;
            noteItem.folderPosition = mOperation;
            fragmentItems.add(noteItem);
            //只缓存前一个，后一个
            viewPager.setOffscreenPageLimit(1);
            // The adapter is created only after fragmentItems holds the item, because getCount
            // reads that list.
            pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);

            NoteLog.d(TAG, "EditNote.ADD  mPosition=" + position);
            viewPager.setCurrentItem(position);
        } else if (EditorActions.actionView.equals(action)) {
            // The view path starts with one page for noteId and swaps in the full list later.
            loadNoteList();
        } else {
            finish();
        }

        // Add the customized animation of new build.
        if (EditorActions.actionAdd.equals(action)) {
            // getIdentifier returns 0 when the platform has no such style, so the custom window
            // animation is applied only where it exists.
            int resid = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
            NoteLog.d(TAG, "<onCreate> resid:" + resid);
            if (resid != 0) {
                this.getWindow().setWindowAnimations(resid);
            }
        }
        disableAutoFill();
        initSystemUi();
    }

    /**
     * Loads in two phases. onPreExecute installs an adapter holding only the opened note, so it
     * shows at once. doInBackground queries every matching note id. onPostExecute hands the result
     * to applyQueryResult, which replaces the list and jumps to the opened note's index.
     */
    private void loadNoteList() {
        // Reset to 0 because the first adapter holds a single item at index 0, whatever launch
        // position came in the extras.
        position = 0;
        selection = 0;
        // A new latch is created for each load. The query below blocks on it until the activity
        // has resumed.
        loadLatch = new CountDownLatch(1);
        ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
            @Override
            protected void onPreExecute() {
                NoteItem noteItem = new NoteItem();
                noteItem.action = action;
                noteItem.position = position;
                noteItem.folderPosition = -1;
                noteItem.noteId = noteId;
                fragmentItems.add(noteItem);
                pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(pageChangeListener);
                //只缓存前一个，后一个
                viewPager.setOffscreenPageLimit(1);
            }

            @Override
            protected Object doInBackground() {
                return queryNoteItems();
            }

            @Override
            protected void onPostExecute(Object result) {
                applyQueryResult((ArrayList<NoteItem>) result);
            }

            // Runs the query for ids only and builds one NoteItem per row, in cursor order.
            // Errors, including an interrupted wait, are logged, and whatever items were collected
            // so far are returned.
            protected ArrayList<NoteItem> queryNoteItems() {
                Cursor cursor = null;
                ArrayList<NoteItem> itemList = new ArrayList<>();
                try {
                    // The search branch is chosen when searchText is non-null or searchSelection
                    // is non-empty. reloadNotes and setFragmentLists test only searchText != null.
                    if (searchText == null && TextUtils.isEmpty(searchSelection)) {
                        cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, noteQuery, null, sortOrder);
                    } else {
                        cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, searchSelection, null, NotesUtils.getSortOrderClause());
                    }
                    if (cursor != null) {
                        int count = cursor.getCount();
                        NoteLog.d(TAG, "onCreate==getCount:" + count);
                        if (count > 0) {
                            while (cursor.moveToNext()) {
                                NoteItem noteItem = new NoteItem();
                                noteItem.action = action;
                                // The cursor row index equals the item's index in the list, which
                                // is also its pager page.
                                noteItem.position = cursor.getPosition();
                                noteItem.folderPosition = -1;
                                noteItem.noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                                itemList.add(noteItem);
                            }
                        }
                    }
                    // Waits for onResume's countdown for up to 10 seconds. On timeout the list is
                    // returned anyway, so applyQueryResult still runs.
                    if (loadLatch != null) {
                        NoteLog.d(TAG, "call mLatch await");
                        loadLatch.await(10L, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    NoteLog.e(TAG, "call exception ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return itemList;
            }

            // Leaves the single page in place when the result is null, has fewer than two notes,
            // the activity is finishing, the current page is a paint note, or there are no items.
            // In each case loadFinished is still set in the finally block.
            protected void applyQueryResult(ArrayList<NoteItem> renewedNoteItems) {
                NoteLog.d(TAG, "onEnd");
                try {
                    if (renewedNoteItems != null) {
                        if (renewedNoteItems.size() < 2) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }
                        boolean isEditState = false;
                        if (currentFragment != null && currentFragment.isPaintNote()) {
                            isEditState = true;
                        }
                        NoteLog.d(TAG, "onEnd isEditState " + isEditState);
                        if (isEditState) {//在编辑状态下，不更新viewpage的数据集
                            return;
                        }
                        if (fragmentItems.size() == 0) {
                            return;
                        }
                        // Looks up where the opened note sits in the new list. Example: ids [12,
                        // 7, 30] with note 7 open gives currentPosition 1, so the pager jumps to
                        // page 1 without animation. If the id is not found, the index stays 0.
                        int currentNoteId = fragmentItems.get(0).noteId;
                        int currentPosition = 0;
                        for (int i = 0, n = renewedNoteItems.size(); i < n; i++) {
                            if (renewedNoteItems.get(i).noteId == currentNoteId) {
                                currentPosition = i;
                                break;
                            }
                        }
                        // The list is replaced in place, so the same object that getNoteList
                        // returned now holds the new items.
                        fragmentItems.clear();
                        fragmentItems.addAll(renewedNoteItems);
                        pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager());
                        // The selection is updated to the found index before the new adapter is
                        // attached.
                        selection = currentPosition;
                        viewPager.setAdapter(pagerAdapter);
                        if (currentPosition == 0) {
                            lastPage = 0;//避免调用StaticUtils.sendShowEncryptedContent(getApplicationContext())
                        }
                        position = currentPosition;
                        viewPager.setCurrentItem(position, false);
                    }
                } finally {
                    // Set in finally so that every early return above also ends the loading toast.
                    loadFinished = true;
                }
            }
        }, this);
    }

    /**
     * The immersive layout listener is attached only outside freeform mode. onConfigurationChanged
     * keeps the same rule when the mode changes. The navigation bar turns black in night mode.
     */
    private void initSystemUi() {
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.fitStatusBarView(titleView);
        updateTitleTopMargin();
        if (!StaticUtils.isWindowModeFreeForm(this)) {
            layoutListener = ImmersiveHelper.attach(frameLayout, new LayoutChangeListener());
        }
        if (StaticUtils.isNightMode) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * In freeform mode the margin is 0. Otherwise it is the status-bar height, so the title sits
     * below the status bar.
     */
    private void updateTitleTopMargin() {
        int statusBarHeight = StaticUtils.getStatusBarHeight(this);
        if (StaticUtils.isWindowModeFreeForm(this)) {
            statusBarHeight = 0;
        }

        if (titleView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Wires the title clicks and the pager's horizontal-scroll callback. The casts require the
     * layout to provide these view types.
     */
    private void initViews() {
        titleView = (NotesEditTitleView) findViewById(R.id.notes_edit_title_view);
        titleView.setOnTitleClickListener(titleClickListener);
        titleView.setLeftButtonClickListener(leftButtonListener);
        StaticUtils.switchViewNightMode(titleView.getReturnBtn(), 0);
        frameLayout = (RelativeLayout) findViewById(R.id.activity_edit_note_main_frame);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setOnHorizontalScrollListener(this);
    }

    /**
     * Restarts the auto-save timer on every resume and releases the list load's latch.
     */
    @Override
    protected void onResume() {
        NoteLog.d(TAG, "---onResume---");
        super.onResume();
        refreshLayout();
        NotesApplication.setEditNoteActive(true);
        startTimerTask();
        // The release is deferred through the decor view queue and then the main handler, so the
        // background list swap runs only after the resumed window has handled the work already
        // queued.
        if (loadLatch != null) {
            getWindow().getDecorView().post(() -> postCountDown());
        }
    }

    private void postCountDown() {
        if (mainHandler != null) {
            mainHandler.post(() -> countDownLoadLatch());
        }
    }

    /**
     * Count is 1, so one call lets queryNoteItems return. Extra calls do nothing.
     */
    private void countDownLoadLatch() {
        NoteLog.d(TAG, "countDownLatch");
        if (loadLatch != null) {
            loadLatch.countDown();
        }
    }

    public void refreshLayout() {
        if (frameLayout != null) {
            frameLayout.requestLayout();
        }
    }

    /**
     * Stopping the timer here means no auto-save is queued while the activity is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        if (null != currentFragment) {
            NoteLog.d(TAG, "---onPause---mEditNoteFragment.getState()=" + currentFragment.getNoteType());
        }
        super.onPause();
        stopTimerTask();
    }

    @Override
    protected void onStop() {
        NoteLog.d(TAG, "---onStop---");
        super.onStop();
        refreshLayout();
        NotesApplication.setEditNoteActive(false);
    }

    @Override
    protected void onRestart() {
        NoteLog.d(TAG, "-----onRestart-----");
        super.onRestart();
    }

    /**
     * Registers two receivers. The system screen-off broadcast sets DisplayUtils.isScreenOff,
     * which onWindowFocusChanged reads. The local finish action makes the current page handle
     * back. Both are unregistered in onDestroy.
     */
    private void registerReceivers() {
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenOffReceiver, filter);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.android.notes.inner.finish");
        localBroadcastManager.registerReceiver(finishReceiver, finishFilter);
    }

    private void unregisterReceivers() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(finishReceiver);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
    }

    /**
     * Does nothing without a current page. The focus value is always passed on to
     * setSuppressSelection.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null == currentFragment) {
            return;
        }
        NoteLog.d(TAG, "-----DisplayUtils.isScreenOff=" + DisplayUtils.isScreenOff + "    isEncrypted=" + currentFragment.alarmEnabled + "    hasFocus=" + hasFocus + "    !DisplayUtils.isNoteChooserActivityFocus=" + !DisplayUtils.isNoteChooserActivityFocus);
        // All five conditions must hold: the screen went off, the page has alarmEnabled, notes are
        // not locked, the window just gained focus, and the chooser is not focused. isScreenOff is
        // cleared first, so this fires at most once per screen-off.
        if (DisplayUtils.isScreenOff && currentFragment.alarmEnabled && !NotesUtils.isNotesLocked() && hasFocus && !DisplayUtils.isNoteChooserActivityFocus) {
            NoteLog.d(TAG, "---onWindowFocusChanged launchSettings---");
            DisplayUtils.isScreenOff = false;
            StaticUtils.sendShowEncryptedContent(getApplicationContext());
            currentFragment.launchSettings(10);// 弹出界面
        }
        if (hasFocus) {
            // Gaining focus means the chooser no longer holds it, so the flag is cleared for the
            // next check.
            DisplayUtils.isNoteChooserActivityFocus = false;
        }
        currentFragment.setSuppressSelection(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NoteLog.d(TAG, "---onActivityResult---requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fast repeat clicks are ignored. Otherwise the current page gets the first chance, and a true
     * result from handleBackPressed means the activity does not finish.
     */
    @Override
    public void onBackPressed() {
        NoteLog.d(TAG, "-----onBackPressed-----");
        if (StaticUtils.isFastClick()) {
            return;
        }

        boolean flag = false;
        // Cleared on each back press. The save button sets it to true.
        NotesUtils.saveBoolean(this, "save_note", false);
        NoteLog.d(TAG, "onBackPressed mEditNoteFragment:" + currentFragment);
        if (currentFragment != null) {
            flag = currentFragment.handleBackPressed();
            StaticUtils.notifyCloudDataChange();
        }

        setPopupShownByAction();
        if (!flag) {
            super.onBackPressed();
        }

        // Only the add path, on systems without the new-build window style, overrides the
        // transition with these resource ids.
        if (EditorActions.actionAdd.equals(action) && !StaticUtils.hasVigourNewBuildStyle()) {
            overridePendingTransition(50593792, 50593793);
        }
    }

    /**
     * Order of teardown: receivers, command queue and image caches, then the timer thread and its
     * queued messages, then the executor. The executor uses shutdownNow, which interrupts a
     * running autoSave. Finally the latch is drained so a background query still waiting on it can
     * return.
     */
    @Override
    protected void onDestroy() {
        NoteLog.d(TAG, "---onDestroy---");
        unregisterReceivers();

        PermissionUtils.clearPermissionAlert();
        CommandQueue.getInstance().clear();

        fragmentItems.clear();
        fragments.clear();
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (BitmapCacheHelper.getInstance(getApplicationContext()) != null) {
            BitmapCacheHelper.getInstance(getApplicationContext()).clearAllCache();
            BitmapCacheHelper.getInstance(getApplicationContext()).closeThreadPool();
        }
        if (HalfBitmapCache.getInstance() != null) {
            HalfBitmapCache.getInstance().clearAllCache();
        }
        bitmapCache.clear();
        // quit drops the looper's pending messages, so no save message is handled after this
        // point.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        synchronized (timerLock) {
            if (timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler = null;
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }

        RecordSpan.releaseResources();
        MediaManager.release();

        // getCount is 0 or 1, so this releases the waiting query at most once.
        if (loadLatch != null) {
            long count = loadLatch.getCount();
            for (int i = 0; i < count; i++) {
                loadLatch.countDown();
            }
        }
        super.onDestroy();
    }

    /**
     * Each known request code either updates the current page or shows a permission dialog with a
     * kind index. Results for unknown codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NoteLog.d(TAG, "---onRequestPermissionsResult---requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        // Keeps the low 16 bits. For example, 0x1007F from a fragment request masks to 0x7F, which
        // is 127.
        switch (requestCode & 0xffff) {
            case 126:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.runningPermissionRequested = false;
                } else {
                    PermissionUtils.showPermissionDialog(EditNote.this, 0);
                }
                break;
            case 127:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PermissionUtils.showPermissionDialog(EditNote.this, 1);
                }
                break;
            case 128:
                // Every result is handled separately. With one grant and one denial, the page gets
                // onStyleStateChanged and also dragDirty plus the dialog.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        currentFragment.onStyleStateChanged(true, 128);
                    } else {
                        currentFragment.dragDirty = true;
                        PermissionUtils.showPermissionDialog(EditNote.this, 2);
                    }
                }
                break;
            case 129:
                // On denial, the dialog is shown only when the calendar permission tip is enabled.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && NotesUtils.isShowCalendarPermissionTip(this)) {
                    PermissionUtils.showPermissionDialog(EditNote.this, 3);
                }
                break;
            case 131:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    currentFragment.onStyleStateChanged(true, 131);
                } else {
                    PermissionUtils.showPermissionDialog(EditNote.this, 3);
                }
                break;
            case 132:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    currentFragment.onStyleStateChanged(true, 132);
                } else {
                    PermissionUtils.showPermissionDialog(EditNote.this, 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only logs. Restoring is handled by onRestoreInstanceState, which restarts the list screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        NoteLog.d(TAG, "---onSaveInstanceState---");
    }

    /**
     * A restored instance never rebuilds the editor. It starts Notes in a cleared new task and
     * finishes. NEW_TASK is required when starting from the application context.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        NoteLog.d(TAG, "---onRestoreInstanceState---");
        super.onRestoreInstanceState(savedInstanceState);
        try {
            Intent intent = new Intent(this.getApplicationContext(), Notes.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            NoteLog.e(TAG, "onRestoreInstanceState:", e);
        }
        finish();
    }

    /**
     * Every live page is updated, and the title margin is recomputed. The immersive listener is
     * attached or detached to follow the freeform mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NoteLog.d(TAG, "<onConfigurationChanged> newConfig: " + newConfig);

        boolean isWindowModeFreeForm = StaticUtils.isWindowModeFreeForm(this);
        NoteLog.d(TAG, "<onConfigurationChanged> isWindowModeFreeForm: " + isWindowModeFreeForm);

        DisplayHelper.getInstance().setActivity(EditNote.this);

        for (EditNoteFragment fragment : fragments) {
            if (fragment != null) {
                fragment.updateAfterConfigurationChanged();
            }
        }
        updateTitleTopMargin();

        // Attaches only when no listener exists and detaches only when one does, so a listener is
        // never attached twice.
        if (layoutListener == null && !isWindowModeFreeForm) {
            NoteLog.d(TAG, "<onConfigurationChanged> addGlobalLayoutListener.");
            layoutListener = ImmersiveHelper.attach(frameLayout, new LayoutChangeListener());
        } else if (layoutListener != null && isWindowModeFreeForm) {
            NoteLog.d(TAG, "<onConfigurationChanged> removeGlobalLayoutListener.");
            layoutListener.detach();
            layoutListener = null;
        }
    }

    /**
     * Passes scanner content to the current page. Intents without any of the three extras are
     * ignored, and nothing is added when there is no current page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        NoteLog.d(TAG, "---onNewIntent---");
        super.onNewIntent(intent);
        if (null == intent) {
            return;
        }
        String noteContent = intent.getStringExtra("note_content");
        String pictureName = intent.getStringExtra("image_path");
        String[] pictureNames = intent.getStringArrayExtra("image_paths");
        // Any one non-null extra is enough. An empty note_content string still counts, but it is
        // not reported as an event.
        boolean isHasExtra = (noteContent != null || pictureName != null || pictureNames != null);
        if (!isHasExtra) {
            return;
        }

        if (currentFragment != null) {
            if (!TextUtils.isEmpty(noteContent)) {
                VcdAssistantUtils.sendEventWithVarargs("006|016|27|040", true, "pic_num", "0", "txt_num", String.valueOf(intent.getIntExtra("extract_picture_num", 1)));
            }
            currentFragment.addContentFromScanner(noteContent, pictureName, pictureNames);
        }
    }

    /**
     * Rebuilds the whole list synchronously on the calling thread and clamps the requested page.
     * Example: 5 notes and noteSelection 7 gives page 4, while -2 gives page 0. An empty result
     * finishes the activity. pagerAdapter must already exist.
     */
    public void reloadNotes(int noteSelection) {
        fragmentItems.clear();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        Cursor cursor = null;
        try {
            // Only searchText != null picks the search branch here, unlike loadNoteList.
            if (searchText != null) {
                cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, searchSelection, null, NotesUtils.getSortOrderClause());
            } else {
                cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, noteQuery, null, sortOrder);
            }

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NoteItem noteItem = new NoteItem();
                    noteItem.action = action;
                    noteItem.position = cursor.getPosition();
                    noteItem.folderPosition = -1;
                    noteItem.noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                    fragmentItems.add(noteItem);
                }
                NoteLog.d(TAG, "---------position=" + noteSelection + "----cursor.getCount()=" + cursor.getCount() + "----mFragmentList.size=" + fragmentItems.size());
                if (noteSelection > (cursor.getCount() - 1)) {
                    position = (cursor.getCount() - 1);
                } else if (noteSelection < 0) {
                    position = 0;
                } else {
                    position = noteSelection;
                }
                pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(position);

                // Title state follows the selected item: recycle state first, then whether that
                // item is being edited.
                mIsRecyle = fragmentItems.get(position).isRecycle;
                if (fragmentItems.get(position).isEditing) {
                    // 当处于编辑状态时，隐藏右侧按钮
                    hideTitleRightButtons();
                } else {
                    // 在非编辑状态，则显示右侧按钮
                    refreshTitleBar();
                }
            } else {
                pagerAdapter.notifyDataSetChanged();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Swiping stays off until unlockPager is called.
     */
    public void lockPager() {
        viewPager.disableSwipe();
    }

    public void unlockPager() {
        viewPager.enableSwipe();
    }

    /**
     * Rebuilds the list in view mode after a save and selects the note with the given id. Example:
     * ids [3, 9, 4] with id 9 gives page 1, and selection and lastPage are also set to 1. If the
     * id is missing, the page is 0. An empty result finishes the activity.
     */
    public void setFragmentLists(int viewPosition, long id, boolean visible) {
        int positionAfterSave = 0;
        pageScrolled = false;
        Cursor cursor = null;
        try {
            if (searchText != null) {
                cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, searchSelection, null, NotesUtils.getSortOrderClause());
            } else {
                cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, noteQuery, null, sortOrder);
            }
            fragmentItems.clear();
            fragments.clear();
            pagerAdapter.notifyDataSetChanged();
            // The activity action switches to view, so a later setPopupShownByAction sets
            // popupShown to false.
            action = EditorActions.actionView;
            if (cursor != null && cursor.getCount() > 0) {
                NoteLog.d(TAG, "setFragmentLists==getCount:" + cursor.getCount() + " viewPosition:" + viewPosition + " id:" + id);
                while (cursor.moveToNext()) {
                    // All rows are read even after a match. Every item gets the view action and
                    // the given visibility.
                    if (cursor.getLong(cursor.getColumnIndex("_id")) == id) {
                        positionAfterSave = cursor.getPosition();
                        setSavedPosition(positionAfterSave);
                        lastPage = positionAfterSave;
                        NoteLog.d(TAG, "---setFragmentLists positionAfterSave=" + positionAfterSave);
                    }
                    NoteItem noteItem = new NoteItem();
                    noteItem.action = EditorActions.actionView;
                    noteItem.position = cursor.getPosition();
                    noteItem.folderPosition = -1;
                    noteItem.isVisible = visible;
                    noteItem.noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                    fragmentItems.add(noteItem);
                }
                position = positionAfterSave;
                viewPager.setOffscreenPageLimit(1);
                pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(pageChangeListener);
                viewPager.setCurrentItem(positionAfterSave);
            } else {
                NoteLog.d(TAG, "---setFragmentLists has no search result---");
                finish();
            }
        } catch (Exception e) {
            NoteLog.d(TAG, "---setFragmentLists FAILED!---" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Set even when the query fails, so the loading toast stops.
            loadFinished = true;
        }
    }

    /**
     * Only onPageSelected and onPageScrollStateChanged do work. Scroll offsets are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // The record spans and title refresh run only when the page actually changes.
        // currentFragment is swapped before the title refresh, so the title reads the new page.
        // The previous page shows its transition layout.
        @Override
        public void onPageSelected(int position) {

            NoteLog.d(TAG, "myOnPagerChangeListener onPageSelected position: " + position + " mPosition:" + EditNote.this.position);
            // Record spans are reset on the page being left, before currentFragment changes.
            if (EditNote.this.position != position) {
                if (currentFragment != null) {
                    currentFragment.resetRecordSpans();
                }
            }
            EditNoteFragment lastEditNoteFragment = currentFragment;

            // Picks the fragment whose getPosition equals the page. If none has been created yet,
            // currentFragment stays the old page.
            for (EditNoteFragment fragment : fragments) {
                if (fragment.getPosition() == position) {
                    currentFragment = fragment;
                    break;
                }
            }
            NoteItem noteItem = fragmentItems.get(position);
            if (EditNote.this.position != position) {
                mIsRecyle = noteItem.isRecycle;
                NoteLog.d(TAG, "myOnPagerChangeListener onPageSelected mIsRecyle: " + mIsRecyle);
                if (noteItem.isEditing) {
                    // 当处于编辑状态时，隐藏右侧按钮
                    hideTitleRightButtons();
                } else {
                    // 在非编辑状态，则显示右侧按钮
                    refreshTitleBar();
                }
            }
            EditNote.this.position = position;
            // Sent on every selection after the first one in the pager's lifetime.
            if (-1 != lastPage) {
                StaticUtils.sendShowEncryptedContent(getApplicationContext());
            }
            if (lastEditNoteFragment != null && lastEditNoteFragment != currentFragment) {
                lastEditNoteFragment.showTransitionLayout();
            }
            lastPage = position;
        }

        @Override
        public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        }

        // Every state change sets pageScrolled. An event with errortype 7 is reported when the
        // current page is not in view mode. A null currentFragment throws inside the try and is
        // only logged.
        @Override
        public void onPageScrollStateChanged(int state) {

            if (!isLoading) {
                isLoading = true;
            }

            pageScrolled = true;

            try {
                if (!EditorActions.actionView.equals(currentFragment.getNoteType())) {
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("errortype", "7");
                    DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", eventMap);
                }
            } catch (Exception e) {
                NoteLog.i(TAG, e.getMessage());
            }
        }
    };

    /**
     * Clicking the title scrolls the current page back to the top.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }
            NoteLog.d(TAG, "---click title, scroll to top---");
            if (currentFragment != null) {
                currentFragment.scrollToTop();
            }
        }
    };

    /**
     * Fast repeat clicks are ignored. The event is always reported, and the click is handed to the
     * current page after popupShown is set from the action.
     */
    private View.OnClickListener leftButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.d(TAG, "---click title left btn---");
            if (StaticUtils.isFastClick()) {
                return;
            }

            VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "1");

            if (currentFragment != null) {
                setPopupShownByAction();
                currentFragment.clickTitleLeftButton();
            } else {
                NoteLog.d(TAG, "<mTitleLeftBtnListener> mEditNoteFragment is null! position:" + position);
            }
        }
    };

    /**
     * Marks "save_note" as true after the page saves. onBackPressed resets it to false.
     */
    private View.OnClickListener saveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }
            NoteLog.d(TAG, "Title right save btn is clicked!");
            if (currentFragment != null) {
                currentFragment.saveAndFinish();
                NotesUtils.saveBoolean(EditNote.this, "save_note", true);
            }
        }
    };

    /**
     * Button slot 1 runs CommandQueue.redo. Only on success does it refresh the undo/redo enabled
     * states and reset span flags, record spans, marks and tuya spans on the current page. The
     * event is sent with is_cancel "false".
     */
    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }
            VcdAssistantUtils.sendEventWithVarargs("006|012|01|040", true, "is_cancel", "false");

            boolean isExecute = CommandQueue.getInstance().redo();
            if (isExecute) {
                updateTitleButtons();
                currentFragment.isFocusLocked = true;
                if (currentFragment != null) {
                    currentFragment.applySpanFlagsAtSelection(false);
                    currentFragment.cacheRecordSpans();
                    currentFragment.clearMarkedParagraphs();
                    currentFragment.clearTuyaSpans();
                }
            }
        }
    };

    /**
     * The right button runs CommandQueue.undo. The event with is_cancel "true" is sent whether or
     * not undo ran.
     */
    private View.OnClickListener deleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }
            Pair flags = CommandQueue.getInstance().getCurrentSpanFlags();
            // When the first flag is true, a toast is shown and nothing is undone.
            if ((Boolean) flags.first) {
                String tipString = getResources().getString(R.string.not_delete_recording);
                Toast.makeText(EditNote.this, tipString, Toast.LENGTH_LONG).show();
            } else {
                // When the second flag is true, record spans are reset before undoing. A
                // successful undo marks the page dirty.
                if ((Boolean) flags.second && currentFragment != null) {
                    currentFragment.resetRecordSpans();
                }
                boolean isExecute = CommandQueue.getInstance().undo();
                if (isExecute) {
                    currentFragment.dirty = true;
                    updateTitleButtons();
                    if (currentFragment != null) {
                        currentFragment.applySpanFlagsAtSelection(false);
                        currentFragment.clearMarkedParagraphs();
                    }
                }
            }
            VcdAssistantUtils.sendEventWithVarargs("006|012|01|040", true, "is_cancel", "true");
        }
    };

    /**
     * Remembered so that updateTitleBar reapplies the last visibility after rewiring the buttons.
     */
    private boolean rightIconVisible = true;

    /**
     * Runs the result on the UI thread only if the activity is not finishing. A null folder is
     * ignored. Otherwise the page label is updated and the folder is cached for getFolder.
     */
    private ThreadPoolUtils.ResultCallback<FolderItem> folderCallback = new ThreadPoolUtils.ResultCallback<FolderItem>() {
        @Override
        public void onResult(final FolderItem folder) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folder == null) {
                            return;
                        }
                        currentFragment.updateFolderLabel(folder);
                        currentFolder = folder;
                    }
                });
            }
        }
    };

    /**
     * The local finish action asks the current page to handle back. The returned value is not
     * used, so the activity itself is not finished here.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLog.d(TAG, "action========" + action);
            if (action.equals("com.android.notes.inner.finish")) {
                NoteLog.d(TAG, "--InnerActionUtils.ACTION_INNER_FINISH--");
                if (currentFragment != null) {
                    currentFragment.handleBackPressed();
                }
            }
        }
    };

    /**
     * true stops the pager and its parents from intercepting the current gesture, so the child
     * views keep the touch.
     */
    public void setPagerInterceptTouch(boolean enabled) {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(enabled);
        }
    }

    /**
     * popupShown is true only on the add path.
     */
    private void setPopupShownByAction() {
        NotesUtils.popupShown = EditorActions.actionAdd.equals(action);
    }

    /**
     * Only records the screen-off. onWindowFocusChanged acts on it later.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NoteLog.d(TAG, "---ScreenOff---");
            DisplayUtils.isScreenOff = true;
        }
    }

    /**
     * Pages are state-saving fragments. getItemPosition returns POSITION_NONE, so every
     * notifyDataSetChanged destroys and recreates all of them.
     */
    private class NotesPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Only the current page is resumed. Pages kept offscreen stay at most started.
         */
        NotesPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Each call creates a new fragment bound to that index's NoteItem.
         */
        @Override
        public Fragment getItem(int paramInt) {
            NoteLog.d(TAG, "<getItem> position:" + paramInt + " mPosition:" + position);
            NoteItem noteItem = fragmentItems.get(paramInt);
            EditNoteFragment editNoteFragment = new EditNoteFragment();
            editNoteFragment.setNoteItem(noteItem);
            return editNoteFragment;
        }

        /**
         * Every created page is tracked in fragments. The one at the selected position becomes
         * currentFragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EditNoteFragment fragment = (EditNoteFragment) super.instantiateItem(container, position);
            fragments.add(fragment);
            if (position == EditNote.this.position) {
                currentFragment = fragment;
            }
            return fragment;
        }

        /**
         * Removes the first tracked page whose getPosition matches, then stops, so the loop never
         * iterates past a removal.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            EditNoteFragment fragment = (EditNoteFragment) object;
            NoteLog.d(TAG, "<destroyItem> position:" + position + " mPosition:" + EditNote.this.position + " fragment.getPosition():" + fragment.getPosition());
            for (EditNoteFragment item : fragments) {
                if (item.getPosition() == fragment.getPosition()) {
                    fragments.remove(item);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return fragmentItems.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE is what lets clearing fragmentItems and calling
         * notifyDataSetChanged empty the pager.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }
    }

    /**
     * fragment对应的ListItem
     */
    public static class NoteItem extends EditWidget.NoteItem {
        /**
         * When true, the title's right buttons are hidden when this page is selected or reloaded.
         */
        public boolean isEditing;
        /**
         * -1 for listed notes. The add path sets it to the launch mOperation.
         */
        public int folderPosition = -1;
        /**
         * Set from the visible argument in setFragmentLists. Defaults to true.
         */
        public boolean isVisible = true;
    }

    /**
     * Shows the loading toast on a swipe before the list is loaded, except over a paint note.
     */
    @Override
    public void onHorizontalScrollStarted() {
        if (!loadFinished && currentFragment != null && !currentFragment.isPaintNote()) {
            NoteLog.d(TAG, "onHorizontalScroll Toast");
            Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looked up on first use and cached afterwards.
     */
    public View getTuyaTitleLayout() {
        if (tuyaTitleLayout == null) {
            tuyaTitleLayout = findViewById(R.id.edit_tuya_title_layout);
        }
        return tuyaTitleLayout;
    }

    public NotesEditTitleView getTitleView() {
        return titleView;
    }

    private ListAnimation commonList = new ListAnimation();

    public void setListWidget(ListAnimation list) {
        commonList = list;
    }

    public ListAnimation getListWidget() {
        return commonList;
    }

    public void onEmptyAction() {

    }

    /**
     * Returns pageScrolled, which is true when the pager scrolled since the last setFragmentLists.
     */
    public boolean isSearchSaved() {
        return pageScrolled;
    }

    /**
     * The note index exposed to pages. loadNoteList, applyQueryResult and setFragmentLists set it.
     */
    private int selection;

    public int getSelection() {
        return selection;
    }

    public void setSavedPosition(int index) {
        this.selection = index;
    }

    /**
     * Acts only in editor mode. Slot 2 is the save button, and the white drawable is used for
     * special skins.
     */
    public void disableTitleSaveButton() {
        NoteLog.d(TAG, "==disableTitleSaveButton==");
        if (isEditorMode()) {
            titleView.setButtonEnable(2, false);
            if (SkinUtils.isSpecialSkinForEditor(currentFragment.getEditorHelper())) {
                titleView.setButtonBackgroundResource(2, R.drawable.sl_edit_finish_white);
            } else {
                titleView.setButtonBackgroundResource(2, R.drawable.sl_edit_finish);
            }

        }
    }

    public void enableTitleSaveButton() {
        NoteLog.d(TAG, "==enableTitleSaveButton==");
        if (isEditorMode()) {
            titleView.setButtonEnable(2, true);
            if (SkinUtils.isSpecialSkinForEditor(currentFragment.getEditorHelper())) {
                titleView.setButtonBackgroundResource(2, R.drawable.sl_edit_finish_white);
            } else {
                titleView.setButtonBackgroundResource(2, R.drawable.sl_edit_finish);
            }
        }
    }

    /**
     * Does nothing without a current page. The skin decides white or dark icons for both the title
     * and the status bar, and stores the same value through NotesUtils.setStateFlag.
     */
    public void updateTitleIcons() {
        if (currentFragment == null) {
            return;
        }
        boolean isUseWhite = SkinUtils.isSpecialSkinForEditor(currentFragment.getEditorHelper());
        NotesUtils.setStateFlag(isUseWhite);
        titleView.setIsUseWhiteIcon(isUseWhite);
        if (isUseWhite) {
            StatusBarUtils.setStatusBarWhiteIcons(EditNote.this);
        } else {
            StatusBarUtils.setStatusBarDarkIcons(EditNote.this);
        }
    }

    /**
     * Editor mode gets the undo/redo/save bar. Any other mode gets the stamp title.
     */
    public void refreshTitle() {
        updateTitleIcons();
        if (isEditorMode()) {
            updateTitleBar();
        } else {
            showDefaultTitle();
        }
    }

    /**
     * Wires the editor bar: the right button runs undo, slot 1 runs redo, and slot 2 saves. It
     * then syncs enabled states with the command queue and reapplies the remembered right-icon
     * visibility.
     */
    public void updateTitleBar() {
        updateTitleIcons();
        updateWindowBackground();
        titleView.showRightButtons();
        titleView.updateButtonBackgrounds();
        titleView.setRightButtonClickListener(deleteButtonListener);
        titleView.setButtonVisibility(1, View.VISIBLE);
        titleView.setButtonClickListener(1, cancelButtonListener);
        titleView.setButtonVisibility(2, View.VISIBLE);
        titleView.setButtonClickListener(2, saveButtonListener);
        updateTitleButtons();

        setRightIconVisible(rightIconVisible);
    }

    /**
     * Acts only in editor mode. The right button follows isCanUndo and slot 1 follows isCanRedo.
     */
    public void updateTitleButtons() {
        if (isEditorMode()) {
            if (CommandQueue.getInstance().isCanUndo()) {
                titleView.setRightButtonEnable(true);
            } else {
                titleView.setRightButtonEnable(false);
            }

            if (CommandQueue.getInstance().isCanRedo()) {
                titleView.setButtonEnable(1, true);
            } else {
                titleView.setButtonEnable(1, false);
            }
        }
    }

    /**
     * True only for the add or edit note types. It is false when there is no current page.
     */
    private boolean isEditorMode() {
        return currentFragment != null && (EditorActions.actionAdd.equals(currentFragment.getNoteType()) || EditorActions.actionEdit.equals(currentFragment.getNoteType()));
    }

    /**
     * Also hides or shows slot 1 (redo) together with the right icon.
     */
    public void setRightIconVisible(boolean visible) {
        rightIconVisible = visible;
        if (rightIconVisible) {
            titleView.setRightIconVisiable(View.VISIBLE);
            titleView.setButtonVisibility(1, View.VISIBLE);
        } else {
            titleView.setRightIconVisiable(View.GONE);
            titleView.setButtonVisibility(1, View.GONE);
        }
    }


    /**
     * Recycled notes get the icons but no buttons. Otherwise the stamp title is shown.
     */
    public void refreshTitleBar() {
        if (mIsRecyle) {
            updateTitleIcons();
            hideTitleButtons();
        } else {
            showDefaultTitle();
        }
    }

    /**
     * The right button becomes the stamp icon for the current page, and slots 1 and 2 are hidden.
     */
    public void showDefaultTitle() {
        updateTitleIcons();
        titleView.showRightButtons();

        titleView.setRightButtonIcon(NotesUtils.getStampIconRes(currentFragment));
        titleView.setRightButtonClickListener((View v) -> onRightIconClicked(v));
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);
    }

    private void onRightIconClicked(View view) {
        if (currentFragment != null) {
            currentFragment.onStampClick();
        }
    }

    /**
     * Skipped in freeform mode and when there is no current page. The colour comes from the page's
     * skin type.
     */
    public void updateWindowBackground() {
        if (currentFragment == null) {
            return;
        }

        if (!StaticUtils.isWindowModeFreeForm(this)) {
            int windowBgColor = SkinUtils.getPopWindowBgColor(currentFragment.getEditorHelper().getNoteInfo().getSkinType());
            if (windowBgColor != this.windowBgColor) {
                NoteLog.d(TAG, "<setWindowBgBySkin> windowBg: " + windowBgColor);
                this.windowBgColor = windowBgColor;
                getWindow().getDecorView().setBackgroundColor(this.windowBgColor);
            }
        }
    }

    public FolderItem getFolder() {
        return currentFolder;
    }

    private void hideTitleButtons() {
        titleView.setRightIconVisiable(View.GONE);
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);
    }

    private void hideTitleRightButtons() {
        titleView.hideRightButtons();
    }

    /**
     * On each resize from the immersive helper, the frame is laid out again and the current page's
     * content is relaid.
     */
    private class LayoutChangeListener implements ImmersiveHelper.LayoutChangeCallback {
        @Override
        public void onResize() {
            frameLayout.requestLayout();
            if (currentFragment != null) {
                currentFragment.requestContentLayout();
            }
        }
    }

    public String getAction() {
        return action;
    }

    public int getCurrentPagerItem() {
        return viewPager.getCurrentItem();
    }

    public int getPosition() {
        return position;
    }

    /** EditNote is not opened from the hiboard card. */
    public boolean isFromHiboard() {
        return false;
    }

    public boolean shouldShowSoftInput() {
        return true;
    }

    /** A playing record stops while the page scrolls over it. */
    public void stopAudio() {
        if (currentFragment != null) {
            currentFragment.releaseRecorder();
        }
    }

    /** After the scroll, the record spans show their play time again. */
    public void refreshAudio() {
        if (currentFragment != null) {
            currentFragment.resetRecorderState();
        }
    }

    /**
     * Holds the activity only weakly, so a queued save does not keep a destroyed activity alive.
     * Messages are dropped once it has been collected or is finishing.
     */
    private static class TimerHandler extends Handler {
        private WeakReference<EditNote> mContext;

        TimerHandler(Looper looper, EditNote context) {
            super(looper);
            mContext = new WeakReference<EditNote>(context);
        }

        /**
         * Runs on the timer thread. MSG_DO_SAVE hands off to doSaveAsync, and any other code is
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditNote context = mContext.get();
            if (context == null || context.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_DO_SAVE:
                    context.doSaveAsync();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs one save cycle. It skips when the timer is stopped or a save message is already queued.
     * Otherwise it submits autoSave to the executor, which then queues the next message 4 seconds
     * later. Example: after resuming, the first save runs at 4 s, and the next runs 4 s after that
     * save finishes.
     */
    private void doSaveAsync() {
        synchronized (timerLock) {
            if (timerStopped || (timerHandler != null && timerHandler.hasMessages(MSG_DO_SAVE))) {
                return;
            }
        }
        // After onDestroy the executor is shut down, so no further save is submitted. A rejected
        // submission is caught and logged.
        if (executor != null && !executor.isShutdown()) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFragment != null) {
                            currentFragment.autoSave();
                            synchronized (timerLock) {
                                // Re-checked under the lock after the save, so a stop that
                                // happened during autoSave prevents re-queuing, and a message that
                                // is already queued is not duplicated.
                                if (!timerStopped && timerHandler != null && !timerHandler.hasMessages(MSG_DO_SAVE)) {
                                    timerHandler.sendEmptyMessageDelayed(MSG_DO_SAVE, 4000L);
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                NoteLog.i(TAG, "handleDoSaveMsg exception, " + e.toString());
            }
        }
    }

    private void startTimerTask() {
        // The thread and handler are created once and reused on later resumes.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("notes_handler_thread");
            handlerThread.start();
            timerHandler = new TimerHandler(handlerThread.getLooper(), this);
        }
        // Clears any pending save before queuing the first one 4 seconds out, so repeated resumes
        // leave exactly one message.
        synchronized (timerLock) {
            timerStopped = false;
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.sendEmptyMessageDelayed(MSG_DO_SAVE, 4000L);
        }
    }

    /**
     * Sets the stop flag and clears the queue under the lock. A save already running on the
     * executor finishes but does not re-queue.
     */
    public void stopTimerTask() {
        NoteLog.d(TAG, "stop startTimerTask-----------");
        synchronized (timerLock) {
            timerStopped = true;
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Compares by identity with the current page.
     */
    public boolean isCurrentFragmentShowing(NotesBaseFragment fragment) {
        boolean isCurrentFragmentShowing = fragment == currentFragment;
        NoteLog.d(TAG, "isCurrentFragmentShowing isFragmentShowing:" + isCurrentFragmentShowing);
        return isCurrentFragmentShowing;
    }

    public void requestFolder() {
        NotesUtils.loadFolderInfo(currentFragment, folderCallback);
    }

    /**
     * Returns the live list that the adapter reads, not a copy.
     */
    public List<NoteItem> getNoteList() {
        return fragmentItems;
    }

    /**
     * Calls setImportantForAutofill on the decor view by reflection. It is skipped below API 26,
     * and any reflection failure is only logged.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutoFill() {
        NoteLog.d(TAG, "<disableAutoFill>");
        // The direct way to disabling autofill is to call View#setImportantForAutofill(int mode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View editTextView = getWindow().getDecorView();
            try {
                Method method = editTextView.getClass().getMethod("setImportantForAutofill", int.class);
                method.setAccessible(true);
                method.invoke(editTextView, 0x8);
            } catch (Exception e) {
                NoteLog.e(TAG, "disableAutoFill e:" + e.getClass().toString() + "; ", e);
            }
        }
    }
}
