/*
 * Shows the folder screen: a list with two header rows (a loading indicator and a new-folder row),
 * then the adapter's folder rows, then footer rows for all notes, recently deleted notes, bills
 * and reminders. FolderQueryHandler loads the folder cursor into mCursor, and list positions map
 * to its rows by subtracting HEADER_NUM; the same cursor feeds the duplicate-name list and the
 * footer positions. A content observer sets dirty flags, and refreshIfDirty, run from onResume or
 * the observer, reruns the folder, note-count and bill queries. A long press opens a menu to
 * delete, rename or recolor one folder, while edit mode lets the user check several folders and
 * delete them on a worker thread, which reports back through mHandler messages. Deleting encrypted
 * notes to the recycle bin first opens a lock-setting screen and finishes in onActivityResult.
 */
package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.autolink.AutolinkDialogHandler;
import com.android.notes.folder.FolderItem;
import com.android.notes.javabean.NoteRef;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.widget.FolderColorAdapter;
import com.android.notes.widget.FolderNameDialog;
import com.android.notes.widget.SearchTextSnippet;
import com.android.notes.widget.common.LoadingView;
import com.android.notes.widget.common.list.DragSortListView;
import com.android.notes.widget.common.list.animation.AnimationItem;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件 activity_folder 对应的碎片, 用于展示按文件夹分组的笔记视图
 *
 * @see Fragment
 * @see View.OnClickListener
 * @see AbsListView.OnScrollListener
 * @see AdapterView.OnItemClickListener
 */
public class NotesFolderFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    // layout of the "new folder" header item
    private RelativeLayout mHeaderLayout;
    // header view item: new a folder
    private NoteFolderListItem mNewFolderItem;
    /**
     * Footer frame owned by the activity; the show and hide animators slide it in and out as edit
     * mode starts and ends.
     */
    private FrameLayout mFooterFrame;
    private LinearLayout mFooterLayout;
    /**
     * Bill footer card; its count text is filled by mNotesBillQueryCallback and a tap opens
     * BillDetailsActivity through onClick.
     */
    private CardView mBillCard;
    private TextView mBillCountView;
    private CardView mAlarmCard;
    /**
     * First header row, added as non-selectable; its animation is resumed in onResume and paused
     * in onPause.
     */
    private LoadingView mLoadingView;
    /**
     * All-notes footer row; changeEditView dims it and makes it unclickable, and changeNormalView
     * restores it.
     */
    private NoteFolderListItem mNoteFolderHeaderView;
    /**
     * Recently deleted footer row; its side text shows the recycle-bin count from
     * mQueryRecycleNotesNumCallback.
     */
    private NoteFolderListItem mRecycleFolderItem;
    DragSortListView mFolderListView;
    FolderListAdapter mAdapter;

    /**
     * Request codes for the lock-setting screen; onActivityResult uses them to tell the
     * single-folder delete from the batch delete.
     */
    private static final int REQUEST_FOR_DELETE_SINGLE_FOLDER = 0;
    private static final int REQUEST_FOR_DELETE_MULTIL_FOLDER = 1;

    /**
     * Number of header views added in initHeadView (loading view and new-folder row); subtract it
     * from a list position to get a cursor row, e.g. position 3 is row 1. It must match the header
     * count if headers are added or removed.
     */
    private static final int HEADER_NUM = 2;
    /**
     * Host activity, cast to Notes in onAttach; used for toolbar, button and navigation calls and
     * to start other screens.
     */
    private Notes mActivity;
    // the application context
    private Context mContext;

    // query handler
    private FolderQueryHandler mQueryHandler;
    // database cursor
    protected Cursor mCursor;
    // the animotion
    private AnimatorSet mShowAnimatorSet;
    /**
     * The show set slides the footer frame up after a short delay; the hide set slides it down.
     * Both are built in initAnimators.
     */
    private AnimatorSet mHideAnimatorSet;
    /**
     * List position of the all-notes footer row, set in onQueryComplete to folder count +
     * HEADER_NUM; stays 0 until the first query completes.
     */
    private int mAllNotesPosition = 0;
    private int mAlarmPosition = 0;
    // list position of the recently deleted folder
    private int mRecyclePosition;

    // record click position
    private int mClickPosition;
    // if check all of mark the items
    private boolean mCheckAll = true;
    // if there is item of folder
    private boolean hasItem = true;
    // the delete dialog
    private AlertDialog mDeleteDialog;
    // the folder name input
    EditText mFolderNameEdit;
    // the new folder dialog
    AlertDialog mNewFolderDialog;
    // if is in editoring
    private boolean mIsEditView;
    // the folder color dialog
    private AlertDialog folderColorDialog;
    // long-clicked position in the cursor
    private int mLongClickPosition;
    // mLongClickFolderName
    private String mLongClickFolderName;
    // mLongClickFolderId
    private long mLongClickFolderId;
    // whether the list is scrolled away from the top
    private boolean isNotAtTop;

    private EditText mSearchEditText;
    private FolderNameDialog mFolderNameDialog;
    /**
     * Progress dialog shown by message 2 during a batch delete and dismissed by the task listener
     * in batchDeleteNotesInFolder.
     */
    private ProgressDialog mProgressDialog;

    private SearchTextSnippet mFolderNameSnippet;
    private SearchTextSnippet mFooterNameSnippet;
    private SearchTextSnippet mTimeSnippet;
    /**
     * Title text of the new-folder row; updateTextSize rescales it on every resume.
     */
    private SearchTextSnippet mHeaderNameSnippet;
    // whether the folders to delete contain encrypted notes
    private boolean mIsNeedNewPassword;
    // if system is in batch mode
    private boolean mIsBatchDelete = false;
    // the default folder name
    private String mDefaultFolderName;
    // a list to store folder names
    private ArrayList<String> mFolderNames;
    // record the note number
    private int mNotesNum;
    // if is in createing folder or renameing a folder
    private boolean mIsCreateView;
    /**
     * Drives the check boxes and selection animation of edit mode; attached to the list in
     * initListView and handed to the adapter.
     */
    private ListAnimationHelper mAnimationHelper;

    /**
     * Called by DragSortListView when removeItem runs; it does the actual folder delete through
     * the content resolver.
     */
    private DragSortListView.RemoveListener mFolderRemoveListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Deletes by mLongClickFolderId, not by which, so onCreateContextMenu must have saved
            // the folder id before removeItem is called.
            Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + mLongClickFolderId);
            NoteLog.debug("NotesFolderFragment", "the folderUri is " + folderUri);
            mContext.getContentResolver().delete(folderUri, null, null);
            VoiceUtils.playDeleteSound();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_note_toast), Toast.LENGTH_SHORT).show();
            // mCursor still holds the row count from before this delete, so a count of 1 or less
            // marks the list as having no folder items.
            if (mCursor != null && mCursor.getCount() <= 1) {
                hasItem = false;
                mActivity.updateRightButton();
            }
            mActivity.refreshFolderFragment();
        }
    };

    /**
     * Receives the BillQueryTask results started by refreshIfDirty and writes the count into the
     * bill card; the flag-and-name path and error codes both show zero.
     */
    private BillQueryListener mNotesBillQueryCallback = new BillQueryListener() {
        @Override
        public void onCursorLoaded(Cursor cursor) {
            // Drops the result once the activity is finishing or before the card exists, since
            // initHeadView creates it.
            if (mActivity == null || mActivity.isFinishing() || mBillCard == null || cursor == null) {
                return;
            }
            // The bill count is the number of rows in the returned cursor, formatted with
            // StaticUtils.formatNumberGroup.
            int count = cursor.getCount();
            NoteLog.debug("NotesFolderFragment", "NotesBillQuery Success count: " + count);
            mBillCountView.setText(StaticUtils.formatNumberGroup(count));
        }

        @Override
        public void onFlagAndName(boolean flag, String name, long bookId) {
            if (mActivity == null || mActivity.isFinishing() || mBillCard == null) {
                return;
            }
            mBillCountView.setText(StaticUtils.formatNumberGroup(0L));
        }

        @Override
        public void onCodeChanged(int code) {
            NoteLog.error("NotesFolderFragment", "query fail:" + code);
            mBillCountView.setText(StaticUtils.formatNumberGroup(0L));
        }

        @Override
        public void onMapLoaded(HashMap<String, String> map) {
            NoteLog.debug("NotesFolderFragment", "all prop is here");
        }
    };

    /**
     * Delete action for edit mode: if every checked folder is empty, the plain confirm dialog is
     * shown; otherwise the dialog that sends notes to the recycle bin or moves them to folder 0.
     */
    protected View.OnClickListener editClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            NoteLog.debug("NotesFolderFragment", "----delete folder button has been touched----");
            if (mIsEditView) {
                int mCheckedFolderNum = mAdapter.getSelectedItemCount();
                if (mAdapter.isSelectedFolderEmpty()) {
                    showDeleteMultiFoldersDialog(mCheckedFolderNum);
                } else {
                    showDeleteFoldersDialog(mCheckedFolderNum);
                }
            }
        }
    };
    /**
     * Main-thread handler for worker results: 0 leaves edit mode, 1 reloads folders and counts
     * after a batch delete, 2 shows the delete progress, 3 refreshes the adapter after a color
     * change. onDestroy clears it and sets it to null, which is why workers copy it to a local and
     * check for null.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    changeNormalView();
                    break;
                case 1:
                    // Reload order: start the folder query, start both count queries, then refresh
                    // the adapter rows; the new folder cursor arrives later in onQueryComplete.
                    reloadFolders();
                    queryNotesNum();
                    refreshAdapter();
                    mActivity.refreshFolderFragment();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_note_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showDeletingProgress();
                    break;
                case 3:
                    refreshAdapter();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = mSearchEditText.getText().toString();
            String genarlString = FileUtils2.substringBeforeEmoji(text);
            if (genarlString != null) {
                mSearchEditText.setText(genarlString);
                mSearchEditText.setSelection(genarlString.length());
                Toast.makeText(mContext, mContext.getString(R.string.not_normal_text), Toast.LENGTH_SHORT).show();
                text = genarlString;
            }

            if (text != null && text.trim().length() == 0) {
                if (mFolderNameDialog != null) {
                    mFolderNameDialog.getButton(true).setEnabled(false);
                }
            } else {
                if (mFolderNameDialog != null) {
                    mFolderNameDialog.getButton(true).setEnabled(true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Watches the name field of the create and rename dialog, created in showNewFolderDialog.
     */
    private TextWatcher mFolderNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = mFolderNameEdit.getText().toString();
            // When substringBeforeEmoji returns a string, the field is reset to it with the caret
            // at its end and a toast is shown; setText here fires this watcher again with the new
            // text.
            String genarlString = FileUtils2.substringBeforeEmoji(text);
            if (genarlString != null) {
                mFolderNameEdit.setText(genarlString);
                mFolderNameEdit.setSelection(genarlString.length());
                Toast.makeText(mContext, mContext.getString(R.string.not_normal_text), Toast.LENGTH_SHORT).show();
                text = genarlString;
            }

            // OK is disabled for blank or whitespace-only names, so bindPositiveButton's
            // empty-name fallback is reached only if the button is pressed while enabled.
            if (text != null && text.trim().length() == 0) {
                mNewFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                mNewFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // bill data has changed
    private boolean mIsBillNotesDirty = true;
    // folder or note data has changed
    private boolean mIsFolderNotesDirty = true;
    /**
     * Receives the total note count started by queryNotesNum; updateToolbar then shows search only
     * when the count is above zero.
     */
    private QueryCallback mQueryNotesNumCallback = new QueryCallback() {
        public void onLoaded(Cursor cursor) {
            if (mActivity == null || mActivity.isFinishing() || cursor == null) {
                return;
            }
            // The count is the cursor's row count; an empty result comes through onEmpty and is
            // stored as 0.
            mNotesNum = cursor.getCount();
            NoteLog.debug("NotesFolderFragment", "queryNotesNumData onQuerySuccess count: " + mNotesNum);
            updateToolbar();
        }

        public void onEmpty() {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            NoteLog.debug("NotesFolderFragment", "queryNotesNumData , notes num is 0");
            mNotesNum = 0;
            updateToolbar();
        }

        public void onError(int errorCode) {
            NoteLog.error("NotesFolderFragment", "queryNotesNumData fail:" + errorCode);
        }
    };
    private QueryCallback mPendingNotesCallback = null;
    // the recycle number
    private QueryCallback mQueryRecycleNotesNumCallback = new QueryCallback() {
        // Writes the recycle-bin row count as the recently deleted row's side text; onEmpty writes
        // 0 the same way.
        public void onLoaded(Cursor cursor) {
            if (mActivity == null || mActivity.isFinishing() || cursor == null) {
                return;
            }
            int recycleNotesNum = cursor.getCount();
            NoteLog.debug("NotesFolderFragment", "queryRecycleNotesNumData onQuerySuccess count: " + recycleNotesNum);
            mRecycleFolderItem.setDateText(StaticUtils.formatNumberGroup(recycleNotesNum), false);
        }

        public void onEmpty() {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            NoteLog.debug("NotesFolderFragment", "queryRecycleNotesNumData , recycle num is 0");
            mRecycleFolderItem.setDateText(StaticUtils.formatNumberGroup(0L), false);
        }

        public void onError(int errorCode) {
            NoteLog.debug("NotesFolderFragment", "queryRecycleNotesNumData fail:" + errorCode);
        }
    };
    private QueryCallback mPendingRecycleCallback = null;
    // the observer
    private ContentObserver mContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            NoteLog.debug("NotesFolderFragment", "<onChange> selfChange=" + selfChange + ", uri=" + uri);
            // Only exact URI matches count: a descendant URI, delivered because registerObservers
            // passes true, matches no branch and changes no flag.
            boolean isFolder = false;
            if (uri.compareTo(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI) == 0) {
                isFolder = true;
            }
            // Both bill URIs only set the bill flag, which refreshIfDirty handles on the next
            // resume.
            if (uri.compareTo(VivoNotesContract.NOTIFY_BILL_UPDATE_URI) == 0) {
                mIsBillNotesDirty = true;
                isResumed();
            } else if (uri.compareTo(VivoNotesContract.NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI) == 0) {
                mIsBillNotesDirty = true;
            } else if (uri.compareTo(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI) != 0 && !isFolder) {
                // The external note URI only marks folder data dirty, so the reload waits for the
                // next onResume.
                if (uri.compareTo(VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI) == 0 || isFolder) {
                    mIsFolderNotesDirty = true;
                }
            } else {
                // The note URI and the folder URI mark folder data dirty and reload at once when
                // the fragment is resumed.
                mIsFolderNotesDirty = true;
                if (isResumed()) {
                    refreshIfDirty();
                }
            }
        }
    };

    /**
     * Keeps the host as Notes for UI calls and the application context for resources and the
     * content resolver.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Notes) context;
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Sets the same two fields as the Context overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (Notes) activity;
        mContext = activity.getApplicationContext();
    }

    /**
     * Observers register here, before the view exists, and are removed in onDestroy; until the
     * fragment is resumed, changes only set dirty flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerObservers();
    }

    /**
     * Order matters: initListView creates the list, adapter and query handler and reads the footer
     * frame, which initAnimators measures and to which initHeadView adds the header and footer
     * views.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_folder, null);
        initListView(view);
        initAnimators();
        initHeadView(inflater);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The context menu belongs to the list view being destroyed; the next onCreateView
        // registers the new list through initListView.
        unregisterContextMenu(mFolderListView);
        if (mQueryHandler != null) {
            // Pending query results are dropped: after the view is gone onQueryComplete only closes their cursors.
            mQueryHandler.mDropResults = true;
        }
    }

    /**
     * The order of addHeaderView and addFooterView calls fixes the list positions used elsewhere:
     * 0 loading view, 1 new-folder row, then the folder rows, then all notes, recently deleted,
     * bills and reminders.
     */
    private void initHeadView(LayoutInflater inflater) {
        NoteLog.debug("NotesFolderFragment", "<initHeadView>");
        mLoadingView = new LoadingView(mActivity);
        mLoadingView.setPaddingRelative(mLoadingView.getPaddingStart(), mLoadingView.getPaddingTop(), mLoadingView.getPaddingEnd(), StaticUtils.dipToPx(mContext, 10));
        // Added with null data and isSelectable false, so taps on it never reach onItemClick, yet
        // it still counts toward HEADER_NUM.
        mFolderListView.addHeaderView(mLoadingView, null, false);

        StaticUtils.isOverseasRom();
        mNewFolderItem = (NoteFolderListItem) inflater.inflate(R.layout.note_folder_list_item, null);
        mHeaderLayout = (RelativeLayout) mNewFolderItem.findViewById(R.id.list_item_layout);
        mHeaderNameSnippet = (SearchTextSnippet) mNewFolderItem.findViewById(R.id.content);
        mNewFolderItem.setContent(mContext.getString(R.string.createFolder));
        mNewFolderItem.setFolderColorIconView(R.drawable.vd_new_folder);
        mNewFolderItem.hideArrow();
        // Marks the row as a header so onBindItem hides its check box in edit mode.
        mNewFolderItem.setHeadViewFlag(true);
        mFolderListView.addHeaderView(mNewFolderItem);
        StaticUtils.switchViewNightMode((ImageView) mNewFolderItem.findViewById(R.id.folder_color_icon), 0);
        // Taps go to this fragment's onClick, which opens the new-folder dialog.
        mNewFolderItem.setOnClickListener(this);
        mNewFolderItem.setBackground(getResources().getDrawable(R.drawable.sl_headview_background));
        // After the folders: all notes (mAllNotesPosition), then recently deleted (mRecyclePosition).
        mNoteFolderHeaderView = addFooterItem(inflater, R.string.all_notes);
        mRecycleFolderItem = addFooterItem(inflater, R.string.notes_recently_deleted);
        // the bills' entry with their count (mNotesBillQueryCallback), then the reminders' entry,
        // below the folders so that the rows keep their positions
        mBillCard = addFooterCard(R.string.bill_folder);
        mBillCountView = new TextView(mActivity);
        // The count view is aligned to the card's end edge, beside the title added by
        // addFooterCard.
        mBillCard.addView(mBillCountView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        mAlarmCard = addFooterCard(R.string.note_reminder);
    }

    /** A padded card with its title below the list's rows; a tap goes to onClick. */
    private CardView addFooterCard(int name) {
        // The same padding on all four sides, taken from the list row padding dimension.
        int padding = getResources().getDimensionPixelSize(R.dimen.notes_list_item_padding);
        CardView card = new CardView(mActivity);
        card.setContentPadding(padding, padding, padding, padding);
        TextView title = new TextView(mActivity);
        title.setText(name);
        card.addView(title);
        card.setOnClickListener(this);
        mFolderListView.addFooterView(card);
        return card;
    }

    /**
     * Inflates a standard folder row with the given title and appends it as a footer; the caller
     * keeps the item for later dimming and count updates.
     */
    private NoteFolderListItem addFooterItem(LayoutInflater inflater, int name) {
        NoteFolderListItem item = (NoteFolderListItem) inflater.inflate(R.layout.note_folder_list_item, null);
        item.setContent(mContext.getString(name));
        mFolderListView.addFooterView(item);
        return item;
    }

    /**
     * Builds the adapter, query handler and selection animation for the list; it must run before
     * initHeadView and initAnimators, which use the list and the footer frame it reads.
     */
    private void initListView(View view) {
        mFooterFrame = mActivity.markupViewParent;
        mFooterLayout = mActivity.bottomLayout;
        mAdapter = new FolderListAdapter(mActivity, -1);
        mAnimationHelper = new ListAnimationHelper(mContext);
        mFolderNames = new ArrayList<String>();
        // AsyncQueryHandler delivers results on the thread that created it, so onQueryComplete
        // runs on the main thread and can touch the views.
        mQueryHandler = new FolderQueryHandler(mContext.getContentResolver());
        mFolderListView = (DragSortListView) view.findViewById(R.id.note_folder_list);
        mFolderListView.setAdapter(mAdapter);
        // removeItem on the list calls mFolderRemoveListener, which deletes the folder.
        mFolderListView.setRemoveListener(mFolderRemoveListener);
        mAnimationHelper.attachList(mFolderListView);
        mAnimationHelper.setCheckDrawable(R.drawable.vigour_btn_check);
        mAnimationHelper.setCheckLeftMargin(getResources().getDimensionPixelSize(R.dimen.list_item_check_box_left_comp));
        mAnimationHelper.setCheckRightMargin(getResources().getDimensionPixelSize(R.dimen.list_item_check_box_right_comp));
        mAnimationHelper.setAnimationCallback(new ListAnimationHelper.AnimationCallback() {
            // Cleared through setAnimateEnabled; while false, onBindItem leaves check visibility
            // as it was and only attaches the content view.
            private boolean animate = true;

            public void onStateChanged(boolean isInScrollerMode) {
            }

            @Override
            public void onBindItem(AnimationItem item, View container) {
                NoteFolderListItem listItem = (NoteFolderListItem) container;
                if (animate) {
                    // Header rows and rows made unclickable (all notes and recently deleted during
                    // edit mode) get an invisible check box.
                    if (listItem.getHeadViewFlag()) {
                        item.setCheckVisibility(View.INVISIBLE);
                    } else {
                        if (listItem.getItemClickable()) {
                            item.setCheckVisibility(View.VISIBLE);
                        } else {
                            item.setCheckVisibility(View.INVISIBLE);
                        }
                    }
                }
                item.attachContent(listItem.getContentView());
            }

            public void setAnimateEnabled(boolean enabled) {
                animate = enabled;
            }

            public void onScrollProgress(float scrollProgress, boolean isUp) {
            }
        });

        // Only above ROM version 5.0 does the helper animate and deliver multi-item selections to
        // onMultiItemsSelected.
        if (StaticUtils.getRomVersion() > 5.0f) {
            mAnimationHelper.setAnimationEnabled(true);
            mAnimationHelper.setSelectionListener((items, isSelect) -> onMultiItemsSelected(items, isSelect));
        }

        mFolderListView.setOnItemClickListener(this);
        mFolderListView.setDividerHeight(0);
        mFolderListView.setOnScrollListener(this);
        registerContextMenu(mFolderListView);

        setListTopPadding();
    }

    /**
     * Adds the title-layout padding to the existing top padding rather than replacing it; with
     * clipToPadding off, rows scroll into the padded area instead of being cut at its edge.
     */
    private void setListTopPadding() {
        mFolderListView.setPaddingRelative(mFolderListView.getPaddingStart(), mFolderListView.getPaddingTop() + mContext.getResources().getDimensionPixelSize(R.dimen.note_max_title_layout_top_padding), mFolderListView.getPaddingEnd(), mFolderListView.getPaddingBottom());
        mFolderListView.setClipToPadding(false);
    }

    /**
     * Applies a batch of selection changes from the animation helper while editing: each list
     * position becomes cursor row position - HEADER_NUM, whose _id is checked or unchecked in the
     * adapter.
     */
    private void onMultiItemsSelected(List<Integer> items, boolean isSelect) {
        NoteLog.debug("NotesFolderFragment", "<onMultiItemsSelected> items: " + items + "; isSelected: " + isSelect);
        if (mIsEditView) {

            if (mCursor == null) {
                NoteLog.error("NotesFolderFragment", "<onItemClick> cursor == null, return");
                return;
            }
            int size = mCursor.getCount();
            NoteLog.debug("NotesFolderFragment", "<onItemClick> cursor count: " + size);
            for (int position : items) {
                VcdAssistantUtils.sendEventWithVarargs("037|003|01|040", true, "folder_type", String.valueOf(position));
                // The first position outside the folder rows ends the method, so later positions
                // in the same batch are not applied and the title is not updated.
                if (position - HEADER_NUM < 0 || position - HEADER_NUM >= size) {
                    NoteLog.error("NotesFolderFragment", "<onItemClick> CursorIndexOutOfBounds！");
                    return;
                }
                // Moves the shared mCursor, so code that reads the current row afterwards sees
                // this row.
                mCursor.moveToPosition(position - HEADER_NUM);
                if (!isSelect) {// cancel selected
                    mAdapter.setFolderChecked(mCursor.getString(mCursor.getColumnIndex("_id")), false);
                } else {// select folder id
                    mAdapter.setFolderChecked(mCursor.getString(mCursor.getColumnIndex("_id")), true);
                    mClickPosition = position - HEADER_NUM;
                }
            }
            updateSelectionTitle();
        }
    }

    /**
     * Rebuilds the edit-mode toolbar from the adapter's selection count: with any selection the
     * bottom buttons are on and the title shows the count, as a bare number on overseas ROMs.
     */
    private void updateSelectionTitle() {
        int itemCount = mAdapter.getSelectedItemCount();
        if (itemCount > 0) {
            mActivity.enableBottomButtons();
            String title = StaticUtils.isOverseasRom() ? String.valueOf(itemCount) : getString(R.string.selectedNotesItems, itemCount);
            mActivity.setCenterText(title);
            // The left button reads unselect-all only when the count equals the cursor rows minus
            // one, e.g. 5 folders with 4 checked; mCheckAll follows the button.
            if (itemCount == mCursor.getCount() - 1) {
                mCheckAll = true;
                mActivity.setLeftButtonText(getString(R.string.title_unselect_all));
            } else {
                mCheckAll = false;
                mActivity.setLeftButtonText(getString(R.string.title_select_all));
            }
        } else {
            mCheckAll = false;
            mActivity.disableBottomButtons();
            mActivity.setCenterText(getString(R.string.selectNotes));
            mActivity.setLeftButtonText(getString(R.string.title_select_all));
        }
    }


    /**
     * Sets up the footer frame slides; measure(0, 0) passes UNSPECIFIED specs, giving the frame's
     * natural height before layout, and that height is the slide distance.
     */
    private void initAnimators() {
        mFooterFrame.measure(0, 0);
        int height = mFooterFrame.getMeasuredHeight();
        PathInterpolator interpolator = new PathInterpolator(0.4f, 0.14f, 0.2f, 1.0f);
        // Show slide: from one frame height below to its place over 250 ms; the listener makes the
        // frame visible when the slide starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFooterFrame, "translationY", height, 0).setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (mFooterFrame != null) {
                    mFooterFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.setInterpolator(interpolator);
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(mFooterFrame, "translationY", 0, height).setDuration(250);
        outAnimator.setInterpolator(interpolator);
        ValueAnimator dimAnimator = ValueAnimator.ofInt(0, 1).setDuration(100);
        mShowAnimatorSet = new AnimatorSet();
        // The show slide waits for the 100 ms value animator to finish, while the hide slide runs
        // alongside it.
        mShowAnimatorSet.play(animator).after(dimAnimator);
        mHideAnimatorSet = new AnimatorSet();
        mHideAnimatorSet.play(outAnimator).with(dimAnimator);
    }

    /**
     * @see AdapterView.OnItemClickListener
     * @param parent AdapterView
     * @param view View
     * @param position click item position
     * @param id the identifer
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VcdAssistantUtils.sendEventWithVarargs("037|003|01|040", true, "folder_type", String.valueOf(position));
        NoteLog.debug("NotesFolderFragment", "<onItemClick> position: " + position + ", mIsEditView:" + mIsEditView);
        // In edit mode a tap toggles the tapped folder's check by its _id; otherwise the position
        // picks a footer destination or opens a folder.
        if (mIsEditView) {
            if (mCursor == null) {
                NoteLog.error("NotesFolderFragment", "<onItemClick> cursor == null, return");
                return;
            }

            int size = mCursor.getCount();
            NoteLog.debug("NotesFolderFragment", "<onItemClick> cursor count: " + size);
            // Rejects header and footer positions: with 3 folders, only positions 2, 3 and 4 map
            // to rows 0 to 2.
            if (position - HEADER_NUM < 0 || position - HEADER_NUM >= size) {
                NoteLog.error("NotesFolderFragment", "<onItemClick> CursorIndexOutOfBounds！");
                return;
            }
            mCursor.moveToPosition(position - HEADER_NUM);
            if (mAdapter.isFolderChecked(mCursor.getString(mCursor.getColumnIndex("_id")))) {
                mAdapter.setFolderChecked(mCursor.getString(mCursor.getColumnIndex("_id")), false);
            } else {
                mAdapter.setFolderChecked(mCursor.getString(mCursor.getColumnIndex("_id")), true);
                mClickPosition = position - HEADER_NUM;
            }
            updateSelectionTitle();
        } else {
            // alarm position
            if (position == mAlarmPosition) {
                Intent myIntent = new Intent(mActivity, AlarmListActivity.class);
                mActivity.startActivity(myIntent);
                return;
            }

            // all notes position
            if (position == mAllNotesPosition) {
                Intent intent = new Intent(mActivity, NotesListActivity.class);
                Bundle bundle = new Bundle();
                // The isallnote flag is sent in place of a folder id and name.
                bundle.putBoolean("isallnote", true);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "3");
                return;
            }

            NoteLog.debug("NotesFolderFragment", "<onItemClick> mRecyclePosition: " + mRecyclePosition);
            // Opening the recently deleted row also records it as visited and clears its
            // new-function marker.
            if (position == mRecyclePosition) {
                NoteLog.debug("NotesFolderFragment", "<onItemClick> recent delete folder");
                NotesUtils.markRecentlyDeleteFolderVisited();
                mRecycleFolderItem.updateNewFunctionIcon(false, 2);
                VcdAssistantUtils.sendEvent("001|001|01|040", true);
                Intent intent = new Intent(mActivity, NotesListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_recycle", true);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "5");
                return;
            }
            if (mCursor != null) {
                int clickPosition = position - HEADER_NUM;
                // startNotesListActivity reads the folder id and name from the cursor's current
                // row, so the move must come first.
                mCursor.moveToPosition(clickPosition);
                startNotesListActivity(clickPosition);
                if(clickPosition == 0){
                    VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "4");
                }else {
                    VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "6");
                }
            } else {
                NoteLog.error("NotesFolderFragment", "onItemClick error, cursor is null!");
            }
        }
    }

    /**
     * @see View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Views given this listener in initHeadView and addFooterCard deliver their taps here;
        // each branch opens its screen and reports an event.
        if (v == mBillCard) {
            NoteLog.debug("NotesFolderFragment", "<onClick> mBillCard");
            mActivity.startActivity(new Intent(mActivity, BillDetailsActivity.class));
            VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "1");
        } else if (v == mAlarmCard) {
            NoteLog.debug("NotesFolderFragment", "<onClick> mAlarmCard");
            mActivity.startActivity(new Intent(mActivity, AlarmListActivity.class));
            VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "2");
        } else if (v == mNoteFolderHeaderView) {
            NoteLog.debug("NotesFolderFragment", "<onClick> mNoteFolderHeaderView");
            Intent intent = new Intent(mActivity, NotesListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isallnote", true);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
            VcdAssistantUtils.sendEventWithVarargs("044|001|01|040", true, "module_name", "3");
        } else if (v == mNewFolderItem) {
            VcdAssistantUtils.sendEventWithVarargs("037|002|01|040",true,new String[0]);
            // newFolder sets create mode before showing the dialog, so OK inserts rather than
            // renames.
            newFolder();
        }
    }

    /**
     * @param mCheckedFolderNum int
     */
    private void showDeleteMultiFoldersDialog(int mCheckedFolderNum) {
        // Confirm dialog used when every checked folder is empty; it uses the single-folder text
        // for one folder and the count text otherwise.
        String dialogMsg = null;
        if (mCheckedFolderNum == 1) {// one empty folder is checked
            dialogMsg = mContext.getString(R.string.dialog_del_folder_message);
        } else {
            dialogMsg = mContext.getString(R.string.dialog_del_morefolder_message, mCheckedFolderNum);
        }

        AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(dialogMsg).setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // With no notes in the checked folders, the flag only picks the branch for notes;
                // the checked folders are deleted either way.
                batchDeleteNotesInFolder(false);
            }
        }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
    }

    /**
     * @param mCheckedFolderNum int
     */
    private void showDeleteFoldersDialog(int mCheckedFolderNum) {
        // Reset for each dialog so an earlier dialog's encrypted flag does not carry over.
        mIsNeedNewPassword = false;
        String dialogTitle = null;

        if (mCheckedFolderNum == 1) {// one empty folder is checked
            dialogTitle = mContext.getString(R.string.dialog_del_folder_message);
        } else {
            dialogTitle = mContext.getString(R.string.dialog_del_morefolder_message, mCheckedFolderNum);
        }
        Cursor cursor = null;
        try {
            // Lists every folder holding an encrypted note not yet in the recycle bin; if any of
            // them is checked, the title changes and the recycle choice needs the lock screen
            // first.
            cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"distinct folderID"}, "dirty<2 AND has_passwd<2 AND isEncrypted =1", null, null);
            if (cursor != null) {// have folder
                // Stops at the first checked match; one encrypted folder is enough to switch the
                // title.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String folderId = cursor.getString(cursor.getColumnIndex("folderID"));

                    if (mAdapter.isFolderChecked(folderId)) {
                        dialogTitle = getString(R.string.dialog_del_encrypted_folder_message);
                        mIsNeedNewPassword = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("NotesFolderFragment", "---deleteSelectedFolders Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DeleteFolderAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View titleView = inflater.inflate(R.layout.delete_folder_title, null);
        TextView deleteTitle = (TextView) titleView.findViewById(R.id.delete_title);
        deleteTitle.setText(dialogTitle);
        TextView deleteTips = (TextView) titleView.findViewById(R.id.delete_tips);
        StringBuilder sb = new StringBuilder();
        sb.append(deleteTips.getText().toString());
        // With auto-sync on, an extra line is appended to the tips text from the layout.
        boolean isNoteAutoSyncOn = StaticUtils.getNoteAutoSyncOn(mContext);
        if (isNoteAutoSyncOn) {
            sb.append(mContext.getString(R.string.dialog_delete_folder_content));
        }
        deleteTips.setText(sb.toString());
        builder.setCustomTitle(titleView);

        // Item 0 sends the notes to the recycle bin, through the lock-setting screen first when
        // encrypted notes are involved; item 1 deletes the folders and moves their notes to folder
        // 0; any other index dismisses.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (mIsNeedNewPassword) {
                        // Set before leaving so that changeNormalView during onPause and onResume
                        // keeps edit mode and the checked folders for the batch delete in
                        // onActivityResult.
                        mIsBatchDelete = true;
                        launchSettings(REQUEST_FOR_DELETE_MULTIL_FOLDER);
                    } else {
                        batchDeleteNotesInFolder(true);
                        NotesUtils.resetFolderCountCache();
                    }
                    return;
                }
                if (which == 1) {
                    batchDeleteNotesInFolder(false);
                    NotesUtils.resetFolderCountCache();
                    return;
                }
                dialog.dismiss();
            }
        };
        builder.setCancelable(true);
        builder.setItems(R.array.deleteFolderNewItems, listener);
        // The builder's items become a bottom dialog, kept in mDeleteDialog so changeNormalView
        // and onDestroy can close it.
        mDeleteDialog = AutolinkDialogHandler.createBottomDialog(builder);
        showDialog(mDeleteDialog);
    }

    /**
     * start NotesListActivity
     *
     * @param clickPosition the click position
     */
    private void startNotesListActivity(int clickPosition) {
        // A negative clickPosition sends an empty bundle; otherwise the cursor must already sit on
        // the folder row. Any failure is logged and no screen opens.
        try {
            Intent intent = new Intent(mActivity, NotesListActivity.class);
            Bundle bundle = new Bundle();
            if (clickPosition >= 0) {

                long folderId = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String folderName = mCursor.getString(mCursor.getColumnIndex("folder_name"));
                bundle.putLong("folderid", folderId);
                bundle.putString("foldername", folderName);
            }
            NoteLog.debug("NotesFolderFragment", "=onItemClick==startNotesListActivity==clickPosition=" + clickPosition);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            NoteLog.error("NotesFolderFragment", "startNotes==Exception=" + e);
        }
    }

    /**
     * Called for the activity's edit action. The first call enters edit mode: it dims the
     * all-notes and recently deleted rows, drops the context menu, switches to multiple choice and
     * slides in the footer frame.
     */
    public void changeEditView() {
        NoteLog.debug("NotesFolderFragment", "<changeEditView>");
        if (mActivity != null) {
            mActivity.animateNavigationView(false);
        }
        if (mNoteFolderHeaderView != null) {
            mNoteFolderHeaderView.setItemClickable(false);
            mNoteFolderHeaderView.setAlpha(0.3f);
        }
        if (mRecycleFolderItem != null) {
            mRecycleFolderItem.setItemClickable(false);
            mRecycleFolderItem.setAlpha(0.3f);
        }
        if (mFolderListView != null) {
            unregisterContextMenu(mFolderListView);
            refreshAdapter();
            if (!mIsEditView) {
                if (mFolderListView.getCount() > 0) {
                    changeMarkedState(true);
                }
                mFolderListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                mAnimationHelper.prepareSelection();
                mShowAnimatorSet.start();
                mAdapter.setAnimationHelper(mAnimationHelper);
                mActivity.setCenterText(mContext.getString(R.string.selectNotes));
                mActivity.setSearchViewEnabled(false);
            } else {
                // action when pressing "cancel" button.
                if (mActivity.getLeftButtonText().equals(mContext.getString(R.string.title_select_all))) {
                    mCheckAll = false;
                } else if (mActivity.getLeftButtonText().equals(mContext.getString(R.string.title_unselect_all))) {
                    mCheckAll = true;
                }
                if (!mCheckAll) {
                    // change to true
                    setAllItemSelected(true);
                    mCheckAll = true;
                } else {
                    // change to false
                    setAllItemSelected(false);
                    mCheckAll = false;
                }
            }
        }
        // The new-folder row stops responding while editing; changeNormalView makes it tappable
        // again.
        if (mNewFolderItem != null) {
            mNewFolderItem.setNewCreateFolderClickable(false);
        }
    }

    /**
     * Set all folders to "selected" state or "unselected"
     *
     * @param isChecked True if set to "selected"; False if set to "unselected"
     */
    private void setAllItemSelected(boolean isChecked) {
        // Checks or unchecks every adapter folder while editing, and sets list positions
        // HEADER_NUM through count + HEADER_NUM - 1.
        if (mIsEditView) {
            mAdapter.selectAllFolders(isChecked);
        }
        int selectedItemCount = mAdapter.getCount();
        for (int i = HEADER_NUM; i < selectedItemCount + HEADER_NUM; i++) {
            mFolderListView.setItemChecked(i, isChecked);
        }

        // The title shows count - 1, e.g. 4 adapter rows check positions 2 to 5 and show 3.
        if (isChecked) {
            mActivity.enableBottomButtons();
            String title = StaticUtils.isOverseasRom() ? String.valueOf(selectedItemCount -1) : getString(R.string.selectedNotesItems, selectedItemCount -1);
            mActivity.setCenterText(title);
            mActivity.setLeftButtonText(mContext.getString(R.string.title_unselect_all));
        } else {
            mActivity.disableBottomButtons();
            mActivity.setCenterText(mContext.getString(R.string.selectNotes));
            mActivity.setLeftButtonText(mContext.getString(R.string.title_select_all));
        }
    }

    /**
     * Leaves edit mode unless a batch delete is waiting on the lock screen (mIsBatchDelete).
     * changeMarkedState(false) clears mIsEditView before calling back here, so the nested call
     * runs only the dialog and new-folder parts below.
     */
    public void changeNormalView() {
        NoteLog.debug("NotesFolderFragment", "changeNormalView mIsEditView:" + mIsEditView + ", mIsBatchDelete:" + mIsBatchDelete);
        if (mActivity != null) {
            mActivity.animateNavigationView(true);
        }
        try {
            if (mIsEditView && !mIsBatchDelete) {
                if (mNoteFolderHeaderView != null) {
                    mNoteFolderHeaderView.setItemClickable(true);
                    mNoteFolderHeaderView.setAlpha(1.0f);
                }
                if (mRecycleFolderItem != null) {
                    mRecycleFolderItem.setItemClickable(true);
                    mRecycleFolderItem.setAlpha(1.0f);
                }
                registerContextMenu(mFolderListView);
                View view = mFolderListView;
                refreshAdapter();
                changeMarkedState(false);
                // Ends the helper's selection animation, mirroring prepareSelection in
                // changeEditView.
                mAnimationHelper.finishSelection();
                mActivity.exitEditMode();
                mActivity.setSearchViewEnabled(true);
                // Slides the footer frame back down.
                mHideAnimatorSet.start();
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("NotesFolderFragment", "changeNormalView FAILED!", e);
        }

        // Runs in every case: an open delete dialog is closed and the new-folder row becomes
        // tappable again.
        if (mDeleteDialog != null) {
            if (mDeleteDialog.isShowing()) {
                mDeleteDialog.cancel();
            }
        }
        if (mNewFolderItem != null) {
            mNewFolderItem.setNewCreateFolderClickable(true);
        }
    }

    /**
     * Scrolls smoothly to the first row, the loading header.
     */
    public void returnToTop() {
        NoteLog.debug("NotesFolderFragment", "returnToTop");
        if (mFolderListView != null) {
            mFolderListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Switches the list between selection mode and normal mode
     *
     * @param isCheckedFolderedit true to enter selection mode
     */
    private void changeMarkedState(boolean isCheckedFolderedit) {
        // Switches the adapter between select and normal mode; returns at once when the mode is
        // unchanged, and clears the selection on every real change.
        NoteLog.debug("NotesFolderFragment", "changeMarkedState mIsEditView:" + isCheckedFolderedit);
        if (mIsEditView == isCheckedFolderedit) {
            return;
        }
        // Set before changeNormalView so that its edit-mode block is skipped on the nested call.
        mIsEditView = isCheckedFolderedit;
        if (mIsEditView) {
            if (mActivity != null) {
                mActivity.disableBottomButtons();
            }
        } else {
            changeNormalView();
        }
        mAdapter.setSelectMode(mIsEditView);
        mAdapter.selectAllFolders(false);
    }

    /**
     * hold to delete folder or rename folder
     *
     * @param menu the menu
     * @param v the view
     * @param menuInfo the information
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Offers delete, rename and color only for folder rows after the first: position -
        // HEADER_NUM must be above 0 and the position below the all-notes row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        NoteLog.debug("NotesFolderFragment", "onCreateContextMenu info.position: " + info.position);
        VcdAssistantUtils.sendEventWithVarargs("037|003|13|040",true,"folder_type", String.valueOf(info.position));
        mLongClickPosition = info.position - HEADER_NUM;
        if (mLongClickPosition <= 0) {// longClick the headFirst and headSecond
            return;
        }

        // With 3 folders (positions 2 to 4, all notes at 5, recycle at 6), long-pressing 3 or 4
        // opens the menu; 2, the headers and the footers do not.
        if (info.position >= mRecyclePosition - 1) {// longClick all folder and recent delete
            return;
        }

        if (mCursor == null) {
            return;
        }
        // The name and id are saved because rename, color and delete act on these fields later,
        // after the cursor may have moved.
        mCursor.moveToPosition(mLongClickPosition);

        String folderName = mLongClickFolderName = mCursor.getString(mCursor.getColumnIndex("folder_name"));
        mLongClickFolderId = mCursor.getLong(mCursor.getColumnIndex("_id"));
        if (!StaticUtils.isFtOs12OrLater()) {
            menu.setHeaderTitle(folderName);
        }
        // Item ids 1, 2 and 3 are matched in onContextItemSelected.
        menu.add(0, 1, 0, mContext.getString(R.string.dialog_del_title)).setIcon(R.drawable.sl_delete_context_menu);
        menu.add(0, 2, 0, mContext.getString(R.string.dialog_rename_title)).setIcon(R.drawable.sl_rename_context_menu);
        menu.add(0, 3, 0, mContext.getString(R.string.set_the_color)).setIcon(R.drawable.sl_folder_color_menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Handles the selected item of the context menu
     *
     * @see MenuItem
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item clicks are offered to each fragment until one returns true; returning false
        // when this fragment is not the visible one lets another fragment handle the click.
        NoteLog.debug("NotesFolderFragment", "---onContextItemSelected---getUserVisibleHint()=" + getUserVisibleHint());
        if (!getUserVisibleHint()) {
            return false;
        }
        switch (item.getItemId()) {
            case 1: {
                // Folders without notes get the simple confirm; others get the recycle or move
                // choice.
                int noteCount = mAdapter.getFolderNoteCount(mLongClickPosition);
                NoteLog.debug("NotesFolderFragment", "the delete menu press, note count=" + noteCount);
                if (noteCount == 0) {// empty folder
                    showDeleteEmptyFolderDialog(mLongClickPosition);
                } else {
                    showDeleteSingleFolderDialog();
                }
                break;
            }
            case 2:
                NoteLog.debug("NotesFolderFragment", "the rename menu press");
                // Rename reuses the new-folder dialog; mIsCreateView false makes its default text
                // the current name and its OK button call renameFolder.
                mIsCreateView = false;
                showNewFolderDialog();
                break;
            case 3:
                NoteLog.debug("NotesFolderFragment", "the folder color menu press");
                showFolderColorChoice();
                break;
            default:
                break;
        }
        VcdAssistantUtils.sendEventWithVarargs("037|004|01|040",true,"button_type", String.valueOf(item.getItemId()));
        return true;
    }

    /**
     * position is mLongClickPosition; removeItem triggers mFolderRemoveListener, which deletes by
     * mLongClickFolderId, and the folder count cache is then reset.
     */
    private void showDeleteEmptyFolderDialog(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setMessage(mContext.getString(R.string.dialog_del_folder_message)).setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mFolderListView.removeItem(position);
                NotesUtils.resetFolderCountCache();
            }
        }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
    }

    /**
     * Same flow as the batch dialog for the long-pressed folder: an encrypted note in it changes
     * the title and routes the recycle choice through the lock screen.
     */
    private void showDeleteSingleFolderDialog() {
        mIsNeedNewPassword = false;
        String dialogTitle = mContext.getString(R.string.dialog_del_folder_message);
        Cursor cursor = null;
        try {
            // Counts encrypted notes of this folder not yet in the recycle bin; the folder id is
            // the long-pressed one saved in onCreateContextMenu.
            cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "dirty<2 AND has_passwd<2 AND folderID=" + mLongClickFolderId + " AND isEncrypted =1", null, null);
            if (cursor != null && cursor.getCount() > 0) {// have encrypted notes
                dialogTitle = mContext.getString(R.string.dialog_del_encrypted_folder_message);
                mIsNeedNewPassword = true;
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("NotesFolderFragment", "---deleteSingleFolder Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DeleteFolderAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View titleView = inflater.inflate(R.layout.delete_folder_title, null);
        TextView deleteTitle = (TextView) titleView.findViewById(R.id.delete_title);
        deleteTitle.setText(dialogTitle);
        TextView deleteTips = (TextView) titleView.findViewById(R.id.delete_tips);
        StringBuilder sb = new StringBuilder();
        sb.append(deleteTips.getText().toString());
        boolean isNoteAutoSyncOn = StaticUtils.getNoteAutoSyncOn(mContext);
        if (isNoteAutoSyncOn) {
            sb.append(mContext.getString(R.string.dialog_del_folder_tips_cloud_short));
        }
        deleteTips.setText(sb.toString());
        builder.setCustomTitle(titleView);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (mIsNeedNewPassword) {
                        launchSettings(REQUEST_FOR_DELETE_SINGLE_FOLDER);
                    } else {
                        // Both delete choices remove the row first, which deletes the folder, and
                        // then update its notes on a worker thread by the saved folder id.
                        mFolderListView.removeItem(mLongClickPosition);
                        deleteNotesInFolder(true);
                        NotesUtils.resetFolderCountCache();
                    }
                } else if (which == 1) {
                    mFolderListView.removeItem(mLongClickPosition);
                    deleteNotesInFolder(false);
                    NotesUtils.resetFolderCountCache();
                } else {
                    dialog.dismiss();
                }
            }
        };

        builder.setCancelable(true);
        builder.setItems(R.array.deleteFolderNewItems, listener);
        showDialog(AutolinkDialogHandler.createBottomDialog(builder));
    }

    /**
     *
     * @param deleteToRecycle false is put the notes into the default folder
     */
    private void deleteNotesInFolder(final boolean deleteToRecycle) {
        // Runs on the thread pool and reads mLongClickFolderId when it runs, so that id must stay
        // unchanged until the task starts.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // Skips notes already in the recycle bin (has_passwd 2, the value written
                    // below) and rows with dirty 2 or more.
                    cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "dirty<2 AND has_passwd<2 AND folderID =?", new String[]{String.valueOf(mLongClickFolderId)}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        int delete_file_num = cursor.getCount();
                        ArrayList<Long> toDeleteIds = new ArrayList<Long>();
                        while (cursor.moveToNext()) {
                            toDeleteIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                        }
                        ContentValues values = new ContentValues();
                        // Recycle: has_passwd 2, dirty 1, the current time in curtimemillis and
                        // is_default 0. Otherwise the notes only move to folder 0 and are marked
                        // dirty.
                        if (deleteToRecycle) {
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            values.put("curtimemillis", System.currentTimeMillis());
                            values.put("is_default", 0);
                        } else {
                            values.put("dirty", 1);
                            values.put("folderID", 0);
                        }
                        // One update covers all collected ids through an IN clause built by
                        // joinListIds.
                        mContext.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id IN(" + StaticUtils.joinListIds(toDeleteIds) + ")", null);
                        StaticUtils.notifyCloudDataChange();
                        if (deleteToRecycle) {
                            // Notes sent to the recycle bin are also passed to the calendar
                            // manager as a NoteRef.
                            CalendarManager2.getInstance(mContext).submitChange(new NoteRef(4, toDeleteIds));
                            VcdAssistantUtils.sendEventWithVarargs("001|002|01|040", true, "del_folder", "1", "del_file", String.valueOf(delete_file_num), "oper_type", "2");
                        } else {
                            VcdAssistantUtils.sendEventWithVarargs("001|002|01|040", true, "del_folder", "1", "del_file", "0", "oper_type", "2");
                        }
                    }
                } catch (Exception e) {
                    NoteLog.debug("NotesFolderFragment", "---deleteNotesInFolder Exception:" + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Displays the deleting progress
     */
    private void showDeletingProgress() {
        // A new dialog is built each time message 2 fires; its cancel button only closes the
        // dialog, and the deletion goes on.
        int style;
        if (StaticUtils.isFtOs12OrLater()) {
            style = StaticUtils.getAlertDialogStyle(false);
        } else {
            style = R.style.NoteAlertDialog;
        }
        mProgressDialog = new ProgressDialog(mActivity, style);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setMessage(mContext.getString(R.string.deleting_new));
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        showDialog(mProgressDialog);
    }

    /**
     * Deletes the selected folders and moves their notes to the recycle bin or the default folder
     *
     * @param deleteToRecycle boolean
     */
    private void batchDeleteNotesInFolder(final boolean deleteToRecycle) {
        // show the deleting progress if the deletion takes longer than 200 ms
        mHandler.removeMessages(2);
        // Paired with the removeMessages above, only one show is ever pending; the worker removes
        // it when done, so a delete that ends within 200 ms never shows the dialog.
        mHandler.sendEmptyMessageDelayed(2, 200);

        // The worker deletes the checked folders first, then updates their notes, then posts
        // results back through the handler.
        ThreadPoolUtils.executeWithListener(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                Cursor cursorToDeletedNotes = null;
                try {
                    // Walks every folder, deletes each one whose _id is checked in the adapter,
                    // and collects the deleted ids.
                    cursor = mContext.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI, new String[]{"_id"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {// have folder
                        int folder_num = cursor.getCount();
                        ArrayList<Long> toDeletedfolderIds = new ArrayList<Long>();
                        while (cursor.moveToNext()) {
                            if (mAdapter.isFolderChecked(cursor.getString(cursor.getColumnIndex("_id")))) {
                                Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + cursor.getLong(cursor.getColumnIndex("_id")));
                                toDeletedfolderIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                                mContext.getContentResolver().delete(folderUri, null, null);
                            }
                        }

                        try {
                            // The notes of the collected folder ids come from
                            // NoteDBHelper.queryDeleteNotesList.
                            cursorToDeletedNotes = NoteDBHelper.getInstance(NotesApplication.getInstance()).queryDeleteNotesList(toDeletedfolderIds);
                            if (cursorToDeletedNotes != null && cursorToDeletedNotes.getCount() > 0) {
                                int deleteNoteNum = cursorToDeletedNotes.getCount();
                                ArrayList<Uri> noteSet = new ArrayList<Uri>();
                                ArrayList<Long> toDeleteIds = new ArrayList<Long>();
                                while (cursorToDeletedNotes.moveToNext()) {
                                    toDeleteIds.add(cursorToDeletedNotes.getLong(cursorToDeletedNotes.getColumnIndex("_id")));
                                }
                                // A failed update is logged apart from query failures; either way
                                // the folders stay deleted and the handler messages below still go
                                // out.
                                try {
                                    ContentValues values = new ContentValues();
                                    if (deleteToRecycle) {
                                        values.put("has_passwd", 2);
                                        values.put("dirty", 1);
                                        values.put("curtimemillis", System.currentTimeMillis());
                                        values.put("is_default", 0);
                                        CalendarManager2.getInstance(mContext).submitChange(new NoteRef(4, toDeleteIds));
                                        VcdAssistantUtils.sendEventWithVarargs("001|002|01|040", true, "del_folder", String.valueOf(folder_num), "del_file", String.valueOf(deleteNoteNum), "oper_type", "1");
                                    } else {
                                        values.put("dirty", 1);
                                        values.put("folderID", 0);
                                        VcdAssistantUtils.sendEventWithVarargs("001|002|01|040", true, "del_folder", String.valueOf(folder_num), "del_file", "0", "oper_type", "1");
                                    }
                                    mContext.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id IN(" + StaticUtils.joinListIds(toDeleteIds) + ")", null);
                                    StaticUtils.notifyCloudDataChange();
                                } catch (Exception e) {
                                    NoteLog.error("NotesFolderFragment", "---batchDeleteNotesInFolder APPLYBATCH FAIL e1---" + e);
                                }
                            }
                        } catch (Exception e) {
                            NoteLog.errorWithTrace("NotesFolderFragment", "---batchDeleteNotesInFolder FAIL e2---", e);
                        } finally {
                            if (cursorToDeletedNotes != null) {
                                cursorToDeletedNotes.close();
                            }
                        }

                        VoiceUtils.playDeleteSound();
                    }
                } catch (Exception e) {
                    NoteLog.errorWithTrace("NotesFolderFragment", "---batchDeleteNotesInFolder FAIL e3---", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Local copy because onDestroy may set mHandler to null while this runs.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.removeMessages(2);
                }
                // Cleared here too, so the next onResume or changeNormalView leaves edit mode as
                // usual.
                mIsBatchDelete = false;
                NoteLog.debug("NotesFolderFragment", "batchDeleteNotesInFolder thread set mIsBatchDelete false");
                if (handler != null) {
                    // Message 0 leaves edit mode, then message 1 reloads folders and counts and
                    // shows the toast; the queue keeps that order.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
            }

        }, new ThreadPoolUtils.TaskListener() {
            // Set in onStart so onFinish can measure how long the delete took.
            private long startTime;

            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish() {
                // Keeps the dialog up for at least StaticUtils.longDefault600 ms in total: with
                // that value L and a task of t ms below it, the sleep is L - t; a longer task
                // sleeps 0.
                long longTime = Math.abs(System.currentTimeMillis() - startTime);
                long sleepTime = StaticUtils.longDefault600 > longTime ? StaticUtils.longDefault600 - longTime : 0;
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException exception) {

                    }
                }
                dismissDialog(mProgressDialog);
            }

        });


    }

    // limits the length of the input text
    public class MaxLengthFilter implements InputFilter {
        /**
         * Limit in characters; showNewFolderDialog passes 56.
         */
        private int mMaxLength;

        public MaxLengthFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        /**
         * Follows InputFilter: null accepts the insertion unchanged, an empty string rejects it,
         * and a subsequence keeps only what fits.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // the room left in the destination
            int dindex = mMaxLength - (dest.length() - (dend - dstart));
            // Example with limit 56: the field holds 50 chars, nothing is selected, and 10 are
            // pasted: dindex 6, cindex 10, so a toast shows and the first 6 chars are kept.
            int cindex = end - start;
            // The toast shows whenever input is cut, including a full rejection when dindex is 0
            // or less.
            if (dindex < cindex) {
                Toast.makeText(mContext, mContext.getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
            }
            if (dindex <= 0) {
                return "";
            }

            if (dindex >= cindex) {
                return null;
            }
            return source.subSequence(start, start + dindex);
        }
    }

    protected void newFolder() {
        NoteLog.debug("NotesFolderFragment", "<newFolder>");
        mIsCreateView = true;
        showNewFolderDialog();
    }

    /**
     * Builds the shared name dialog for both create and rename; while one is showing, a second
     * call does nothing.
     */
    public void showNewFolderDialog() {
        if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
            NoteLog.debug("NotesFolderFragment", "<showNewFolderDialog> there has a showing dialog on the window!");
            return;
        }
        View dialogLayout = LayoutInflater.from(mActivity).inflate(R.layout.dialog_name_entry, null);
        mFolderNameEdit = (EditText) dialogLayout.findViewById(R.id.folderName_editText);
        if (StaticUtils.isFtOs12OrLater()) {
            dialogLayout.findViewById(R.id.mainLinearLayout).setBackgroundResource(R.drawable.shape_new_folder_dialog_edit_bg);
            mFolderNameEdit.setBackground(null);
        }

        // mIsCreateView must be set before this call; it decides whether the default is an unused
        // new name or the current folder name.
        mDefaultFolderName = generateDefaultFolderName();
        mFolderNameEdit.setText(mDefaultFolderName);
        mFolderNameEdit.addTextChangedListener(mFolderNameWatcher);
        // selectAll lets typing replace the default name at once.
        mFolderNameEdit.selectAll();
        mFolderNameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(56)});
        mFolderNameEdit.requestFocus();
        String title = mContext.getString(R.string.createFolder);
        if (!mIsCreateView) {
            title = mContext.getString(R.string.renameFolder);
        }
        AlertDialog.Builder builder;
        if (StaticUtils.isFtOs12OrLater()) {
            builder = new AlertDialog.Builder(mActivity, StaticUtils.getAlertDialogStyle(true));
        } else {
            builder = new AlertDialog.Builder(mActivity, R.style.NoteAlertDialog);
        }
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // No listener on OK here: bindPositiveButton sets one on the button after show, so the
        // dialog stays open when a name is refused.
        builder.setPositiveButton(mContext.getResources().getString(R.string.ok), null);
        builder.setNegativeButton(mContext.getResources().getString(R.string.no), cancelListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setView(dialogLayout);
        mNewFolderDialog = builder.create();
        Window dialogWindow = mNewFolderDialog.getWindow();
        if (dialogWindow != null) {
            // Keeps the soft keyboard up with the name field focused.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        showDialog(mNewFolderDialog);
        // getButton returns null before the dialog is shown, so binding must come after
        // showDialog; if the dialog could not be shown, binding is skipped.
        bindPositiveButton();
    }

    private void bindPositiveButton() {
        if (mNewFolderDialog == null) {
            return;
        }
        Button button = mNewFolderDialog.getButton(Dialog.BUTTON_POSITIVE);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed; an empty result falls back to the default name.
                String newFolderName = mFolderNameEdit.getText().toString().trim();

                if (TextUtils.isEmpty(newFolderName)) {
                    newFolderName = mDefaultFolderName;
                }
                // A name equal to any listed folder or to the app name is refused with a toast,
                // and the dialog stays open.
                if (mFolderNames.contains(newFolderName) || mContext.getString(R.string.app_name).equals(newFolderName)) {
                    NoteLog.debug("NotesFolderFragment", "---The folder name already exists!---");
                    Toast.makeText(mContext, mContext.getString(R.string.errorNameHasUse), Toast.LENGTH_SHORT).show();
                } else {
                    dismissDialog(mNewFolderDialog);
                    if (mIsCreateView) {
                        insertFolder(newFolderName);
                    } else {
                        renameFolder(newFolderName);
                    }
                }
            }
        });
    }

    /**
     * Color dialog for the long-pressed folder; the grid built by createColorChoiceView saves the
     * choice and closes it.
     */
    private void showFolderColorChoice() {
        NoteLog.debug("NotesFolderFragment", "<folderColorChoice>");
        folderColorDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.folder_color_choice_list).setView(createColorChoiceView()).create();

        folderColorDialog.setCanceledOnTouchOutside(true);
        showDialog(folderColorDialog);
    }

    private View createColorChoiceView() {
        View colorChoiceView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_folder_color_choice, null);
        GridView colorChoiceGridView = (GridView) colorChoiceView.findViewById(R.id.color_choice_gridView);
        colorChoiceGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FolderColorAdapter adapter = new FolderColorAdapter(mActivity);
        colorChoiceGridView.setAdapter(adapter);
        colorChoiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteLog.debug("NotesFolderFragment", "colorChoiceView onItemClick position: " + position);
                // Grid positions start at 0 and stored colors at 1, so the first swatch saves
                // color 1.
                updateFolderColor(position + 1);
                dismissDialog(folderColorDialog);
            }
        });

        return colorChoiceView;
    }

    /**
     * Writes the color to the long-pressed folder's row on the thread pool, updates the folder
     * color cache, then posts message 3 so the adapter refresh runs on the main thread.
     */
    private void updateFolderColor(final int newColor) {
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("folder_color", newColor);
                Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + mLongClickFolderId);
                NoteLog.debug("NotesFolderFragment", "updateFolderColor folderUri is: " + folderUri + ", newColor is: " + newColor);
                mContext.getContentResolver().update(folderUri, contentValues, null, null);

                // update the cached folder color with the new value
                FolderItem item = new FolderItem();
                item.setName(mLongClickFolderName);
                item.setId(mLongClickFolderId);
                item.setColor(newColor);
                NotesUtils.updateFolderColorCache(mLongClickFolderId, item);
                // refresh the list to show the new color
                Handler handler = mHandler;
                if (handler != null) {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * to submitFolderName
     *
     * @param newName the folder name
     */
    public void submitFolderName(String newName) {
        // Same name check and create-or-rename choice as the dialog's OK button, for callers that
        // pass a name directly; && binds tighter than ||, so the app-name check runs even when
        // mFolderNames is null.
        if (mFolderNames != null && mFolderNames.contains(newName) || mContext.getString(R.string.app_name).equals(newName)) {
            NoteLog.debug("DialogAlert", "---The folder name already exists!---");
            Toast.makeText(mContext, mContext.getString(R.string.errorNameHasUse), Toast.LENGTH_SHORT).show();
        } else {
            if (mIsCreateView) {
                insertFolder(newName);
            } else {
                renameFolder(newName);
            }
        }
    }

    /**
     * For create, starts from the create-folder string B and appends the next formatted number
     * while the candidate is taken, trying at most one candidate per existing name. Example: names
     * {B, B1} with 1 as formatted give B1 on the first pass and B2 on the second, returning B2.
     */
    private String generateDefaultFolderName() {
        String proposedName;
        if (mIsCreateView) { // for new folder
            proposedName = mContext.getString(R.string.createFolder);
            if (mFolderNames == null || mFolderNames.size() == 0) {
                return proposedName;
            }
            int number = 1;
            String fileName = proposedName;
            for (int i = 0; i < mFolderNames.size(); i++) {
                if (mFolderNames.contains(fileName)) {
                    fileName = proposedName + StaticUtils.formatNumberGroup(number);
                    number++;
                }
            }
            return fileName;
        } else { // if for the renaming folder
            // For rename, returns the long-pressed row's folder_name, or an empty string when
            // there is no cursor or the row no longer exists.
            if (mCursor == null) {
                return "";
            }
            if (mCursor.moveToPosition(mLongClickPosition)) {
                return mCursor.getString(mCursor.getColumnIndex("folder_name"));
            }
        }
        return "";
    }

    /**
     * @see AbsListView.OnScrollListener
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll callback and saved so that notifyScrollState can send it
        // again later.
        if (mActivity != null) {
            isNotAtTop = !StaticUtils.isListAtTop(view, firstVisibleItem);
            mActivity.setSearchEnabled(1, isNotAtTop);
        }
    }
    /**
     * Sends the last saved top state again without waiting for a scroll.
     */
    public void notifyScrollState() {
        if (mActivity != null) {
            mActivity.setSearchEnabled(1, isNotAtTop);
        }
    }

    /**
     * Inserts on the calling thread with the current time as create_time; reloadFolders then lists
     * the new folder first, since folders are ordered by create_time descending.
     */
    public void insertFolder(String folderName) {
        try {
            ContentValues values = new ContentValues();
            values.put("folder_name", folderName);
            values.put("create_time", System.currentTimeMillis());
            NoteLog.debug("NotesFolderFragment", "insert folder ,the uri is " + mContext.getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, values));
            reloadFolders();
        } catch (Exception e) {
            NoteLog.error("NotesFolderFragment", "=creatFolder fail=e" + e);
        }
    }

    /**
     * Renames the long-pressed folder by mLongClickFolderId and reloads, then on the thread pool
     * marks as dirty each of its notes whose dirty value is below 2.
     */
    public void renameFolder(String folderName) {
        try {
            ContentValues values = new ContentValues();
            values.put("folder_name", folderName);
            Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + mLongClickFolderId);
            NoteLog.debug("NotesFolderFragment", "update folderUri is " + folderUri);
            mContext.getContentResolver().update(folderUri, values, null, null);
            reloadFolders();
            refreshAdapter();
            // mark the notes of the renamed folder as dirty
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "dirty<? AND folderID=?", new String[]{String.valueOf(2), String.valueOf(mLongClickFolderId)}, NotesUtils.getSortOrderClause());
                        if (cursor != null && cursor.getCount() > 0) {
                            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                            while (cursor.moveToNext()) {
                                // One update operation per note, all sent in a single applyBatch;
                                // yield is allowed between them.
                                operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")))).withValue("dirty", 1).withYieldAllowed(true).build());
                            }
                            try {
                                mContext.getContentResolver().applyBatch("com.provider.notes", operations);
                            } catch (Exception e) {
                                NoteLog.error("NotesFolderFragment", "---REName update dirty APPLYBATCH FAIL---" + e);
                            }
                        }
                    } catch (Exception e) {
                        NoteLog.errorWithTrace("NotesFolderFragment", "---setAllItemSelect Exception:", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            NoteLog.error("NotesFolderFragment", "=renameFolder fail=e" + e);
        }
    }

    /**
     * Opens the system lock-setting chooser with this package's name as an extra and waits for a
     * result under requestCode; if it cannot start, the exception is logged and nothing is
     * deleted.
     */
    private void launchSettings(int requestCode) {
        NoteLog.debug("NotesFolderFragment", "---launchSettings---requestCode:" + requestCode);
        ComponentName componentName = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(mActivity);
        } catch (Exception e) {
            NoteLog.error("NotesFolderFragment", "==launchSettings=Exception" + e);
        }
    }

    /**
     * Handles the result of the asynchronous folder query
     */
    private final class FolderQueryHandler extends AsyncQueryHandler {
        /**
         * Set in onDestroyView; initListView builds a new handler for the next view, so the flag
         * starts false again.
         */
        private boolean mDropResults;

        private FolderQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (mDropResults || mActivity == null || mActivity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            refreshAdapter();
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cursor;
            if (mCursor == null || mCursor.getCount() == 0) {
                NoteLog.debug("NotesFolderFragment", "=onQueryComplete= count=0");
                hasItem = false;
                mActivity.updateRightButton();
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
            } else {
                int count = mCursor.getCount();
                NoteLog.debug("NotesFolderFragment", "=onQueryComplete= count: " + count);
                // hasItem is true only with two or more folders.
                if (count > 1) {
                    hasItem = true;
                    mActivity.updateRightButton();
                } else {
                    hasItem = false;
                    mActivity.updateRightButton();
                }
                // Runs on the fresh cursor, still before its first row, so refreshFolderNames
                // reads every name.
                refreshFolderNames();
                // Example with 3 adapter rows: recycle at 3 + 2 + 1 = 6 and all notes at 5,
                // matching the footer order in initHeadView.
                mRecyclePosition = mAdapter.getCount() + HEADER_NUM + 1;
                mAllNotesPosition = mRecyclePosition - 1;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }
    }

    /**
     * Reports hasItem as last set by the query, refresh and delete paths.
     */
    public boolean hasFolderItems() {
        return hasItem;
    }

    /**
     * Finishes a delete that waited for the lock-setting screen; a result other than RESULT_OK
     * deletes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_DELETE_SINGLE_FOLDER:
                // This is the single folder from the context menu, which is still identified
                // by mLongClickPosition and mLongClickFolderId.
                if (resultCode == Activity.RESULT_OK) {
                    // This is the folder from the context menu, still known by mLongClickPosition
                    // and mLongClickFolderId.
                    mFolderListView.removeItem(mLongClickPosition);
                    deleteNotesInFolder(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {

                    NoteLog.debug("NotesFolderFragment", "REQUEST_FOR_DELETE_SINGLE_FOLDER=onActivityResult==RESULT_CANCELED");
                }
                StaticUtils.overrideTaskCloseAnim(mActivity);
                break;
            case REQUEST_FOR_DELETE_MULTIL_FOLDER:
                if (resultCode == Activity.RESULT_OK) {
                    // This request deletes the folders still checked in the adapter.
                    batchDeleteNotesInFolder(true);
                }
                StaticUtils.overrideTaskCloseAnim(mActivity);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        NoteLog.debug("NotesFolderFragment", "<onResume> mIsBatchDelete=" + mIsBatchDelete);
        updateTextSize();
        mAdapter.setAnimationHelper(mAnimationHelper);
        // Skipped once when coming back from the lock screen for a batch delete, so edit mode and
        // the checked folders last until onActivityResult, which the platform delivers before
        // onResume.
        if (!mIsBatchDelete) {
            changeNormalView();
        }
        mIsBatchDelete = false;
        // Both dirty flags start true, so the first resume loads folders, counts and bills.
        refreshIfDirty();
        mLoadingView.resumeAnimation();
        if (StaticUtils.zeroValue == 1) {
            StaticUtils.sendShowEncryptedContent(mContext);
        }
    }

    /**
     * Each flag is cleared before its queries start, so a change that arrives during a query marks
     * the data dirty again for the next pass.
     */
    private void refreshIfDirty() {
        if (mIsFolderNotesDirty) {
            mIsFolderNotesDirty = false;
            queryNotesNum();
            reloadFolders();
            refreshAdapter();
        }
        if (mIsBillNotesDirty) {
            mIsBillNotesDirty = false;
            new BillQueryTask(mContext, mNotesBillQueryCallback, 1).startQuery();
        }
    }

    /**
     * Token 0 with no cookie; the cursor comes back in onQueryComplete, folders newest first.
     */
    void reloadFolders() {
        NoteLog.debug("NotesFolderFragment", "<startQuery>");
        if (mQueryHandler == null) {
            return;
        }
        mQueryHandler.startQuery(0, null, VivoNotesContract.Folder.CONTENT_URI, null, null, null, "create_time DESC");
    }

    /**
     * Starts the folder query and refreshes the adapter rows at once, without waiting for the
     * query result.
     */
    public void refreshFolders() {
        reloadFolders();
        refreshAdapter();
    }

    /**
     * Starts two count queries, one for the total note count and one for the recycle bin, each
     * with its own callback.
     */
    public void queryNotesNum() {
        new NotesQueryTask(mQueryNotesNumCallback, 0).startQuery();
        new NotesQueryTask(mQueryRecycleNotesNumCallback, 3).startQuery();
    }

    /**
     * Reads with moveToNext from the cursor's current position, so it must run on a fresh cursor
     * positioned before the first row, as in onQueryComplete.
     */
    private void refreshFolderNames() {
        mFolderNames.clear();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String folderName = mCursor.getString(mCursor.getColumnIndex("folder_name"));
                mFolderNames.add(folderName);
            }
        }
    }

    /**
     * While editing, back leaves edit mode and is consumed; otherwise false lets the activity
     * handle it.
     */
    public boolean handleBackPressed() {
        if (mIsEditView) {
            changeNormalView();
            return true;
        }
        return false;
    }

    /**
     * Leaves edit mode (unless waiting on the lock screen) and jumps a running show animation to
     * its end state.
     */
    @Override
    public void onPause() {
        super.onPause();
        changeNormalView();
        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            mShowAnimatorSet.end();
        }
        mLoadingView.pauseAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        NoteLog.debug("NotesFolderFragment", "==onStop==");
    }

    /**
     * Handler messages are removed and the field set to null so workers that finish later post
     * nothing; the observers registered in onCreate are removed here.
     */
    @Override
    public void onDestroy() {
        mAdapter.closeCursor();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        cancelDialog(mNewFolderDialog);
        cancelDialog(mProgressDialog);
        cancelDialog(mDeleteDialog);
        cancelDialog(folderColorDialog);
        unregisterObservers();
        NoteLog.debug("NotesFolderFragment", "==onDestroy==");
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Converts the item text size dimension from pixels to sp for setTextSize, scaled by
     * fontScaleBig: e.g. 48 px at scaledDensity 3 and scale 1 gives 16.
     */
    private void updateTextSize() {
        float fontScale = StaticUtils.fontScaleBig;
        float textNormalSize = mContext.getResources().getDimension(R.dimen.note_list_item_text_size) * fontScale / mContext.getResources().getDisplayMetrics().scaledDensity;
        if (mFolderNameSnippet != null) {
            mFolderNameSnippet.setTextSize(textNormalSize);
        }
        if (mFooterNameSnippet != null) {
            mFooterNameSnippet.setTextSize(textNormalSize);
        }
        if (mHeaderNameSnippet != null) {
            mHeaderNameSnippet.setTextSize(textNormalSize);
        }
        if (mTimeSnippet != null) {
            mTimeSnippet.setTextSize(textNormalSize);
        }
    }

    /**
     * A NullPointerException from registration is logged and swallowed.
     */
    private void registerContextMenu(final View view) {
        try {
            registerForContextMenu(view);
        } catch (NullPointerException e) {
            NoteLog.errorWithTrace("NotesFolderFragment", "regForContextMenu Exception: ", e);
        }
    }

    private void unregisterContextMenu(final View view) {
        try {
            unregisterForContextMenu(view);
        } catch (NullPointerException e) {
            NoteLog.errorWithTrace("NotesFolderFragment", "unRegForContextMenu Exception: ", e);
        }
    }

    /**
     * Refreshes the adapter and records whether any folder exists
     */
    private void refreshAdapter() {
        // Here hasItem becomes true as soon as the adapter has at least one row.
        if (mAdapter != null) {
            mAdapter.refreshCursor();
            if (mAdapter.getCount() < 1) {
                hasItem = false;
            } else {
                hasItem = true;
            }
        }
    }

    /**
     * All five URIs share one observer with descendants included; onChange tells them apart by
     * exact URI.
     */
    private void registerObservers() {
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_BILL_UPDATE_URI, true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI, true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI, true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI, true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI, true, mContentObserver);
    }

    private void unregisterObservers() {
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * Shows the dialog only when it is not already showing and the activity is alive, so calls
     * after the activity finishes are ignored.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Dismisses only a showing dialog and only while the activity is alive.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Unlike dismissDialog it skips the activity checks, for use in onDestroy.
     */
    private void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Search is shown only when the last note count is above zero.
     */
    protected void updateToolbar() {
        if (mActivity != null) {
            mActivity.updateSearchVisibility(mNotesNum > 0, 1);
        }
    }

    public void onItemsUpdated(int itemCount) {
    }

    public void onFolderListReady() {
    }

    public void onNotesChanged() {
    }
}
