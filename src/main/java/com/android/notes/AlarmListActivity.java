/*
 * Shows the notes that carry a reminder in a list with a pinned header, with a search overlay, a
 * multi-select edit mode for batch deletion, and a long-press context menu for single-note
 * actions. queryNotesListData starts a query whose callback hands the cursor to a private
 * background looper, which turns the rows into cards and posts them to mainHandler; that replaces
 * noteList, refreshes the adapter and then asks for the footer that pads the list below the future
 * alarms. Clicks and the context menu store the chosen note in shared fields such as
 * selectedNoteId, selectedNoteEncrypted, contextMenuPosition and listViewPosition. Those fields
 * are read again in onActivityResult once the secret-lock screen returns, so they must be set
 * before that screen is launched. Edit mode switches among enterEditMode, exitEditMode and
 * setEditMode, using animators that are built only after the first layout pass. A single
 * lastClickTime timestamp debounces taps across several of the listeners.
 */
package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.javabean.NoteRef;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.common.LKListView;
import com.android.notes.widget.common.SearchControl;
import com.android.notes.widget.common.SearchView;
import com.android.notes.widget.common.list.DragSortListView;
import com.android.notes.widget.common.list.PinnedHeaderListView;
import com.android.notes.widget.common.list.animation.AnimationItem;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;
import com.vivo.app.VivoContextListDialog;
import com.vivo.common.MarkupView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as the delete button's click listener and the main list's item click listener, and
 * receives the search view's text, click and scroll-lock callbacks.
 */
public class AlarmListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchView.SearchListener, SearchView.ScrollLockListener {

    /**
     * Set to true in onCreateContextMenu and cleared on resume, pause, any window focus change and
     * exit from edit mode. onItemClick opens a note only while it is false, so a tap that ends a
     * long press does not also open the editor.
     */
    private boolean contextMenuOpen;
    /**
     * In search mode this is a direct index into searchResultList. On the main list it is the
     * index into noteList that getRealPosition maps to. It is read later by onContextItemSelected,
     * by the delete paths and by startEncryptedSearchItem(-1) after the lock screen returns.
     */
    private int contextMenuPosition;
    private SearchView searchView;
    private RelativeLayout mainView;
    private RelativeLayout searchMoveContainer;

    private VivoContextListDialog contextListDialog;
    private AlertDialog deleteDialog;

    private LKListView searchListView;
    private View searchHeaderView;
    private LinearLayout searchHeaderContainer;

    private SearchItemClickListener searchItemClickListener;
    /**
     * Public and static, so its value is shared by every instance of this activity. enterEditMode
     * re-derives it from the left button's text before toggling, so a stale value does not decide
     * the toggle.
     */
    public static Boolean allSelected = true;
    /**
     * True while a folder selection or a lock-screen check for batch deletion is pending. onResume
     * reads it before clearing it, and it skips resetting the title and leaving edit mode while it
     * is set, which keeps the checked rows for the delete that follows.
     */
    private boolean waitingForFolder = false;
    /**
     * One timestamp shared by the edit, create-note, list-item and search-item handlers, and read
     * by the back handler. A tap on one control can therefore swallow a quick tap on another
     * within that handler's window.
     */
    private long lastClickTime;

    PinnedHeaderListView noteListView;

    private static final String TAG = "AlarmListActivity";
    private ProgressDialog deleteProgressDialog;
    private Context appContext;
    private ContentResolver contentResolver;
    /**
     * Snapshot of the checked count taken when the batch-delete confirmation opens.
     */
    private int deleteCount;
    private String deleteToastMessage;
    private ViewStub emptyHintStub;
    private View emptyHintView;
    /**
     * All three receivers are created and registered in onCreate and unregistered in onDestroy.
     */
    RefreshReceiver refreshReceiver;
    private FinishReceiver mediaEjectReceiver; // when sd has been removed, close app
    CacheClearReceiver cacheClearReceiver;

    /**
     * Request codes passed to startActivityForResult, mostly through launchSecretLockSettings, and
     * dispatched by value in onActivityResult.
     */
    private static final int REQUEST_FOR_OPEN_NOTES = 100;
    private static final int REQUEST_FOR_ENCRYPTED_NOTES = 101;
    private static final int REQUEST_FOR_DELETE_ITEM = 102;
    private static final int REQUEST_FOR_DELETE_SELECTED = 103;
    private static final int REQUEST_FOR_SPEECH_SETTINGS = 104;
    private static final int REQUEST_FOR_OPEN_SEARCH_ITEM = 106;

    /**
     * Message codes handled by mainHandler. The background delete task posts DELETE_AN_ITEM,
     * QUIT_EDIT_MODE and REFRESH_NOTES_LIST, and the list loader posts ADD_FOOTER_VIEW.
     */
    private static final int DELETE_AN_ITEM = 5;
    private static final int MOVE_ALL_SELECTED = 7;
    private static final int QUIT_EDIT_MODE = 4;
    private static final int REFRESH_NOTES_LIST = 6;

    View emptyView;
    private MarkupView markupView;
    private FrameLayout markupViewParent;
    NotesTitleView titleView;
    Button leftButton;
    Button rightButton;
    Button deleteButton;

    /**
     * Backing list of the alarm adapter. It is only ever cleared and refilled on the main thread
     * by the loader or the empty callback, and getRealPosition maps adapter positions to indices
     * in it.
     */
    private ArrayList<NotesCardBean> noteList = new ArrayList<NotesCardBean>();
    /**
     * Index into noteList of the encrypted note waiting for the lock screen. onActivityResult
     * passes it to startEditNote when REQUEST_FOR_OPEN_NOTES succeeds.
     */
    private int pendingEncryptedPosition = 0;

    private long currentClickTime;
    /**
     * Counted by the delete task for every row it queues. The MOVE_ALL_SELECTED toast formats it
     * together with moveTargetFolderName.
     */
    private int movedCount = 0;

    private SearchControl searchController = null;

    /**
     * All three search strings are set to the same text in onSearchTextChanged. Only searchText
     * drives queries and the editor extras, and unlockScroll resets only searchText.
     */
    String searchKeyword = "";
    String lastSearchText = "";
    private String searchText = "";

    private float scrollY = 0.0F;

    /**
     * When true, deletion becomes permanent, the dialogs switch to their forever wording with a
     * cloud-sync suffix, and a folder move also clears has_passwd.
     */
    private boolean inRecycleBin = false;
    /**
     * Set when the search field is clicked and cleared in unlockScroll. While set, onResume reruns
     * a non-empty search, and enterEditMode returns before switching modes.
     */
    private boolean searchLocked = false;

    private ArrayList<NotesCardBean> searchResultList =
            new ArrayList<NotesCardBean>();
    private NotesListAdapter searchAdapter;

    /**
     * Snapshots taken by buildContextMenu from the long-pressed card. They are read later by
     * handleContextMenuAction, the delete dialog and the REQUEST_FOR_ENCRYPTED_NOTES result,
     * possibly after the lock screen has returned.
     */
    private boolean selectedNoteEncrypted = false;
    private boolean selectedNoteStickTop = false;

    private boolean editMode;

    private AlarmListAdapter noteAdapter;
    /**
     * Passed to the editor and the folder selector. selectAllListItems compares it with -1L, so
     * this value takes the branch that filters on folderID=-110.
     */
    private long folderId = -110L;
    private long selectedNoteId = 0L;
    /**
     * A value above 0 makes an encryption toggle also submit a calendar change for the note.
     */
    private long selectedAlarmTime;
    private String selectedNoteContent;
    private String moveTargetFolderName;

    private boolean isActive;
    /**
     * Replaced in onCreate by the same filter plus has_alarm=1. The delete task uses it to list
     * the candidate ids before checking each one against the adapter.
     */
    private String noteQueryCondition = "dirty<2 AND has_passwd<2";
    /**
     * addFutureAlarmFooter computes and adds a footer only when the future-alarm query returns
     * fewer than this many rows.
     */
    private static final int SHOW_FUTURE_ALARM_COUNT = 10;
    /**
     * Set when leaving for the editor or the folder selector, but onResume overwrites it with the
     * save_note preference. When that preference is true, the list scrolls to the top and the flag
     * is cleared.
     */
    private boolean pendingRefresh;

    private LinearLayout createAlarmNoteLayout;
    private RelativeLayout createNoteRootLayout;

    private AlertDialog encryptConfirmDialog;

    private RelativeLayout alarmFooterView;
    /**
     * One-shot flag. The first footer callback scrolls the list to the today position, or to the
     * last row on empty or error, and then clears it, so later refreshes keep the user's scroll
     * position.
     */
    private boolean needScrollToFuture = true;
    /**
     * Adapter position minus the header row, before getRealPosition mapping.
     * noteListView.removeItem takes this value and calls removeListener with it.
     */
    private int listViewPosition;

    /**
     * Built in setupAnimators after the first layout pass and null before then, which is why both
     * edit-mode methods check them for null.
     */
    private AnimatorSet enterEditAnimator;
    private AnimatorSet exitEditAnimator;
    private ListAnimationHelper listAnimator;

    /**
     * headerHeight is the measured height of the create-note bar and is the default bottom
     * padding. navigationHeight is the padding used in edit mode. listPaddingBottom keeps
     * whichever was applied last so that unlockScroll can restore it.
     */
    private int headerHeight;
    private int navigationHeight;
    private int listPaddingBottom;

    private static final int ADD_FOOTER_VIEW = 8;

    /**
     * Called by the drag-sort list when removeItem runs. It moves the card at that adapter
     * position with moveToPrivate and then reloads the list. Both single-delete paths on the main
     * list reach it through removeItem.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void onRemove(int which) {
            NoteLog.debug(TAG, "remove notes ! result="
                    + new NotesQueryTask().moveToPrivate(noteAdapter.getCard(which)));
            queryNotesListData();
        }
    };

    /**
     * Kept in step with the checks: onItemClick adds or subtracts one per encrypted card,
     * selectAllListItems sets it from a query, and it is reset to 0 on clear or exit. A positive
     * value with encryption on sends batch deletion through the lock screen first.
     */
    private int encryptedSelectedCount; // number of encrypted notes selected

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        NoteLog.debug(TAG, "<onCreate>");
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_notes_alarm_folder);

        appContext = getApplicationContext();

        // Clearing the flag first means onRestart will not broadcast again unless other code sets
        // the flag later.
        StaticUtils.showEncryptedOnRestart = false;
        StaticUtils.sendShowEncryptedContent(getApplicationContext());

        // Initialize animation helper
        listAnimator = new ListAnimationHelper(this);
        // The adapter is created here because initViews attaches it to the list view.
        noteAdapter = new AlarmListAdapter(this, -1, 2);
        noteAdapter.setData(noteList);

        // Rows whose dirty and has_passwd are both below 2 and whose has_alarm is 1. The delete
        // task sets has_passwd to 2, or dirty to 2 in the recycle bin, so deleted rows drop out of
        // this filter.
        noteQueryCondition = "dirty<2 AND has_passwd<2 AND has_alarm=1";

        contentResolver = appContext.getContentResolver();

        refreshReceiver = new RefreshReceiver();
        mediaEjectReceiver = new FinishReceiver();
        cacheClearReceiver = new CacheClearReceiver();
        // Registered before the views exist. RefreshReceiver calls queryNotesListData, which does
        // not touch the views until its callback runs.
        registerReceivers();

        if (StaticUtils.isInMultiWindowMode(this)) {
            DisplayHelper.getInstance().setActivity(this);
        }

        initViews();

        // When encryption is off, every note still flagged isEncrypted is cleared on a pool
        // thread, so the list never treats a note as locked.
        if (!StaticUtils.encryptionOpen) {
            ThreadPoolUtils.execute(updateEncryptedNotesTask);
        }

        NotesUtils.loadRecentlyDeleteState();

        // A serial background looper that converts cursor rows to cards. It is created last, so
        // dataHandler stays null until onCreate finishes, and notesQueryCallback checks for that
        // before posting.
        dataThread = new HandlerThread("notes_list_handle_data");
        dataThread.start();
        dataHandler = new Handler(dataThread.getLooper());
    }

    /**
     * Selects notes with dirty<2 and isEncrypted=1, both bound as string arguments, then updates
     * each row to isEncrypted 0 and dirty 1, calling notifyCloudDataChange once per row. Any
     * exception stops the loop and is logged, and the cursor is closed in finally.
     */
    private Runnable updateEncryptedNotesTask = new Runnable() {
        @Override
        public void run() {
            // Clear the encrypted flag of every note that is still marked as encrypted
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                        new String[]{"_id"}, "dirty<? AND isEncrypted =?",
                        new String[]{String.valueOf(2), String.valueOf(1)}, NotesUtils.getSortOrderClause());
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
                        ContentValues values = new ContentValues();
                        values.put("isEncrypted", 0);
                        values.put("dirty", 1);
                        appContext.getContentResolver().update(uri, values, null, null);
                        StaticUtils.notifyCloudDataChange();
                    }
                }
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "---mUpdateEncryptedNoteRunnable Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Media-eject broadcasts carry a file URI, so that filter needs the file data scheme to match.
     * The other two filters match on action alone.
     */
    private void registerReceivers() {
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.android.notes.action.UPDATE_GALLERY");
        refreshFilter.addAction("com.android.notes.action.FINISH_SELF");
        registerReceiver(refreshReceiver, refreshFilter);

        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        eventFilter.addDataScheme("file");
        registerReceiver(mediaEjectReceiver, eventFilter);

        IntentFilter cloudFilter = new IntentFilter();
        cloudFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        registerReceiver(cacheClearReceiver, cloudFilter);
    }

    /**
     * Each receiver is unregistered only if it is non-null.
     */
    private void unregisterReceivers() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        if (mediaEjectReceiver != null) {
            unregisterReceiver(mediaEjectReceiver);
        }

        if (cacheClearReceiver != null) {
            unregisterReceiver(cacheClearReceiver);
        }
    }

    /**
     * Looks up and wires the title bar, main list, markup delete bar, search view and search list.
     * It also inflates the list header and footer views.
     */
    public void initViews() {
        this.searchMoveContainer = (RelativeLayout) this.findViewById(R.id.notes_searchmovecontainer);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        this.searchHeaderView = layoutInflater.inflate(R.layout.stick_top_search_header_view, null);
        this.searchHeaderContainer = (LinearLayout) this.searchHeaderView.findViewById(R.id.stick_top_search_header_view);

        this.noteListView = (PinnedHeaderListView) this.findViewById(R.id.note_list);

        // Added as a non-selectable header of the main list in addHeaderViews. It takes adapter
        // position 0, which is why the click and context-menu handlers subtract 1.
        emptyListHeader = LayoutInflater.from(appContext).inflate(
                R.layout.note_empty_layout, null);
        emptyView = emptyListHeader.findViewById(R.id.note_empty);
        mainView = (RelativeLayout) findViewById(R.id.main_view);

        titleView = (NotesTitleView) this.findViewById(R.id.note_title);
        titleView.setVisibility(View.VISIBLE);

        createNoteRootLayout = (RelativeLayout) this.findViewById(R.id.create_note_root_layout);

        titleView.showLeftButton();
        titleView.showRightButton();
        titleView.setRightButtonIcon(R.drawable.sl_title_edit_btn);

        leftButton = titleView.getLeftButton();
        leftButton
                .setContentDescription(getResources().getString(
                        R.string.return_button_text));
        rightButton = titleView.getRightButton();

        rightButton.setTextColor(appContext.getResources().getColor(
                R.color.title_yellow_color, null));
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        // Default name shown in move toasts until a folder move supplies the real target name.
        moveTargetFolderName = getString(R.string.app_name);
        StaticUtils.switchViewNightMode(leftButton, 0);
        noteListView.setAdapter(noteAdapter);
        // Links removeItem to the remove listener, so a removal on the main list becomes a
        // moveToPrivate plus a reload.
        noteListView.setRemoveListener(removeListener);
        noteListView.setOnItemClickListener(this);
        // Remove divider
        noteListView.setDividerHeight(0);

        markupViewParent = (FrameLayout) this.findViewById(R.id.markupViewParent);
        markupView = (MarkupView) this.findViewById(R.id.converlist_marked_bottom);
        markupView.initDeleteLayout();
        markupView.setBackground(getResources().getDrawable(R.drawable.markup_background_white));
        deleteButton = markupView.getLeftButton();
        deleteButton.setText(getString(R.string.dialog_del_title));

        // The animators need measured heights, so setupAnimators defers its work with post.
        setupAnimators();

        leftButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(editClickListener);
        titleView.setOnTitleClickListener(titleClickListener);

        titleView.initRightIconButton();

        deleteButton.setOnClickListener(this);

        listAnimator.setListView(noteListView);
        listAnimator.setCheckDrawable(R.drawable.vigour_btn_check);
        listAnimator.setCheckBoxLeftComp(getResources().getDimensionPixelSize(R.dimen.list_item_check_box_left_comp));
        listAnimator.setCheckBoxRightComp(getResources().getDimensionPixelSize(R.dimen.list_item_check_box_right_comp));

        // Long press on the main list starts enabled. enterEditMode unregisters it, and
        // exitEditMode registers it again.
        registerListContextMenu(noteListView);

        listAnimator.setCallback(new ListAnimationHelper.AnimationCallback() {
            @Override
            public void prepareItem(AnimationItem inAnimation, View view) {
                // Sets the slide offsets for each row. The X offset is -20dp when
                // LanguageUtils.isFlagEnabled() is true and list_edit_left_Offset otherwise. The Y
                // offset is one eighth of the row height above font scale 1.7, one twelfth above
                // 1.3, and none otherwise; for example, a 240px row at scale 1.5 gets 20px. The
                // end offset is 0 or -20dp, the other way round from the X offset.
                NoteListItem item = (NoteListItem) view;
                inAnimation.setOffsetStart(0);
                if (LanguageUtils.isFlagEnabled()) {
                    inAnimation.setOffsetX(-StaticUtils.dipToPx(appContext, 20));
                } else {
                    inAnimation.setOffsetX(getResources().getDimensionPixelSize(R.dimen.list_edit_left_Offset));
                }
                // Compensate the vertical offset under large font sizes
                try {
                    double temp = StaticUtils.fontScaleBig;
                    if (temp > 1.7) {
                        inAnimation.setOffsetY(item.getHeight() / 8);
                    } else if (temp > 1.3) {
                        inAnimation.setOffsetY(item.getHeight() / 12);
                    }
                } catch (Exception e) {

                }
                if (LanguageUtils.isFlagEnabled()) {
                    inAnimation.setOffsetEnd(0);
                } else {
                    inAnimation.setOffsetEnd(-StaticUtils.dipToPx(appContext, 20));
                }
                inAnimation.setTargetView(item.getContentView());
            }

            @Override
            public void onAnimationUpdate(float value, boolean isEnter) {
                // Runs on every frame of both the enter and exit animations. exitEditMode only
                // tears edit mode down while markupView is visible, so it depends on this having
                // run.
                markupView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(boolean isEnter) {
            }

            @Override
            public void onAnimationEnd(boolean isEnter) {
            }
        });

        // The list stays hidden until the first query result calls hideEmptyHint or
        // updateEmptyView.
        noteListView.setVisibility(View.INVISIBLE);
        searchItemClickListener = new SearchItemClickListener();
        searchListView = (LKListView) this
                .findViewById(R.id.search_list_view);
        searchListView.setOnItemClickListener(searchItemClickListener);
        searchListView.setSelector(getResources().getDrawable(android.R.color.transparent));
        searchListView.setListHoldingModeEnabled(false);

        this.searchView = (SearchView) this.findViewById(R.id.search_view);
        this.searchView.setSearchHint(getResources().getString(R.string.search_notes));
        this.searchController = this.searchView.getSearchControl();
        this.searchController.setMode(1);
        this.searchController.setHeaderView(titleView);
        this.searchController.setListView(searchListView);
        this.searchController.setContentView(this.searchMoveContainer);
        this.searchListView.setNotifyText(this.getString(R.string.search_no_notes));
        this.searchListView.setContentDescription(this.getString(R.string.search_no_notes));
        try {
            // getDeclaredMethod looks only at the list view's own runtime class and throws
            // NoSuchMethodException rather than returning null, so the catch handles the case
            // where the method is absent. The position is half the screen height minus 70 times
            // the density truncated to an int; for example, a 2400px screen at density 2.75 gives
            // 1200 - 140 = 1060.
            Method method = this.searchListView.getClass().getDeclaredMethod("setNotifyVerticalPos",  int.class);
            if (method != null) {
                method.setAccessible(true);
                DisplayMetrics displayMetrics = this.appContext.getResources().getDisplayMetrics();
                int pixelDensity = (int) appContext.getResources().getDisplayMetrics().density;
                int verticalPos = displayMetrics.heightPixels / 2 - pixelDensity * 70;
                method.invoke(searchListView, verticalPos);
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "METHOD setNotifyVerticalPos DOES NOT EXIST");
        }

        this.searchView.setScrollLockImp(this);
        this.searchView.setSearchLinstener(this);
        this.searchView.setButtonTextColor(appContext.getResources().getColor(R.color.rom_5_text_color));
        this.searchView.setOnButtonClickLinster(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoteLog.debug(TAG, "mSearchView click");
                // Reports the search text's length with the event, or "0" when the text is null.
                VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true, "module_name", "2", "search_num",
                        searchText == null ? "0" : String.valueOf(searchText.length()));
            }
        });

        this.searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                NoteLog.debug(TAG, "searchView action move");
                // Consumes only ACTION_MOVE, so drags over the search view stop here while taps
                // and other actions reach the view's own handling.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // Starts with the then-empty searchText. querySearchNotesListData pushes the current
        // keyword to this adapter before each query.
        this.searchAdapter = new NotesListAdapter(this, -1, true, searchText);
        this.searchListView.setAdapter(this.searchAdapter);

        // Puts the header rows into both lists, so position 0 of each list is a header.
        addHeaderViews();
        createAlarmNoteLayout = (LinearLayout) this
                .findViewById(R.id.create_alarm_note_layout);

        createAlarmNoteLayout.setOnClickListener(createNoteClickListener);

        // Inflated once and reused. addFutureAlarmFooter removes it and adds it again with a new
        // height on every list load.
        alarmFooterView = (RelativeLayout) layoutInflater.inflate(R.layout.alarm_list_footer_item, null);
        emptyHintStub = (ViewStub) findViewById(R.id.view_stub_empty_hint);
    }

    View emptyListHeader;

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;

        // Checks run in order: dialogs are dismissed, an active search is rerun, the list reloads,
        // and edit mode is left unless a folder or lock-screen step is pending.
        dismissDeleteDialog();
        NoteLog.debug(TAG, "==onResume==mSearchLockFlag:" + searchLocked + "==searchText:" + searchText);

        if (searchLocked && searchText.length() > 0) {
            searchNotes();
        }

        queryNotesListData();

        // Must be read before waitingForFolder is cleared a few lines below, or a pending batch
        // delete would lose its checked rows.
        if (waitingForFolder == false) {
            titleView.setCenterText(getString(R.string.note_reminder));
            exitEditMode();
        }

        contextMenuOpen = false;
        waitingForFolder = false;
        noteAdapter.setData(noteList);
        noteAdapter.setAnimator(listAnimator);

        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        sendBroadcast(intent);
        // Whatever the click listeners stored in pendingRefresh is replaced here by the save_note
        // preference, so only that preference decides whether to scroll to the top.
        pendingRefresh = NotesUtils.getBooleanPref(this, "save_note");
        if (pendingRefresh) {
            scrollListToTop();
            pendingRefresh = false;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The argument is ignored, so both gaining and losing focus clear contextMenuOpen.
        resetContextMenuFlag(hasFocus);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NoteLog.debug(TAG, "-----onRestart-----");
        // Broadcasts show-encrypted content only when other code has set the flag since onCreate
        // or the last restart.
        if (StaticUtils.showEncryptedOnRestart) {
            StaticUtils.showEncryptedOnRestart = false;
            StaticUtils.sendShowEncryptedContent(getApplicationContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Avoid windowsLeaked
        dismissDeleteDialog();
        contextMenuOpen = false;
        exitEditMode();
        if (enterEditAnimator != null && enterEditAnimator.isRunning()) {
            enterEditAnimator.end();
        }

        // While false, the loader stops converting rows and query results that arrive late are
        // discarded or closed.
        isActive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Context menus, receivers and loopers are released before super.onDestroy. The data
        // thread is quit and its queue cleared so no conversion posts back later.
        unregisterListContextMenu(noteListView);
        // Empty the cache to release memory
        BitmapCache.getInstance().clear();
        NotesApplication.getRefWatcher(this).watch(this);
        unregisterReceivers();

        if (dataThread != null) {
            dataThread.quit();
        }

        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            // Nulling mainHandler lets the background delete task and the loader see null and skip
            // posting to a destroyed activity.
            mainHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            NoteLog.debug(TAG, "----delete button has been touched----");
            if (editMode) {
                // When NotesUtils asks for it, an informational dialog comes first. It is built
                // with 60 and, for more than one note, the checked count as format arguments.
                // Pressing its button records the time and opens the confirmation. Back cannot
                // cancel it, but a tap outside dismisses it.
                if (NotesUtils.shouldShowRecentlyDeleteDialog()) {
                    AlertDialog.Builder builder;
                    if (StaticUtils.isFtOs12OrLater()){
                        builder = new AlertDialog.Builder(this,StaticUtils.getAlertDialogStyle(false));
                    } else {
                        builder = new AlertDialog.Builder(this, R.style.NoteAlertDialog);
                    }
                    String content = noteAdapter.getCheckedCount() > 1 ? getString(R.string.recycle_bin_folder_dialog_tip_text_multi, 60, noteAdapter.getCheckedCount())
                            : getString(R.string.recycle_bin_folder_dialog_tip_text_single, 60);
                    builder.setMessage(content).setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotesUtils.saveRecentlyDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                            showDeleteSelectedDialog();
                        }
                    }).setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    showDeleteSelectedDialog();
                }
            }
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps within 300 ms after lastClickTime are ignored, unless the clock has stepped
            // backwards. While the right button reads cancel, this button acts as select-all or
            // unselect-all through enterEditMode; otherwise it acts as Back.
            currentClickTime = System.currentTimeMillis();
            if (currentClickTime - lastClickTime < 300
                    && currentClickTime > lastClickTime) {
                return;
            } else {
                if (rightButton.getText().toString()
                        .equals(getResources().getString(R.string.title_cancle))) {
                    enterEditMode();
                } else {
                    onBackPressed();
                }
            }
        }
    };

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses a 400 ms window with no clock-step check. The right button shows cancel only in
            // edit mode, so its text decides whether to leave or enter edit mode. lastClickTime is
            // updated only when the tap was handled.
            if (System.currentTimeMillis() - lastClickTime < 400) {
                NoteLog.debug(TAG, "---click right button TOO FAST---");
                return;
            } else {
                if (rightButton.getText().toString()
                        .equals(getResources().getString(R.string.title_cancle))) {
                    NoteLog.debug(TAG, "---click cancel button---");
                    exitEditMode();
                } else {
                    NoteLog.debug(TAG, "---click edit button---");
                    VcdAssistantUtils.sendEventWithVarargs("004|011|01|040", true, "folder_from", "2", "folder_type", "2");
                    enterEditMode();
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
    };

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollListToTop();
        }
    };

    private View.OnClickListener createNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses an 800 ms window, and the timestamp is stored before the editor starts, so a
            // double tap opens only one editor.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 800 && now > lastClickTime) {
                return;
            }
            lastClickTime = now;
            startNewNote();
            pendingRefresh = true;
            VcdAssistantUtils.sendEventWithVarargs("004|014|01|040", true, "note_list_from", "2");
        }
    };

    private void scrollListToTop() {
        // Does nothing while the list is hidden behind the empty hint. The data is reapplied
        // before the smooth scroll starts.
        if (noteListView != null && noteListView.getVisibility() == View.VISIBLE) {
            noteAdapter.setData(noteList);
            noteListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper,
     * and background tasks use it to reach the UI.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NoteLog.debug(TAG, "---handleMessage---msg.what=" + msg.what);
            switch (msg.what) {
                case QUIT_EDIT_MODE:
                    exitEditMode();
                    break;

                case DELETE_AN_ITEM:
                    Toast.makeText(appContext, deleteToastMessage, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case REFRESH_NOTES_LIST:
                    queryNotesListData();
                    break;
                case MOVE_ALL_SELECTED: {
                    // The string is formatted with movedCount, and the target folder name is
                    // appended after it.
                    String moveSuccess = getString(R.string.moveNotesSuccess, movedCount) + moveTargetFolderName;
                    NoteLog.debug(TAG, "=moveSuccess==moveTo=" + moveTargetFolderName + "==mNum=" + movedCount);
                    Toast.makeText(appContext, moveSuccess, Toast.LENGTH_SHORT).show();
                    break;
                }
                case ADD_FOOTER_VIEW:
                    addFutureAlarmFooter();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        NoteLog.debug(TAG, "onItemClick, position=" + position);
        try {
            // The cast makes any non-note row throw, which the catch below logs.
            NoteBaseItem view = (NoteBaseItem) v;
            // The first item is an empty view, in order to offset it, integral number needs minus 1
            int noteIndex = position - 1;
            // For example, a tap on adapter position 3 becomes 2 after removing the header, and
            // getRealPosition then maps that to the noteList index.
            noteIndex = noteAdapter.getRealPosition(noteIndex);
            // In edit mode a tap only toggles the check, updates the encrypted counter and
            // refreshes the title and select-all label. The 800 ms debounce below does not apply
            // here, so fast toggling works.
            if (editMode) {
                contextMenuOpen = false;
                if (noteIndex >= 0 && (noteIndex < noteList.size())) {
                    NotesCardBean card = noteList.get(noteIndex);
                    if (this.noteAdapter.isChecked(card.getId())) {
                        this.noteAdapter.setChecked(card.getId(), false);
                        if (card.isEncrypted()) {
                            encryptedSelectedCount--;
                        }
                    } else {
                        this.noteAdapter.setChecked(card.getId(), true);
                        if (card.isEncrypted()) {
                            encryptedSelectedCount++;
                        }
                    }
                    int selectedCount = this.noteAdapter.getCheckedCount();
                    if (selectedCount > 0) {
                        enableDeleteButton();
                        String title = "";
                        if (StaticUtils.isOverseasRom()) {
                            title = String.valueOf(selectedCount);
                        } else {
                            title = getString(R.string.selectedNotesItems, selectedCount);
                        }
                        titleView.setCenterText(title);
                        // For example, with 5 notes loaded and all 5 checked, the left button
                        // turns into unselect all; unchecking any one turns it back.
                        if (selectedCount == noteList.size()) {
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
                        disableDeleteButton();
                        leftButton.setText(getString(R.string.title_select_all));
                        leftButton.setContentDescription(getString(R.string.title_select_all));
                    }
                }
                return;
            }

            if ((System.currentTimeMillis() - lastClickTime) < 800
                    && System.currentTimeMillis() > lastClickTime) {
                return;
            } else
                lastClickTime = System.currentTimeMillis();

            // The menu flag is read here and only cleared again elsewhere.
            if ((contextMenuOpen == false) && noteList != null) {
                contextMenuOpen = false;
                // A negative index means the header, or a position that getRealPosition does not
                // map to a note.
                if (noteIndex < 0) {
                    return;
                }
                Map<String, String> traceMap = new HashMap<String, String>();
                traceMap.put("pos", java.lang.Integer.toString(noteIndex));
                traceMap.put("position", "2");

                VivoDataReporter.reportTraceImmediateEvent(appContext,
                        "003|001|01|040",
                        VivoDataReporter.priorityHigh, traceMap, null, false);
                NotesCardBean card = noteList.get(noteIndex);
                Boolean isEncrypted = card.isEncrypted();
                // Encrypted notes store their index and id and go through the lock screen first.
                // onActivityResult opens the editor once it returns OK.
                if (isEncrypted) {
                    pendingEncryptedPosition = noteIndex;
                    selectedNoteId = card.getId();
                    launchSecretLockSettings(REQUEST_FOR_OPEN_NOTES);
                } else {
                    selectedNoteId = card.getId();
                    startEditNote(noteIndex);
                }

                VcdAssistantUtils.sendEventWithVarargs("044|002|01|040", true, "module_name", "2");

            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "<onItemClick> FAILED! Exception! ", e);
        }
    }

    /**
     * launch Settings Activity
     */
    private void launchSecretLockSettings(int requestCode) {
        // Targets a fixed component in the com.android.settings package and passes this package's
        // name as an extra. If that activity is absent, the exception is only logged, so any state
        // the caller set before launching stays in place.
        NoteLog.debug(TAG, "---launchSettings---requestCode:" + requestCode);
        final ComponentName componentName = new ComponentName(
                "com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle extras = new Bundle();
        extras.putString("package_name", "com.android.notes");
        intent.putExtras(extras);
        try {
            startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            NoteLog.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }

    }

    /**
     * Uses selectedNoteId for the note URI, so callers must set it before calling. The position
     * extra is the noteList index.
     */
    private void startEditNote(int position) {
        try {
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putLong("folderid", folderId);
            bundle.putBoolean("isFromNoteFolder", true);
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + selectedNoteId));
            intent.setAction(EditorActions.actionView);
            intent.putExtra("come_from", "com.notes.notes_list");
            startActivity(intent);
            pendingRefresh = true;
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "---startEditNote Exception !---", e);
        }
    }

    /**
     * @param moveAll -1 to move all notes in the list, otherwise only the
     *                selected note is moved
     */
    private void startFolderSelector(int moveAll) {
        // A value of -1 sends every adapter item id. Any other value sends only selectedNoteId.
        // The context menu passes (int) folderId, which is -110, so it takes the single-note
        // branch.
        try {
            long[] checkIds = null;
            if (moveAll == -1) {
                checkIds = new long[noteAdapter.getCount()];
                for (int i = 0; i < noteAdapter.getCount(); i++) {
                    checkIds[i] = noteAdapter.getItemId(i);
                }
            } else {
                checkIds = new long[]{selectedNoteId};
            }

            FolderSelectorHandler folderSelectorHandler = FolderSelectorHandler
                    .getInstance();

            // Marks the activity as waiting, so onResume keeps edit mode while the selector is up.
            // The callback below clears the flag.
            folderSelectorHandler.show2(this, checkIds, null, moveAll, folderSelectListener);
            pendingRefresh = true;
            waitingForFolder = true;
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "---startFolderSelector Exception !---", e);
        }
    }

    private FolderSelectorHandler.FolderSelectorCallback folderSelectListener = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onFolderChosen(long[] ids, long targetFolderId, String targetFolderName) {
            // A null id array only clears the flag. A single id moves that note, and any non-null
            // result then leaves edit mode.
            waitingForFolder = false;
            if (ids == null) {
                return;
            }
            if (ids.length == 1) {
                moveNoteToFolder(ids[0], targetFolderId, targetFolderName);
            }
            exitEditMode();
        }

        @Override
        public void onCancelled() {
            waitingForFolder = false;
        }
    };


    private void moveNoteToFolder(long noteId, long destinationFolderId, String destinationFolderName) {
        try {
            // Builds the row URI from selectedNoteId. The new folder id and a dirty mark are
            // written, and has_passwd is also reset when the list is the recycle bin. A failure
            // only logs and shows no toast.
            this.moveTargetFolderName = destinationFolderName;
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + selectedNoteId);
            NoteLog.debug(TAG, "the uri is " + uri);

            ContentValues values = new ContentValues();
            values.put("folderID", destinationFolderId);
            values.put("dirty", 1);

            if (inRecycleBin) {
                values.put("has_passwd", 0);
            }

            getContentResolver().update(uri, values, null, null);
            StaticUtils.notifyCloudDataChange();
            String moveSuccess = getString(R.string.moveSingleNoteSuccess) + " " + moveTargetFolderName;
            Toast.makeText(appContext, moveSuccess, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            NoteLog.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
        }
    }

    private void startEncryptedSearchItem(int position) {
        try {
            // -1 means the caller has no index of its own and uses contextMenuPosition instead. An
            // out-of-range index throws inside the try and is logged.
            if (position == -1) {
                position = contextMenuPosition;
            }
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            // The index value of the current clicked item
            long id = searchResultList.get(position).getId();

            NoteLog.debug(TAG, "---------------the position is " + position + "---id:" + id);
            bundle.putInt("position", position);
            bundle.putString("searchText", searchText);
            bundle.putLong("id", id);
            // Only search results whose card reports isRecycle carry the folder id to the editor.
            if (searchResultList.get(position).isRecycle()) {
                bundle.putLong("folderid", folderId);
            }
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id));
            intent.setAction(EditorActions.actionView);
            intent.putExtra("come_from", "com.notes.notes_list");
            startActivity(intent);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "startEncryptedSearchItem fail, Exception! ", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NoteLog.debug(TAG, "---onActivityResult---requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_FOR_OPEN_NOTES:
                // After a successful unlock, encrypted content is blurred and the pending launch
                // flag is cleared before the editor opens at the stored position.
                if (resultCode == Activity.RESULT_OK) {
                    StaticUtils.sendBlurEncryptedContent(appContext);
                    StaticUtils.pendingEncryptedLaunch = false;
                    startEditNote(pendingEncryptedPosition);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    NoteLog.debug(TAG, "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;

            case REQUEST_FOR_ENCRYPTED_NOTES:
                // Flips the encryption flag using the snapshot taken when the menu was built: an
                // encrypted note gets 0 and any other gets 1, both with dirty 1. When the note has
                // an alarm time, a calendar change is submitted: NoteRef code 1 with content and
                // time when the note becomes unencrypted, code 3 with the id alone when it becomes
                // encrypted.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + selectedNoteId);
                        NoteLog.debug(TAG, "the uri is " + uri);

                        ContentValues values = new ContentValues();
                        if (selectedNoteEncrypted) {
                            values.put("isEncrypted", 0);
                            values.put("dirty", 1);
                        } else {
                            values.put("isEncrypted", 1);
                            values.put("dirty", 1);
                        }

                        int state = getContentResolver().update(uri, values, null, null);
                        StaticUtils.notifyCloudDataChange();
                        NoteLog.debug(TAG, "set isEncrypted ,the uri is " + state);
                        if (selectedAlarmTime > 0) {
                            if (selectedNoteEncrypted) {
                                NoteRef noteRef = new NoteRef(1,
                                        selectedNoteId, selectedNoteContent, selectedAlarmTime);
                                CalendarManager2.getInstance(appContext).submitChange(noteRef);
                            } else {
                                CalendarManager2.getInstance(appContext).submitChange(
                                        new NoteRef(3, selectedNoteId));
                            }
                        }

                    } catch (Exception e) {
                        NoteLog.debug(TAG, "onActivityResult---REQUEST_FOR_ENCRYPTED_NOTES---FAIL");
                    }
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;

            case REQUEST_FOR_DELETE_ITEM:
                if (resultCode == Activity.RESULT_OK) {
                    // In search the card at contextMenuPosition is moved and both lists are
                    // queried again. On the main list, removeItem calls removeListener with
                    // listViewPosition, which moves the note and reloads.
                    if (searchListView.getVisibility() == View.VISIBLE) {
                        new NotesQueryTask().moveToPrivate(searchAdapter.getCard(contextMenuPosition));
                        searchNotes();
                        queryNotesListData();
                    } else {
                        noteListView.removeItem(listViewPosition);
                    }
                    VoiceUtils.playDeleteSound();
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;

            case REQUEST_FOR_DELETE_SELECTED:
                // renew list after deleting selected item
                if (resultCode == Activity.RESULT_OK) {
                    // The lock screen has approved the batch, so the checked rows kept by
                    // waitingForFolder are deleted now.
                    deleteSelectedItems();
                } else {
                    searchView.setEnabled(false);
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;

            case REQUEST_FOR_SPEECH_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    handleIntent(data);
                } else {
                    searchView.setEnabled(false);
                }
                break;

            case REQUEST_FOR_OPEN_SEARCH_ITEM:
                if (resultCode == Activity.RESULT_OK) {
                    StaticUtils.pendingEncryptedLaunch = false;
                    StaticUtils.sendBlurEncryptedContent(appContext);
                    startEncryptedSearchItem(-1);
                }
                StaticUtils.overrideTaskCloseAnim(this);
                break;
            default:
                break;
        }

    }

    private void deleteSelectedItems() {
        NoteLog.debug(TAG, "---deleteSelectedItemsThread---");
        // The progress dialog is created and shown on the main thread before the work is handed to
        // the pool. The work runs on a pool thread.
        deleteProgressDialog = new ProgressDialog(this);
        deleteProgressDialog.setMessage(getString(R.string.deleting_new));
        // The handler is empty, but an AlertDialog button still dismisses the dialog, and the loop
        // below checks isShowing for each row, so cancelling stops further rows from being queued.
        deleteProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        deleteProgressDialog.show();
        ThreadPoolUtils.executeWithListener(new Runnable() {
            @Override
            public void run() {
                movedCount = 0;
                boolean deleted = false;
                Cursor cursor = null;
                try {
                    // Reads every id that matches noteQueryCondition and keeps only those the
                    // adapter reports as checked. A null cursor returns straight away, before the
                    // messages at the end are posted.
                    cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"}, noteQueryCondition, null, NotesUtils.getSortOrderClause());
                    if (cursor == null) {
                        NoteLog.debug(TAG, "deleteSelectedItemsThread cur is null!");
                        return;
                    }
                    int count = cursor.getCount();
                    NoteLog.debug(TAG, "delete selected items,delete number: " + count
                            + ", isRecycle: " + inRecycleBin);
                    if (count > 0) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        ArrayList<Long> deletedIds = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            if (noteAdapter.isChecked(cursor.getInt(cursor.getColumnIndex("_id")))
                                    && deleteProgressDialog.isShowing()) {
                                movedCount++;
                                long noteId = cursor.getLong(cursor.getColumnIndex("_id"));
                                Uri uri = ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, noteId);
                                // Outside the recycle bin, has_passwd 2, dirty 1, the current time
                                // and is_default 0 are queued, and that has_passwd value takes the
                                // row out of this list's filter. In the bin, dirty 2 and
                                // has_passwd 0 are queued, and the picture and record rows for the
                                // note id are deleted at once, outside the batch.
                                if (!inRecycleBin) {
                                    // Move the note to the recycle bin
                                    operations.add(ContentProviderOperation.newUpdate(uri)
                                            .withValue("has_passwd", 2)
                                            .withValue("dirty", 1)
                                            .withValue("curtimemillis", System.currentTimeMillis())
                                            .withValue("is_default", 0)
                                            .withYieldAllowed(true).build());
                                    deletedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                                } else {
                                    // Delete the note forever together with its pictures and records
                                    operations.add(ContentProviderOperation.newUpdate(uri)
                                            .withValue("dirty", 2)
                                            .withValue("has_passwd", 0)
                                            .withYieldAllowed(true).build());
                                    deletedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                                    Uri pictureUri = ContentUris.withAppendedId(VivoNotesContract.Picture.CONTENT_URI,
                                            noteId);
                                    int pictureResult = appContext.getContentResolver()
                                            .delete(pictureUri, null, null);
                                    Uri recordUri = ContentUris.withAppendedId(VivoNotesContract.Record.CONTENT_URI,
                                            noteId);
                                    NoteLog.debug(TAG, "deleteNoteForever,delete forever noteId: " + noteId
                                            + ", delete picture result =" + pictureResult
                                            + ", delete record result ="
                                            + appContext.getContentResolver().delete(recordUri, null, null));
                                }
                                deleted = true;
                            }
                        }
                        // The sound plays once per batch, not once per row.
                        if (deleted) {
                            VoiceUtils.playDeleteSound();
                        }
                        try {
                            // The queued updates are applied as one batch through the
                            // com.provider.notes authority, followed by a single calendar change
                            // carrying every id. A failure is logged and does not stop the UI
                            // messages below.
                            getContentResolver().applyBatch("com.provider.notes", operations);
                            CalendarManager2.getInstance(appContext).submitChange(new NoteRef(4, deletedIds));
                        } catch (Exception e) {
                            NoteLog.debug(TAG, "---DELETE APPLYBATCH FAIL---" + e);
                        }
                    }
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "---deleteSelectedItemsThread Exception !---", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                waitingForFolder = false;
                // mainHandler is read into a local once, so a null set by onDestroy is checked
                // before use. Removing each message before sending it keeps only one copy in the
                // queue.
                Handler handler = mainHandler;
                if (handler == null) {
                    return;
                }
                if (deleted) {
                    handler.removeMessages(DELETE_AN_ITEM);
                    handler.sendEmptyMessage(DELETE_AN_ITEM);
                }
                handler.removeMessages(QUIT_EDIT_MODE);
                handler.sendEmptyMessage(QUIT_EDIT_MODE);
                handler.removeMessages(REFRESH_NOTES_LIST);
                handler.sendEmptyMessage(REFRESH_NOTES_LIST);
            }
        }, new ThreadPoolUtils.TaskListener() {
            // Records the start time on the worker thread so onFinish can enforce the minimum
            // display time.
            private long startTime;

            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish() {
                // Math.abs keeps a backwards clock step from giving a negative elapsed time.
                // Example: with longDefault600 of M ms and a 200 ms run, this sleeps M - 200
                // ms before dismissing.
                long elapsed = Math.abs(System.currentTimeMillis() - startTime);
                long remaining;
                // Keep the progress dialog visible for a minimum time
                if (StaticUtils.longDefault600 > elapsed) {
                    remaining = StaticUtils.longDefault600 - elapsed;
                } else {
                    remaining = 0L;
                }
                if (remaining > 0L) {
                    try {
                        Thread.sleep(remaining);
                    } catch (InterruptedException e) {
                    }
                }
                deleteProgressDialog.dismiss();
            }
        });
        // Re-enabled as soon as the task is scheduled, before the worker finishes.
        deleteButton.setEnabled(true);
        deleteButton.setTextColor(ResourceUtils
                .getColorRes(R.color.bottom_delete_or_move_btn_enable_color));
    }

    private void startNewNote() {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        // Opens the editor in add mode for this folder, with launch code 11 and the notes-list
        // origin.
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", folderId);
        bundle.putBoolean("isFromNoteFolder", true);
        bundle.putInt("launch", 11);
        intent.putExtras(bundle);
        intent.setAction(EditorActions.actionAdd);
        intent.setClass(this, EditNote.class);
        intent.putExtra("come_from", "com.notes.notes_list");
        this.startActivity(intent);

        overridePendingTransition(50593794, 50593795);
    }

    private void setEditMode(boolean flag) {
        // Returns early when the mode is unchanged, which also stops the call from exitEditMode
        // below from recursing further.
        if (editMode == flag)
            return;
        editMode = flag;
        // Entering edit mode shows select-all and cancel and starts with delete disabled. Leaving
        // restores the icons and calls exitEditMode; editMode is already false by then, so that
        // nested call only re-registers the menu, reapplies data and cancels the context dialog.
        if (editMode) {
            titleView.setLeftButtonText(getString(R.string.title_select_all));
            leftButton.setContentDescription(getString(R.string.title_select_all));
            leftButton.setTextColor(appContext.getResources().getColor(R.color.title_yellow_color, null));
            rightButton = titleView.getRightButton();
            titleView.setRightButtonIcon(0);
            rightButton.setText(getString(R.string.title_cancle));
            disableDeleteButton();
        } else {
            titleView.setRightButtonIcon(R.drawable.sl_title_edit_btn);
            rightButton.setText(null);
            rightButton.setEnabled(true);
            titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
            exitEditMode();
        }
        noteAdapter.setSelectionMode(editMode);
        // Runs after the switch. Clearing the adapter's checks happens only when entering, since
        // setAllItemsChecked checks editMode, while the list view's own checks are cleared both
        // ways.
        setAllItemsChecked(false);
    }

    private void enterEditMode() {
        // Serves as the select-all toggle when edit mode is already on, and as entry into edit
        // mode otherwise. The padding switches to navigationHeight even when the search lock makes
        // it return early.
        unregisterListContextMenu(noteListView);
        listPaddingBottom = navigationHeight;
        noteListView.setPadding(0, 0, 0, listPaddingBottom);
        noteAdapter.setData(noteList);

        if (searchLocked) {
            return;
        }

        searchView.setEnabled(false);
        if (editMode) {
            // Judge by the left button's text rather than allSelected, so the two cannot get out of sync
            if (leftButton.getText().toString().equals(getString(R.string.title_select_all))) {
                allSelected = false;
            } else if (leftButton.getText().toString().equals(getString(R.string.title_unselect_all))) {
                allSelected = true;
            }
            if (!allSelected) {
                selectAllListItems(true);
                allSelected = true;
            } else {
                selectAllListItems(false);
                allSelected = false;
            }
        } else {
            // The count comes from the list view and includes the header row.
            if (noteListView.getCount() > 0) {
                setEditMode(true);
            }
            noteListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            listAnimator.startEnter();

            // The animator exists only after the deferred setup has run, so a very early entry
            // skips the bar slide.
            if (enterEditAnimator != null) {
                enterEditAnimator.start();
            }
            noteAdapter.setAnimator(listAnimator);
            titleView.setCenterText(getString(R.string.selectNotes));
        }
    }

    private void exitEditMode() {
        // The menu is registered again first and then removed once more if a folder or lock step
        // is pending. The teardown runs only while markupView is visible, which the list
        // animation's update callback ensures.
        registerListContextMenu(noteListView);
        noteAdapter.setData(noteList);

        contextMenuOpen = false;

        if (editMode) {
            if (waitingForFolder) {
                unregisterListContextMenu(noteListView);
            } else {
                if (markupView.getVisibility() == View.VISIBLE) {
                    searchView.setEnabled(true);
                    setEditMode(false);
                    listAnimator.startExit();

                    if (exitEditAnimator != null) {
                        exitEditAnimator.start();
                    }
                    // Restores the padding used outside edit mode and resets the encrypted counter
                    // together with the title.
                    listPaddingBottom = headerHeight;
                    noteListView.setPadding(0, 0, 0, listPaddingBottom);
                    encryptedSelectedCount = 0;
                    titleView.setCenterText(getString(R.string.note_reminder));
                }
            }
        }

        if (contextListDialog != null && contextListDialog.isShowing()) {
            contextListDialog.cancel();
        }
    }

    private void showDeleteNoteDialog(final long noteId, final boolean isRecycle) {
        String message;
        // The plain message is used only outside the bin for a card that is not a recycled one.
        // The cloud-sync suffix is added only in the recycle bin.
        if (!inRecycleBin && !isRecycle) {
            message = appContext.getString(R.string.dialog_del_message);
        } else {
            message = appContext.getString(R.string.dialog_del_forever_message);
        }
        String dialogMessage = inRecycleBin && NotesUtils.isCloudSyncOpen(appContext)
                ? message + appContext.getString(R.string.dialog_del_message_cloud_short)
                : message;
        int theme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(false) : R.style.NoteAlertDialog;
        deleteDialog = new AlertDialog.Builder(this, theme).setMessage(dialogMessage)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An encrypted note outside the bin goes through the lock screen first.
                        // Otherwise, in search a recycled card is deleted for good and any other
                        // card is moved to private; on the main list removeItem calls
                        // removeListener with listViewPosition.
                        if (selectedNoteEncrypted && !inRecycleBin && !isRecycle) {
                            // Encrypted notes need the secret lock before deletion
                            selectedNoteId = noteId;
                            launchSecretLockSettings(REQUEST_FOR_DELETE_ITEM);
                        } else {
                            if (searchListView.getVisibility() == View.VISIBLE) {
                                NoteLog.debug(TAG, "<deleteLongClickItem> delete search list, mContextMenuPosition="
                                        + contextMenuPosition + ", isRecycle=" + isRecycle);
                                NotesQueryTask queryTask = new NotesQueryTask();
                                if (isRecycle) {
                                    queryTask.deleteNote(appContext, searchAdapter.getCard(contextMenuPosition));
                                } else {
                                    queryTask.moveToPrivate(searchAdapter.getCard(contextMenuPosition));
                                }
                                searchNotes();
                                queryNotesListData();
                            } else {
                                NoteLog.debug(TAG, "<deleteLongClickItem> delete normal list, mListViewPosition="
                                        + listViewPosition);
                                noteListView.removeItem(listViewPosition);
                                noteAdapter.setData(noteList);
                            }
                            VoiceUtils.playDeleteSound();
                        }
                        deleteDialog.cancel();
                    }
                }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.cancel();
                    }
                }).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    private void showDeleteSelectedDialog() {
        // For example, 3 checked notes outside the bin use dialog_del_moremessage formatted with
        // 3, and exactly 1 uses the plain message. With cloud sync off the text becomes the title
        // and there is no body; with it on, the text becomes the body.
        deleteCount = noteAdapter.getCheckedCount();
        int count = deleteCount;
        if (count == 0) {
            return;
        }
        String message;
        if (inRecycleBin) {
            message = getString(R.string.dialog_del_forever_moremessage, count);
        } else if (count == 1) {
            message = getString(R.string.dialog_del_message);
        } else {
            message = getString(R.string.dialog_del_moremessage, count);
        }
        deleteToastMessage = getString(R.string.dialog_del_toastmessage);
        if (inRecycleBin && NotesUtils.isCloudSyncOpen(appContext)) {
            message = message + appContext.getString(R.string.dialog_del_message_cloud_short);
        }
        deleteDialog = new AlertDialog.Builder(this)
                .setTitle(NotesUtils.isCloudSyncOpen(appContext) ? null : message)
                .setMessage(!NotesUtils.isCloudSyncOpen(appContext) ? null : message)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets waitingForFolder after launching so that onResume, on return from
                        // the lock screen, keeps the checked rows for onActivityResult to delete.
                        if (encryptedSelectedCount > 0 && StaticUtils.encryptionOpen && !inRecycleBin) {
                            launchSecretLockSettings(REQUEST_FOR_DELETE_SELECTED);
                            waitingForFolder = true;
                        } else {
                            deleteSelectedItems();
                        }
                    }
                }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only re-enables delete and closes the dialog; the checks stay.
                        enableDeleteButton();
                        deleteDialog.cancel();
                    }
                }).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    private void selectAllListItems(boolean checked) {
        // Checking every row also enables delete, relabels the button as unselect all and shows
        // the count in the title.
        setAllItemsChecked(checked);

        if (checked) {
            leftButton.setText(getString(R.string.title_unselect_all));
            leftButton.setContentDescription(getString(R.string.title_unselect_all));

            enableDeleteButton();
            int selectedCount = this.noteAdapter.getCheckedCount();
            String title = "";
            if (StaticUtils.isOverseasRom()) {
                title = String.valueOf(selectedCount);
            } else {
                title = getString(R.string.selectedNotesItems, selectedCount);
            }

            titleView.setCenterText(title);

            Cursor cursor = null;
            try {
                // The encrypted count comes from a fresh query rather than from noteList: rows
                // with dirty<2, has_passwd<2 and isEncrypted=1, limited to folderID=folderId
                // unless folderId is -1L. Without a cursor the count keeps its previous value.
                if (-1L == folderId) {
                    cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"}, "dirty<2 AND has_passwd<2 AND isEncrypted=1",
                            null, NotesUtils.getSortOrderClause());
                } else {
                    cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"}, "dirty<2 AND has_passwd<2 AND folderID=" + folderId
                                    + " AND isEncrypted=1",
                            null, NotesUtils.getSortOrderClause());
                }

                if (cursor != null) {
                    encryptedSelectedCount = cursor.getCount();
                    NoteLog.debug(TAG, "selectAllListItem mEncryptedSelectNum:" + encryptedSelectedCount);
                }
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "selectAllListItem Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            titleView.setCenterText(getString(R.string.selectNotes));

            leftButton.setText(getString(R.string.title_select_all));
            disableDeleteButton();
            encryptedSelectedCount = 0;
        }
    }

    private void setAllItemsChecked(boolean checked) {
        // The adapter's checks change only in edit mode, while the list view's checks are set
        // either way.
        if (this.editMode) {
            this.noteAdapter.setAllChecked(checked);
        }
        noteListView.invalidate();

        // one more item for the empty header view at the top of the list
        int number = noteAdapter.getCount() + 1;
        // For example, with 4 notes, number is 5 and positions 0 to 4 are set, covering the header
        // row at 0.
        for (int i = 0; i < number; i++) {
            noteListView.setItemChecked(i, checked);
        }
    }

    private void enableDeleteButton() {
        // Enabled state and text colour change together, so the bar looks the way it behaves.
        deleteButton.setEnabled(true);
        deleteButton.setTextColor(ResourceUtils
                .getColorRes(R.color.bottom_delete_or_move_btn_enable_color));
    }

    private void disableDeleteButton() {
        // Disabled state uses the disabled colour resource.
        deleteButton.setEnabled(false);
        deleteButton.setTextColor(ResourceUtils
                .getColorRes(R.color.bottom_delete_or_move_btn_disenable_color));
    }

    private QueryCallback notesQueryCallback = new QueryCallback() {
        @Override
        public void onLoaded(final Cursor cursor) {
            // Results that arrive while the activity is not resumed are dropped, and the cursor is
            // closed.
            if (isActive) {
                if (cursor == null) {
                    NoteLog.debug(TAG, "no list data.");
                    showEmptyHint();
                    return;
                }
                if (cursor.getCount() == 0) {
                    NoteLog.debug(TAG, "no list data.");
                    cursor.close();
                    showEmptyHint();
                    return;
                }


                // Handle data loading in child thread
                if (dataHandler != null) {
                    dataHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            final ArrayList<NotesCardBean> list = new ArrayList<>();
                            cursor.moveToFirst();
                            int index = 0;
                            while (!cursor.isAfterLast() && isActive) {
                                NoteData note = NotesQueryTask.cursorToNote(cursor);
                                NotesCardBean card = new NotesCardBean(note);
                                list.add(card);
                                cursor.moveToNext();

                                index++;
                                // Refresh once every 1000 items
                                if (index == 1000 && mainHandler != null) {
                                    final ArrayList<NotesCardBean> batch = new ArrayList<>(list);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            noteList.clear();
                                            noteList.addAll(batch);
                                            noteAdapter.setData(noteList);
                                        }
                                    });
                                    index = 0;
                                }
                            }

                            // Refresh the rest of the data after loading
                            if (list.size() > 0 && mainHandler != null && isActive) {
                                // Runs whenever any row was read, including row counts that are
                                // an exact multiple of 1000, so the footer message is always sent.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        noteList.clear();
                                        noteList.addAll(list);
                                        noteAdapter.setData(noteList);

                                        // Sent only after noteList holds the new rows, so the
                                        // footer height and the scroll position are worked out
                                        // from the current data.
                                        mainHandler.sendEmptyMessage(ADD_FOOTER_VIEW);
                                    }
                                });
                            }

                            NoteLog.debug(TAG, "query notes list cursor close");
                            // Closed here on the data thread, which is why queryNotesListData
                            // tells the task not to close it.
                            cursor.close();
                        }
                    });
                }
                // Runs at once on the calling thread, before the rows have been converted.
                hideEmptyHint();
                NoteLog.debug(TAG, "queryNotesListData onQuerySuccess");
            } else if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        public void onEmpty() { // Empty, or this operation requires a password.
            // Clears the list so the adapter and the edit button match an empty result.
            if (isActive) {
                noteList.clear();
                noteAdapter.setData(noteList);
                updateEmptyView();
                showEmptyHint();
                NoteLog.debug(TAG, "queryNotesListData onQueryEncrypt");
            }
        }

        @Override
        public void onError(int reason) {
            NoteLog.debug(TAG, "queryNotesListData fail:" + reason);
            showEmptyHint();
        }
    };

    private void updateEmptyView() {
        // An empty list hides the edit button and shows the empty view. A list with rows also
        // makes the list view visible.
        if (noteList.size() == 0) {
            rightButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            noteListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first, then resets the search when the search control reports
        // state 4097, and only otherwise goes back.
        if (editMode) {
            exitEditMode();
        } else if (searchController.getState() == 4097) {
            searchController.resetSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Both lists have a header at position 0. Search positions index searchResultList
        // directly; main-list positions are kept in listViewPosition and then mapped to the
        // noteList index.
        if (searchListView.getVisibility() == View.VISIBLE) {
            contextMenuPosition = info.position - 1;
        } else {
            listViewPosition = info.position - 1;
            contextMenuPosition = noteAdapter.getRealPosition(listViewPosition);
        }
        NoteLog.debug(TAG, "---onCreateContextMenu---mContextMenuPosition="
                + contextMenuPosition + ", info.position=" + info.position);
        // Raising the flag here stops the tap that finishes the long press from also opening the
        // note.
        contextMenuOpen = true;

        Map<String, String> traceMap = new HashMap<String, String>();
        traceMap.put("pos", java.lang.Integer.toString(contextMenuPosition));

        VivoDataReporter.reportTraceImmediateEvent(appContext,
                "003|001|13|040", VivoDataReporter.priorityHigh,
                traceMap, null, false);

        ContextMenu contextMenu;
        if (searchListView.getVisibility() == View.VISIBLE) {
            contextMenu = buildContextMenu(menu, searchResultList.get(contextMenuPosition));
        } else {
            // A header or unmapped row gets no menu, and super is not called for it.
            if (contextMenuPosition < 0) {
                return;
            }
            contextMenu = buildContextMenu(menu, noteList.get(contextMenuPosition));
        }

        VcdAssistantUtils.sendEventWithVarargs("044|002|13|040", true, "module_name", "2");
        super.onCreateContextMenu(contextMenu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Uses the position stored when the menu was created. Returning true marks the selection
        // as consumed.
        NoteLog.debug(TAG, "---onContextItemSelected---id=" + item.getItemId() + ", mContextMenuPosition=" + contextMenuPosition);
        if (searchListView.getVisibility() == View.VISIBLE) {
            handleContextMenuAction(item.getItemId(), searchResultList.get(contextMenuPosition));
        } else {
            handleContextMenuAction(item.getItemId(), noteList.get(contextMenuPosition));
        }
        return true;
    }


    private ContextMenu buildContextMenu(ContextMenu menu, NotesCardBean card) {
        String noteContent = card.getNotesNewContent();
        // These snapshots are what the delete, encrypt and result paths read later.
        selectedNoteEncrypted = card.isEncrypted();
        selectedNoteStickTop = card.isStickTop();
        selectedAlarmTime = card.getAlarmTime();
        selectedNoteContent = noteContent;

        // The header title is shown only on systems older than FtOs 12. It falls back to a summary
        // when the note has no title, and for encrypted notes that are not record-only it is cut
        // to 6 characters; for example, Shopping list becomes Shoppi....
        if (!StaticUtils.isFtOs12OrLater()) {
            String title = card.getEditTitle();
            if (TextUtils.isEmpty(title)) {
                title = StaticUtils.buildNoteSummary(appContext, noteContent, card.getAlarmTime() > 0).toString();

            }
            if (title.length() > 6 && selectedNoteEncrypted && !StaticUtils.isRecordOnlyNote(appContext, noteContent)) {
                title = title.substring(0, 6) + "...";
            }
            NoteLog.billDebug(TAG, "showDialogMenu,title:" + title);
            menu.setHeaderTitle(title);
        }
        // Items 1 and 2 are always added, with item 2's label following the encryption state. Item
        // 3, move, and item 4, stick or unstick, are added only when the search list is showing.
        menu.add(0, 1, 0, appContext.getString(R.string.dialog_del_title)).setIcon(R.drawable.sl_delete_context_menu);
        if (selectedNoteEncrypted == true) {
            menu.add(0, 2, 0, appContext.getString(R.string.cancel_privacynote)).setIcon(R.drawable.sl_decrypt_context_menu);
        } else {
            menu.add(0, 2, 0, appContext.getString(R.string.add_to_privacynote)).setIcon(R.drawable.sl_encrypt_context_menu);
        }
        if (searchListView.getVisibility() == View.VISIBLE) {
            menu.add(0, 3, 0, appContext.getString(R.string.move_to_folder)).setIcon(R.drawable.sl_move_context_menu);
            if (selectedNoteStickTop == true) {
                menu.add(0, 4, 0, appContext.getString(R.string.cancel_stick_top)).setIcon(R.drawable.sl_stick_top_cancel_context_menu);
            } else {
                menu.add(0, 4, 0, appContext.getString(R.string.stick_to_top)).setIcon(R.drawable.sl_stick_top_context_menu);
            }
        }
        return menu;
    }

    private void handleContextMenuAction(int operation, NotesCardBean card) {
        switch (operation) {
            case 1: // delete note action
                NoteLog.debug(TAG, "the delete menu press, noteId=" + card.getId());
                final boolean hasRecyle = card.isRecycle();
                // For a note that is not already recycled, the recently-deleted notice may be
                // shown before the delete confirmation, just as for the batch delete.
                if (NotesUtils.shouldShowRecentlyDeleteDialog() && !hasRecyle) {
                    AlertDialog.Builder builder;
                    if (StaticUtils.isFtOs12OrLater()){
                        builder = new AlertDialog.Builder(this,StaticUtils.getAlertDialogStyle(false));
                    } else {
                        builder = new AlertDialog.Builder(this,R.style.NoteAlertDialog);
                    }
                    builder.setMessage(getString(R.string.recycle_bin_folder_dialog_tip_text_single, 60))
                            .setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotesUtils.saveRecentlyDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                    showDeleteNoteDialog(card.getId(), hasRecyle);
                                }
                            }).setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    showDeleteNoteDialog(card.getId(), hasRecyle);
                }
                break;

            case 2: // encrypt note action

                NoteLog.debug(TAG, "the encrypted menu press, mEncryptedFlag:" + selectedNoteEncrypted);

                boolean isBinder = selectedNoteEncrypted;
                selectedNoteId = card.getId();
                boolean isBinderNote = false;
                // Checks the widget map's values against the selected id. Encrypting a note that
                // is bound to a widget asks for confirmation before the lock screen; decrypting,
                // or a note with no widget, goes to the lock screen directly.
                Iterator<Integer> noteIdIterator = WidgetNoteStore.getInstance(appContext)
                        .getWidgetNotes().values().iterator();

                // Check whether the note is bound to a widget
                while (noteIdIterator.hasNext()) {
                    if (noteIdIterator.next().intValue() == selectedNoteId) {
                        isBinderNote = true;
                        break;
                    }
                }
                if (isBinderNote && !selectedNoteEncrypted) {
                    showEncryptConfirmDialog();
                } else {
                    launchSecretLockSettings(REQUEST_FOR_ENCRYPTED_NOTES);
                }
                break;
            case 3: // move note to selected folder
                boolean needRefresh = inRecycleBin;
                selectedNoteId  = card.getId();
                NoteLog.debug(TAG, "the move menu press, mTempIdForEncryptJump:" + selectedNoteId );
                // (int) folderId is -110, not -1, so only selectedNoteId is offered to the folder
                // selector.
                startFolderSelector((int) folderId);
                break;
            case 4: // stick or cancel stick note action

                boolean stickTop = card.isStickTop();
                NoteLog.debug(TAG, "the sticktop menu press, isStickTop:" + stickTop);
                Map<String, String> data = new HashMap<>();
                data.put("status",stickTop?"1":"0");
                // Writes the new state, then reloads through refreshNotesList. Outside search the
                // stick methods have already started a reload of their own.
                if (stickTop == true) {
                    cancelStickTop(card);
                } else {
                    stickToTop(card);
                }
                refreshNotesList();
                break;
            default:
                break;
        }
    }

    public void resetContextMenuFlag(boolean isFocus) {
        // Clears the flag whether focus was gained or lost.
        contextMenuOpen = false;
    }

    @Override
    public void onSearchTextChanged(String text) {
        this.emptyView.setVisibility(View.GONE);
        this.searchKeyword = text;
        this.searchText = text;
        lastSearchText = this.searchKeyword;
        // Non-empty text runs a search. Empty text hides the no-results notice and shows the empty
        // view, and updateEmptyView then hides it again if the list has rows.
        if (this.searchText != null && !this.searchText.equals("")) {
            searchListView.setClickWillBack(false);
            searchNotes();
        } else {
            searchListView.setNotifyVisible(false);
            searchListView.setClickWillBack(true);
            searchListView.setListHoldingModeEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
            updateEmptyView();
        }
    }

    @Override
    public void onSearchStatusChanged(int status) {
    }

    @Override
    public boolean onSearchClicked() {
        NoteLog.debug(TAG, "processSearchClick");
        // When the search view's height exceeds its bottom, part of it lies above its parent. It
        // is snapped to the top, the list goes to position 0, and false is returned without
        // entering search.
        if (searchView.getHeight() > searchView.getBottom()) {
            searchView.setTop(0);
            noteListView.setSelection(0);
            return false;
        }

        // Entering search locks the main list's edit mode, shows the results list and moves long
        // press to the search list.
        this.searchLocked = true;
        searchListView.setVisibility(View.VISIBLE);
        searchView.setSearchActive(true);
        hideSearchHeader();
        setContextMenuEnabled(true);

        this.noteListView.collapseHeader();
        return true;
    }

    @Override
    public void lockScroll() {
        NoteLog.debug(TAG, "lockScroll");
        VcdAssistantUtils.sendEventWithVarargs("038|001|02|040", true, "from", "2");
        this.searchListView.setNotifyVisible(false);
        // Hides the create bar and clears the list's bottom padding while search is active.
        this.createNoteRootLayout.setVisibility(View.GONE);
        noteListView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void unlockScroll() {
        NoteLog.debug(TAG, "unLockScroll");
        // Reverses lockScroll and onSearchClicked: search text and results are cleared and the
        // bottom padding saved last is restored.
        searchLocked = false;
        this.searchListView.setNotifyVisible(false);
        this.noteListView.expandHeader();
        this.noteListView.setEnabled(true);
        this.createNoteRootLayout.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.searchView.setSearchActive(false);
        this.searchListView.setVisibility(View.GONE);
        this.setContextMenuEnabled(false);
        this.searchText = "";
        this.updateEmptyView();
        this.searchResultList.clear();
        this.searchAdapter.setCards(this.searchResultList);
        contextMenuOpen = false;
        noteListView.setPadding(0, 0, 0, listPaddingBottom);
    }

    @Override
    public boolean isSearchDisabled() {
        // Returning false keeps search available in every state.
        return false;
    }

    public void queryNotesListData() {
        NoteLog.debug(TAG, "queryNotesListData");
        // Builds a new task on each call, in mode 4 with encrypted notes excluded. Each load
        // creates its own task.
        NotesQueryTask queryTask = new NotesQueryTask(notesQueryCallback, 4);
        queryTask.setIncludeEncrypted(false);
        // The data thread reads the cursor after onLoaded returns and closes it.
        queryTask.setCloseCursor(false);
        queryTask.startQuery();
    }

    public void refreshNotesList() {
        this.queryNotesListData();
    }

    public void addHeaderViews() {
        // Passing false makes both headers non-selectable.
        this.noteListView.addHeaderView(emptyListHeader, null, false);
        this.searchListView.addHeaderView(searchHeaderView, null, false);
    }

    private void showEncryptConfirmDialog() {
        // Continue goes to the lock screen with the encryption request code, and cancel only
        // dismisses.
        int theme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(true) : R.style.NoteAlertDialog;
        encryptConfirmDialog = new AlertDialog.Builder(this,theme)
                .setTitle(R.string.encrypt_note_dialog_title)
                .setMessage(R.string.encrypt_note_dialog_content)
                .setPositiveButton(R.string.dialog_continue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // start Settings
                                launchSecretLockSettings(REQUEST_FOR_ENCRYPTED_NOTES);
                            }
                        })
                .setNegativeButton(R.string.dialog_del_cancle,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel button pressed
                                encryptConfirmDialog.dismiss();
                            }
                        }).create();

        encryptConfirmDialog.show();
    }

    private void stickToTop(NotesCardBean card) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + card.getId());
        NoteLog.debug(TAG, "---stick to top, the uri is " + uri);
        ContentValues values = new ContentValues();
        // Move the sort time 100 years ahead so stuck notes sort first
        values.put("time_for_top_sort", System.currentTimeMillis() + 31536000000L * 100);
        values.put("dirty", 1);
        values.put("is_stick_top", 1);
        appContext.getContentResolver().update(uri, values, null, null);
        StaticUtils.notifyCloudDataChange();

        // Updates the in-memory cards straight away. While searching, the search runs again and
        // the adapter is refreshed; otherwise the list is queried again.
        for (NotesCardBean notesCardBean : noteList) {
            if (notesCardBean.getId() == card.getId()) {
                notesCardBean.setStickTop(true);
            }
        }
        if (searchListView.getVisibility() == View.VISIBLE) {
            searchNotes();
            noteAdapter.setData(noteList);
        } else {
            queryNotesListData();
        }
    }

    private void cancelStickTop(NotesCardBean card) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + card.getId());
        NoteLog.debug(TAG, "---cancel stick top, the uri is " + uri);

        ContentValues values = new ContentValues();
        // Puts the sort time back to the card's own time value, so the note returns to its normal
        // place.
        values.put("time_for_top_sort", card.getCurrentTime());
        values.put("dirty", 1);
        values.put("is_stick_top", 0);
        appContext.getContentResolver().update(uri, values, null, null);
        StaticUtils.notifyCloudDataChange();

        for (NotesCardBean notesCardBean : noteList) {
            if(notesCardBean.getId() == card.getId()){
                notesCardBean.setStickTop(false);
            }
        }
        if(searchListView.getVisibility() == View.VISIBLE){
            searchNotes();
            noteAdapter.setData(noteList);
        }else{
            queryNotesListData();
        }
    }

    private void setContextMenuEnabled(boolean isSearchLocked) {
        // The argument means search is active: long press is then registered on the search list,
        // and otherwise unregistered.
        if (isSearchLocked) {
            registerListContextMenu(searchListView);
        } else {
            unregisterListContextMenu(searchListView);
        }
    }

    private void searchNotes() {
        querySearchNotesListData();
    }

    private void hideSearchHeader() {
        searchHeaderContainer.setVisibility(View.GONE);
    }

    private void registerListContextMenu(View view) {
        // A NullPointerException, for example from a null view, is logged rather than thrown.
        try {
            registerForContextMenu(view);
        } catch (NullPointerException e) {
            NoteLog.errorWithTrace(TAG, "---regForContextMenu Exception !---", e);
        }
    }

    private void unregisterListContextMenu(View view) {
        try {
            unregisterForContextMenu(view);
        } catch (NullPointerException e) {
            NoteLog.errorWithTrace(TAG, "---unRegForContextMenu Exception !---", e);
        }
    }

    public class SearchItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            NoteLog.debug(TAG, "MySearchListItemClickListener onItemClick, position=" + position + ", rowId=" + rowId);
            // Uses the 800 ms debounce shared with the main list. The event is reported before the
            // bounds check, so a header tap is reported with position -1.
            if ((System.currentTimeMillis() - lastClickTime) < 800
                    && System.currentTimeMillis() > lastClickTime) {
                return;
            } else {
                VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true, "module_name", "1", "search_num",
                        searchText == null ? "0" : String.valueOf(searchText.length()));

                lastClickTime = System.currentTimeMillis();
                // the first item is an empty view, to offset it, integral number minus 1;
                position = position - 1;
                Map<String, String> trace_map = new HashMap<String, String>();
                trace_map.put("pos", java.lang.Integer.toString(position));
                trace_map.put("position", "3");
                VivoDataReporter.reportTraceImmediateEvent(appContext,
                        "003|001|01|040",
                        VivoDataReporter.priorityHigh, trace_map, null, false);
                if (position < 0 || position >= searchResultList.size()) {
                    return;
                }
                Boolean isEncrypted = searchResultList.get(position).isEncrypted();

                // Encrypted results go through the lock screen. The result handler then reopens
                // the note through startEncryptedSearchItem(-1), which reads contextMenuPosition.
                if (isEncrypted) {
                    launchSecretLockSettings(REQUEST_FOR_OPEN_SEARCH_ITEM);
                } else {
                    startEncryptedSearchItem(position);
                }
            }
        }
    }

    public void querySearchNotesListData() {
        NoteLog.debug(TAG, "querySearchNotesListData");
        // Empty text starts no query and leaves the current results untouched.
        if (searchText == null || "".equals(searchText)) {
            return;
        }
        searchAdapter.setSearchKeyword(searchText);
        NotesQueryTask queryTask = new NotesQueryTask(new QueryCallback() {

            @Override
            public void onLoaded(Cursor cursor) {
                if (isFinishing()) {
                    return;
                }
                // For a null or empty cursor this returns after clearing searchResultList, without
                // calling setCards or updateSearchAdapter.
                searchResultList.clear();
                if (cursor == null) {
                    NoteLog.debug(TAG, "no list data.");
                    return;
                }
                if (cursor.getCount() == 0) {
                    NoteLog.debug(TAG, "no list data.");
                    return;
                }
                cursor.moveToFirst();
                // Rows are read in this callback, not on the data thread.
                while (!cursor.isAfterLast()) {
                    NoteData noteData = NotesQueryTask.cursorToNote(cursor);
                    NotesCardBean card = new NotesCardBean(noteData);
                    searchResultList.add(card);
                    cursor.moveToNext();
                }

                searchAdapter.setCards(searchResultList);
                updateSearchAdapter();
                hideSearchHeader();
                NoteLog.debug(TAG, "the searchView state is " + searchView.getVisibility() + "---0");
                NoteLog.debug(TAG, "queryNotesListData onQuerySuccess");
            }

            @Override
            public void onEmpty() {
                if (isFinishing()) {
                    return;
                }
                searchResultList.clear();
                searchAdapter.setCards(searchResultList);
                updateSearchAdapter();
                NoteLog.debug(TAG, "queryNotesListData onQueryEncrypt");
            }

            @Override
            public void onError(int reason) {
                NoteLog.debug(TAG, "queryNotesListData fail:" + reason);
            }
        }, 2, searchText, true);
        queryTask.startQuery();
    }


    public void dismissDeleteDialog() {
        // Dismisses only a dialog that is showing, so calling it twice is harmless.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    private void updateSearchAdapter() {
        boolean foundMatch = searchAdapter.hasCards();
        NoteLog.debug(TAG, "setSearchEmptyTextOrNot: the matchFlag is " + foundMatch);

        // With matches the adapter is attached and the notice hidden. Without any, the adapter is
        // detached so the list's own no-notes notice, set in initViews, shows instead.
        if (foundMatch) {
            searchListView.setAdapter(searchAdapter);

            searchListView.setNotifyVisible(false);
            searchListView.setListHoldingModeEnabled(true);
        } else {
            searchListView.setAdapter(null);
            searchListView.setNotifyVisible(true);
            searchListView.setListHoldingModeEnabled(false);

        }
    }

    private void addFutureAlarmFooter() {
        NoteLog.debug(TAG, "<addFooterView>");
        // Takes out the previous footer before the new query, so at most one copy is attached.
        if (noteListView.getFooterViewsCount() > 0) {
            noteListView.removeFooterView(alarmFooterView);
        }
        NotesQueryTask queryTask = new NotesQueryTask(new QueryCallback() {

            @Override
            public void onLoaded(Cursor cursor) {
                NoteLog.debug(TAG, "<addFooterView> onQuerySuccess, cursor!=null:" + (cursor != null));
                if (cursor != null) {
                    int count = cursor.getCount();
                    NoteLog.debug(TAG, "<addFooterView> future alarm count=" + count);
                    if (count < SHOW_FUTURE_ALARM_COUNT) {
                        // Each row counts the item height, the header padding and 30dp, plus the
                        // stamp thumbnail height when is_stamped is not 0. moveToNext starts from
                        // before the first row, so every row is counted.
                        int itemHeight = getResources().getDimensionPixelSize(R.dimen.notes_list_item_height)
                                + getResources().getDimensionPixelSize(R.dimen.alarm_header_padding_bottom)
                                + StaticUtils.dipToPx(appContext, 30);

                        int stamp = getResources().getDimensionPixelSize(R.dimen.notes_list_stamp_thumb_height);
                        int stampItemHeight = stamp + itemHeight;
                        int itemTotalHeight = 0;

                        while (cursor.moveToNext()) {
                            int isStamp = cursor.getInt(cursor.getColumnIndex("is_stamped"));
                            if (isStamp == 0) {
                                itemTotalHeight += itemHeight;
                            } else {
                                itemTotalHeight += stampItemHeight;
                            }
                        }

                        int footerHeight = 0;
                        // Fill the rest of the screen so the future alarms can be scrolled to the top
                        int windowHeight = DisplayHelper.getInstance()
                                .getScreenHeight()
                                - StaticUtils.getStatusBarHeight(appContext)
                                - getResources().getDimensionPixelSize(
                                R.dimen.rom_5_window_title_height)
                                - getResources().getDimensionPixelSize(
                                R.dimen.searchview_height)
                                - getResources().getDimensionPixelSize(
                                R.dimen.alarm_header_height) * AlarmListAdapter.getHeaderCount()
                                - (AlarmListAdapter.getHeaderCount() == 2 ? appContext.getResources()
                                .getDimensionPixelSize(R.dimen.alarm_header_padding_bottom_big)
                                - appContext.getResources().getDimensionPixelSize(R.dimen.alarm_header_padding_bottom) : 0);
                        // For example, a usable window of 1800px with three 200px rows, one 260px
                        // stamped row and a 150px navigation bar gives 1800 - 860 - 150 = 790px of
                        // footer. A result of 0 or less adds no footer.
                        footerHeight = windowHeight
                                - itemTotalHeight
                                - getResources().getDimensionPixelSize(R.dimen.navigationlayout_height);
                        NoteLog.debug(TAG, "<addFooterView> footHeight=" + footerHeight);
                        if (footerHeight > 0) {
                            AbsListView.LayoutParams layoutParams =
                                    new AbsListView.LayoutParams(
                                            AbsListView.LayoutParams.MATCH_PARENT,
                                            AbsListView.LayoutParams.WRAP_CONTENT);
                            layoutParams.height = footerHeight;
                            alarmFooterView.setLayoutParams(layoutParams);
                            noteListView.addFooterView(alarmFooterView, null, false);

                        }
                    }

                    if (needScrollToFuture) {
                        // The +1 skips the list header, so the first future alarm is at the top. A
                        // position of 0 or less means there is no such row and the scroll is
                        // skipped.
                        int position = AlarmListAdapter.getTodayPosition() + 1;
                        NoteLog.debug(TAG, "<addFooterView> set selection to FUTURE ALARM, position=" + (position));
                        if (position > 0) {
                            noteListView.setSelection(position);
                        }
                        needScrollToFuture = false;
                    }
                }
                updateEmptyView();
            }

            @Override
            public void onEmpty() {
                NoteLog.debug(TAG, "<addFooterView> onQueryNull");
                if (needScrollToFuture) {
                    // With no future alarms, the first load scrolls to the last row instead.
                    noteListView.setSelection(noteListView.getCount() - 1);
                    needScrollToFuture = false;
                }
                updateEmptyView();
            }

            @Override
            public void onError(int reason) {
                NoteLog.debug(TAG, "<addFooterView> onQueryFail");
                if (needScrollToFuture) {
                    noteListView.setSelection(noteListView.getCount() - 1);
                    needScrollToFuture = false;
                }
                updateEmptyView();
            }
        }, 5);
        queryTask.startQuery();
    }

    private void showEmptyHint() {
        // The stub is inflated only once. After that, setVisibility on the stub acts on the
        // inflated view, so the list and the hint switch in place of each other.
        if (emptyHintView == null) {
            emptyHintView = emptyHintStub.inflate();
            ImageView emptyHintPic = (ImageView) emptyHintView.findViewById(R.id.empty_hint_pic);
            emptyHintPic.setImageResource(R.drawable.vd_empty_note);
            StaticUtils.switchViewNightMode(emptyHintPic, 0);
            TextView emptyHintText = (TextView) emptyHintView.findViewById(R.id.empty_hint_text);
            emptyHintText.setText(R.string.empty_alarm_hint);
        }

        noteListView.setVisibility(View.GONE);
        emptyHintStub.setVisibility(View.VISIBLE);
    }

    private void hideEmptyHint() {
        // If the hint was never shown, setting GONE on the stub does not inflate it.
        noteListView.setVisibility(View.VISIBLE);
        emptyHintStub.setVisibility(View.GONE);
    }

    /**
     * Refresh the list when the gallery is updated.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A gallery update reloads the list. The finish action is matched but does nothing
            // here.
            if (action.equals("com.android.notes.action.UPDATE_GALLERY")) {
                queryNotesListData();
            } else if (action.equals("com.android.notes.action.FINISH_SELF")) {
            }
        }
    }

    /**
     * Receive the event when the memory card is removed, and exit the application.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching eject broadcast clears the bitmap cache and closes this screen.
            BitmapCache.getInstance().clear();
            finish();
        }
    }

    private class CacheClearReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Evicts the cached bitmap keyed by the picture extra from the broadcast.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picture = intent.getStringExtra("picture");
                BitmapCache.getInstance().remove(picture);
            }
        }
    }

    private void handleIntent(Intent intent) {
    }

    /**
     * Created at the end of onCreate and stopped in onDestroy.
     */
    private HandlerThread dataThread;
    private Handler dataHandler;


    private void setupAnimators() {
        // Posting waits until the list has been laid out, so createNoteRootLayout has a measured
        // height to use as both padding and slide distance.
        noteListView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = createNoteRootLayout.getHeight();
                navigationHeight = getResources().getDimensionPixelSize(R.dimen.navigationlayout_height);
                listPaddingBottom = headerHeight;
                noteListView.setPadding(0, 0, 0, headerHeight);
                // Cubic Bezier easing with control points (0.4, 0.14) and (0.2, 1.0), shared by
                // all four slides.
                PathInterpolator interpolation = new PathInterpolator(0.4f, 0.14f, 0.2f, 1.0f);

                final ObjectAnimator slideUpMarkup = ObjectAnimator.ofFloat(markupViewParent, "translationY",
                        navigationHeight, 0.0f).setDuration(250L);
                slideUpMarkup.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The markup bar becomes visible as soon as it starts sliding up from
                        // navigationHeight below.
                        markupViewParent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                slideUpMarkup.setInterpolator(interpolation);

                final ObjectAnimator slideDownMarkup = ObjectAnimator.ofFloat(markupViewParent, "translationY",
                        0.0f, navigationHeight).setDuration(250L);
                slideDownMarkup.setInterpolator(interpolation);

                final ObjectAnimator slideUpCreateLayout = ObjectAnimator.ofFloat(createNoteRootLayout, "translationY",
                        headerHeight, 0.0f).setDuration(250L);
                slideUpCreateLayout.setInterpolator(interpolation);

                final ObjectAnimator slideDownCreateLayout = ObjectAnimator.ofFloat(createNoteRootLayout, "translationY",
                        0.0f, headerHeight).setDuration(250L);
                slideDownCreateLayout.setInterpolator(interpolation);

                // Delays the second half of each transition
                ValueAnimator delay = ValueAnimator.ofInt(0, 1).setDuration(100L);

                enterEditAnimator = new AnimatorSet();
                // Entering edit mode slides the create bar down first, then the markup bar up.
                enterEditAnimator.play(slideDownCreateLayout).with(delay);
                enterEditAnimator.play(slideUpMarkup).after(delay);

                exitEditAnimator = new AnimatorSet();
                // Leaving edit mode reverses the order: the markup bar slides down first, then the
                // create bar comes back up.
                exitEditAnimator.play(slideDownMarkup).with(delay);
                exitEditAnimator.play(slideUpCreateLayout).after(delay);
            }
        });
    }
}
