/*
 * Hosts a swipeable pager of note editor pages. onCreate sorts the launch intent into an action
 * (view or add) and a numeric source type, then builds a list of NoteItem, either one per note row
 * read from the notes content provider or a single new-note item. NotePagerAdapter turns each item
 * into an EditWidgetFragment. mEditWidgetFragment follows the page at mPosition, and title-bar
 * clicks, permission results, back presses, folder loads and autosave all go to it. While the
 * activity is resumed, a background handler thread ticks every four seconds and runs autosave on a
 * single-thread executor. The title bar switches between a default layout and undo, redo and save
 * buttons driven by the shared CommandQueue.
 */
package com.android.notes;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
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
import com.android.notes.notetype.WidgetExhibitionBean;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.notetype.WidgetShareBean;
import com.android.notes.notetype.WidgetUpnpBean;
import com.android.notes.notetype.WidgetVoiceCreateBean;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.utils.BitmapCache;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.ImmersiveHelper;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields such as mIsEncrypted, mOperation, mIsRecyle and mIsNeedSaveTempNote are used here but not
 * declared in this class, so they are inherited through EditWidgetHost and shared with it.
 */
public class EditWidget extends EditWidgetHost {

    private static final String TAG = "EditWidget";
    private RelativeLayout mMainFrame;
    private NotesEditTitleView mTitleView;
    private CustomViewPager mViewPager;

    private NotePagerAdapter mPagerAdapter;
    private String mAction;

    /**
     * Index into mNoteLists of the page being shown. It is set from the launch bundle, clamped in
     * initViewPage, replaced by reloadNotes and setFragmentLists, and updated in onPageSelected.
     */
    private int mPosition;
    /**
     * Receives a copy of mPosition in onCreate and the saved note's new row index in
     * setFragmentLists through setSavedPosition.
     */
    private int mSavedPosition;

    /**
     * Fragment of the current page, or null until the pager has instantiated it. It is set in
     * instantiateItem when the page index equals mPosition, and in onPageSelected by matching
     * getPosition against mFragmentLists.
     */
    private EditWidgetFragment mEditWidgetFragment;
    /**
     * Fragments the adapter has instantiated. instantiateItem appends each one and destroyItem
     * removes the first entry whose getPosition matches. onPageSelected searches this list to find
     * the new current fragment.
     */
    private ArrayList<EditWidgetFragment> mFragmentLists = new ArrayList<>();
    /**
     * Data behind NotePagerAdapter: getCount returns its size and getItem reads the item at the
     * requested index. It is cleared and refilled whenever the list is rebuilt.
     */
    private ArrayList<NoteItem> mNoteLists = new ArrayList<>();

    /**
     * Stays -1 until a page has been selected, or is preset to 0 for page zero or to the saved row
     * in setFragmentLists. Once it is not -1, each onPageSelected sends the show-encrypted-content
     * notice.
     */
    private int mLastSavedPosition = -1;
    /**
     * Set on every scroll state change and cleared at the start of setFragmentLists.
     */
    private boolean mIsPagerScrolling = false;
    /**
     * The first onResume skips the permission request, because onCreate already posts one 100 ms
     * after start.
     */
    private boolean mIsFirstResume = true;
    private View mTuyaTitleLayout;

    private LocalBroadcastManager mLocalBroadcastManager;
    HomeKeyReceiver mHomeKeyReceiver;
    private ScreenOffReceiver mScreenOffReceiver;
    BitmapCache mResourceManager = BitmapCache.getInstance();

    private boolean mHasPageScrollStateChanged = false;
    /**
     * Static and only ever set to true here, so once a launch sets it, it stays true for the rest
     * of the process.
     */
    public static boolean mIsSimpleLauncher = false;
    /**
     * Last colour applied to the decor view. setWindowBackground compares against it so an
     * unchanged skin colour does not repaint. It starts at 0.
     */
    private int mWindowBgColor;

    private boolean mHasInitialized = false;

    /**
     * True only when isActivityTop reports this activity on top at creation. Copied into every
     * NoteItem so each fragment knows whether it may open the soft keyboard.
     */
    private boolean mShowInputkeyboard = true;

    /**
     * Created lazily by startTimerTask and quit in onDestroy. Its looper runs TimerHandler.
     */
    private HandlerThread mHandlerThread;
    private TimerHandler mHandler;
    /**
     * Guarded by the activity's monitor together with mHandler. stopTimerTask sets it so an
     * autosave already running on the executor does not schedule the next tick.
     */
    private boolean mIsTimerStop = false;
    /**
     * A single worker, so autosaves run one at a time and in order. shutdownNow in onDestroy
     * interrupts any save still running.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
    private WidgetVoiceCreateBean mWidgetVoiceCreateBean;
    private WidgetExpressSMSBean mWidgetExpressSMSBean;
    private WidgetShareBean mWidgetShareBean;
    private WidgetUpnpBean mWidgetUpnpBean;
    private WidgetExhibitionBean mWidgetExhibitionBean;
    // 0: common, 1: alarm, 2: widget, 3: share, 4: voice create,
    // 5: express sms, 6: hiboard, 7: upnp, 8: exhibition
    private int mSourceType = 0;
    /**
     * Last folder delivered by folderCallback. It stays null until requestFolder's load returns a
     * non-null folder.
     */
    private FolderItem mFolder;
    private String mComeFrom = null;

    /**
     * Non-null only while the window is not in free-form mode. onConfigurationChanged attaches or
     * detaches it as the mode changes.
     */
    private ImmersiveHelper mLayoutListenerHelper = null;

    /**
     * Classifies the launch before super.onCreate runs: mAction, mSourceType, mPosition,
     * mIsEncrypted and mOperation are all set first. Views, receivers and the pager are built only
     * after the content view is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NoteLog.debug(TAG, "------onCreate------savedInstanceState=" + savedInstanceState);
        // Computes layout sizes first, so later layout code in this activity uses values for the
        // current window.
        StaticUtils.computeLayoutSizes(EditWidget.this);

        Intent intent = getIntent();
        // Reads the widget source from the intent before the action string is rewritten below.
        LaunchFromUtils.readWidgetSource(this, intent);
        mAction = intent.getAction();
        long id = 0;
        // Maps the two widget actions onto the editor's view and add actions. Any other action is
        // kept unchanged.
        if ("WIDGET_VIEW_NOTE".equals(mAction)) {
            mAction = EditorActions.actionView;
        } else if ("WIDGET_ADD_NOTE".equals(mAction)) {
            mAction = EditorActions.actionAdd;
        }

        // Runs before the bundle is read. A share sets mSourceType to 3, and source type 3 makes
        // the bundle block below skip entirely.
        handleShareIntent(intent);

        // On multi-display devices the display id is read through reflection and stored
        // application-wide, so other code can tell which screen the editor is on.
        if (StaticUtils.isPieOrLater() && StaticUtils.isMultiDisplay()) {
            Display display = (Display) ReflectUtils.on(this).call("getDisplay").get();
            int displayId = display.getDisplayId();
            NotesApplication.setDisplayScreen(displayId);
            NoteLog.debug(TAG, "is Multi Display, display id =" + displayId);
        }
        // A free-form window always opens a new note, whatever action the intent carried.
        if (StaticUtils.isWindowModeFreeForm(this)) {
            NoteLog.debug(TAG, "is Floating Window, setFloatingFlag true");
            NotesApplication.setFloatingFlag(true);
            mAction = EditorActions.actionAdd;
        }

        mPosition = 0;
        Bundle bundle = intent.getExtras();
        // Later checks override earlier ones, so the final source type comes from the last flag
        // that holds, in the order 2, 4, 6, 7, 1, 5, 8. For example, a bundle with isFromUpnp and
        // alarmNotification equal to 1 ends as 1. If it also carries a non-empty express SMS bean,
        // it ends as 5.
        if (bundle != null && mSourceType != 3) {
            mPosition = bundle.getInt("position");
            id = bundle.getLong("id");
            // The returned value is not stored.
            bundle.getBoolean("isNoteAppLocked");
            mIsEncrypted = bundle.getBoolean("isEncrypted");
            mOperation = bundle.getInt("operation", -1);
            if (bundle.getBoolean("isFromAppWidgetConfig")) {
                mSourceType = 2;
            }
            // The voice-create and express-SMS beans are always built from the bundle. The source
            // type changes only when the bean reports that it is not empty.
            mWidgetVoiceCreateBean = new WidgetVoiceCreateBean(bundle);
            if (mWidgetVoiceCreateBean.isIsNotEmptyVoiceCreate()) {
                mSourceType = 4;
            }
            if (bundle.getBoolean("isFromHiboard", false)) {
                mSourceType = 6;
            }
            if (bundle.getBoolean("isFromUpnp", false)) {
                mSourceType = 7;
                mWidgetUpnpBean = new WidgetUpnpBean(bundle);
            }
            if (1 == bundle.getInt("alarmNotification")) {
                mSourceType = 1;

                // Sends a broadcast with the alarm dialog's finish action, so that dialog closes
                // when the note is opened from an alarm.
                Intent i = new Intent();
                i.setAction("com.android.notes.AlarmDialogActivity.FINISH");
                sendBroadcast(i);
            }
            mWidgetExpressSMSBean = new WidgetExpressSMSBean(bundle);
            if (mWidgetExpressSMSBean.isIsNotEmptyExpressSMS()) {
                mSourceType = 5;
            }
            if (bundle.getBoolean("isFromExhibition")) {
                mSourceType = 8;
                mWidgetExhibitionBean = new WidgetExhibitionBean(bundle.getInt("widgetId"));
            }
            mComeFrom = bundle.getString("come_from");
        }
        // A share into an existing note (the note picker's choice) opens that note and adds the
        // shared items to it.
        if (mSourceType == 3 && mWidgetShareBean != null && intent.getBooleanExtra("key_share_note_exist", false)) {
            mAction = EditorActions.actionView;
            // The note id comes from the plain intent extra, because the bundle block above did
            // not run for shares.
            id = intent.getLongExtra("id", 0);
        }
        NoteLog.debug(TAG, "onCreate bundle position: " + mPosition + ", id: " + id);
        NoteLog.debug(TAG, "the flags is " + intent.getFlags());
        // An operation of -1 (absent) or 1 on an encrypted note starts the lock screen with
        // request code 100. onActivityResult handles that code.
        if (-1 == mOperation || 1 == mOperation) {
            if (mIsEncrypted) {
                NoteLog.debug(TAG, "----------note is Encrypted----------");
                StaticUtils.sendShowEncryptedContent(getApplicationContext());
                launchSettings(100);
            }
        }

        super.onCreate(savedInstanceState);

        // Asks for dark status-bar icons and a stable layout before the content view is set.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_edit_note_main);
        findViews();
        // Receivers are registered here and unregistered only in onDestroy.
        registerReceivers();

        TelephonyConfig.getInstance().init(this);

        LaunchFromUtils.reportLaunchFrom(getApplicationContext(), intent,
                StaticUtils.getReferrerViaReflection(EditWidget.this));

        // Copies the launch position before initViewPage may clamp or replace mPosition.
        mSavedPosition = mPosition;

        // For a launch from global search, the note is checked for recycle state. A recycled note
        // locks the pager and refreshes the title before the pages are built.
        if (intent.hasExtra("come_from")) {
            String comeFrom = intent.getStringExtra("come_from");
            if ("globalsearch".equals(comeFrom)) {
                LaunchFromUtils.notesSource = "com.vivo.globalsearch";
                judgeIsRecycleNote(id);
            }
        }

        if (StaticUtils.isHomePackage("com.vivo.simplelauncher")) {
            mIsSimpleLauncher = true;
        }

        try {
            // If the check throws, mShowInputkeyboard keeps its default of true.
            mShowInputkeyboard = StaticUtils.isActivityTop(this, new String[]{getClass().getName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        NoteLog.debug(TAG, "showInputKeyboard: " + mShowInputkeyboard
                + ",mAction:" + mAction);

        // Refreshes the title before initViewPage. mEditWidgetFragment is still null here, so the
        // status-bar style step returns early until a fragment exists.
        refreshTitleBar();
        initViewPage(id);

        if (!mIsEncrypted) {
            // Runs 100 ms after creation and only for notes that are not encrypted. Encrypted
            // notes go to the lock screen first.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    PermissionUtils.requestRunningPermission(EditWidget.this);
                }
            }, 100);
        }

        NotesUtils.startDailyDataCollection();
        // Autofill is turned off for the whole window, and night-mode colours are loaded after the
        // window settings are applied.
        disableAutoFill();
        initWindowSettings();
        StaticUtils.loadNightModeFromRes();
    }

    /**
     * The view action lists existing notes: source 6 lists one default note, source 7 lists one
     * note matched by title, and any other source lists every visible note. An empty result, and
     * the add action, fall through to addNotes, which builds a single new-note page. Cursors are
     * always closed in finally.
     */
    private void initViewPage(long id) {
        Cursor cursor = null;

        if (EditorActions.actionView.equals(mAction)) {
            try {
                if (mSourceType == 6) {
                    // When that count is 0, the note query is skipped and a new note is opened
                    // instead.
                    if (NotesUtils.getHiboardNoteCount() > 0) {
                        cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                                new String[]{"_id", "is_default"},
                                "dirty<2 AND has_passwd<2 AND is_default=3",
                                null, NotesUtils.getIdSortOrder());

                        // Only the first row of the default-note query is read, so the list holds
                        // one item and mPosition becomes that row's index, 0.
                        if (cursor != null && cursor.moveToNext()) {
                            NoteItem item = new NoteItem();
                            item.action = mAction;
                            item.position = cursor.getPosition();
                            item.showInputKeyboard = mShowInputkeyboard;
                            item.noteId = cursor
                                    .getInt(cursor
                                            .getColumnIndex("_id"));
                            mNoteLists.add(item);
                            if (cursor.getLong(cursor
                                    .getColumnIndex("is_default")) == 3L) {
                                mPosition = cursor.getPosition();
                                NoteLog.debug(TAG, "onCreate current position: "
                                        + mPosition);
                            }
                        }
                    } else {
                        addNotes(mPosition);
                    }
                } else if (mSourceType == 7) {
                    // The title is bound as the LIKE argument, so % or _ in a document title act
                    // as wildcards. A null title becomes the text "null" through String.valueOf.
                    String title = mWidgetUpnpBean.getUpnpDocTitle();
                    NoteLog.debug(TAG, "<initViewPage> UpnpDocTitle: " + title);
                    cursor = getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND note_title like ?",
                            new String[]{String.valueOf(title)}, NotesUtils.getSortOrderClause());

                    // Only the first matching note is shown. It carries the upnp bean so the
                    // fragment can apply it.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        NoteItem item = new NoteItem();
                        item.action = mAction;
                        item.position = cursor.getPosition();
                        item.showInputKeyboard = mShowInputkeyboard;
                        item.noteId = cursor
                                .getInt(cursor
                                        .getColumnIndex("_id"));
                        item.sourceType = mSourceType;
                        item.upnpBean = mWidgetUpnpBean;
                        mNoteLists.add(item);
                        mPosition = cursor.getPosition();
                    } else {
                        // Returns early because addNotes has already set up the pager. The finally
                        // block still closes the cursor.
                        addNotes(mPosition);
                        return;
                    }
                } else {
                    // While mIsRecyle is set, the has_passwd filter is dropped so notes with
                    // has_passwd equal to 2, which judgeIsRecycleNote treats as recycled, are
                    // included in the list.
                    cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                            mIsRecyle ? "dirty<2" : "dirty<2 AND has_passwd<2", null, NotesUtils.getSortOrderClause());

                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            NoteItem item = new NoteItem();
                            item.action = mAction;
                            item.position = cursor.getPosition();
                            item.showInputKeyboard = mShowInputkeyboard;
                            item.noteId = cursor
                                    .getInt(cursor
                                            .getColumnIndex("_id"));
                            mNoteLists.add(item);

                            // An id of 0 means no target, so mPosition keeps the value from the
                            // bundle. For example, if id 7 is the fourth row, mPosition becomes 3.
                            if (id != 0
                                    && (cursor
                                            .getLong(cursor
                                                    .getColumnIndex("_id")) == id)) {
                                mPosition = cursor.getPosition();
                                NoteLog.debug(TAG, "onCreate current position: "
                                        + mPosition);
                                // Only the item of the target note receives the share bean. Every
                                // other page opens as a plain view.
                                if (mSourceType == 3) {
                                    item.sourceType = mSourceType;
                                    item.shareBean = mWidgetShareBean;
                                }
                                if (mSourceType == 1) {
                                    // 从提醒弹窗或者状态栏进入，修改记事本提醒状态
                                    Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
                                    // Writes state 0 to the note's row in the provider so the
                                    // alarm is recorded as handled.
                                    ContentValues values = new ContentValues();
                                    values.put("state", 0);
                                    int n = NotesApplication.getInstance().getContentResolver().update(uri, values, null, null);
                                    NoteLog.debug(TAG, "launch from dialog or notification, update alarm state to 0, id=" + id + ", num=" + n);
                                }
                            }
                        }

                    } else {
                        addNotes(mPosition);
                        return;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Clamps to the last page. For example, with 5 notes and a bundle position of 9,
            // mPosition becomes 4.
            if (mPosition >= mNoteLists.size()) {
                mPosition = mNoteLists.size() - 1;
            }
            // When the first page is shown, it is marked as already seen, so the onPageSelected
            // that follows sends the show-encrypted-content notice.
            if (mPosition == 0) {
                mLastSavedPosition = 0;
            }

            // Keeps one page on each side alive, so mFragmentLists holds the current fragment and
            // at most two neighbours.
            mViewPager.setOffscreenPageLimit(1);
            mPagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            // setOnPageChangeListener replaces any earlier listener, so calling it again on every
            // rebuild does not add extra listeners.
            mViewPager.setOnPageChangeListener(myOnPagerChangeListener);
            mViewPager.setCurrentItem(mPosition);
        } else {
            addNotes(mPosition);
        }
    }

    /**
     * Makes the status bar transparent, pads the title for it, and attaches the resize listener
     * only outside free-form mode. In night mode the navigation bar is set to opaque black.
     */
    private void initWindowSettings() {
        StatusBarUtils.setTransparentStatusBar(this);
        StatusBarUtils.applyStatusBarPadding(mTitleView);
        applyTitleMargin();

        boolean isFreeForm = StaticUtils.isWindowModeFreeForm(this);
        if (!isFreeForm) {
            mLayoutListenerHelper = ImmersiveHelper.attach(mMainFrame, new LayoutListener());
        }

        if (StaticUtils.isNightMode) {
            getWindow().setNavigationBarColor(0xff000000);
        }
    }

    /**
     * The title's top margin equals the status-bar height, or 0 in free-form mode where the window
     * has no status bar above it. It is reapplied on each configuration change.
     */
    private void applyTitleMargin() {
        int statusbarHeight = StaticUtils.getStatusBarHeight(this);
        boolean isFreeForm = StaticUtils.isWindowModeFreeForm(this);
        if (isFreeForm) {
            statusbarHeight = 0;
        }

        if (mTitleView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleView
                    .getLayoutParams();
            params.topMargin = statusbarHeight;
            mTitleView.setLayoutParams(params);
        }
    }

    /**
     * Turns a send or send-multiple intent into mSourceType 3, the add action and a
     * WidgetShareBean for the new note. Unsupported types show a toast but still store the bean.
     */
    private void handleShareIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        boolean isFromShareIntent = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        NoteLog.debug(TAG, "<handleShareIntent> isFromShareIntent: " + isFromShareIntent
                + ", type: " + type);
        // A send intent with a type counts as a share. A null type leaves mSourceType and mAction
        // unchanged and stores no share bean.
        if (isFromShareIntent) {
            if (type == null) {
                NoteLog.debug(TAG, "<handleShareIntent>, type is null.");
                Toast.makeText(this, NotesApplication.getInstance().getString(R.string.share_to_note_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            mSourceType = 3;
            mAction = EditorActions.actionAdd;
            WidgetShareBean shareBean = new WidgetShareBean();
            // A single send keeps the title, falling back to the subject, and the text. Text types
            // use the stream Uri only when the text is empty. An image Uri is wrapped in a
            // one-item list.
            if (Intent.ACTION_SEND.equals(action)) {
                String title = intent.getStringExtra(Intent.EXTRA_TITLE);
                if (TextUtils.isEmpty(title)) {
                    title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                }
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                NoteLog.debug(TAG, "<handleShareIntent> shareTitle: " + title);
                NoteLog.debug(TAG, "<handleShareIntent> shareText: " + text);
                shareBean.setExternalShareTitle(title);
                shareBean.setExternalShareText(text);
                if (type.startsWith("text/")) {
                    if (TextUtils.isEmpty(text)) {
                        Uri shareTxtUri = (Uri) (intent
                                .getParcelableExtra(Intent.EXTRA_STREAM));
                        NoteLog.debug(TAG, "<handleShareIntent> shareTxtUri: " + shareTxtUri);
                        shareBean.setExternalShareTXTUri(shareTxtUri);
                    }
                } else if (type.startsWith("image/")) {
                    Uri shareImgUri = (Uri) (intent
                            .getParcelableExtra(Intent.EXTRA_STREAM));
                    if (shareImgUri != null) {
                        ArrayList<Uri> shareImgUris = new ArrayList<>();
                        shareImgUris.add(shareImgUri);
                        shareBean.setExternalShareImages(shareImgUris);
                    }
                } else {
                    // Title and text are still stored in the bean below, so the note can open with
                    // them even though the type is unsupported.
                    NoteLog.debug(TAG, "<handleShareIntent> SEND share failed, type: " + type);
                    Toast.makeText(this, NotesApplication.getInstance().getString(R.string.share_to_note_failed), Toast.LENGTH_SHORT).show();
                }

                mWidgetShareBean = shareBean;
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type.startsWith("image/")) {
                    ArrayList<Uri> sharedImgUris = intent
                            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (sharedImgUris != null) {
                        for (Uri uri : sharedImgUris) {
                            NoteLog.debug(TAG, "share uri:" + uri);
                        }
                        shareBean.setExternalShareImages(sharedImgUris);
                    }
                } else {
                    NoteLog.debug(TAG, "<handleShareIntent> MULTIPLE share failed, type: " + type);
                    Toast.makeText(this, NotesApplication.getInstance().getString(R.string.share_multiple_to_note_failed), Toast.LENGTH_SHORT).show();
                }

                mWidgetShareBean = shareBean;
            }
        }
    }

    /**
     * Looks up the title, frame and pager views and wires the title's two click listeners. Must
     * run after setContentView, because every later title and pager call uses these fields.
     */
    private void findViews() {
        mTitleView = (NotesEditTitleView) findViewById(R.id.notes_edit_title_view);
        mTitleView.setOnTitleClickListener(titleClickListener);
        mTitleView.setLeftButtonClickListener(titleLeftClickListener);
        StaticUtils.switchViewNightMode(mTitleView.getReturnBtn(), Configuration.UI_MODE_NIGHT_UNDEFINED);

        mMainFrame = (RelativeLayout) findViewById(R.id.activity_edit_note_main_frame);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
    }

    /**
     * The home-key receiver hears ACTION_CLOSE_SYSTEM_DIALOGS and reads its reason extra. The
     * local receiver handles the inner finish action. The screen-off receiver sets the flag that
     * onWindowFocusChanged reads.
     */
    private void registerReceivers() {
        // home key touch receiver
        mHomeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homefilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homefilter);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.android.notes.inner.finish");
        mLocalBroadcastManager.registerReceiver(noteReceiver,
                intentfilter);

        // register screen off receiver
        mScreenOffReceiver = new ScreenOffReceiver();
        IntentFilter screenfilter = new IntentFilter();
        screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, screenfilter);
    }

    /**
     * Each receiver is checked for null, so teardown works even if registration did not run.
     */
    private void unregisterReceivers() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(noteReceiver);
        }
        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
        }
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
    }

    /**
     * Forces the add action and appends one new-note item carrying the bean for the current source
     * type, then rebuilds the pager at addPosition. The list is appended to, not cleared, so
     * callers rely on it being empty first.
     */
    public void addNotes(int addPosition) {
        NoteLog.debug(TAG, "---addNotes---isWindowModeFreeForm="
                + StaticUtils.isWindowModeFreeForm(this));
        mAction = EditorActions.actionAdd;
        NoteItem item = new NoteItem();
        item.action = mAction;
        item.sourceType = mSourceType;
        // The item's own position is always 0. The page index comes from addPosition below.
        item.position = 0;

        // The case values are source types. Sources 3, 7 and 8 pass only their bean and keep the
        // default keyboard setting. Source 5 always opens without the keyboard. Any other source,
        // including 0, 1 and 6, takes the operation and keyboard flag.
        switch (mSourceType) {
            case 2:
                NoteLog.debug(TAG, "<addNotes> 1: FromAppWidget --");
                item.showInputKeyboard = mShowInputkeyboard;
                break;
            case 4:
                NoteLog.debug(TAG, "<addNotes> 2: from VoiceCreate --");
                item.operation = mOperation;
                item.voiceCreateBean = mWidgetVoiceCreateBean;
                item.showInputKeyboard = mShowInputkeyboard;
                break;
            case 5:
                NoteLog.debug(TAG, "<addNotes> 3: from ExpressCreate --");
                item.operation = mOperation;
                item.showInputKeyboard = false;
                item.expressSMSBean = mWidgetExpressSMSBean;
                break;
            case 3:
                NoteLog.debug(TAG, "<addNotes> 4: from FromShare --");
                item.shareBean = mWidgetShareBean;
                break;
            case 7:
                NoteLog.debug(TAG, "<addNotes> 6: from From UpnpService --");
                item.upnpBean = mWidgetUpnpBean;
                break;
            case 8:
                NoteLog.debug(TAG, "<addNotes> 7: from From ExhibitionRemoteViewsFactory --");
                item.exhibitionBean = mWidgetExhibitionBean;
                break;
            default:
                // 添加笔记
                NoteLog.debug(TAG, "<addNotes> 5: from normal add --");
                item.action = mAction;
                item.operation = mOperation;
                item.showInputKeyboard = mShowInputkeyboard;
                break;
        }

        mNoteLists.add(item);
        // instantiateItem compares this value with the page index to decide which fragment becomes
        // current.
        mPosition = addPosition;
        mViewPager.setOffscreenPageLimit(1);
        mPagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(myOnPagerChangeListener);
        mViewPager.setCurrentItem(mPosition);
    }

    /**
     * Null-checked because it can be called before findViews has set the frame.
     */
    public void requestMainLayout() {
        if (mMainFrame != null) {
            mMainFrame.requestLayout();
        }
    }

    /**
     * Marks the editor active and restarts the autosave timer on every resume. The permission
     * request runs again only after the first resume, and not while its alert is already showing.
     */
    @Override
    protected void onResume() {
        NoteLog.debug(TAG, "---onResume---");
        super.onResume();
        mMainFrame.requestLayout();
        NotesApplication.setEditWidgetActive(true);
        if (!mIsFirstResume && !PermissionUtils.isPermissionAlertShowing()) {
            PermissionUtils.requestRunningPermission(this);
        }
        mIsFirstResume = false;
        // Cleared on each resume so a denial can be handled again.
        PermissionUtils.permissionDenialHandled = false;

        Context context = NotesApplication.getInstance().getApplicationContext();
        if (NotesUtils.shouldPopupAccessTips(context)) {
            NotesUtils.showAccessTipsDialog(this);
        }
        startTimerTask();
    }

    /**
     * The timer stops after super.onPause, so no autosave is scheduled while the activity is in
     * the background.
     */
    @Override
    protected void onPause() {
        if (mEditWidgetFragment != null) {
            NoteLog.debug(TAG, "---onPause---mEditNoteFragment.getState()="
                    + mEditWidgetFragment.getNoteType());
        }
        super.onPause();
        stopTimerTask();
    }

    @Override
    protected void onStop() {
        NoteLog.debug(TAG, "---onStop---");
        super.onStop();
        requestMainLayout();
        // Pairs with the true set in onResume.
        NotesApplication.setEditWidgetActive(false);
    }

    @Override
    protected void onRestart() {
        NoteLog.debug(TAG, "-----onRestart-----");
        super.onRestart();
    }

    /**
     * Handles request code 100, which launchSettings uses from onCreate. Success clears the
     * screen-off flag and reports the unlock. Cancelling closes this page; outside source 6 it
     * also starts the main notes list in a fresh task. Other request codes are left to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            NoteLog.debug(TAG, "----resultCode---" + resultCode);
            if (resultCode == RESULT_OK) {
                DisplayUtils.isScreenOff = false;
                DensityUtils.notifyNoteUnlocked(getApplicationContext());
                // Only for source 6 does the editor take focus again after unlocking.
                if (mSourceType == 6) {
                    if (mEditWidgetFragment != null) {
                        mEditWidgetFragment.requestEditorFocus();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                DisplayUtils.isScreenOff = true;
                if (mSourceType == 6) {
                    finish();
                } else {
                    Intent intent = new Intent(this, Notes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * When the screen has gone off, the fragment's alarmEnabled is set, notes are not locked, the
     * window gains focus and no note chooser has focus, the lock screen is relaunched through the
     * fragment with request code 10. The screen-off flag is cleared first, so this happens once
     * per screen-off.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mEditWidgetFragment == null) {
            return;
        }
        NoteLog.debug(TAG, "-----DisplayUtils.isScreenOff=" + DisplayUtils.isScreenOff
                + "    isEncrypted=" + mEditWidgetFragment.alarmEnabled + "    hasFocus="
                + hasFocus + "    !DisplayUtils.isNoteChooserActivityFocus="
                + !DisplayUtils.isNoteChooserActivityFocus);
        if (DisplayUtils.isScreenOff && mEditWidgetFragment.alarmEnabled && !NotesUtils.isNotesLocked()
                && hasFocus && !DisplayUtils.isNoteChooserActivityFocus) {
            NoteLog.debug(TAG, "---onWindowFocusChanged launchSettings---");
            DisplayUtils.isScreenOff = false;
            StaticUtils.sendShowEncryptedContent(getApplicationContext());
            mEditWidgetFragment.launchSettings(10);
        }
        if (hasFocus) {
            DisplayUtils.isNoteChooserActivityFocus = false;
        }
        // The fragment's selection suppression follows window focus on every change.
        mEditWidgetFragment.setSuppressSelection(hasFocus);
    }

    /**
     * The current fragment handles back first. A cloud-change notice is sent whenever a fragment
     * exists, whether or not it consumed the press.
     */
    @Override
    public void onBackPressed() {
        NoteLog.debug(TAG, "-----onBackPressed-----");
        boolean handled = false;
        if (mEditWidgetFragment != null) {
            handled = mEditWidgetFragment.handleBackPressed();
            StaticUtils.notifyCloudDataChange();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: clear the floating flag if a temp note was pending, drop the
        // lists and pages, clear the caches, unregister receivers, stop the timer thread and
        // executor, release record resources, then clear the intent action.
        NoteLog.debug(TAG, "-----onDestroy-----isNeedSaveTempNote=" + mIsNeedSaveTempNote);
        if (mIsNeedSaveTempNote) {
            NotesApplication.setFloatingFlag(false);
        }

        PermissionUtils.clearPermissionAlert();

        CommandQueue.getInstance().clear();
        mNoteLists.clear();
        mFragmentLists.clear();

        // 关闭所有fragment
        if (null != mPagerAdapter) {
            // With both lists empty and getItemPosition returning POSITION_NONE, this notify makes
            // the adapter remove every page.
            mPagerAdapter.notifyDataSetChanged();
        }

        if (BitmapCacheHelper.getInstance(getApplicationContext()) != null) {
            BitmapCacheHelper.getInstance(getApplicationContext()).clearAllCache();
            BitmapCacheHelper.getInstance(getApplicationContext()).closeThreadPool();
        }

        if (HalfBitmapCache.getInstance() != null) {
            HalfBitmapCache.getInstance().clearAllCache();
        }

        unregisterReceivers();
        mResourceManager.clear();

        // Quitting the thread stops the handler's queue. mHandler is then nulled under the same
        // lock that handleSaveMessage uses, so a save still running cannot schedule another tick.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }

        synchronized (this) {
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }

        if (null != mThreadPool) {
            mThreadPool.shutdownNow();
        }

        RecordSpan.releaseResources();

        // Clears the stored intent's action, so later getIntent().getAction() calls return null.
        Intent intent = getIntent();
        intent.setAction(null);
        setIntent(intent);

        ComponentManager.releaseAll();

        super.onDestroy();
    }

    /**
     * Request codes are masked to the low 16 bits, so a request made from a fragment, which
     * FragmentActivity marks in the higher bits, matches the same case. An empty result array
     * counts as a denial in each case that checks it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        NoteLog.debug(TAG, "---onRequestPermissionsResult---"
                + "requestCode=" + requestCode
                + ", permissions=" + Arrays.toString(permissions)
                + ", grantResults=" + Arrays.toString(grantResults));
        switch (requestCode & 0xffff) {
            case 126:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once the permission is granted, view mode rebuilds the note list at the
                    // current page. Add mode keeps its single page.
                    if (EditorActions.actionView.equals(mAction)) {
                        reloadNotes(mPosition);
                    }
                    PermissionUtils.runningPermissionRequested = false;
                    NoteLog.verbose(TAG, "===onRequestPermissionsResult == get the permission!");
                } else {
                    NoteLog.verbose(TAG, "===onRequestPermissionsResult == permission denied");
                    PermissionUtils.showPermissionDialog(EditWidget.this, 0);
                }
                break;
            case 127:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    PermissionUtils.showPermissionDialog(EditWidget.this, 1);
                }
                break;
            case 128:
                // Every result is checked on its own. For example, results of granted then denied
                // cause one onStyleStateChanged call and one denial dialog.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                            mEditWidgetFragment
                                    .onStyleStateChanged(true,
                                            128);
                        } else {
                            PermissionUtils.showPermissionDialog(EditWidget.this, 2);
                        }
                    }
                }
                break;
            case 129:
                // For a denial, a dialog appears only when NotesUtils allows the calendar
                // permission tip.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && NotesUtils.isShowCalendarPermissionTip(EditWidget.this)) {
                    PermissionUtils.showPermissionDialog(EditWidget.this, 3);
                }
                break;
            case 131:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mEditWidgetFragment.onStyleStateChanged(true,
                            131);
                } else {
                    PermissionUtils.showPermissionDialog(EditWidget.this, 3);
                }
                break;
            case 132:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mEditWidgetFragment.onStyleStateChanged(true,
                            132);
                } else {
                    PermissionUtils.showPermissionDialog(EditWidget.this, 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Content, title and photo Uri are saved only in free-form or floating mode with a current
     * fragment. That path also clears mIsNeedSaveTempNote, so onDestroy keeps the floating flag.
     * In any other case super.onSaveInstanceState is not called, so the framework saves no view or
     * fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        NoteLog.debug(TAG, "---onSaveInstanceState---isWindowModeFreeForm()="
                + StaticUtils.isWindowModeFreeForm(this));

        if (StaticUtils.isWindowModeFreeForm(this)
                || NotesApplication.isFloatingFlag()) {
            NoteLog.debug(TAG, "is floating window, save content, null != mEditWidgetFragment:"
                    + (mEditWidgetFragment != null));
            if (mEditWidgetFragment != null) {
                if (mEditWidgetFragment.getContentText() != null) {
                    outState.putString(
                            "saved_content",
                            mEditWidgetFragment.getContentText());
                }
                if (mEditWidgetFragment.getTitleText() != null) {
                    outState.putString("saved_title", mEditWidgetFragment.getTitleText());
                }
                if (null != mEditWidgetFragment.getPhotoUri()) {
                    outState.putString("saved_uri",
                            mEditWidgetFragment.getPhotoUri().toString());
                }
                mIsNeedSaveTempNote = false;
                super.onSaveInstanceState(outState);
            }
        }
    }

    /**
     * If saved content or title exists, it is broadcast inside this package as a create-new-note
     * request carrying the title, content and photo Uri. Otherwise, outside free-form mode, the
     * main notes list starts in a new task and this page finishes.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        NoteLog.debug(TAG, "---onRestoreInstanceState---savedInstanceState="
                + savedInstanceState);
        if (savedInstanceState != null
                && (savedInstanceState.containsKey("saved_content")
                || savedInstanceState.containsKey("saved_title"))) {
            // The floating flag is cleared unless the window is still free-form.
            if (!StaticUtils.isWindowModeFreeForm(this)) {
                NotesApplication.setFloatingFlag(false);
            }
            Intent intent = new Intent("vivo.intent.action.CREATE_NEW_NOTE");
            Bundle bundle = new Bundle();
            if (savedInstanceState.containsKey("saved_title")) {
                bundle.putString("note_title", savedInstanceState.getString("saved_title"));
            }
            if (savedInstanceState.containsKey("saved_content")) {
                bundle.putString("note_content", savedInstanceState.getString("saved_content"));
            }
            if (savedInstanceState.containsKey("saved_uri")) {
                bundle.putString("note_uri", savedInstanceState.getString("saved_uri"));
            }
            bundle.putString("from_package", "com.android.floatingball");
            intent.putExtras(bundle);
            intent.setPackage("com.android.notes");
            getApplicationContext().sendBroadcast(intent);
        } else {
            if (StaticUtils.isWindowModeFreeForm(this)) {
                NoteLog.debug(TAG, "isInMultiWindowMode()");
            } else {
                NoteLog.debug(TAG, "not isInMultiWindowMode()");
                try {
                    Intent intent = new Intent(getApplicationContext(), Notes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "onRestoreInstanceState:", e);
                }
                finish();

            }
        }
    }

    /**
     * Refreshes every live fragment, then re-syncs the title margin and the resize listener with
     * the window mode. For example, leaving free-form attaches the listener through
     * initWindowSettings, so the later check finds it set. Entering free-form detaches it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NoteLog.debug(TAG, "<onConfigurationChanged> newConfig: " + newConfig);

        boolean isFreeForm = StaticUtils.isWindowModeFreeForm(this);
        NoteLog.debug(TAG, "<onConfigurationChanged> isWindowModeFreeForm: " + isFreeForm);
        DisplayHelper.getInstance().setActivity(this);
        for (EditWidgetFragment fragment : mFragmentLists) {
            if (fragment != null) {
                fragment.updateAfterConfigurationChanged();
            }
        }
        if (mLayoutListenerHelper == null && !StaticUtils.isWindowModeFreeForm(this)) {
            initWindowSettings();
        }
        applyTitleMargin();
        if (mLayoutListenerHelper == null && !isFreeForm) {
            NoteLog.debug(TAG, "<onConfigurationChanged> addGlobalLayoutListener.");
            mLayoutListenerHelper = ImmersiveHelper.attach(mMainFrame, new LayoutListener());
        } else if (mLayoutListenerHelper != null && isFreeForm) {
            NoteLog.debug(TAG, "<onConfigurationChanged> removeGlobalLayoutListener.");
            mLayoutListenerHelper.detach();
            mLayoutListenerHelper = null;
        }
    }

    /**
     * Scanner results arrive here: HTML content, one image path or several. If at least one is
     * present and a fragment is current, they go to addContentFromScanner. An analytics event is
     * sent only when the HTML is non-empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        NoteLog.debug(TAG, "---onNewIntent---");
        super.onNewIntent(intent);
        boolean isExtractSuccess = true;

        if (null != intent) {
            String htmlContent = intent.getStringExtra("note_content");
            String saveFilePath = intent.getStringExtra("image_path");
            String[] saveFilePathes = intent.getStringArrayExtra("image_paths");
            if (htmlContent == null && saveFilePath == null && saveFilePathes == null) {
                isExtractSuccess = false;
            }
            if (isExtractSuccess && null != mEditWidgetFragment) {
                if (!TextUtils.isEmpty(htmlContent)) {
                    // The event carries the extract_picture_num extra, default 1, as its txt_num
                    // value.
                    VcdAssistantUtils.sendEventWithVarargs("006|016|27|040", true,
                            "pic_num", "0",
                            "txt_num", String.valueOf(intent.getIntExtra("extract_picture_num", 1)));
                }
                mEditWidgetFragment.addContentFromScanner(htmlContent, saveFilePath, saveFilePathes);
            }
        }
    }

    /**
     * A state adapter over mNoteLists. It keeps mFragmentLists and mEditWidgetFragment in step
     * with the pages it creates and destroys.
     */
    private class NotePagerAdapter extends FragmentStatePagerAdapter {

        NotePagerAdapter(FragmentManager fm) {
            // With this behaviour only the current page is resumed. Neighbouring pages stay
            // started, so lifecycle work in onResume runs only for the visible note.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            NoteLog.debug(TAG, "<getItem> mPosition:" + mPosition + " position:" + position);
            NoteItem item = mNoteLists.get(position);
            EditWidgetFragment editWidgetFragment = new EditWidgetFragment();
            editWidgetFragment.restoreState(item);
            return editWidgetFragment;
        }

        @Override
        public int getCount() {
            return mNoteLists.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EditWidgetFragment editWidgetFragment= (EditWidgetFragment) super.instantiateItem(container,position);
            mFragmentLists.add(editWidgetFragment);
            if(position==mPosition)
                mEditWidgetFragment=editWidgetFragment;
            return editWidgetFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container,position,object);
            EditWidgetFragment editWidgetFragment= (EditWidgetFragment)object;
            NoteLog.debug(TAG, "<destroyItem> position:" + position + " mPosition:" + mPosition
                    + " fragment.getPosition():" + editWidgetFragment.getPosition());
            for (EditWidgetFragment f2 : mFragmentLists) {
                if (f2.getPosition() == editWidgetFragment.getPosition()) {
                    mFragmentLists.remove(f2);
                    break;
                }
            }
        }

        /**
         * Returning POSITION_NONE marks every page as changed, so each notifyDataSetChanged
         * destroys and rebuilds all live fragments. Clearing the lists before notifying relies on
         * this.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }

    // 回收站笔记查看后刷新显示的笔记列表
    public void reloadNotes(int currentPosition) {
        // Drops all pages before the query. If the query returns no rows, the page finishes.
        // Exceptions are caught and printed, which leaves the pager with no pages.
        mNoteLists.clear();
        mFragmentLists.clear();
        mPagerAdapter.notifyDataSetChanged();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"_id"},
                    "dirty<2 AND has_passwd<2",
                    null,
                    NotesUtils.getSortOrderClause());

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NoteItem item = new NoteItem();
                    item.action = mAction;
                    item.position = cursor.getPosition();
                    item.showInputKeyboard = mShowInputkeyboard;
                    item.noteId = cursor
                            .getInt(cursor
                                    .getColumnIndex("_id"));
                    mNoteLists.add(item);
                }

                // Clamps into range. For example, 3 notes and currentPosition 5 give 2, and -1
                // gives 0.
                if (currentPosition > (cursor.getCount() - 1)) {
                    currentPosition = cursor.getCount() - 1;
                } else if (currentPosition < (0)) {
                    currentPosition = 0;
                }
                mPosition = currentPosition;
                mPagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(mPosition);

                // The recycle flag and the title follow the item now shown.
                mIsRecyle = mNoteLists.get(mPosition).isRecycle;
                refreshTitleBar();

                if (mNoteLists.get(mPosition).recycleTitle) {
                    showRecycleTitle();
                } else {
                    refreshTitleBar();
                }
            } else {
                // 笔记列表为空直接退出
                mPagerAdapter.notifyDataSetChanged();
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A disabled pager stays locked while a recycled note is shown. unlockPager does nothing while
     * mIsRecyle is set.
     */
    public void lockPager() {
        mViewPager.disableSwipe();
    }

    public void unlockPager() {
        if (!mIsRecyle) {
            mViewPager.enableSwipe();
        }
    }

    /**
     * Rebuilds the pager from all visible notes in view mode after a save. It jumps to the row
     * whose _id equals currentNoteId, for example id 12 in the third row opens page 2. If the id
     * is absent, it opens page 0. The position argument is only logged.
     */
    public void setFragmentLists(int position, long currentNoteId, boolean keepState) {
        String sortOrder = NotesUtils.getSortOrderClause();
        Cursor cursor = null;
        int positionAfterSave = 0;

        mIsPagerScrolling = false;

        try {
            cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"_id"},
                    "dirty<2 AND has_passwd<2",
                    null, sortOrder);

            mNoteLists.clear();
            mFragmentLists.clear();
            mPagerAdapter.notifyDataSetChanged();
            mAction = EditorActions.actionView;

            if (cursor != null && cursor.getCount() > 0) {
                NoteLog.debug(TAG, "setFragmentLists==getCount:" + cursor.getCount() + " viewPosition:" + position + " id:" + currentNoteId);
                while (cursor.moveToNext()) {
                    if (cursor
                            .getLong(cursor
                                    .getColumnIndex("_id")) == currentNoteId) {
                        //判断id与目前查看的id是否一致，一致获取新的position
                        positionAfterSave = cursor.getPosition();
                        setSavedPosition(positionAfterSave);
                        mLastSavedPosition = positionAfterSave;
                        NoteLog.debug(TAG, "---setFragmentLists positionAfterSave=" + positionAfterSave);
                    }

                    NoteItem item = new NoteItem();
                    item.action = EditorActions.actionView;
                    item.position = cursor.getPosition();
                    item.showInputKeyboard = mShowInputkeyboard;
                    // keepState is passed through to every rebuilt item, not only the saved note's
                    // item.
                    item.keepState = keepState;
                    item.noteId = cursor
                            .getInt(cursor
                                    .getColumnIndex("_id"));
                    mNoteLists.add(item);
                }
            }

            mPosition = positionAfterSave;

            mViewPager.setOffscreenPageLimit(1);
            mPagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setOnPageChangeListener(myOnPagerChangeListener);
            mViewPager.setCurrentItem(mPosition);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * A note counts as recycled when its has_passwd value is 2. If the id has no row, reading the
     * column throws; the catch logs it and mIsRecyle keeps its earlier value.
     */
    private void judgeIsRecycleNote(long id) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{"has_passwd"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                mIsRecyle = (2 == cursor.getLong(cursor.getColumnIndex("has_passwd")));
            }
            NoteLog.debug(TAG, "judgeIsRecycleNote mIsRecyle: " + mIsRecyle);
            if (mIsRecyle) {
                lockPager();
                refreshTitleBar();
            }
        } catch (Exception e) {
            NoteLog.error(TAG, "judgeIsRecycleNote find hasPasswd failed! : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * On the inner finish action, the current fragment runs its back handling. The returned flag
     * is ignored and the activity's own back handling is not called.
     */
    BroadcastReceiver noteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLog.debug(TAG, "action========" + action);
            if (action.equals("com.android.notes.inner.finish")) {
                NoteLog.debug(TAG, "--InnerActionUtils.ACTION_INNER_FINISH--");
                if (mEditWidgetFragment != null) {
                    mEditWidgetFragment.handleBackPressed();
                }
            }
        }
    };

    /**
     * A null reason becomes the text "null" through String.valueOf and is skipped. For the home
     * key, the home-key flag is set when the current fragment's alarmEnabled is true, and any
     * permission alert is dismissed.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            NoteLog.debug(TAG, "------function key has been touched------reason=" + reason);

            if (!String.valueOf(reason).equals("null")) {

                if (reason.equals("homekey")) {

                    if (mEditWidgetFragment != null) {
                        if (mEditWidgetFragment.alarmEnabled) {
                            StaticUtils.isHomeKeyPressed = true;
                        }
                    }

                    PermissionUtils.dismissPermissionAlert();
                }

            }
        }

    }

    /**
     * Looked up on first request and cached afterwards.
     */
    public View getTuyaTitleLayout() {
        if (null == mTuyaTitleLayout) {
            mTuyaTitleLayout = findViewById(R.id.edit_tuya_title_layout);
        }

        return mTuyaTitleLayout;
    }

    public NotesEditTitleView getTitleView() {
        return mTitleView;
    }

    /**
     * Lets a child view stop the pager from taking touches, for example during a drag inside the
     * editor.
     */
    public void setPagerInterceptTouch(boolean requestDisallowIntercept) {
        if (mViewPager != null) {
            mViewPager.requestDisallowInterceptTouchEvent(requestDisallowIntercept);
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NoteLog.debug(TAG, "---ScreenOff---");
            DisplayUtils.isScreenOff = true;
        }

    }

    /**
     * Switches pages in a fixed order. Record spans are reset on the old fragment, the new
     * fragment is found by getPosition, the title is refreshed from the item, the
     * encrypted-content notice is sent, and the old fragment shows its transition layout. If no
     * fragment matches, the previous one stays current.
     */
    private ViewPager.OnPageChangeListener myOnPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            NoteLog.debug(TAG, "myOnPagerChangeListener onPageSelected position: " + position + " mPosition:" + mPosition);
            if (mPosition != position) {
                if (null != mEditWidgetFragment) {
                    mEditWidgetFragment.resetRecordSpans();
                }
            }

            EditWidgetFragment previousFragment = mEditWidgetFragment;
            for (EditWidgetFragment f : mFragmentLists) {
                if (f.getPosition() == position) {
                    mEditWidgetFragment = f;
                    break;
                }
            }

            NoteItem item = mNoteLists.get(position);
            // The recycle flag and the title change only when the page actually changed, so a
            // repeated selection of the same page leaves the title alone.
            if (mPosition != position) {
                // 左右滑动修改标题栏
                mIsRecyle = item.isRecycle;
                NoteLog.debug(TAG, "myOnPagerChangeListener onPageSelected mIsRecyle: "
                        + mIsRecyle);
                if (item.recycleTitle) {
                    showRecycleTitle();
                } else {
                    refreshTitleBar();
                }
            }
            mPosition = position;

            if (-1 != mLastSavedPosition) {
                StaticUtils.sendShowEncryptedContent(getApplicationContext());
            }

            if ((null != previousFragment)
                    && (previousFragment != mEditWidgetFragment)) {
                previousFragment.showTransitionLayout();
            }

            mLastSavedPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Fires for each state (dragging, settling, idle), so one swipe can send several analytics
        // events. Any exception, including one from a null current fragment, is logged.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (!mHasPageScrollStateChanged) {
                mHasPageScrollStateChanged = true;
            }
            mIsPagerScrolling = true;
            try {
                if (!EditWidgetFragment.STATE_EDIT.equals(mEditWidgetFragment
                        .getNoteType())) { // 编辑状态下左右切换笔记，不上报埋点
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("errortype", "7"); // 左右划动list切换详情
                    VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(),
                            "00006|040", Long.toString(System.currentTimeMillis()),
                            "0", eventMap);
                }
            } catch (Exception e) {
                NoteLog.error(TAG, e.getMessage());
            }
        }

    };

    /**
     * Tapping the title scrolls the current note back to the top.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mEditWidgetFragment != null) {
                mEditWidgetFragment.scrollToTop();
            }
        }
    };

    /**
     * Debounced by isFastClick, then reported and forwarded to the fragment's left-button handler.
     */
    private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NoteLog.debug(TAG, "---click title left btn---");
            if (StaticUtils.isFastClick()) {
                return;
            }
            VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "1");
            if (mEditWidgetFragment != null) {
                mEditWidgetFragment.clickTitleLeftButton();
            }
        }
    };

    /**
     * Title button 2. Debounced, then saves the note and finishes through the fragment.
     */
    private View.OnClickListener titleSaveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NoteLog.debug(TAG, "Title right save btn is clicked! ");
            if (StaticUtils.isFastClick()) {
                return;
            }
            if (mEditWidgetFragment != null) {
                mEditWidgetFragment.saveAndFinish();
            }
        }
    };

    /**
     * Title button 1, the redo action. After a successful redo the focus is locked and the buttons
     * are refreshed. The fragment then re-applies span flags at the selection and clears marked
     * paragraphs and tuya spans.
     */
    private View.OnClickListener titleCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }

            if (CommandQueue.getInstance().redo()) {
                mEditWidgetFragment.isFocusLocked = true;
                updateTitleButtons();
                if (null != mEditWidgetFragment) {
                    mEditWidgetFragment.applySpanFlagsAtSelection(false);
                    mEditWidgetFragment.cacheRecordSpans();
                    mEditWidgetFragment.clearMarkedParagraphs();
                    mEditWidgetFragment.clearTuyaSpans();
                }
            }

            VcdAssistantUtils.sendEventWithVarargs("006|012|01|040", true, "is_cancel", "false");
        }
    };

    /**
     * The right button, the undo action. If the first span flag is true, undo is refused with a
     * toast. If the second is true, record spans are reset before undoing. A successful undo marks
     * the note dirty and refreshes the buttons.
     */
    private View.OnClickListener titleRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }
            Pair<Boolean, Boolean> flags = CommandQueue.getInstance().getCurrentSpanFlags();
            if (flags.first) {
                String text = getResources().getString(
                        R.string.not_delete_recording);
                Toast.makeText(EditWidget.this, text, Toast.LENGTH_LONG)
                        .show();
            } else {
                if (flags.second) {
                    if (null != mEditWidgetFragment) {
                        mEditWidgetFragment.resetRecordSpans();
                    }
                }
                if (CommandQueue.getInstance().undo()) {
                    mEditWidgetFragment.dirty = true;
                    updateTitleButtons();
                    if (null != mEditWidgetFragment) {
                        mEditWidgetFragment.applySpanFlagsAtSelection(false);
                        mEditWidgetFragment.clearMarkedParagraphs();
                    }
                }
            }

            VcdAssistantUtils.sendEventWithVarargs("006|012|01|040", true,
                    "is_cancel", "true");

        }
    };

    /**
     * Remembered so that updateTitleBar can reapply the last visibility chosen by
     * setRightIconVisible.
     */
    private boolean mTitleRightVisible = true;

    public void setSavedPosition(int position) {
        mSavedPosition = position;
    }

    /**
     * 更新标题栏
     */
    public void updateTitleBar() {
        // The return button shows only in free-form mode.
        boolean isFreeForm = StaticUtils.isWindowModeFreeForm(this);
        if (isFreeForm) {
            mTitleView.showReturnBtn();
        } else {
            mTitleView.hideReturnBtn();
        }

        updateStatusBarStyle();
        setWindowBackground();
        mTitleView.updateButtonBackgrounds();
        mTitleView.setRightButtonClickListener(titleRightClickListener);
        // button 1: redo, button 2: save
        mTitleView.setButtonVisibility(1, View.VISIBLE);
        mTitleView.setButtonClickListener(1, titleCancelClickListener);
        mTitleView.setButtonVisibility(2, View.VISIBLE);
        mTitleView.setButtonClickListener(2, titleSaveClickListener);
        updateTitleButtons();
        setRightIconVisible(mTitleRightVisible);
    }

    public void enableTitleSaveButton() {
        NoteLog.debug(TAG, "==enableTitleSaveButton==");
        // Only in edit state. The skin picks the white or normal finish drawable, while the
        // enabled flag controls whether it responds.
        if (isNoteInEditState()) {
            mTitleView.setButtonEnable(2, true);
            if (SkinUtils.isSpecialSkinForEditor(mEditWidgetFragment.getEditorHelper())) {
                mTitleView.setButtonBackgroundResource(2,
                        R.drawable.sl_edit_finish_white);
            } else {
                mTitleView.setButtonBackgroundResource(2,
                        R.drawable.sl_edit_finish);
            }
        }
    }

    public void disableTitleSaveButton() {
        NoteLog.debug(TAG, "==disableTitleSaveButton==");
        if (isNoteInEditState()) {
            mTitleView.setButtonEnable(2, false);

            if (SkinUtils.isSpecialSkinForEditor(mEditWidgetFragment.getEditorHelper())) {
                mTitleView.setButtonBackgroundResource(2,
                        R.drawable.sl_edit_finish_white);
            } else {
                mTitleView.setButtonBackgroundResource(2,
                        R.drawable.sl_edit_finish);
            }
        }
    }


    /**
     * The right button follows undo availability and button 1 follows redo, both taken from
     * CommandQueue. Nothing changes outside edit state.
     */
    public void updateTitleButtons() {
        if (isNoteInEditState()) {
            if (CommandQueue.getInstance().isCanUndo()) {
                mTitleView.setRightButtonEnable(true);
            } else {
                mTitleView.setRightButtonEnable(false);
            }
            if (CommandQueue.getInstance().isCanRedo()) {
                mTitleView.setButtonEnable(1, true);
            } else {
                mTitleView.setButtonEnable(1, false);
            }
        }
    }

    /**
     * Edit state means the fragment reports STATE_NEW or MODE_EDIT. A null fragment is never in
     * edit state.
     */
    private boolean isNoteInEditState() {
        return (mEditWidgetFragment != null)
                && (EditWidgetFragment.STATE_NEW.equals(mEditWidgetFragment.getNoteType()) || EditWidgetFragment.MODE_EDIT
                .equals(mEditWidgetFragment.getNoteType()));
    }

    /**
     * Button 1 is hidden and shown together with the right icon.
     */
    public void setRightIconVisible(boolean visible) {
        this.mTitleRightVisible = visible;
        if (visible) {
            mTitleView.setRightIconVisiable(View.VISIBLE);
            mTitleView.setButtonVisibility(1, View.VISIBLE);
        } else {
            mTitleView.setRightIconVisiable(View.GONE);
            mTitleView.setButtonVisibility(1, View.GONE);
        }
    }

    /**
     * A recycled note gets the status-bar style and no right icons. Any other note gets the
     * default title.
     */
    public void refreshTitleBar() {
        if (mIsRecyle) {
            updateStatusBarStyle();
            hideRightTitleIcons();
        } else {
            showDefaultTitle();
        }
    }

    /**
     * A special editor skin selects white title icons and a dark status bar. Returns early before
     * any fragment exists.
     */
    public void updateStatusBarStyle() {
        if (mEditWidgetFragment == null) {
            return;
        }
        boolean isUseWhiteIcon = SkinUtils.isSpecialSkinForEditor(mEditWidgetFragment.getEditorHelper());
        NotesUtils.setStateFlag(isUseWhiteIcon);
        mTitleView.setIsUseWhiteIcon(isUseWhiteIcon);
        if (isUseWhiteIcon) {
            StatusBarUtils.setDarkStatusBar(this);
        } else {
            StatusBarUtils.setLightStatusBar(this);
        }
    }

    public void refreshTitle() {
        updateStatusBarStyle();
        if (isNoteInEditState()) {
            updateTitleBar();
        } else {
            showDefaultTitle();
        }
    }

    /**
     * Shows the stamp icon for the current fragment and hides buttons 1 and 2. A new stamp click
     * listener is set on each call and replaces the undo listener set by updateTitleBar.
     */
    public void showDefaultTitle() {
        updateStatusBarStyle();
        mTitleView.showRightButtons();
        mTitleView.setRightButtonIcon(NotesUtils
                .getStampIconRes(mEditWidgetFragment));
        mTitleView.setRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEditWidgetFragment != null) {
                    mEditWidgetFragment.onStampClick();
                }
            }

        });
        mTitleView.setButtonVisibility(1, View.GONE);
        mTitleView.setButtonVisibility(2, View.GONE);
    }

    /**
     * Colours the decor view from the note's skin, except in free-form mode. The repaint is
     * skipped when the colour equals the last one applied.
     */
    public void setWindowBackground() {
        if (mEditWidgetFragment == null) {
            return;
        }
        boolean isFreeForm = StaticUtils.isWindowModeFreeForm(this);
        if (!isFreeForm) {
            int bgColor = SkinUtils
                    .getPopWindowBgColor(mEditWidgetFragment.getEditorHelper()
                            .getNoteInfo().getSkinType());
            if (bgColor != mWindowBgColor) {
                NoteLog.debug(TAG, "<setWindowBgBySkin> windowBg: " + bgColor);
                mWindowBgColor = bgColor;
                getWindow().getDecorView().setBackgroundColor(mWindowBgColor);
            }
        }
    }

    /**
     * On each resize the frame and the current fragment's content are laid out again.
     */
    private class LayoutListener implements ImmersiveHelper.LayoutChangeCallback {
        @Override
        public void onResize() {
            mMainFrame.requestLayout();
            if (mEditWidgetFragment != null) {
                mEditWidgetFragment.requestContentLayout();
            }
        }
    }

    private void hideRightTitleIcons() {
        mTitleView.setRightIconVisiable(View.GONE);
        mTitleView.setButtonVisibility(1, View.GONE);
    }

    private void showRecycleTitle() {
        mTitleView.hideRightButtons();
    }

    /**
     * Opens the settings app's secret lock chooser with this package's name as an extra. The
     * result comes back to onActivityResult under the given request code.
     */
    private void launchSettings(int id) {
        NoteLog.debug(TAG, "---launchSettings---requestCode:" + id);
        ComponentName componetName = new ComponentName(
                "com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");

        Intent intent = new Intent();
        intent.setComponent(componetName);

        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);

        startActivityForResult(intent, id);

        StaticUtils.overrideTaskOpenAnim(this);
    }

    /** Whether the page may open the soft keyboard (the editor was on top when it started). */
    public boolean shouldShowSoftInput() {
        return mShowInputkeyboard;
    }

    /** A playing record stops while the page scrolls over it. */
    public void stopAudio() {
        if (mEditWidgetFragment != null) {
            mEditWidgetFragment.releaseRecorder();
        }
    }

    /** After the scroll, the record spans show their play time again. */
    public void refreshAudio() {
        if (mEditWidgetFragment != null) {
            mEditWidgetFragment.resetRecorderState();
        }
    }

    public String getAction() {
        return mAction;
    }

    /**
     * The pager's own current item. getPosition returns mPosition, which changes only in
     * onPageSelected and the rebuild methods.
     */
    public int getCurrentPagerItem() {
        return mViewPager.getCurrentItem();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Per-page launch state handed to each fragment through restoreState. The defaults give a view
     * page with the keyboard allowed, no operation (-1) and kept state. Launch beans are filled
     * only on the item that needs them.
     */
    public static class NoteItem {
        public String action = EditorActions.actionView;
        public boolean showInputKeyboard = true;
        public int position = -1;
        public boolean keepState = true;
        public int noteId;
        public boolean isRecycle;
        public boolean recycleTitle;
        public int sourceType;
        public WidgetVoiceCreateBean voiceCreateBean;
        public WidgetExpressSMSBean expressSMSBean;
        public int operation = -1;
        public WidgetShareBean shareBean;
        public WidgetUpnpBean upnpBean;
        public WidgetExhibitionBean exhibitionBean;
        /** the state of the app widget the page was opened from (0: none) */
        public int appWidgetState;
        public boolean enableBottomMenu = true;
        /** whether the note exists only on this device (not synced) */
        public boolean isLocal;
    }

    /**
     * Holds the activity weakly, so a queued tick does not keep a destroyed activity alive.
     * Messages that arrive after finishing start, or with any what other than 0, are ignored.
     */
    private static class TimerHandler extends Handler {

        private WeakReference<EditWidget> weakReference;

        TimerHandler(Looper looper, EditWidget editWidget) {
            super(looper);
            weakReference = new WeakReference<>(editWidget);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditWidget editNote = weakReference.get();
            if (editNote != null && !editNote.isFinishing()) {
                if (msg.what == 0) {
                    editNote.handleSaveMessage();
                }
            }
        }
    }

    /**
     * Runs autosave on the executor and only then schedules the next tick four seconds later,
     * unless stopTimerTask or onDestroy has intervened. Ticks are therefore chained: a save taking
     * 1 s puts the next tick about 5 s after the previous one. A rejected submission is logged.
     */
    private void handleSaveMessage() {
        if (mThreadPool != null && !mThreadPool.isShutdown()) {
            try {
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mEditWidgetFragment) {
                            mEditWidgetFragment.autoSave();
                            synchronized (EditWidget.this) {
                                if (!mIsTimerStop) {
                                    if (null != mHandler) {
                                        mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                NoteLog.error(TAG, "handleDoSaveMsg exception, " + e.toString());
            }
        }
    }

    /**
     * The thread and handler are created only once. Each start clears any pending tick and
     * schedules the first one four seconds later.
     */
    private void startTimerTask() {
        NoteLog.debug(TAG, "start startTimerTask-----------");
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("notes_handler_thread");
            mHandlerThread.start();
            mHandler = new TimerHandler(mHandlerThread.getLooper(), this);
        }
        synchronized (this) {
            mIsTimerStop = false;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
        }
    }

    /**
     * Pending ticks are removed, and the flag stops a save already running from scheduling
     * another.
     */
    public void stopTimerTask() {
        NoteLog.debug(TAG, "stop startTimerTask-----------");
        synchronized (this) {
            mIsTimerStop = true;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onEmptyHook() {

    }

    /**
     * Identity comparison with the current page's fragment.
     */
    public boolean isCurrentFragmentShowing(NotesBaseFragment f) {
        boolean showing = f == mEditWidgetFragment;
        NoteLog.debug(TAG, "isCurrentFragmentShowing isFragmentShowing:" + showing);
        return showing;
    }

    /**
     * The result may arrive off the main thread, so the UI update is posted to it. Nothing happens
     * once the activity is finishing or when the folder is null.
     */
    private ThreadPoolUtils.ResultCallback<FolderItem> folderCallback = new ThreadPoolUtils.ResultCallback<FolderItem>() {
        @Override
        public void onResult(final FolderItem folder) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == folder) {
                            return;
                        }
                        mEditWidgetFragment.updateFolderLabel(folder);
                        mFolder = folder;
                    }
                });
            }
        }
    };

    /**
     * Starts an asynchronous folder load for the current fragment. The result arrives through
     * folderCallback.
     */
    public void requestFolder() {
        NotesUtils.loadFolderInfo(mEditWidgetFragment, folderCallback);
    }

    public FolderItem getFolder() {
        return mFolder;
    }

    // 获取笔记列表
    public List<NoteItem> getNoteList() {
        // Returns the live list that backs the adapter, so callers see later rebuilds.
        return mNoteLists;
    }

    public boolean isFromHiboard() {
        return (mSourceType == 6);
    }

    /**
     * Only on API 26 and later. setImportantForAutofill is called on the decor view through
     * reflection, and any failure is logged while the window is left as it was.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutoFill() {
        NoteLog.debug(TAG, "disableAutoFill");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View view = getWindow().getDecorView();
        try {
            Method importantForAutofillMethod = view.getClass().getMethod("setImportantForAutofill", int.class);
            final int NO_IMPORTANT_FOR_AUTOFILL = 0x8;
            importantForAutofillMethod.setAccessible(true);
            importantForAutofillMethod.invoke(view, NO_IMPORTANT_FOR_AUTOFILL);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "disableAutoFill e:" + e.getClass().toString() + "; ", e);
        }
    }

    /**
     * Starts with its own instance until setListWidget replaces it.
     */
    private ListAnimation mListWidget = new ListAnimation();

    public void setListWidget(ListAnimation widget) {
        mListWidget = widget;
    }

    public ListAnimation getListWidget() {
        return mListWidget;
    }
}
