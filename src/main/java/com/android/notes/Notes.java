package com.android.notes;

import com.android.notes.synergy.NoteSynergyHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.notes.autolink.AutolinkDialogHandler;
import com.android.notes.appwidget.WidgetNoteStore;
import com.android.notes.backup.BackupTask;
import com.android.notes.bill.HomeKeyListener;
import com.android.notes.cloud.CloudOpenSyncHelper;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.javabean.NoteRef;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.setting.SettingsActivity;
import com.android.notes.utils.AllowUtils;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.utils.viewpreload.ViewPreloader;
import com.android.notes.vcd.VCDNotesTask;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.NotesViewPager;
import com.android.notes.widget.PopupItemAdapter2;
import com.android.notes.widget.common.SearchView;
import com.android.notes.widget.common.search.SearchTagsLayout;
import com.android.notes.widget.navigation.CustomNavigationView;
import com.android.notes.widget.navigation.NavigationItemView;
import com.vivo.app.VivoContextListDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the title and bottom buttons, search and scroll-lock callbacks from the
 * search view, and item selection from the bottom navigation, so most user input on the home
 * screen arrives at this one object.
 */
public class Notes extends BaseSearchActivity implements View.OnClickListener, SearchView.SearchCallback, SearchView.ScrollLockCallback, CustomNavigationView.OnNavigationItemSelectedListener, splitactivity.SplitActivity, com.android.notes.search.BaseSearchActivity.SearchResultListener {

	private static final String TAG = "Notes";

	/**
	 * A tab of the home screen that recolours itself when the theme colours change.
	 */
	public interface ThemeChangeListener {
		void onThemeChanged(int[] colorIds);
	}

	/**
	 * Static, so the selected page outlives a recreated activity and initResources shows it again
	 * through setCurrentTab; 0 is the notes page and 1 the folder page, matching the order of
	 * fragments in the pager.
	 */
	private static int currentTab = 0;

	private Button leftButton;
	private Button rightButton;
	private NotesTitleView titleView;
	private View titleLayout;
	private SearchView searchView;
	private com.android.notes.documents.DocumentsFragment documentsFragment;
	protected FrameLayout markupViewParent;
	protected LinearLayout bottomLayout;
	protected ImageTextButton deleteButton;
	protected ImageTextButton moveButton;
	protected ImageTextButton encryptButton;
	protected ImageTextButton decryptButton;
	protected ImageTextButton stickTopButton;
	protected ImageTextButton cancelStickTopButton;
    public ImageView newNoteButton;

	private NotesFragment notesFragment;//pager fragment
	private NotesFolderFragment folderFragment;//pager fragment
	/**
	 * Holds the notes fragment first and, once initFolderFragment has run, the folder fragment
	 * second; its size of 1 or 2 is how initFolderFragment and the page listener tell whether the
	 * folder page exists yet. The pager adapter is given this same list, so additions show after
	 * notifyDataSetChanged.
	 */
	private List<Fragment> fragments = new ArrayList<>();//fragment list
	private NotesPagerAdapter pagerAdapter;
	private NotesViewPager viewPager;
	private Typeface defaultTypeface;
	private LinearLayout tabLayout;
    private RelativeLayout contentLayout;
	private SearchTagsLayout searchTagsLayout;
	private boolean firstResume = true;
    /**
     * Handler message codes for voice search: the first clicks into the search field, the second
     * writes the spoken text into it.
     */
    private static final int HANDLE_VOICE_SEARCH = 201;
    private static final int TRY_SET_SEARCH_CONTENT = 202;
	/**
	 * Picks which access-tips dialog onResume shows while tips are pending: 0 the general tips, 1
	 * the terms-of-service tips, -1 neither; set only in onCreate.
	 */
	private int defaultTab = -1;
	private Context appContext;
    /**
     * Spoken search text from the launch or a new intent; onQueryFinished reports the result back
     * and then clears it, so later searches typed by hand do not report again.
     */
    private String mVoiceSearchContent = null;
	private HomeKeyListener homeKeyWatcher = null;
	/**
	 * Shared by onClick, which ignores clicks closer than 400 ms, and SearchItemClickListener,
	 * which ignores clicks closer than 800 ms, so a tap on one also briefly blocks the other.
	 */
	private long lastClickTime;
	private CloudOpenSyncHelper mCloudDataHelper = null;
    private LocalBroadcastManager localBroadcastManager;
	private AlertDialog tipsDialog;
	private AlertDialog accessTipsDialog, billDialog = null;
	public boolean isAlarmNotification = false;
	private boolean fromUpdateNotification;
	private boolean hasFavoriteApp = true;
	private VivoContextListDialog contextListDialog;
	private RelativeLayout navigationContainer;
	private CustomNavigationView navigationView;
	private NavigationItemView folderNavItem;
	/**
	 * The state the bottom navigation is moving towards; animateNavigationView returns at once
	 * when asked for the state it already has.
	 */
	private boolean navigationVisible = true;
	private ViewPropertyAnimator navigationAnimator;
	/**
	 * Set only at the end of a full onCreate; onDestroy releases the locale receiver, dialogs and
	 * helpers only when it is true, because the agreement path finishes before any of them exist.
	 */
	private boolean initialized = false;
	private String currentNoteContent;
	/**
	 * Count of encrypted notes reported by the notes page through setEncryptedCount; it decides
	 * whether the search offers the encrypted list and whether querySearchNotesByDB returns true.
	 */
	private int encryptedCount = 0;
	private String movedFolderName;
	private AlertDialog deleteDialog;
	/**
	 * Recomputed on every onResume as the opposite of the folder display setting; on the notes
	 * page a false value limits searches to folderID=0.
	 */
	private boolean showSearchScope = false;
	/**
	 * Time of the last accepted quick-entry click, used for a 500 ms repeat guard.
	 */
	private long quickEntryClickTime;
	private long pendingNoteId = -1L;

	/**
	 * Main-thread handler created with the looper of the thread that builds the activity;
	 * onDestroy removes all its callbacks and messages, so delayed voice search, the bill dialog
	 * and other posted work do not run after the activity is gone.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by processVoiceSearch.
			case HANDLE_VOICE_SEARCH:
				// Step one of voice search: clicking the edit field opens the search UI.
				clickSearchEditText();
				// The text is written 500 ms later in a second message, after the click has had
				// time to open the search field.
				sendEmptyMessageDelayed(TRY_SET_SEARCH_CONTENT, 500);
				break;
            case TRY_SET_SEARCH_CONTENT:
				setSearchEditText();
                break;
            // Reloads the folder list only if the folder page has been created.
            case 1001:
				if (folderFragment != null) {
					folderFragment.reloadFolders();
				}
				break;
            default:
            	break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			NoteLog.d(TAG, "mPageChangeListener#onPageSelected(" + position + ")");
			// Returns early when the folder page exists (two fragments); with only the notes page
			// present it logs that the list is incomplete.
			if (fragments != null && fragments.size() != 1) {
				return;
			}
			NoteLog.d(TAG, "mFragments not complete.");
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Used when the user agrees to cloud sync: records that the access tips were accepted, then
	 * starts a sync.
	 */
	private DialogInterface.OnClickListener cloudSyncAgreeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			NotesUtils.editAccessTipsPrefs(appContext);
			mCloudDataHelper.startSync(true);
		}
	};

	/**
	 * Handles the home screen's shortcut buttons; each one reports an event and opens the editor
	 * with its own launch code, except the bill entry, which opens the bill editor instead.
	 */
	public View.OnClickListener quickEntryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			long now = System.currentTimeMillis();
			// Ignores a click less than 500 ms after the last one; the now > quickEntryClickTime
			// test lets a click through if the clock went backwards, e.g. last 10 000, now 9 800
			// gives a negative gap that would otherwise block every click until the clock caught
			// up.
			if (now - quickEntryClickTime < 500 && now > quickEntryClickTime) {
				return;
			}
			quickEntryClickTime = now;
			switch (view.getId()) {
				case R.id.quick_entry_do_alarm:
					// The alarm entry opens the editor only when the alarm permission check
					// passes; otherwise nothing is launched.
					if (PermissionUtils.checkAlarmPermission(Notes.this)) {
						NoteLog.d(TAG, "-quick_entry_do_alarm-");
						VcdAssistantUtils.sendEventWithVarargs("004|014|01|040", true, "note_list_from", "1");
						openEditNote(11);
					}
					break;
				case R.id.quick_entry_do_bill: {
					NoteLog.d(TAG, "-quick_entry_do_bill-");
					VcdAssistantUtils.sendEventWithVarargs("004|002|01|040", false, "channel", "2");
					Intent intent = new Intent(appContext, NotesBillEditActivity.class);
					intent.setAction("com.android.notes.ACTION_ADD_BILL");
					intent.putExtra("come_from", "com.notes.home");
					// Request code 2001 returns to onActivityResult, which may then offer the
					// auto-bill dialog.
					startActivityForResult(intent, 2001);
					// The custom transition is applied only on builds without the new build style.
					if (!StaticUtils.hasVigourNewBuildStyle()) {
						overridePendingTransition(50593794, 50593795);
					}
					// Leaving the home for the bill editor sends the blur signal for encrypted
					// content rather than the show signal used when opening the note editor.
					StaticUtils.sendBlurEncryptedContent(appContext);
					break;
				}
				case R.id.quick_entry_do_check_list:
					NoteLog.d(TAG, "-quick_entry_do_check_list-");
					VcdAssistantUtils.sendEventWithVarargs("004|008|01|040", true, "oper_type", "1");
					openEditNote(1);
					break;
				case R.id.quick_entry_do_scanner:
					NoteLog.d(TAG, "-quick_entry_do_scanner-");
					VcdAssistantUtils.sendEventWithVarargs("004|009|01|040", true, "oper_type", "1");
					openEditNote(9);
					break;
				case R.id.quick_entry_do_speech:
					NoteLog.d(TAG, "-quick_entry_do_speech-");
					VcdAssistantUtils.sendEventWithVarargs("004|018|01|040", true, "page_from", "1");
					openEditNote(12);
					break;
				default:
					break;
			}
		}
	};

	private AlertDialog encryptDialog;
	private VCDNotesTask vcdTask;
	/**
	 * Selection index handed to the notes and folder pages by refreshCurrentTab; onPause resets it
	 * to 0, so it applies only to the next refresh within the same visit.
	 */
	private int folderSelection = 0;
	public NotesTitleView getTitleView() {
		return titleView;
	}
	
	public void setFolderSelection(int selection) {
		folderSelection = selection;
	}

	/**
	 * Adds the folder page at most once: it only acts while folderFragment is null and the list
	 * holds just the notes page, so the delayed init, tab selection and refreshCurrentTab can all
	 * call it without making a second copy; notifyDataSetChanged lets the pager show the new page.
	 */
	private void initFolderFragment() {
		if (folderFragment == null && fragments.size() == 1) {
			NoteLog.d(TAG, "<initFolderFragment>");
			folderFragment = new NotesFolderFragment();
			fragments.add(folderFragment);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteLog.d(TAG, "------onCreate-----");
		// A first run asks for the agreement before the home is built; agreeing starts the home.
		if (PrivacyUtils.isUninitialized(this)) {
			AgreementActivity.launch(this);
			// Finishing and returning here skips all view and receiver setup, which is why
			// initialized stays false and onDestroy skips its releases.
			finish();
			return;
		}
		StaticUtils.resetDebugTimer();

		// onDestroy raises this flag, so the next creation reloads the night mode from resources
		// before the layout is inflated.
		if (StaticUtils.nightModeReset) {
			StaticUtils.loadNightModeFromRes();
		}

		setContentView(ViewPreloader.inflateCached(this, null, "activity_notes_main", LayoutInflater.from(this)));
		StaticUtils.logTimingSince(TAG, "setContentView");

		// Requested before appContext is set because it only touches the window;
		// updateTitleTopMargin later offsets the content by the status bar height that this
		// full-screen layout draws under.
		setupSystemUi();

        // appContext must be set before initAllowBillOn and the other helpers below read
        // preferences and resources through it.
        appContext = getApplicationContext();
		// Decides DisplayUtils.sBillingAllowed before initResources builds the notes page.
		initAllowBillOn();

		// Inflates the navigation stub before initResources, which looks up the navigation views
		// by id.
		ViewStub stub = findViewById(R.id.nav_view_stub);
		stub.inflate();

		initResources();

		// Must follow initResources: the deferred part of the search setup reads tabLayout and
		// contentLayout, which initResources assigns.
		initSearchView();

		// Clears the restart flag so onRestart does not send the show signal a second time, then
		// sends it once for this start.
		StaticUtils.showEncryptedOnRestart = false;
        StaticUtils.sendShowEncryptedContent(appContext);

		NotesApplication.setFloatingFlag(false);
		// Inserting the default note needs write-storage permission; without it the insert waits
		// for onRequestPermissionsResult with request code 126.
		if (PermissionUtils.hasWriteStoragePermission(this)) {
			insertDefaultNoteIfEmpty();
		}

		// General tips take priority over the terms-of-service tips; when neither is due
		// defaultTab stays -1 and onResume shows nothing.
		if (NotesUtils.shouldPopupAccessTips(NotesApplication.getInstance().getApplicationContext())) {
			defaultTab = 0;
		} else if (NotesUtils.shouldPopupAccessTwTips(NotesApplication.getInstance().getApplicationContext())) {
			defaultTab = 1;
		}

		// The upgrade check and the running-permission request start only when internet permission
		// is granted; the request is posted 100 ms later through ActivityRunnable, which holds the
		// activity weakly so a finished activity is not kept alive.
		if (NotesUtils.isInternetPermissionGranted(NotesApplication.getInstance().getApplicationContext())) {
			initPrivacyPlugin();
			handler.postDelayed(new ActivityRunnable(this), 100L);
		}

		// Runs on the thread pool and at most once per calendar day; see checkIfDataLost.
		checkIfDataLost();
        StaticUtils.computeLayoutSizes(appContext);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
        registerLocaleReceiver();
		initHomeKeyListener();

		// The returned task is kept so onDestroy can cancel its query.
		vcdTask = NotesUtils.startDailyDataCollection();
        checkPopAgreementUpdateDialog();
        NotesUtils.loadRecentlyDeleteState();
		NotesUtils.startNotesOpenTask();
		BillThemeUtils.setInternetPermission(this, 0);
		BackupTask.startBackup();
		ScopedStorageUtils.judgeAndStartTransfer(appContext);
		// Also runs on the thread pool; writes the system setting that tells the launcher whether
		// any note exists.
		updateDesktopIcon();
		StaticUtils.logTimingSince(TAG, "onCreate");
		// Dynamic shortcuts need API level 25.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			createShortcuts();
		}
		NotesUtils.reportAlarmFailure();

		// Reached only after every step above has run, so onDestroy can rely on the receiver and
		// helpers being set up.
		initialized = true;
    }

	/**
	 * Replaces the app's whole set of dynamic launcher shortcuts with two or three entries:
	 * scanner (only when allowed), record and new note, in that order. Each opens EditWidget
	 * through buildShortcutIntent with its own launch code.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N_MR1)
	private void createShortcuts() {
		ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

		List<ShortcutInfo> infoList = new ArrayList<>();

		if (AllowUtils.allowScanner2()) {
			ShortcutInfo scannerNote = new ShortcutInfo.Builder(this, "scanner")
					.setShortLabel(getString(R.string.scanner))
					.setLongLabel(getString(R.string.scanner))
					.setIcon(Icon.createWithResource(this, R.drawable.vd_short_cut_scaner))
					.setIntent(buildShortcutIntent(9))
					.build();

			infoList.add(scannerNote);
		}

		ShortcutInfo recordNote = new ShortcutInfo.Builder(this, "record")
				.setShortLabel(getString(R.string.short_cut_record_shorthand))
				.setLongLabel(getString(R.string.short_cut_record_shorthand))
				.setIcon(Icon.createWithResource(this, R.drawable.vd_short_cut_record))
				.setIntent(buildShortcutIntent(4))
				.build();

		ShortcutInfo addNote = new ShortcutInfo.Builder(this, "createNotes")
				.setShortLabel(getString(R.string.createNotes))
				.setLongLabel(getString(R.string.createNotes))
				.setIcon(Icon.createWithResource(this, R.drawable.vd_short_cut_add_note))
				.setIntent(buildShortcutIntent(3))
				.build();

		infoList.add(recordNote);
		infoList.add(addNote);
		// getSystemService can return null; the built list is then dropped.
		if (shortcutManager != null) {
			shortcutManager.setDynamicShortcuts(infoList);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

	/**
	 * Gives DisplayUtils the current activity again after a configuration change, since screen
	 * size may have changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NoteLog.d(TAG, "<onConfigurationChanged> newConfig: " + newConfig);
		DisplayUtils.getInstance().setActivity(this);
		int padding = getResources().getDimensionPixelOffset(R.dimen.page_padding_start_end);
		// Half of the screen width left after both side paddings, rounded by adding 0.5 before
		// truncation; e.g. width 1080 and padding 48 give (1080 - 96) / 2 + 0.5 = 492.5, so 492.
		// The value is only logged.
		int defaultTabWidth = (int) (((float) (DisplayUtils.getInstance().getScreenWidth() - padding - padding) / 2) + 0.5f);
		NoteLog.d(TAG, "<onConfigurationChanged> tabWidth: " + defaultTabWidth);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NoteLog.d(TAG, "---onResume---");
		// Reapplied on each resume, since the colour set in setupSystemUi can be changed while the
		// activity is away.
		setNavigationBarColor();

		// Keeps the content below the status bar, whose height can differ after returning.
		updateTitleTopMargin();
		NoteLog.d(TAG, "<onResume> mVoiceSearchContent=" + mVoiceSearchContent);

		firstResume = false;
		// The tips flag stays set until the user agrees, so a refused or dismissed tips dialog
		// comes back on the next resume.
		if (NotesUtils.showAccessTips) {
			NoteLog.d(TAG, "<onResume> need show tips.");
            if (defaultTab == 0) {
                NotesUtils.showAccessTipsDialog(this);
            } else if (defaultTab == 1) {// tw service agreement
                showAccessTWTipsDialog();
            }
		}
        // Started here and stopped in onPause, so home-key presses are only handled while the home
        // is in front.
        if (homeKeyWatcher != null) {
            homeKeyWatcher.startListening();
        }

		// The second title icon opens a two-item menu when the favorites app is installed and the
		// settings screen directly when it is not; the check runs on each resume, so installing or
		// removing that app changes the icon on return.
		hasFavoriteApp = StaticUtils.isPackageInstalled("com.vivo.favorite");
		if (hasFavoriteApp) {
			titleView.setIconViewDrawableRes(NotesTitleView.RIGHT_ICON_SEC, R.drawable.sl_edit_top_more_btn);
			titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, true);
			titleView.setIconViewOnClickListner(NotesTitleView.RIGHT_ICON_SEC, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoteLog.d(TAG, "onClick, More Setting Btn.");
					if (!StaticUtils.isFastClick()) {
						showMoreSettingMenu(v);
					}
				}
			});
		} else {
			titleView.setIconViewDrawableRes(NotesTitleView.RIGHT_ICON_SEC, R.drawable.sl_edit_top_setting_btn);
			titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, true);
			titleView.setIconViewOnClickListner(NotesTitleView.RIGHT_ICON_SEC, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoteLog.d(TAG, "onClick, Setting Btn.");
					if (!StaticUtils.isFastClick()) {
						openSettings();
					}
				}
			});
		}

		// Read by buildWhereClause and onSearchTextChanged on later searches.
		showSearchScope = !NotesUtils.isFolderNotesDisplay(this);

		// Refreshes an open search on return so edits made elsewhere show; precedence makes the
		// test (keyword present) or (search mode not 0), so a type-only search with an empty
		// keyword also refreshes.
		if (listHelper != null && listHelper.getSearchStatus() == 4097) {
			if (searchKeyword != null && !TextUtils.isEmpty(searchKeyword) || searchMode != 0) {
				refreshSearchResult();
			}
		}

		// Clears the flag that onActivityResult sets after an encryption change.
		querying = false;
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NoteLog.d(TAG, "---onNewIntent---");

		// Voice text is read from the new intent; an empty or missing extra leaves the current
		// page alone.
		if (intent == null) {
			return;
		}

        mVoiceSearchContent = intent.getStringExtra("voice_search_content");
		if (mVoiceSearchContent != null && !"".equals(mVoiceSearchContent)) {
			// Voice search on the folder page switches to the notes page first, rebinding the
			// bottom buttons, before the search starts.
			if (currentTab == 1) {
                setCurrentTab(0);
                updatePagerState();
			}
			processVoiceSearch();
		}
		// Reported on every new intent, as initResources does for the launching intent.
		LaunchFromUtils.reportLaunchFrom(appContext, intent, StaticUtils.getReferrerViaReflection(this));
    }

	/**
	 * The locale receiver registered here is unregistered only in onDestroy and only when
	 * initialized is true.
	 */
	private void registerLocaleReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(localeReceiver, intentFilter);
        IntentFilter databaseChangeFilter = new IntentFilter();
        databaseChangeFilter.addAction("com.android.notes.databasechange");
	}

	/**
	 * Called from onDestroy only on the fully initialised path, which is the only path that
	 * registered the receiver.
	 */
	private void unregisterLocaleReceiver() {
		unregisterReceiver(localeReceiver);
	}

	/**
	 * Initializes the upgrade module and checks the version in the background.
	 */
	private void initPrivacyPlugin() {
		// Tries to initialise at most once per process; the second test means a failed init skips
		// the version check rather than running it on an uninitialised module.
		if (!VersionUpgradeManager.isInitialized()) {
			VersionUpgradeManager.initUpgradeSdk(NotesApplication.getInstance());
		}

		if (VersionUpgradeManager.isInitialized()) {
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// The version check runs on the thread pool, off the main thread.
					VersionUpgradeManager.checkVersionForNote(NotesApplication.getInstance(), 3);
				}
			});
		}
	}

	/**
	 * Called from onDestroy and from the locale receiver.
	 */
	private void releasePrivacyPlugin() {
		VersionUpgradeManager.stopQuery();
	}

	/**
	 * Terms dialog that cannot be cancelled by back or outside taps, so the user must press one of
	 * its two buttons.
	 */
	private void showAccessTWTipsDialog() {
		NoteLog.d(TAG, "---showAccessTWTipsDialog---");
		tipsDialog = new AlertDialog.Builder(this)
				.setTitle(appContext.getString(R.string.privacy_statement_and_terms_title))
				.setMessage(appContext.getString(R.string.privacy_statement_and_terms_details))
				.setPositiveButton(R.string.agree_and_continue_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NoteLog.d(TAG, "Tips Positive");
						// Agreeing stores the acceptance, clears NotesUtils.showAccessTips so
						// onResume stops showing tips, and only then starts the upgrade module.
						NotesUtils.editAccessTipsPrefs(NotesApplication.getInstance().getApplicationContext());

						dismissDialog(tipsDialog);
						NotesUtils.showAccessTips = false;
                        initPrivacyPlugin();
                        setPlaceholder(false);
					}
				})
				.setNegativeButton(R.string.dialog_no_network_negativebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NoteLog.d(TAG, "Tips Negative");
						// Refusing only closes the dialog; showAccessTips stays true, so the next
						// onResume shows it again.
						dismissDialog(tipsDialog);
					}
				})
				.create();

		tipsDialog.setCancelable(false);
		showDialog(tipsDialog);
	}

	/**
	 * Shows the navigation bar again, then lets the active page, the documents page and an open
	 * search each claim the back press; only when none does is the home-key signal sent and the
	 * activity closed through super.
	 */
	@Override
	public void onBackPressed() {
        animateNavigationView(true);
		boolean isIntercept = false;

		if (currentTab == 0 && notesFragment != null) {
			isIntercept = notesFragment.handleBackPressed();
		} else if (currentTab == 1 && folderFragment != null) {
			isIntercept = folderFragment.handleBackPressed();
		}
		if (documentsFragment != null) {
			// The or-assignment keeps an earlier claim from the active page; the documents page is
			// asked even when that page already handled the press.
			isIntercept |= documentsFragment.handleBackPressed();
		}

		// An active search is always closed by back and always counts as handled.
		if (listHelper != null && listHelper.getSearchStatus() == 4097) {
			listHelper.exitSearch();
			isIntercept = true;
		}

		if (!isIntercept) {
			if (notesFragment != null) {
                onHomePressed();
			}
			super.onBackPressed();
		}
	}

	/**
	 * Home key and back both end in onHomePressed, so leaving the app either way sends the same
	 * encrypted-content signal.
	 */
	private void initHomeKeyListener() {
        homeKeyWatcher = new HomeKeyListener(this);
        homeKeyWatcher.setListener(new HomeKeyListener.Callback2() {
            @Override
            public void onHomeKey() {
                NoteLog.d(TAG, "=====onHomePressed=====");
                onHomePressed();
            }
            @Override
            public void onRecentApps() {
            }
        });
    }

    /**
     * On the notes page, when the notes fragment asks for bills to be hidden automatically,
     * encrypted content is blurred; otherwise it is shown. Needs notesFragment set, which
     * initResources does before the home listener exists.
     */
    private void onHomePressed() {
        if (currentTab == 0 && notesFragment.shouldAutoHideBill()) {
            StaticUtils.sendBlurEncryptedContent(appContext);
        } else {
            StaticUtils.sendShowEncryptedContent(appContext);
        }
    }


	public NotesFragment getNotesFragment() {
		return notesFragment;
	}

	public NotesFolderFragment getFolderFragment() {
		return folderFragment;
	}

	/**
	 * Needs the folder page to exist; it is created by the delayed initFolderFragment shortly
	 * after start.
	 */
	public void refreshFolderFragment() {
		folderFragment.reloadFolders();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NoteLog.d(TAG, "-----onRestart-----");
		// The flag is cleared before sending, so the show signal goes out once per flagged
		// restart.
		if (StaticUtils.showEncryptedOnRestart) {
			StaticUtils.showEncryptedOnRestart = false;
			StaticUtils.sendShowEncryptedContent(appContext);
		}
	}

	private void initResources() {

		titleLayout = findViewById(R.id.title_layout);
		searchView = titleLayout.findViewById(R.id.search_view);
		titleView = titleLayout.findViewById(R.id.note_title);
		// The title starts in normal mode: the app name on the left, the edit icon on the right.
		titleView.showLeftButton();
		titleView.showRightButton();
		titleView.setLeftButtonText(appContext.getString(R.string.app_name));
		titleView.setRightButtonIcon(R.drawable.sl_title_edit_btn);
		titleView.initRightIconButton();
		titleView.setLeftBtnTextSize(R.dimen.note_title_left_btn_text_size);
		titleView.setOriginalTitlePaddingTop(R.dimen.note_max_title_layout_top_padding);
		titleView.setEditModel(false);

		leftButton = titleView.getLeftButton();
		rightButton = titleView.getRightButton();
		StaticUtils.switchViewNightMode(leftButton, 0);
		StaticUtils.switchViewNightMode(rightButton, 0);
		leftButton.setTextColor(getResources().getColor(R.color.title_back_color, null));
		// The button's own typeface is saved before it is made bold, so enterEditMode can restore
		// it for the select-all text.
		defaultTypeface = leftButton.getTypeface();
		leftButton.setTypeface(Typeface.DEFAULT_BOLD);
		rightButton.setTextColor(getResources().getColor(R.color.title_yellow_color, null));
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.note_title_right_btn_text_size));
		// onClick tells these two apart by comparing the view with leftButton and rightButton.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

        titleView.setOnTitleClickListener(new TitleClickListener());

        markupViewParent = findViewById(R.id.markupViewParent);
		deleteButton = findViewById(R.id.note_delete);
		moveButton = findViewById(R.id.note_move);
		decryptButton = findViewById(R.id.note_decryption);
		encryptButton = findViewById(R.id.note_encryption);
		stickTopButton = findViewById(R.id.note_top);
		cancelStickTopButton = findViewById(R.id.note_unstick);

		deleteButton.setText(R.string.delete);
		moveButton.setText(R.string.move_to_folder);
		encryptButton.setText(R.string.add_to_privacynote);
		decryptButton.setText(R.string.cancel_privacynote);
		stickTopButton.setText(R.string.stick_to_top);
		cancelStickTopButton.setText(R.string.cancel_stick_top);

		deleteButton.setImgResource(R.drawable.sl_notes_bottom_delete);
		moveButton.setImgResource(R.drawable.sl_move_folder);
		encryptButton.setImgResource(R.drawable.sl_encrypt_context_menu);
		decryptButton.setImgResource(R.drawable.sl_decrypt_context_menu);
		stickTopButton.setImgResource(R.drawable.sl_stick_top_context_menu);
		cancelStickTopButton.setImgResource(R.drawable.sl_stick_top_cancel_context_menu);

		deleteButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
		moveButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
		decryptButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
		encryptButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
		stickTopButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
		cancelStickTopButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));

		// The activity receives these clicks only until updatePagerState or
		// onNavigationItemSelected rebinds them to the active page's listeners.
		deleteButton.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		decryptButton.setOnClickListener(this);
		encryptButton.setOnClickListener(this);
		stickTopButton.setOnClickListener(this);
		cancelStickTopButton.setOnClickListener(this);

		bottomLayout = findViewById(R.id.note_bottom_layout);

		// Tapping the tab strip acts only on the fragment of the active page.
		tabLayout = titleLayout.findViewById(R.id.tab_layout);
		tabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only handle the click if the fragment being accessed is the active one
				if (currentTab == 0 && notesFragment != null) {
					notesFragment.invokeIfAlive();
				} else if (currentTab == 1 && folderFragment != null) {
					folderFragment.returnToTop();
				}
			}
		});
		contentLayout = findViewById(R.id.content_layout);
		viewPager = findViewById(R.id.main_viewpager);
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Fragments the manager brought back from an earlier instance are removed so the pager
		// starts only with the new instances made below; commitAllowingStateLoss lets this run
		// even after state has been saved.
		List<Fragment> existingFragments = fragmentManager.getFragments();
		if (!existingFragments.isEmpty()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (Fragment f : existingFragments) {
				NoteLog.d(TAG, "<initResources> remove cached fragment:" + f.toString());
				transaction.remove(f);
			}
			transaction.commitAllowingStateLoss();
		}

		// The notes page is always first in the list; the folder page is appended later.
		notesFragment = new NotesFragment();
		fragments.add(notesFragment);
        // The folder page is added only after the first layout; until then the list, and the
        // pager, hold one page.
        initFolderFragmentDelayed();
		// The adapter is given the same list object, so the later addition of the folder page
		// reaches it.
		pagerAdapter = new NotesPagerAdapter(fragmentManager, fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		navigationContainer = findViewById(R.id.navigation_container);
		navigationView = findViewById(R.id.navigation);
		folderNavItem = findViewById(R.id.folder);
		navigationView.setOnNavigationItemSelectedListener(this);
		navigationView.setCurrentItem(currentTab);
		// Decodes only the bounds of the new-note button image, so no bitmap is allocated, to
		// learn its height.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.create_note_btn, opt);
		int height = opt.outHeight;


		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
		// Pulls the navigation view up by half that height with a negative top margin; e.g. an
		// image 168 px high gives a margin of -84.
		layoutParams.setMargins(0, -height / 2, 0, 0);

		// Launch extras: voice text, the two notification markers and an optional deep link that
		// can change currentTab before it is applied below.
		Intent intent = getIntent();
		if (intent != null) {
			mVoiceSearchContent = intent.getStringExtra("voice_search_content");
			isAlarmNotification = intent.getBooleanExtra("isNotificationForBillDailyAlarm", false);
			fromUpdateNotification = intent.getBooleanExtra("isNotificationForUpdateApplication", false);
			LaunchFromUtils.reportLaunchFrom(appContext, intent, StaticUtils.getReferrerViaReflection(this));

			Uri deepLink = intent.getData();
			if (deepLink != null) {
				handleDeepLink(deepLink);
			}
		}

		// A tap on the daily bill notification is counted and reported, and forces the notes page
		// regardless of the stored tab or a deep link.
		if (isAlarmNotification) {
			BillUtils.incrementBillDailyAlarmClickTimes();
			VcdAssistantUtils.reportEvent029001();

			currentTab = 0;

			notesFragment.invokeIfAlive();
		}

		// Applies currentTab after every source that can change it (stored static value, deep
		// link, notification) has had its say; updatePagerState then moves the pager and rebinds
		// the buttons.
		setCurrentTab(currentTab);
		updatePagerState();

		if (fromUpdateNotification) {
			VcdAssistantUtils.reportEvent028001();
		}

		// Schedules voice search only when the launch intent carried text; the 500 ms delay gives
		// the deferred search setup time to run.
		processVoiceSearch();

        // The new-note button calls onNewNoteClicked through a method reference.
        newNoteButton = findViewById(R.id.btn_new_note);
        newNoteButton.setOnClickListener(this::onNewNoteClicked);

        // change viewpagers padding top
        setupTitleLayoutListener();
	}

    /**
     * One-shot: after the title bar's first layout, sets the pager's top padding to the title
     * height minus the title's initial top padding, then removes itself so later layouts keep that
     * value; e.g. a 300 px title with 60 px padding gives 240 px.
     */
    private void setupTitleLayoutListener() {
        titleLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // remove initial pv paddingtop
                int observedHeight = titleLayout.getMeasuredHeight();
                int finalHeight = observedHeight - getResources().getDimensionPixelSize(R.dimen.note_max_title_layout_top_padding);
                viewPager.setPaddingRelative(viewPager.getPaddingStart(), finalHeight, viewPager.getPaddingEnd(), viewPager.getPaddingBottom());
                titleLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

	/**
	 * Only posts the first step; the second is chained by the handler, so voice search is two
	 * steps about 500 ms apart.
	 */
	private void processVoiceSearch() {
		if (!TextUtils.isEmpty(mVoiceSearchContent)) {
			NoteLog.d(TAG, "---processVoiceSearch---mVoiceSearchContent=" + mVoiceSearchContent);
			handler.sendEmptyMessageDelayed(HANDLE_VOICE_SEARCH, 500);
		}
	}

    /**
     * Exceptions are logged and swallowed so a failed click cannot break the handler's message
     * loop.
     */
    private void clickSearchEditText() {
        try{
            if (searchView != null) {
                searchView.mSearchEditText.performClick();
            }
        } catch (Exception e) {
            NoteLog.d(TAG, "---clickSearchEditText FAILED!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Writing the text is what starts the search, through the search view's text-changed callback.
     */
    private void setSearchEditText() {
        try{
            if (searchView != null) {
                searchView.mSearchEditText.setText(mVoiceSearchContent);
            }
        } catch (Exception e) {
            NoteLog.d(TAG, "---setSearchEditText FAILED!---" + e);
        }
    }
    /**
     * Posts to the decor view and then once more to the handler, so the folder page is built only
     * after the pending view work and a further turn of the main loop; the handler check guards
     * the case where it is gone.
     */
    private void initFolderFragmentDelayed() {
		final Window w = getWindow();
		w.getDecorView().post(new Runnable() {
			@Override public void run() {
                if (handler == null) {
                    return;
                }
				handler.post(new Runnable() {
					@Override public void run() {
						initFolderFragment();
					}
				});
			}
		});
    }

	/**
	 * Tapping the tab already selected acts on that page: the notes page through invokeIfAlive,
	 * the folder page by scrolling back to the top.
	 */
	@Override
	public void onNavigationItemReSelected(View item, int index) {
		NoteLog.d(TAG, "onNavigationItemReSelected: position: " + index);
		switch (index) {
			case 0:
				if (notesFragment != null) {
					notesFragment.invokeIfAlive();
				}
				break;
			case 1:
				if (folderFragment != null) {
					folderFragment.returnToTop();
				}
				break;
			default:
				break;
		}
	}

	public void onNavigationItemPreSelected(View item, int index) {

	}

	/**
	 * Moves the pager without animation and records the tab both here and in
	 * DisplayUtils.mWhichTab, which buildWhereClause and the search callbacks read.
	 */
	@Override
	public void onNavigationItemSelected(View item, int position) {
		viewPager.setCurrentItem(position, false);
		currentTab = position;
        DisplayUtils.mWhichTab = currentTab;
        VcdAssistantUtils.sendEventWithVarargs("041|001|02|040", true, "page_name", (currentTab == 1 ? "2" : "1"), "enc_num", String.valueOf(encryptedCount));

		// Runs before the page-specific work; each branch then updates its own toolbar.
		updateRightButton();
        switch (position) {
            // Restores delete and move on the notes page, since the folder branch hides move, and
            // rebinds every bottom button to the notes fragment's listeners; encrypt and decrypt
            // share one listener, as do stick and unstick.
            case 0:
                notesFragment.onViewReady();
                titleView.restoreLeftButton();
                titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, true);

                notesFragment.notifyAdapterChanged();

                deleteButton.setVisibility(View.VISIBLE);
                moveButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(notesFragment.deleteClickListener);
                moveButton.setOnClickListener(notesFragment.moveClickListener);
                encryptButton.setOnClickListener(notesFragment.encryptClickListener);
                decryptButton.setOnClickListener(notesFragment.encryptClickListener);
                stickTopButton.setOnClickListener(notesFragment.topClickListener);
                cancelStickTopButton.setOnClickListener(notesFragment.topClickListener);
                notesFragment.onPrepareRefresh();
                notesFragment.updateToolbarState();
                break;
            // The folder page may not exist yet when the user switches to it early, so it is
            // created first.
            case 1:
                initFolderFragment();

                folderFragment.onFolderListReady();

                // Only delete is left on the folder page, and it is given the folder edit
                // listener.
                moveButton.setVisibility(View.GONE);
                stickTopButton.setVisibility(View.GONE);
                cancelStickTopButton.setVisibility(View.GONE);
                encryptButton.setVisibility(View.GONE);
                decryptButton.setVisibility(View.GONE);

                deleteButton.setOnClickListener(folderFragment.editClickListener);
                folderFragment.onNotesChanged();
                // The folder page has no encrypted content, so the show signal is sent.
                StaticUtils.sendShowEncryptedContent(appContext);


                folderFragment.updateToolbar();
                folderFragment.notifyScrollState();
                break;
            default:
                break;
        }
	}

    /**
     * The fast-click guard keeps a double tap from opening two editors.
     */
    private void onNewNoteClicked(View view) {
        if (StaticUtils.isFastClick()) {
            return;
        }
        notesFragment.launchNewNote();
        Map<String, String> params = new HashMap<>();
        params.put("note_list_from", "1");
        VivoDataReporter.reportTraceImmediateEvent(appContext, "003|002|01|040", VivoDataReporter.PRIORITY_HIGH, params, null, Boolean.valueOf(false));
    }

	/**
	 * Gives the content layout a top margin equal to the status bar height, because setupSystemUi
	 * lets the layout draw under that bar; setLayoutParams runs only when the margin changed,
	 * avoiding a relayout on every resume.
	 */
	private void updateTitleTopMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		int statusBarHeight = StaticUtils.getStatusBarHeight(appContext);
        int navigationBarHeight = StaticUtils.getNavigationBarHeight();
        boolean isDirty = false;
        if (statusBarHeight != params.topMargin) {
            params.topMargin = statusBarHeight;
            isDirty = true;
        }
		if (isDirty) {
			contentLayout.setLayoutParams(params);
		}
	}

	/**
	 * The static tab and DisplayUtils.mWhichTab are always set together here; refreshCurrentTab
	 * then prepares the page.
	 */
	private void setCurrentTab(int tab) {
		currentTab = tab;
        DisplayUtils.mWhichTab = currentTab;
        refreshCurrentTab();
	}

    /**
     * The pager is moved without animation; the bottom buttons are rebound for the current page.
     */
    private void updatePagerState() {
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab, false);
        }
        if (currentTab == 0) {
            deleteButton.setOnClickListener(notesFragment.deleteClickListener);
            moveButton.setOnClickListener(notesFragment.moveClickListener);
            encryptButton.setOnClickListener(notesFragment.encryptClickListener);
            decryptButton.setOnClickListener(notesFragment.encryptClickListener);
            stickTopButton.setOnClickListener(notesFragment.topClickListener);
            cancelStickTopButton.setOnClickListener(notesFragment.topClickListener);
        } else if (currentTab == 1) {
            // By this point the folder page exists, because setCurrentTab ran refreshCurrentTab,
            // which creates it on the folder page.
            deleteButton.setOnClickListener(folderFragment.editClickListener);
            StaticUtils.sendShowEncryptedContent(appContext);
        }

    }

    /**
     * Prepares the page in currentTab with folderSelection and then recomputes the title buttons
     * for it.
     */
    private void refreshCurrentTab() {
        int selectedColor = ResourceUtils.getColorRes(R.color.bill_tab_select_color);
        int unselectedColor = ResourceUtils.getColorRes(R.color.bill_tab_unselect_color);
        boolean isNotes = currentTab == 0;
        if (isNotes) {
            notesFragment.onViewReady();
            notesFragment.onPlaceholderInt(folderSelection);
			titleView.restoreLeftButton();
            notesFragment.notifyAdapterChanged();
            notesFragment.onPrepareRefresh();
            notesFragment.maybeShowBillGuide();
        } else {
			// A deep link may open the folder tab before the delayed init has made its fragment.
			initFolderFragment();
			// Hands the folder page the stored selection index before asking it to reload its
			// notes.
			folderFragment.onFolderListReady();

            folderFragment.onItemsUpdated(folderSelection);
            folderFragment.onNotesChanged();
        }

		// Runs after the page is prepared so canEditCurrentTab sees its current data.
		updateRightButton();
	}

	/**
	 * Title-bar clicks only; the bottom buttons get their own listeners once a page rebinds them.
	 */
	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		// Drops clicks within 400 ms of the last handled click; as in the quick-entry guard, a
		// clock that went backwards lets the click through.
		if (now - lastClickTime < 400 && now > lastClickTime) {
			return;
		}
		// The right button's text tells the modes apart: it reads the cancel string only in edit
		// mode, set by enterEditMode.
		if (v == rightButton) {
			NoteLog.d(TAG, "onClick, Edit or Cancel Btn.");
			if (rightButton.getText().toString().equals(getResources().getString(R.string.title_cancle))) {
				onCancelSelection();
			} else {
				// enter edit mode
				setListScrollEnabled(false);
				// Switches the title to edit mode first; onMoveToFolder then puts the active page
				// into its edit view and reports the event.
				enterEditMode();
				onMoveToFolder();
			}
		} else if (v == leftButton) {
			NoteLog.d(TAG, "onClick, Mark ALL Btn.");
			// The left button shows the app name only outside edit mode, where it acts like the
			// title tap; in edit mode it shows select-all and calls onMoveToFolder.
			if (leftButton.getText().toString().equals(getResources().getString(R.string.app_name))) {
				if (notesFragment != null) {
					notesFragment.invokeIfAlive();
				}
			} else {
				onMoveToFolder();
			}

		}
		// Recorded after handling, for any view, so even a click on another view restarts the 400
		// ms window.
		lastClickTime = now;
	}

	/**
	 * Opens the favorites app through its URI scheme in a new task.
	 */
	private void openFavorite() {
		String openUri = String.format("favorite://vivo.favorite.com/favorites?packageName=%s"
				, "com.vivo.favorite");
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(openUri));
		intent.putExtra("source", "note");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starts only when some activity resolves the intent, so a missing app does nothing
		// instead of throwing.
		if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			startActivity(intent);
		}
	}

	/**
	 * Returns the active page to its normal view; also called from onPause so edit mode does not
	 * outlive a visit.
	 */
	private void onCancelSelection() {
		if (currentTab == 0 && notesFragment != null) {
			notesFragment.changeNormalView();
			return;
		}
		if (currentTab == 1 && folderFragment != null) {
			folderFragment.changeNormalView();
		}
	}

	/**
	 * Puts the active page into its edit view and reports the event with a source value of 0 for
	 * notes or 1 for folders.
	 */
	private void onMoveToFolder() {
		if (currentTab == 0 && notesFragment != null) {
			notesFragment.changeEditView();
			VcdAssistantUtils.sendEventWithVarargs("004|011|01|040", true, "folder_from", "0", "folder_type", "1");
		} else if (currentTab == 1 && folderFragment != null) {
			folderFragment.changeEditView();
			VcdAssistantUtils.sendEventWithVarargs("004|011|01|040", true, "folder_from", "1", "folder_type", "1");
			VcdAssistantUtils.sendEventWithVarargs("037|005|01|040", true, "module_name", "1");
		}
	}

	/**
	 * Full opacity with enabled buttons; the null checks allow calls before initResources has
	 * found the buttons.
	 */
	protected void enableBottomButtons() {
		if (deleteButton != null) {
			deleteButton.setEnabled(true);
			deleteButton.setAlpha(1f);
		}

		if (moveButton != null) {
			moveButton.setEnabled(true);
			moveButton.setAlpha(1f);
		}
		if (encryptButton != null) {
			encryptButton.setEnabled(true);
			encryptButton.setAlpha(1f);
		}

		if (decryptButton != null) {
			decryptButton.setEnabled(true);
			decryptButton.setAlpha(1f);
		}

		if (stickTopButton != null) {
			stickTopButton.setEnabled(true);
			stickTopButton.setAlpha(1f);
		}
		if (cancelStickTopButton != null) {
			cancelStickTopButton.setEnabled(true);
			cancelStickTopButton.setAlpha(1f);
		}
	}

	/**
	 * Disabled buttons are dimmed to 30% opacity as well as made unclickable.
	 */
	protected void disableBottomButtons() {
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
		if (cancelStickTopButton != null) {
			cancelStickTopButton.setEnabled(false);
			cancelStickTopButton.setAlpha(0.3f);
		}
	}

	private void openSettings() {
		NoteLog.always(TAG, "go to settings");
		// The event is reported before the settings screen starts.
		VivoDataReporter.reportTraceImmediateEvent(appContext, "004|001|01|040", VivoDataReporter.PRIORITY_HIGH, null, null, Boolean.valueOf(false));


		Intent intent = new Intent(this, SettingsActivity.class);
		// Starts settings at its first inner page, key value 0.
		intent.putExtra("extra_inner_key", 0);
		this.startActivity(intent);
		// Sends the show signal for encrypted content on leaving the home for settings.
		StaticUtils.sendShowEncryptedContent(appContext);
	}

	private ListPopupWindow moreSettingsPopup;
    /**
     * Builds the popup once, anchored to the view of the first call, and reuses it afterwards; it
     * is shown only when not already showing and while the activity is alive.
     */
    private void showMoreSettingMenu(View view) {
		NoteLog.d(TAG, "<popMoreSettingMenu>");
        if (moreSettingsPopup == null) {
			createMoreSettingMenu(view);
        }
		// Overscroll is turned off after show, when the list view exists; a failure is only
		// logged.
		if (moreSettingsPopup != null && !moreSettingsPopup.isShowing() && !isFinishing() && !isDestroyed()) {
			moreSettingsPopup.show();
			try {
				moreSettingsPopup.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
			} catch (Exception e) {
				NoteLog.error(TAG, "mListPopupWindow set setOverScrollMode failed ", e);
			}
		}
    }

	/**
	 * Two menu rows in this order: favorites at position 0, settings at position 1, matched by the
	 * item click switch below.
	 */
	private void createMoreSettingMenu(View view) {
		moreSettingsPopup = new ListPopupWindow(this);
		PopupItemAdapter2 appAdapter = new PopupItemAdapter2(appContext,
				new int[]{R.string.jovi_favorite_title, R.string.setting});

		moreSettingsPopup.setAdapter(appAdapter);
        moreSettingsPopup.setAnchorView(view);
        moreSettingsPopup.setVerticalOffset(0);
		// Horizontal offset of -96 dp, or 10 dp when LanguageUtils.isFlagEnabled is true,
		// converted to pixels for the current density.
		int offset = -96;
		if (LanguageUtils.isFlagEnabled()) {
			offset = 10;
		}
        moreSettingsPopup.setHorizontalOffset(StaticUtils.dipToPx(appContext, offset));
        moreSettingsPopup.setAnimationStyle(R.style.vigour_list_popwindow_animation);

        moreSettingsPopup.setBackgroundDrawable(appContext.getDrawable(R.drawable.vigour_popup_background));

        // Modal, so touches outside dismiss the popup instead of reaching the screen behind it.
        moreSettingsPopup.setModal(true);
        moreSettingsPopup.setWidth(StaticUtils.dipToPx(appContext, 126));

		// A ripple list selector is set only when StaticUtils.isFtOs12OrLater is false.
		if (!StaticUtils.isFtOs12OrLater()) {
			moreSettingsPopup.setListSelector(getResources().getDrawable(R.drawable.list_popupwindow_ripple_bg, null));
		}

		moreSettingsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
					case 0:
						openFavorite();
						VcdAssistantUtils.sendEventWithVarargs("004|012|01|040", true, new String[]{});
						break;
					case 1:
						openSettings();
						break;
					default:
						break;
                }

				// Dismissed after either item, unless the activity is finishing or destroyed.
				if (moreSettingsPopup.isShowing() && !isFinishing() && !isDestroyed()) {
					moreSettingsPopup.dismiss();
				}
            }
        });
	}

	/**
	 * Title side of edit mode: cancel on the right, select-all on the left in the saved normal
	 * typeface, a centre prompt, and both right icons hidden.
	 */
	public void enterEditMode() {
		titleView.setEditModel(true);
		titleView.setRightButtonIcon(0);
		rightButton.setText(getResources().getString(R.string.title_cancle));
		titleView.setLeftButtonText(getResources().getString(R.string.title_select_all));
		// Restores the typeface saved in initResources; exitEditMode makes it bold again.
		leftButton.setTypeface(defaultTypeface);

		setCenterText(getResources().getString(R.string.selectNotes));
		titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_FIRST, false);
		titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, false);

		updateRightButton();
	}

	/**
	 * Reverses enterEditMode: empty right text with the edit icon back, the app name in bold on
	 * the left, no centre text and the second right icon shown.
	 */
	public void exitEditMode() {
		setListScrollEnabled(true);
		titleView.setEditModel(false);
		resetLeftButtonText();
		leftButton.setTypeface(Typeface.DEFAULT_BOLD);
		rightButton.setText(null);
		setCenterText("");
		titleView.setRightButtonIcon(R.drawable.sl_title_edit_btn);
		titleView.setIconViewVisible(NotesTitleView.RIGHT_ICON_SEC, true);

		updateRightButton();
	}

	/**
	 * Used by exitEditMode and by pages that need to reset the left text.
	 */
	public void resetLeftButtonText() {
		String string = getResources().getString(R.string.app_name);
		titleView.setLeftButtonText(string);
		leftButton.setTextColor(getResources().getColor(R.color.title_back_color));
	}

	/**
	 * Shows the right button only when the active page has content to edit; the left button keeps
	 * the title colour while it shows the app name, and in edit mode it is enabled and yellow only
	 * when editing is possible, otherwise disabled and greyed.
	 */
	public void updateRightButton() {
		final boolean canEdit = canEditCurrentTab();
		if (canEdit) {
			titleView.showRightButton();
		} else {
			titleView.hideRightButton();
		}
		// The app-name text marks normal mode, where the left button's enabled state is not
		// touched.
		if (getString(R.string.app_name).equals(leftButton.getText())) {
			leftButton.setTextColor(getResources().getColor(R.color.title_back_color, null));
		} else {
			leftButton.setEnabled(canEdit);
			if (!canEdit) {
				leftButton.setTextColor(getResources().getColor(R.color.rom_5_text_color_disenable));
			} else {
				leftButton.setTextColor(getResources().getColor(R.color.title_yellow_color, null));
			}
		}
	}

	public String getLeftButtonText() {
		return leftButton.getText().toString();
	}

	public void setLeftButtonText(String message) {
		titleView.setLeftButtonText(message);
	}

	public void setCenterText(String message) {
		titleView.setCenterText(message);
	}

	public void setListScrollEnabled(boolean enabled) {
		viewPager.setScanScroll(false);
	}

	@Override
	protected void onPause() {
		NoteLog.d(TAG, "----onPause----");
		super.onPause();
		// Leaving the screen drops any selection so the page returns to its normal view.
		onCancelSelection();

        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopListening();
        }

		dismissDialog(tipsDialog);
		dismissDialog(contextListDialog);

		// The selection index is good for one visit only.
		setFolderSelection(0);
	}

	/**
	 * Builds the SQL where clause for the database search. Every clause keeps only rows with
	 * dirty<2 and has_passwd<2. On the notes page with showSearchScope false it also requires
	 * folderID=0. With a keyword, unencrypted notes match on content_no_tag and encrypted notes on
	 * reachable_encrypted_content. The search type's filter from getSelectionForType is appended
	 * last.
	 */
	@Override
	protected String buildWhereClause(String string) {
		// Looked up before the keyword is handled so both parts can be joined at the end.
		String selection = getSelectionForType(getSearchType());

		String whereClause;
		// Without a keyword the clause filters only by state and, when scoped, folder.
		if (TextUtils.isEmpty(string)) {
            if (DisplayUtils.mWhichTab == 0) {
                if (showSearchScope) {
                    whereClause = "dirty<2 AND has_passwd<2";
                } else {
                    whereClause = "dirty<2 AND has_passwd<2 AND folderID=0";
                }
            } else {
                whereClause = "dirty<2 AND has_passwd<2";
            }
		} else {
			// Doubling single quotes keeps the keyword inside the SQL string literal; e.g. it's
			// becomes it''s.
			string = string.replace("'", "''");
			// Wrapped for a LIKE contains match; e.g. it''s becomes '%it''s%'.
			string = "'%" + string + "%'";

            if (DisplayUtils.mWhichTab == 0) {
                String fmt;
                if (showSearchScope) {
                    // The same literal fills both placeholders, so a note matches on whichever
                    // content column fits its encryption state.
                    fmt = "dirty<2 AND has_passwd<2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))";
                } else {
                    fmt = "dirty<2 AND has_passwd<2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s)) AND folderID=0";
                }
                whereClause = String.format(fmt, string, string);
            } else {
                whereClause = String.format("dirty<2 AND has_passwd<2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                        string, string);

            }
		}

		// Joined with AND, so the type narrows the keyword match; types 0 and 5 add nothing.
		if (!TextUtils.isEmpty(selection)) {
			whereClause += " AND " + selection;
		}
		NoteLog.d(TAG, "getSearchSelection selection:" + whereClause);
		return whereClause;
	}

	/**
	 * Cached search works on the notes page's current list.
	 */
	@Override
	protected List<NotesCardBean> loadCachedNotes() {
		return notesFragment.getNoteList();
	}


	@Override
	protected void onStop() {
		NoteLog.d(TAG, "----onStop----");
		super.onStop();
	}

    @Override
	protected void onDestroy() {
		NoteLog.d(TAG, "----onDestroy----");
        // Releases only what a full onCreate set up; the agreement path never registered the
        // receiver.
        if (initialized) {
            unregisterLocaleReceiver();

            // Uses dismissIfShowing rather than dismissDialog, whose isFinishing check would skip
            // the dismiss while the activity is finishing.
            dismissIfShowing(billDialog);
            dismissIfShowing(accessTipsDialog);

            PermissionUtils.clearPermissionAlert();

            if (handler != null) {
                // Drops pending voice-search steps, the delayed bill dialog and the posted init
                // runnables, so none of them touches a destroyed activity.
                handler.removeCallbacksAndMessages(null);
            }

            if (mCloudDataHelper != null) {
                mCloudDataHelper.release2();
            }
            releasePrivacyPlugin();

            if (vcdTask != null) {
                vcdTask.cancelQuery();
            }
            ComponentManager.releaseAll();
            // Tells the next onCreate to reload the night mode.
            StaticUtils.nightModeReset = true;
        }

        // Resets the reporter's flag so a later instance can report again.
        if (FfpmReporter.reported) {
			FfpmReporter.reported = false;
		}

		// The tips dialog is held in a static field of NotesUtils; it is dismissed only while the
		// activity is not destroyed.
		try{
            if (NotesUtils.accessTipsDialog != null && NotesUtils.accessTipsDialog.isShowing()
                    && !StaticUtils.isActivityDestroyed(this)) {
                NotesUtils.accessTipsDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			// Cleared in finally, even after a failed dismiss, so the static field never keeps
			// this activity's dialog.
			NotesUtils.accessTipsDialog = null;
        }
        super.onDestroy();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (notesFragment != null) {
			try {
				// Passes the focus state to the notes page's item-click lock; an exception there
				// is logged rather than thrown from the focus callback.
				notesFragment.resetItemClickLock(hasFocus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 126 is the request code of the storage-permission request; granting it inserts the
		// default note, refusing it shows the permission dialog.
		if (requestCode == 126) {
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				NoteLog.d(TAG, "===onRequestPermissionsResult == get the permission!");
				insertDefaultNoteIfEmpty();
			} else {
				NoteLog.d(TAG, "===onRequestPermissionsResult == permission denied");
				PermissionUtils.showPermissionDialog(this, 0);
			}
		}
	}

	// Submits the default note when no ordinary note exists yet
	private void insertDefaultNoteIfEmpty() {
		// Runs on the thread pool: looks for at most one note whose new_content differs from a
		// fixed marker value and, when none is found or the cursor is null, submits NoteRef(5, -1)
		// to CalendarManager2; the cursor is always closed in finally.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					// " limit 1" is appended to the sort order, so at most one id is read.
					cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
							new String[] { "_id" },
							"new_content<>?",
							new String[] { "JOVI_FAVORITE_ALARM_NOTE_CONTENT" },
							NotesUtils.getSortOrderClause() + " limit 1", null);

					// A null cursor counts as empty, so the default note is also submitted when
					// the query itself returns nothing.
					if(cursor == null || cursor.getCount() <= 0) {
						NoteRef noteRef = new NoteRef(5, -1L);
						CalendarManager2.getInstance(appContext).submitChange(noteRef);
					}
				} catch (Exception e) {
					NoteLog.i(TAG, "<defaultNotes> error : " + e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	private void initAllowBillOn() {
		try {
			// Reads the same preference file as checkIfDataLost and editAllowBillSharedPreference.
			SharedPreferences preferences = NotesUtils.getPreferences(appContext, "note_file");
			// Three stored states. Off and on set allowBill directly. Unset re-runs the decision
			// in editAllowBillSharedPreference. Any failure leaves billing off.
			int billFunctionState = preferences.getInt("bill_function", DisplayUtils.BILL_FUNCTION_UNSET);
            if (DisplayUtils.BILL_FUNCTION_CLOSED == billFunctionState) {
				DisplayUtils.sBillingAllowed = false;
				NoteLog.d(TAG, "<initAllowBillOn()> not allow billing!  = " + DisplayUtils.sBillingAllowed);
            } else if (DisplayUtils.BILL_FUNCTION_UNSET == billFunctionState) {
                NoteLog.d(TAG, "<initAllowBillOn()> default !");
                editAllowBillSharedPreference();
            } else if (DisplayUtils.BILL_FUNCTION_OPEN == billFunctionState) {
				DisplayUtils.sBillingAllowed = true;
				NoteLog.d(TAG, "<initAllowBillOn()> allow billing! = " + DisplayUtils.sBillingAllowed);
			}
		} catch (Exception e) {
			NoteLog.d(TAG, "<initAllowBillOn()> FATAL return!" + e.getMessage());
			DisplayUtils.sBillingAllowed = false;
		}
	}

	/**
	 * Called only while the stored state is unset; its outcome is written back so that later
	 * launches skip it, except in the last branch.
	 */
	private void editAllowBillSharedPreference() {
		try {
			SharedPreferences preferences = NotesUtils.getPreferences(appContext, "note_file");

			NoteLog.d(TAG, "editAllowBillSharedPreference() Export?=" + StaticUtils.isOverseasRom() + "  Installed?="
					+ AutolinkDialogHandler.isAppInstalled(appContext, "com.vivo.aiengine"));
            // Overseas builds store "off" for good. With the engine package at or above
            // MIN_AI_ENGINE_VERSION, "on" is stored. Otherwise "unset" stays and
            // billSettingPending is raised, so the decision runs again on the next launch.
            if (StaticUtils.isOverseasRom()) {
				// apply writes asynchronously; sBillingAllowed is set in memory at once, so this
				// launch does not wait for the write.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("bill_function", DisplayUtils.BILL_FUNCTION_CLOSED);
				editor.apply();

				DisplayUtils.sBillingAllowed = false;
			} else if (AutolinkDialogHandler.isAppInstalled(appContext, "com.vivo.aiengine")
					&& StaticUtils.getAppVersionCode(appContext, "com.vivo.aiengine") >= DisplayUtils.MIN_AI_ENGINE_VERSION) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("bill_function", DisplayUtils.BILL_FUNCTION_OPEN);
				editor.apply();
				DisplayUtils.sBillingAllowed = true;
			} else {
				// Writing unset explicitly keeps the state that makes initAllowBillOn call here
				// again next launch.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("bill_function", DisplayUtils.BILL_FUNCTION_UNSET);
				editor.apply();
				DisplayUtils.sBillingAllowed = false;
				StaticUtils.billSettingPending = true;
			}
		} catch (Exception e) {
			NoteLog.d(TAG, "<editAllowBillSharedPreference> FATAL return!");
			DisplayUtils.sBillingAllowed = false;
		}
	}

	/**
	 * Lays the window out full screen behind a stable status bar with dark status icons, then
	 * colours the navigation bar.
	 */
	private void setupSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decor = getWindow().getDecorView();
			// Because the content is laid out under the status bar, updateTitleTopMargin adds a
			// top margin equal to that bar's height.
			int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(options);
			setNavigationBarColor();
		}
	}
	
	private void setNavigationBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window win = getWindow();
			if (win != null) {
				// White navigation bar from ROM version 5.0, a fixed light grey before it.
				if (StaticUtils.getRomVersion() >= 5.0f) {
					win.setNavigationBarColor(getResources().getColor(R.color.white));
				} else {
					win.setNavigationBarColor(Color.parseColor("#F6F6F6"));
				}
			}
		}
	}

	/**
	 * Finishes actions that waited for another screen; request codes come from
	 * launchSettingsForResult (101, 102, 106, 107), the bill entry (2001) and the cloud flow
	 * (2002). Only 2002 does anything when the result is not OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NoteLog.d(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
                // 107 follows the encrypted search type: after the lock screen the encrypted list
                // opens and an open search is closed.
                case 107:
                    Intent intent = new Intent(this, NotesListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_encrypted_notes", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    if (listHelper != null && listHelper.getSearchStatus() == 4097) {
                        listHelper.exitSearch();
                    }
                    break;
                // 101 toggles the encryption of tempNoteId using encryptedFlag as recorded when
                // the context menu was built: an encrypted note is decrypted and vice versa, and
                // dirty=1 marks the row for sync.
                case 101: {
                    try{
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + tempNoteId);
                        NoteLog.d(TAG, "the uri is " + uri);
						ContentValues values = new ContentValues();
						if (encryptedFlag) {
							values.put("isEncrypted", 0);
							values.put("dirty", 1);
						} else {
                            values.put("isEncrypted", 1);
                            values.put("dirty", 1);
                        }
                        // The row is addressed by appending the id to the content URI; the count
                        // of updated rows is only logged.
                        int number = getContentResolver().update(uri, values, null, null);
                        StaticUtils.notifyCloudDataChange();

                        NoteLog.d(TAG, "set isEncrypted ,the uri is " + number);
                        
                        // Notes with an alarm have their alarm entry updated: NoteRef(1, id,
                        // content, time) after decrypting, NoteRef(3, id) after encrypting.
                        if (alarmTime > 0){
                            if (encryptedFlag) {
								NoteRef noteRef = new NoteRef(1
										, tempNoteId
										, currentNoteContent
										, alarmTime);

								CalendarManager2.getInstance(appContext).submitChange(noteRef);
                            } else {
								NoteRef noteRef = new NoteRef(3, tempNoteId);
								CalendarManager2.getInstance(appContext).submitChange(noteRef);
							}
                        }
                        // Marks that a query is due; onResume clears the flag.
                        querying = true;
                    } catch (Exception e) {
                        NoteLog.d(TAG, "onActivityResult---REQUEST_FOR_ENCRYPTED_NOTES---FAIL");
                    }
                }
                    StaticUtils.overrideTaskCloseAnim(this);
                    break;
                // 102 finishes deleting an encrypted note after the lock screen, doing what the
                // delete dialog does for an unencrypted one, but only while the search list is
                // visible.
                case 102:
                    if(listView.getVisibility() == View.VISIBLE){
                        // Acts on the search card at contextMenuPosition, recorded when the menu
                        // opened.
                        new NotesQueryTask().moveToPrivate(adapter.getCard(contextMenuPosition));
                        refreshSearchResult();

                        if (notesFragment != null) {
                            notesFragment.queryNotesListIfChanged();
                        }

                        VoiceUtils.playDeleteSound();
                    }
                    StaticUtils.overrideTaskCloseAnim(this);
                    break;
                // 106 opens the encrypted search result the user tapped; -1 makes
                // startEncryptedSearchItem use searchItemPosition.
                case 106:
                    StaticUtils.pendingEncryptedLaunch = false;
                    StaticUtils.sendBlurEncryptedContent(appContext);
                    startEncryptedSearchItem(-1, clickedItemView);
                    StaticUtils.overrideTaskCloseAnim(this);
                    break;
                // 2001 follows the bill editor: the auto-bill dialog is offered once, when billing
                // is allowed, auto-bill was never opened and no bill tip is pending.
                case 2001:
                    if (DisplayUtils.sBillingAllowed && !BillUtils.isAutoBillEverOpened() && !BillUtils.getNeedShowBillTip(appContext)) {
                        BillDbHelper dbHelper = BillDbHelper.getInstance(appContext);
                        int[] retvalues = dbHelper.getDetailCounts(false);
                        // The first detail count must reach 3; e.g. a count of 2 returns without a
                        // dialog.
                        if (retvalues[0] < 3) {
                            return;
                        }
                        // The dialog may be reused or built anew; a null result means none is
                        // shown.
                        billDialog = NotesUtils.createAutoBillDialog(this, billDialog);
                        if (billDialog == null) {
                            return;
                        }
                        billDialog.setCancelable(false);
                        // Shown 50 ms later through the handler, so onDestroy's cleanup removes it
                        // if the activity dies first; the opened flag is set only when the dialog
                        // is actually shown.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (billDialog != null) {
                                    showDialog(billDialog);
                                    BillUtils.setAutoBillEverOpened(true);
                                }
                            }
                        }, 50);
                    }
                    break;
                // 2002 turns on encrypted-data sync and starts a sync when the cloud helper
                // exists.
                case 2002:
                    if (mCloudDataHelper != null) {
                        mCloudDataHelper.enableEncryptSync();
                        mCloudDataHelper.startSync(true);
                    }
                    StaticUtils.overrideTaskCloseAnim(this);
                    break;
                default:
                    break;
			}
		} else {
			// On any result other than OK only 2002 acts, stopping the sync.
			switch (requestCode) {
			    case 2002:
                    if (mCloudDataHelper != null) {
                        mCloudDataHelper.stopSync();
                    }
                    StaticUtils.overrideTaskCloseAnim(this);
                    break;
                default:
                    break;
			}
		}
	}

    /**
     * Runs on the thread pool once per calendar day: compares the note count, and outside overseas
     * builds the bill count, with the counts stored at the last check and reports a sharp drop,
     * then stores the new counts and date.
     */
    public void checkIfDataLost() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NoteLog.d(TAG, "---checkIfDataLost()---");
                    final SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance().getApplicationContext(), "note_file");
                    String currentDate = StaticUtils.formatDateYmd(System.currentTimeMillis());
                    // An empty stored date never equals today's date, so the first launch always
                    // runs the check.
                    String lastDate = preferences.getString("check_db_time", "");
                    NoteLog.verboseIfEnabled(TAG, "--checkIfDataLost-- lastDate=" + lastDate + "  currentDate=" + currentDate);
                    // Same day as the last check means nothing is read or written.
                    if (!lastDate.equals(currentDate)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        NoteDBHelper noteDBHelper = NoteDBHelper.getInstance(NotesApplication.getInstance());
                        int currentCount = noteDBHelper.queryNotesCount();
                        // -1 when no count was ever stored, which the next test treats as nothing
                        // to compare.
                        int lastCount = preferences.getInt("notes_db_count", -1);

                        // A drop to zero from any positive count, or a drop of 3 or more, is
                        // reported; e.g. 10 to 7 reports, 10 to 8 does not.
                        if (lastCount > 0) {
                            if (currentCount == 0) {
                                VcdAssistantUtils.reportError(402, "lastCount=" + lastCount + ", currentCount=" + currentCount);
                                FfpmReporter.reportClearedNotes(lastCount);
                            } else if (lastCount - currentCount >= 3) {
                                VcdAssistantUtils.reportError(402, "lastCount=" + lastCount + ", currentCount=" + currentCount);
                            }
                        }
                        editor.putInt("notes_db_count", currentCount);

                        // Bills are compared the same way with a smaller margin: a drop to zero or
                        // of 2 or more; e.g. 5 to 3 reports.
                        if (!StaticUtils.isOverseasRom()) {
                            BillDbHelper billDbHelper = BillDbHelper.getInstance(NotesApplication.getInstance().getApplicationContext());
                            int currentBillCount = billDbHelper.getBillsCount();
                            int lastBillCount = preferences.getInt("bills_db_count", -1);
                            if (lastBillCount > 0) {
                                if (currentBillCount == 0) {
                                    reportError(1);
                                } else if (lastBillCount - currentBillCount >= 2) {
                                    reportError(1);
                                }
                            }
                            editor.putInt("bills_db_count", currentBillCount);
                        }
                        // The date is stored last, so an exception earlier in the check leaves the
                        // date unchanged and the check runs again on the next launch that day.
                        editor.putString("check_db_time", currentDate);
                        // commit writes synchronously, which this background thread can afford.
                        editor.commit();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    NoteLog.i(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the report to the main thread; type 0 sends error type 2, type 1 sends error type 3,
     * and any other type sends nothing.
     */
    public void reportError(int type) {
        if (handler != null) {
            // Without a handler nothing is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        if (type == 0) {
                            params.put("errortype", "2");
                        }
                        else if (type == 1) {
                            params.put("errortype", "3");
                        } else {
                            return;
                        }
                        VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        NoteLog.i(TAG, e.getMessage());
                    }
                }
            });
        }
    }

	private final BroadcastReceiver unusedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Registered in onCreate for locale changes; a locale change stops the upgrade query.
	 */
	private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			NoteLog.d(TAG, "mReceiver action ==" + action);
			if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				releasePrivacyPlugin();
			}
		}
	};

	/**
	 * Opens the editor for a new note in folder 0; launch codes of 0 or less are left out of the
	 * bundle.
	 */
	private void openEditNote(int launch) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
		bundle.putLong("folderid", 0L);
		if (launch > 0) {
        	bundle.putInt("launch", launch);
 		}
		intent.putExtras(bundle);
		intent.setAction(EditorActions.actionAdd);
		intent.setClass(Notes.this, EditNote.class);
		intent.putExtra("come_from", "com.notes.home");
		startActivity(intent);
		// The custom transition is applied only on builds without the new build style, as in the
		// bill entry.
		if(!StaticUtils.hasVigourNewBuildStyle()) {
			overridePendingTransition(50593794, 50593795);
		}
		StaticUtils.sendShowEncryptedContent(appContext);
	}
	
	/**
	 * Builds a shortcut intent for EditWidget: a new note in folder 0 carrying the launch code
	 * twice, in the bundle when positive and always as the operation extra.
	 */
	private Intent buildShortcutIntent(int launch) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromNewNote", true);
		bundle.putLong("folderid", 0L);
		if (launch > 0) {
			bundle.putInt("launch", launch);
		}
		intent.putExtras(bundle);
		intent.setAction(EditorActions.actionAdd);
		// The operation extra is set even when launch is 0 or negative, unlike the bundle's launch
		// entry.
		intent.putExtra("operation", launch);
		intent.putExtra("come_from", "short_cut");
		intent.setClass(Notes.this, EditWidget.class);

		// setFlags replaces any flags, then CLEAR_TASK is added, so each shortcut starts a fresh
		// task instead of resuming an old one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	/**
	 * Posted with a delay from onCreate; the weak reference lets a finished activity be collected
	 * before the runnable runs, in which case it does nothing.
	 */
	private static final class ActivityRunnable implements Runnable {
		private final WeakReference<Activity> activityRef;

		private ActivityRunnable(Activity activityRef) {
			this.activityRef = new WeakReference<Activity>(activityRef);
		}

		@Override
		public void run() {
			Activity activity = activityRef.get();
			if (activity != null) {
				PermissionUtils.requestRunningPermission(activity);
			}
		}
	}

    /**
     * Raises the static needPopAgreementUpdate when the stored agreement version is neither 5000
     * nor -1000 and auto accounting is checked; when the flag is still down, the version is saved
     * as 5000. Overseas builds skip the whole check.
     */
    private void checkPopAgreementUpdateDialog() {
		if (StaticUtils.isOverseasRom()) {
			return;
		}

        int  preferenceAgreementVersion = NotesUtils.getServiceAgreementVersion();
        NoteLog.d(TAG, "<ifNeedPopAgreementUpdateDialog> version=" + preferenceAgreementVersion);

        // E.g. a stored 4000 with auto accounting checked raises the flag and keeps 4000; with it
        // unchecked, 5000 is saved and no update is requested.
        if (preferenceAgreementVersion != 5000
                && preferenceAgreementVersion != -1000
                && AutoBillUtils.isAutoAccountChecked(NotesApplication.getInstance())) {
            StaticUtils.needPopAgreementUpdate = true;
        }

        // The static flag may already be up from elsewhere; then the stored version is left as it
        // is.
        if (!StaticUtils.needPopAgreementUpdate) {
            if (preferenceAgreementVersion != 5000) {
                NotesUtils.saveServiceAgreementVersion(5000);
            }
        }
    }

    /**
     * True when the active page has something to edit: on the notes page only when it has notes.
     */
    private boolean canEditCurrentTab() {
        boolean canEdit;
        if (currentTab == 0 && notesFragment != null) {
            canEdit = notesFragment.hasNotesData();
        } else {
            // On the folder page editing is allowed while the folder page does not exist yet or
            // has items; any other tab always allows it.
            canEdit = currentTab != 1 || folderFragment == null || folderFragment.hasFolderItems();
        }
        return canEdit;
    }

	// -------------------------------------------------
	// --------------for search feature-------------------
    private void initSearchView() {
        // Only the hint is set at once; the rest of the search setup is deferred to after the
        // first layout.
        searchView.setSearchHint(getResources().getString(R.string.search_notes));
        final Window w = getWindow();
        // Decor post then handler post, as in initFolderFragmentDelayed; until the inner runnable
        // runs, listView, listHelper and adapter are unset, which is why other methods check
        // listHelper for null.
        w.getDecorView().post(new Runnable() {
            @Override public void run() {
                NoteLog.d(TAG, "<initSearchView> first time");
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override public void run() {
                        NoteLog.d(TAG, "<initSearchView> second time");

                        // A finishing activity skips the setup entirely.
                        if (isFinishing()) {
                            return;
                        }
                        StaticUtils.resetDebugTimer();

                        // The result list gets its own click listener and a transparent selector.
                        listView = findViewById(R.id.search_list_view);
                        listView.setOnItemClickListener(new SearchItemClickListener());
                        listView.setSelector(getResources().getDrawable(android.R.color.transparent));
                        listView.setListHoldingModeEnabled(false);

                        // From here on listHelper is set and the search status checks elsewhere
                        // can succeed.
                        listHelper = searchView.getSearchControl();
                        listHelper.setMode(1);

                        // The search control is given the tab strip, list, status bar margin,
                        // content layout and tag layout, all of which it changes while a search is
                        // open.
                        listHelper.setTabLayout(tabLayout);
                        listHelper.setListView(listView);

                        int statusBarHeight = StaticUtils.getStatusBarHeight(appContext);
                        listHelper.setTopMargin(statusBarHeight);
						listHelper.setContentLayout(contentLayout);

                        searchTagsLayout = findViewById(R.id.search_tag);
                        listHelper.setSearchTagsLayout(searchTagsLayout);

                        listView.setNotifyText(getString(R.string.search_no_notes));
                        listView.setContentDescription(getString(R.string.search_no_notes));

                        // Base offset of 70 dp for the no-results text.
                        int hpx = 70;
                        try{
                            // setNotifyVerticalPos is looked up by reflection on the list's class;
                            // when it is absent the exception is only logged and the default
                            // position stays.
                            Method method = listView.getClass().getDeclaredMethod("setNotifyVerticalPos", int.class);
                            if (method != null) {
                                method.setAccessible(true);
                                DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
                                int height = dm.heightPixels;
                                // Density is truncated to an int, e.g. 2.75 becomes 2.
                                int density = (int) appContext.getResources().getDisplayMetrics().density;

                                // Places the text 70 dp above the screen's middle; e.g. height
                                // 2400 and density 3 give 1200 - 210 = 990.
                                method.invoke(listView, height / 2 - (hpx * density));
                            }
                        } catch (Exception e) {
                            NoteLog.d(TAG, "METHOD setNotifyVerticalPos DOES NOT EXIST");
                        }

                        searchView.setScrollLockImp(Notes.this);
                        searchView.setSearchLinstener(Notes.this);
                        searchView.setButtonTextColor(appContext.getResources().getColor(R.color.rom_5_text_color));
                        searchView.setOnButtonClickLinster(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NoteLog.d(TAG, "mSearchView click");
                                VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true, "module_name", "2", "search_num", searchKeyword == null ? "0" : String.valueOf(searchKeyword.length()));
                            }
                        });

                        // Consumes only move events, so dragging on the search view does not
                        // scroll what is behind it while taps still go through.
                        searchView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                NoteLog.d(TAG, "searchView action move");
                                return event.getAction() == MotionEvent.ACTION_MOVE;
                            }
                        });

                        // The adapter starts with the current keyword, which is null or empty at
                        // this point.
                        adapter = new NotesListAdapter(Notes.this, -1, true, searchKeyword);
                        listView.setAdapter(adapter);
                        emptyView = LayoutInflater.from(Notes.this).inflate(R.layout.stick_top_search_header_view, null);
                        emptyLayout = emptyView.findViewById(R.id.stick_top_search_header_view);
						// The header is not selectable but takes list position 0, which is why the
						// click and context-menu handlers subtract 1.
						listView.addHeaderView(emptyView, null, false);
                        StaticUtils.logTimingSince(TAG, "initSearchView");
                    }
                });
            }

        });
    }

	/**
	 * Runs for every keyword change: clears the visible ids, stores the keyword and starts a new
	 * query.
	 */
	@Override
	public void onSearchTextChanged(String keyword) {
		adapter.clearVisibleIds();
		searchKeyword = keyword;
		// With no keyword and the default type the no-results text is hidden and a tap on the list
		// goes back.
		if (TextUtils.isEmpty(searchKeyword) && searchMode == 0) {
			listView.setNotifyVisible(false);
			listView.setClickWillBack(true);
		} else {
			listView.setClickWillBack(false);
		}

        // The notes page always passes true; the folder page passes showSearchScope.
        if (DisplayUtils.mWhichTab == 0) {
            querySearchNotes(true);
        } else {
            querySearchNotes(showSearchScope);
        }
	}

    /**
     * Registers the result list for the context menu and always answers true.
     */
    @Override
    public boolean querySearchNotesByCache() {
        NoteLog.d(TAG, "processSearchClick");
        toggleContextMenu(true);

        return true;
    }

	/**
	 * Answers true only while the notes page reports at least one encrypted note.
	 */
	@Override
	public boolean querySearchNotesByDB() {
		return encryptedCount > 0;
	}

	/** The notes tab's count of encrypted notes: with any, the search offers the encrypted list. */
	void setEncryptedCount(int count) {
		// The encrypted entry is shown only when the count is above 0.
		encryptedCount = count;
		searchView.setEncryptedVisible(count > 0);
	}

	/**
	 * Search type changes reset the keyword and query again, except type 5, which never becomes
	 * the search mode.
	 */
	@Override
	public void onSearchTypeChanged(int position) {
		// Type 5 opens the lock screen with request 107 when encrypted notes exist and does
		// nothing otherwise; onActivityResult then opens the encrypted list.
		if (position == 5) {
			if(encryptedCount > 0) {
				launchSettingsForResult(107);
			}
			return;
		}
		// Search tags are hidden for any type other than 0.
		if (position != 0) {
			searchTagsLayout.setVisibility(View.GONE);
		}

		// The new type is stored and the keyword cleared before querying, so the query runs on the
		// type alone.
		searchMode = position;
		searchKeyword = "";
        if (DisplayUtils.mWhichTab == 0) {
            querySearchNotes(true);
        } else {
            querySearchNotes(showSearchScope);
        }
    }

	@Override
	public void reportSearchStart() {
		VcdAssistantUtils.sendEventWithVarargs("038|001|02|040", true, "from", "1");
	}

	@Override
	public void onSearchUnlock() {
		NoteLog.d(TAG, "unLockScroll");
		listView.setNotifyVisible(false);
		toggleContextMenu(false);

		// cleanup search results
		searchResults.clear();
		// Clearing the results and handing the empty list to the adapter leaves no stale rows when
		// search reopens.
		adapter.setCards(searchResults);
	}

	private void refreshSearchResult() {
		querySearchNotes(false);
	}

	/**
	 * Runs after each query: with matches the list shows them, without matches it shows the
	 * no-results text and hides the empty header.
	 */
	@Override
	protected void onQueryFinished() {
		boolean matchFlag = adapter.hasCards();
		NoteLog.d(TAG, "setSearchEmptyTextOrNot: the matchFlag is " + matchFlag);
		if (matchFlag) {
			listView.setAdapter(adapter);
			listView.setNotifyVisible(false);
			listView.setListHoldingModeEnabled(true);
            // A voice search reports 1005 when it found matches, then clears its text so it
            // reports only once.
            if (mVoiceSearchContent != null) {
                VoiceUtils.respondResult(1005);
                mVoiceSearchContent = null;
            }

		} else {

			// Removing the adapter keeps the no-results text from sitting over stale rows.
			listView.setAdapter(null);
			listView.setNotifyVisible(true);
			listView.setListHoldingModeEnabled(false);
			emptyLayout.setVisibility(View.GONE);
            // A voice search with no matches reports 1006, then clears its text.
            if (mVoiceSearchContent != null) {
                VoiceUtils.respondResult(1006);
                mVoiceSearchContent = null;
            }
		}
	}
	
	/**
	 * Filters a cached card the way getSelectionForType filters in SQL: type 3 needs an alarm, 2 a
	 * recording, 6 a picture, 4 a table style and 1 a check style. With no keyword any card that
	 * passes the type test matches.
	 */
	@Override
	protected boolean matchesKeyword(NotesCardBean card, String keyword) {
		int searchMode = getSearchType();
		if (searchMode == 3 && card.getAlarmTime() <= 0) {
			return false;
		}
		if (searchMode == 2 && !card.isRecord()) {
			return false;
		}
		if(searchMode == 6 && !card.hasPicture()) {
			return false;
		}
		boolean isEncrypted = card.isEncrypted();
		String content = card.getNotesNoTagContent();
		String encryptedContent = card.getNotesReachableContent();
		String style = card.getStyle();
		// Needs a non-null style for table and checklist filters.
		if (searchMode == 4 && !style.contains("TABLE")) {
			return false;
		}
		if (searchMode == 1 && !style.contains("CHECK")) {
			return false;
		}
		if (TextUtils.isEmpty(keyword)) {
			return true;
		}
		// Unencrypted cards match on their untagged content.
		if (!isEncrypted && !TextUtils.isEmpty(content)
				&& containsIgnoreCase(content, keyword)) {
			return true;
		}
		// Encrypted cards match only on their reachable content, never on the untagged text.
		return isEncrypted && !TextUtils.isEmpty(encryptedContent)
				&& containsIgnoreCase(encryptedContent, keyword);
	}
	
	/**
	 * Case-insensitive contains test that upper-cases both strings with the default locale; e.g.
	 * keyword List matches content my list.
	 */
	private boolean containsIgnoreCase(String content, String keyword) {
		keyword = keyword.toUpperCase();
		content = content.toUpperCase();
		return content.contains(keyword);
	}
	/**
	 * launch settings for result
	 */
	void launchSettingsForResult(int requestCode) {
		// Opens the system settings' lock chooser for this package; the result comes back to
		// onActivityResult under requestCode.
		NoteLog.d(TAG, "---launchSettings---requestCode:" + requestCode);
		ComponentName comp = new ComponentName(
				"com.android.settings",
				"com.vivo.settings.secret.ChooseSecretLockGeneric");
		Intent intent = new Intent();
		intent.setComponent(comp);
		Bundle bundle = new Bundle();
		bundle.putString("package_name",
                "com.android.notes");
		intent.putExtras(bundle);
		// When the lock screen is missing the exception is only logged, so no result arrives and
		// the pending action is dropped.
		try {
			startActivityForResult(intent, requestCode);
			StaticUtils.overrideTaskOpenAnim(this);
		} catch (ActivityNotFoundException e) {
			NoteLog.d(TAG, "==launchSettings=ActivityNotFoundException");
		}
	}
	
	/**
	 * Opens a search result in the editor by id, passing the position, keyword and search clause
	 * along with it.
	 */
	private void startEncryptedSearchItem(int position, final View view) {
		try{
			// -1 means the position remembered by the click listener, used when returning from the
			// lock screen.
			if(position == -1)
				position = searchItemPosition;
			Intent intent = new Intent(Notes.this, EditNote.class);
			Bundle bundle = new Bundle();
			int noteId = searchResults.get(position).getId();
			NoteLog.d(TAG, "<startEncryptedSearchItem> position is: " + position + "; id: " + noteId + "; searchText: " + searchKeyword);
			bundle.putInt("position", position);
			bundle.putString("searchText", searchKeyword);
			bundle.putInt("_id", noteId);
			// The same where clause as the search itself is built for the current keyword.
			bundle.putString("searchSelection", buildWhereClause(searchKeyword));
			// Results from the recycle bin open with folder id -100.
			if(searchResults.get(position).isRecycle())
				bundle.putLong("folderid", -100L);
			intent.putExtras(bundle);
			intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId));
			intent.setAction(EditorActions.actionView);
			intent.putExtra("come_from", "com.notes.notes_list");
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			NoteLog.i(TAG,
					"startEncryptedSearchItem fail =" + e.getMessage());
		}
	}

	/**
	 * Opens a tapped search result, with encrypted notes first passing the lock screen under
	 * request 106.
	 */
	public class SearchItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NoteLog.d(TAG,"MySearchListItemClickListener onItemClick, position=" + position + ", rowId=" + id);
            // Ignores taps within 800 ms of the last click on this screen.
            if (System.currentTimeMillis() - lastClickTime < 800 && System.currentTimeMillis() > lastClickTime) {
                return;
            }
			VcdAssistantUtils.sendEventWithVarargs("038|001|01|040", true, "module_name", "1", "search_num", searchKeyword == null ? "1" : String.valueOf(searchKeyword.length()));

            lastClickTime = System.currentTimeMillis();
            // Position 0 is the header, so list positions shift down by one; e.g. tapping the
            // first result gives 1 and then index 0.
            position = position - 1;
            searchItemPosition = position;
            // Taps on the header or beyond the results do nothing after the position is stored.
            if (position >= 0 && position < searchResults.size()) {
                Boolean isEncrypted = searchResults.get(position).isEncrypted();
                clickedItemView = view.findViewById(R.id.note_list_card_content_view);
                // The item view is kept so the 106 result can reopen the right entry.
                if (isEncrypted) {
				     launchSettingsForResult(106);
                } else {
                    startEncryptedSearchItem(position, clickedItemView);
                }
            }
		}
	}

	/**
	 * true registers the result list for context menus, false unregisters it.
	 */
	private void toggleContextMenu(boolean b) {
		if(b) {
			registerContextMenuSafe(listView);
		} else {
			unregisterContextMenuSafe(listView);
		}
	}

	/**
	 * Only NullPointerException is caught, e.g. when the result list has not been created yet by
	 * the deferred search setup.
	 */
	private void registerContextMenuSafe(View view) {
		try {
			registerForContextMenu(view);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void unregisterContextMenuSafe(View view) {
		try {
			unregisterForContextMenu(view);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * tempNoteId, alarmTime and encryptedFlag are written when a context menu is built or an item
	 * is chosen and read later by onActivityResult, the delete dialog and the move callback; only
	 * one menu action at a time is supported.
	 */
	private long tempNoteId, alarmTime;
	private int searchItemPosition, contextMenuPosition;
	private boolean encryptedFlag = false;
	private View clickedItemView;
	private boolean stickTopFlag = false;
	private boolean contextMenuShowing;
	private boolean moveJumpFlag = false;
	private boolean movedFlag;
	private boolean movingFlag = false;

	/**
	 * Builds the search-result context menu and, as a side effect, stores the card's encryption,
	 * stick and alarm state and content in fields for the result handlers.
	 */
	private ContextMenu buildContextMenu(ContextMenu menu, NotesCardBean notesCard) {
		String title;
		String content = notesCard.getNotesNewContent();
        encryptedFlag = notesCard.isEncrypted();
        stickTopFlag = notesCard.isStickTop();
        alarmTime = notesCard.getAlarmTime();
		currentNoteContent = content;

		// The menu title is set only when StaticUtils.isFtOs12OrLater is false; an empty title
		// falls back to a summary of the content.
		if (!StaticUtils.isFtOs12OrLater()) {
			title = notesCard.getEditTitle();
            if (TextUtils.isEmpty(title)) {
                title = StaticUtils.buildNoteSummary(appContext, content, notesCard.getAlarmTime() > 0).toString();
            }
			int length = title.length();
			// Encrypted titles longer than 6 characters are cut to 6 plus "...", unless the note
			// holds only a recording; e.g. Meeting notes becomes Meetin....
			if (length > 6 && encryptedFlag && !StaticUtils.isRecordOnlyNote(appContext, content)) {
				title = title.substring(0, 6) + "...";
			}
			NoteLog.billDebug(TAG, "showDialogMenu,title:" + title);
            menu.setHeaderTitle(title);
        }
		// Recycle-bin cards offer only delete forever (id 1) and move (id 3).
		if (notesCard.isRecycle()) {
            menu.add(0, 1, 0, appContext.getString(R.string.del_forever)).setIcon(R.drawable.sl_delete_context_menu);
            menu.add(0, 3, 0, appContext.getString(R.string.move_to_folder)).setIcon(R.drawable.sl_move_context_menu);
        } else {
            // Other cards offer delete (1), an encrypt toggle (2), move (3) and a stick toggle
            // (4); the ids match handleContextMenuAction.
            menu.add(0, 1, 0, appContext.getString(R.string.dialog_del_title)).setIcon(R.drawable.sl_delete_context_menu);
            if (encryptedFlag) {
                menu.add(0, 2, 0, appContext.getString(R.string.cancel_privacynote)).setIcon(R.drawable.sl_decrypt_context_menu);
            } else {
                menu.add(0, 2, 0, appContext.getString(R.string.add_to_privacynote)).setIcon(R.drawable.sl_encrypt_context_menu);
            }
            menu.add(0, 3, 0, appContext.getString(R.string.move_to_folder)).setIcon(R.drawable.sl_move_context_menu);
            if (stickTopFlag) {
                menu.add(0, 4, 0, appContext.getString(R.string.cancel_stick_top)).setIcon(R.drawable.sl_stick_top_cancel_context_menu);
            } else {
                menu.add(0, 4, 0, appContext.getString(R.string.stick_to_top)).setIcon(R.drawable.sl_stick_top_context_menu);
            }
        }
		return menu;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Subtracts the header row to index searchResults.
		contextMenuPosition = info.position - 1;
		NoteLog.d(TAG, "---onCreateContextMenu---mContextMenuPosition="+contextMenuPosition+", info.position="+info.position);
		contextMenuShowing = true;
		Map<String, String> value = new HashMap<>();
		value.put("pos", Integer.toString(contextMenuPosition));
		VivoDataReporter.reportTraceImmediateEvent(appContext, "003|001|13|040", VivoDataReporter.PRIORITY_HIGH, value, null, Boolean.valueOf(false));

		NotesCardBean notesCard = null;

		// Items are added only while a search is active; otherwise the menu is left to super
		// alone.
		if (listHelper != null && listHelper.getSearchStatus() == 4097) {
			notesCard = searchResults.get(contextMenuPosition);
			menu = buildContextMenu(menu, notesCard);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Handles menu choices only while a search is active, returning false otherwise so others can
	 * handle them.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		NoteLog.d(TAG, "---onContextItemSelected---id=" + item.getItemId() + ", mContextMenuPosition=" + contextMenuPosition);
		if (listHelper != null && listHelper.getSearchStatus() == 4097) {
			NotesCardBean notesCard = searchResults.get(contextMenuPosition);
			handleContextMenuAction(item.getItemId(), notesCard);
			return true;
		}
		return false;
	}

	/**
	 * Carries out the context-menu choice by id, using the menu's fields and the card.
	 */
	private void handleContextMenuAction(int itemId, NotesCardBean notesCard) {
		switch (itemId) {
			// A non-recycled note may first get a recently-deleted tip; its button records the
			// time and then opens the delete dialog.
			case 1:
				NoteLog.d(TAG, "the delete menu press");
				final boolean isRecycle = notesCard.isRecycle();
                if (NotesUtils.shouldShowRecentlyDeleteDialog() && !isRecycle) {
                    int res = com.android.notes.R.style.NoteAlertDialog;
                    if (StaticUtils.isFtOs12OrLater()) {
                        res = StaticUtils.getAlertDialogStyle(false);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, res);
                    // 60 is passed to the tip's format string.
                    builder.setMessage(getString(com.android.notes.R.string.recycle_bin_folder_dialog_tip_text_single, 60))
                            .setPositiveButton(com.android.notes.R.string.bill_know,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											NotesUtils.saveRecentlyDeleteDialogTime(
													NotesApplication.getInstance(),
													"recently_delete_dialog_time");
											showDeleteDialog((long) notesCard.getId(), isRecycle);
										}
									}).setCancelable(false);
					AlertDialog recycleTipDialog = builder.create();
					recycleTipDialog.setCanceledOnTouchOutside(true);
					showDialog(recycleTipDialog);
				} else {
					showDeleteDialog((long) notesCard.getId(), isRecycle);
				}
				break;

			// Encryption changes always go through the lock screen under 101; an unencrypted note
			// shown on a home-screen widget first gets a warning dialog.
			case 2:
				NoteLog.d(TAG, "the encrypted menu press, mEncryptedFlag:" + encryptedFlag);
				boolean toast = false;
				boolean temp = encryptedFlag;
				tempNoteId = notesCard.getId();
				// Scans every widget's note id for this note.
				for (int x : WidgetNoteStore.getInstance(appContext).getWidgetNotes().values()) {
					if (x == tempNoteId) {
						toast = true;
						break;
					}
				}
                if (toast && !encryptedFlag) {
					showEncryptDialog();
                }else {
					launchSettingsForResult(101);
				}
				break;

			// Stores the id for the move callback and opens the folder picker.
			case 3:
				boolean temp2 = moveJumpFlag;
				tempNoteId = notesCard.getId();
				NoteLog.d(TAG, "the move menu press, mTempIdForEncryptJump:" + tempNoteId);
				int folderId = notesCard.getFolderId();
				moveNoteToFolder(folderId);
				break;

			// Flips the stick state: a stuck note is unstuck, any other is stuck.
			case 4:
				boolean isStickTop = notesCard.isStickTop();
				NoteLog.d(TAG, "the sticktop menu press, isStickTop:" + isStickTop);

				Map<String, String> value = new HashMap<>();
				value.put("status", isStickTop ? "1" : "0");
				if (isStickTop) {
					cancelStickTop(notesCard);
				} else {
					stickToTop(notesCard);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Confirms deletion: recycled notes get the delete-forever text, plus a cloud note when auto
	 * sync is on.
	 */
	private void showDeleteDialog(final long id, final boolean isRecycle) {
		String padString;
		if (isRecycle) {
			padString = appContext.getString(R.string.dialog_del_forever_message);
		} else {
			padString = appContext.getString(R.string.dialog_del_message);
		}
        if (isRecycle && StaticUtils.getNoteAutoSyncOn(appContext)) {
            padString += appContext.getString(R.string.dialog_del_message_cloud_short);
        }
        int res = com.android.notes.R.style.NoteAlertDialog;
        if (StaticUtils.isFtOs12OrLater()) {
            res = StaticUtils.getAlertDialogStyle(false);
        }
        // The positive button acts on the card at contextMenuPosition, not on the id argument,
        // which is used only to set tempNoteId.
        deleteDialog = new AlertDialog.Builder(this, res)
                .setMessage(padString)
				.setPositiveButton(
						R.string.dialog_del_title,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// An encrypted note outside the recycle bin goes through the lock
								// screen under 102; onActivityResult then finishes the delete.
								if (encryptedFlag && !isRecycle) {
									tempNoteId = id;
									launchSettingsForResult(102);
								} else {
									NoteLog.d(TAG, "the delete menu press2--mContextMenuPosition=" + contextMenuPosition + ", isRecycle:" + isRecycle);
									// Acts only while the result list is visible.
									if (listView.getVisibility() == View.VISIBLE) {
										NotesQueryTask queryTask = new NotesQueryTask();
										// Recycled notes are deleted for good; others are passed
										// to moveToPrivate.
										if (isRecycle) {
											queryTask.deleteNote(appContext, adapter.getCard(contextMenuPosition));
										} else {
											queryTask.moveToPrivate(adapter.getCard(contextMenuPosition));
										}
										refreshSearchResult();
										refreshFolderFragment();

										VoiceUtils.playDeleteSound();
									}

								}
								// Both buttons close the dialog after acting.
								deleteDialog.cancel();
							}
						}).setNegativeButton(R.string.dialog_del_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								deleteDialog.cancel();
							}
						}).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        showDialog(deleteDialog);
	}

	/**
	 * Warning shown before encrypting a note that sits on a home-screen widget; continue goes to
	 * the lock screen under 101.
	 */
	private void showEncryptDialog() {
		int encryptDialogStyle = com.android.notes.R.style.NoteAlertDialog;
		if (StaticUtils.isFtOs12OrLater()) {
			encryptDialogStyle = StaticUtils.getAlertDialogStyle(true);
		}
		encryptDialog = new AlertDialog.Builder(this, encryptDialogStyle)
				.setTitle(R.string.encrypt_note_dialog_title)
				.setMessage(R.string.encrypt_note_dialog_content)
				.setPositiveButton(
						R.string.dialog_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								launchSettingsForResult(101);
							}
						}).setNegativeButton(R.string.dialog_del_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dismissDialog(encryptDialog);
					}
				}).create();

		int[] hideSoftInputArr = {1, 2, 3};
		showDialog(encryptDialog);
	}

	/**
	 * Gets the folder chosen for tempNoteId, moves the note there and shows a toast with the
	 * outcome.
	 */
	private FolderSelectorHandler.FolderSelectorCallback moveNoteCallback = new FolderSelectorHandler.FolderSelectorCallback() {
		@Override
		public void onFolderChosen(long[] ids, long folderId, String folderName) {
			try{
				String failString = getString(R.string.moveSingleNoteFail);
				movedFolderName = folderName;
				boolean result = false;
				// The note is addressed through tempNoteId; the ids array is not read.
				Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + tempNoteId);
                if (uri != null) {
                    NoteLog.d(TAG, "the uri is " + uri);
                    ContentValues values = new ContentValues();
                    // Sets the new folder, marks the row for sync and sets has_passwd to 0.
                    values.put("folderID", folderId);
                    values.put("dirty", 1);
                    values.put("has_passwd", 0);
                    int count = getContentResolver().update(uri, values, null, null);
                    if (count > 0) {
                        StaticUtils.notifyCloudDataChange();
                    } else {
                        NoteLog.d(TAG, "the move fail!");
                    }
                    result = count > 0;
                } else {
                    NoteLog.d(TAG, "the url is null");
                }

				// Success names the target folder in the toast; a count of 0 shows the failure
				// text.
				if (result) {
					failString = getString(R.string.moveSingleNoteSuccess) + " " + movedFolderName;
				} else {
					failString = getString(R.string.moveSingleNoteFail);
				}
				Toast.makeText(Notes.this, failString, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Any exception also ends in the failure toast.
				NoteLog.d(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
				Toast.makeText(Notes.this, getString(R.string.moveSingleNoteFail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancelled() {

		}
	};
	
	/**
	 * Shows the folder picker for the single note in tempNoteId; the choice arrives in
	 * moveNoteCallback.
	 */
	private void moveNoteToFolder(int folderId) {
		try {
			long[] ids = new long[] { tempNoteId };
			FolderSelectorHandler.getInstance().show2(this, ids, null, -1, moveNoteCallback);
			movedFlag = true;
			movingFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the stick flag in the database and in the notes page's in-memory cards, so both views
	 * agree without a new query.
	 */
	private void cancelStickTop(NotesCardBean notesCard) {
		Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCard.getId());
		NoteLog.d(TAG, "---cancel stick top, the uri is " + uri);
		ContentValues values = new ContentValues();
		// The sort time goes back to the card's own time, so the note returns among the unstuck
		// notes.
		values.put("time_for_top_sort", notesCard.getCurrentTime());
		values.put("dirty", 1);
		values.put("is_stick_top", 0);
		int count = getContentResolver().update(uri, values, null, null);
		StaticUtils.notifyCloudDataChange();

        // Matching cards in the notes list are updated in place.
        List<NotesCardBean> notesList = notesFragment.getNoteList();
        for (NotesCardBean card: notesList) {
            if (card.getId() == notesCard.getId()) {
                card.setStickTop(false);
            }
        }

        // The search results are refreshed only while they are visible.
        if (listView.getVisibility() == View.VISIBLE) {
            refreshSearchResult();
        }
	}
	
	private void stickToTop(NotesCardBean notesCard){
		Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCard.getId());
		NoteLog.d(TAG, "---stick to top, the uri is " + uri);
		// 3153600000000 ms is 100 × 365 days, so a stuck note's sort time lies far beyond any
		// normal note's; a note stuck later sorts above one stuck earlier.
		ContentValues values = new ContentValues();
		// update sticktop sort time to plus 100 years
		values.put("time_for_top_sort", System.currentTimeMillis() + 3153600000000L);
		values.put("dirty", 1);
		values.put("is_stick_top", 1);
		int count = getContentResolver().update(uri, values, null, null);
		StaticUtils.notifyCloudDataChange();

        // Updates the notes page's cards in memory as cancelStickTop does.
        List<NotesCardBean> notesList = notesFragment.getNoteList();
        for (NotesCardBean card: notesList) {
            if (card.getId() == notesCard.getId()) {
                card.setStickTop(true);
            }
        }

        if (listView.getVisibility() == View.VISIBLE) {
            refreshSearchResult();
        }
	}

	/**
	 * Shows a dialog only when it exists, is not showing and the activity is alive.
	 */
	private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.show();
        }
	}

	/**
	 * Dismisses only when showing and the activity is not finishing or destroyed; onDestroy uses
	 * dismissIfShowing instead.
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing() && !isFinishing() && !isDestroyed()) {
			dialog.dismiss();
		}
	}

	/**
	 * No activity-state check, so it still dismisses while the activity is finishing, as onDestroy
	 * needs.
	 */
	private void dismissIfShowing(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Acts only for the page that is currently shown; hiding the search also closes an open
	 * search.
	 */
	protected void updateSearchVisibility(boolean visible, int pos) {
		if (pos != currentTab) {
			return;
		}
		searchView.setVisibility(visible? View.VISIBLE : View.GONE);
		if (!visible) {
			if (listHelper != null) {
				listHelper.exitSearch();
			}
		}
	}

	// ------------------------------------------------
	// ---------------for desktop icon------------------

	/** Updates the desktop icon status depending on whether any note exists. */
	private void updateDesktopIcon() {
		// Runs on the thread pool: writes "1" to the icon status setting when any note passes
		// dirty<2 AND has_passwd<2, else "0"; any exception is logged and the setting left
		// unchanged.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					// Reads at most one id, through " limit 1" on the sort order.
					cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
							new String[]{ "_id" },
							"dirty<2 AND has_passwd<2",
							null,
							NotesUtils.getSortOrderClause() + " limit 1");
					if (cursor != null && cursor.getCount() > 0) {
						NoteLog.d(TAG, "<updateDesktopIcon> has note");
						Settings.System.putString(NotesApplication.getInstance().getContentResolver(),
								"com.android.notes.icon.status",
								"1");
					} else {
						NoteLog.d(TAG, "<updateDesktopIcon> none");
						Settings.System.putString(NotesApplication.getInstance().getContentResolver(),
								"com.android.notes.icon.status",
								"0");
					}
				} catch (Exception e) {
					NoteLog.i(TAG, "<updateDesktopIcon> error : " + e);
				} finally {
					if(cursor != null){
						cursor.close();
					}
				}
			}
		});
	}

    /**
     * Enables or disables search editing only for the page currently shown.
     */
    public void setSearchEnabled(int pos, boolean enabled) {
        if ((pos == currentTab) && (searchView != null)) {
            searchView.setEditEnabled(enabled);
        }
    }

    public void setSearchViewEnabled(boolean enable) {
        if (searchView != null) {
            searchView.setEnabled(enable);
        }
    }

	/**
	 * Search type from the search control; 0 before the deferred search setup has run.
	 */
	@Override
	public int getSearchType() {
		if (listHelper != null) {
			return listHelper.getSearchType();
		}
		return 0;
	}

	/**
	 * Sets currentTab from the link before initResources applies it, or opens the editor: a path
	 * ending in folder chooses the folder page, add_speech, add_table, add_tuya and add_todo open
	 * the editor with their launch codes, and any other link chooses the notes page.
	 */
	private boolean handleDeepLink(Uri deepLink) {
		NoteLog.d(TAG, "handleDeepLink deepLink uri:"+deepLink.toString());

		// The path test comes first, so e.g. /home/folder gives tab 1 even if another rule could
		// match.
		if (deepLink.getPath().endsWith("folder")) {
			currentTab = 1;
		} else if ("add_speech".equalsIgnoreCase(deepLink.getLastPathSegment())) {
			// Segment names are compared ignoring case; opening the editor leaves currentTab as it
			// was.
			openEditNote(12);
		} else if ("add_table".equalsIgnoreCase(deepLink.getLastPathSegment())) {
			openEditNote(14);
		} else if ("add_tuya".equalsIgnoreCase(deepLink.getLastPathSegment())) {
			openEditNote(10);
		} else if ("add_todo".equalsIgnoreCase(deepLink.getLastPathSegment())) {
			openEditNote(1);
		} else {
			currentTab = 0;
		}
		return false;
	}

	/** The documents tab hosted here registers itself while it shows (null when gone). */
	public void setDocumentsFragment(com.android.notes.documents.DocumentsFragment fragment) {
		// onBackPressed offers each back press to this fragment when one is set.
		documentsFragment = fragment;
	}

	/** The home draws no hover effect (it is no hover activity), so a hosted tab finds none. */
	public com.vivo.widget.hover.base.HoverEventHelper getHoverEventHelper() {
		return null;
	}

	public com.vivo.widget.hover.HoverEffect getHoverEffect() {
		return null;
	}

	/**
	 * Same as animateNavigationView; onBackPressed always asks for it to be visible.
	 */
	public void setNavigationVisible(boolean visible) {
		animateNavigationView(visible);
	}

	/** A hosted tab's search request opens the home's search. */
	@Override
	public void onResultSelected(int itemId) {
		searchView.mSearchEditText.performClick();
	}

	/**
	 * Slides the navigation container down by its own height to hide it, and back to 0 to show it;
	 * a running animation is cancelled first so the two never fight.
	 */
	public void animateNavigationView(boolean visible) {
		if (navigationVisible == visible) {
			return;
		}
		NoteLog.d(TAG, "<animateNavigationView>: " + visible);
		if (navigationAnimator != null) {
			navigationAnimator.cancel();
			navigationContainer.clearAnimation();
		}

		navigationVisible = visible;
		// Before the first measure the height is 0, so a hide request then moves nothing.
		float targetY = visible? 0 : navigationContainer.getMeasuredHeight();
        // 250 ms with a path interpolator of (0.4, 0.14, 0.2, 1.0).
        navigationAnimator = navigationContainer.animate()
                .translationY(targetY)
                .setDuration(250)
                .setInterpolator(new PathInterpolator(0.4f, 0.14f, 0.2f, 1.0f));
	}

	/**
	 * SQL filter for each search type, matching the card tests in matchesKeyword: 1 checklist, 2
	 * recording, 3 alarm, 4 table, 6 picture; 0, 5 and unknown types add none.
	 */
	private String getSelectionForType(int mode) {
		String searchSelection = null;
		switch (mode) {
			case 0:
			case 5:
				searchSelection = null;
				break;
			case 1:
				searchSelection = "font_style_position like '%CHECK%'";
				break;
			case 2:
				searchSelection = "font_style_position like '%RECORDER%'";
				break;
			case 3:
				searchSelection = "has_alarm > 0";
				break;
			case 4:
				searchSelection = "font_style_position like '%TABLE%'";
				break;
			case 6:
				searchSelection = "has_photo > 0";
				break;
			default:
				break;
		}
		return searchSelection;
	}

	private void setPlaceholder(boolean enabled) {
	}

	/**
	 * A title tap acts like tapping the tab strip for the current page.
	 */
	public class TitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (currentTab == 1) {
                if (folderFragment != null) {
                    folderFragment.returnToTop();
                }
            } else {
                if (notesFragment != null) {
                    notesFragment.invokeIfAlive();
                }
            }
        }
    }

	// The split home (home/HomeSplitFragment), when this screen hosts it, calls these on it. The
	// home has no split view: a note opens in the editor screen.
	private final db.DataHelper dataHelper = new db.DataHelper();
	/**
	 * Handed out through getFullModeController to the split caller.
	 */
	private final fullmode.FullModeController fullModeController = new fullmode.FullModeController();

	/**
	 * Stores the note parameter that startNormalEditNote and executeMove set.
	 */
	public db.DataHelper getDataHelper() {
		return dataHelper;
	}

	/** The state the split editor opens in next. */
	private final navigation.NoteNavigator navigator = new navigation.NoteNavigator();
	/** Whether the home is to close once its split editor has left. */
	private boolean pendingExit;

	public navigation.NoteNavigator getNavigator() {
		return navigator;
	}

	/**
	 * Stored for the split caller.
	 */
	public void setPendingExit(boolean pendingExit) {
		this.pendingExit = pendingExit;
	}

	/** Whether the split editor's note is in a session with another device. */
	private boolean inSynergy;
	/** Whether the split editor hides the system bars while it edits. */
	private boolean immersiveMode;

	/** Once the user has answered the agreement, asks the connected device for its note again. */
	public void tryNotifyIntentForSynergy() {
		NoteSynergyHelper helper = NoteSynergyHelper.getInstance();
		if (helper.hasSynergy()) {
			helper.postRequestNoteInfo();
		}
	}

	public boolean isInSynergy() {
		return inSynergy;
	}

	/**
	 * Set by the split caller when its note joins or leaves a session.
	 */
	public void updateSynergyState(boolean inSynergy) {
		this.inSynergy = inSynergy;
	}

	public boolean isImmersiveMode() {
		return immersiveMode;
	}

	/**
	 * Stores the mode and hides or shows the system bars through the window's insets controller.
	 */
	public void setImmersiveMode(boolean immersive) {
		immersiveMode = immersive;
		androidx.core.view.WindowInsetsControllerCompat controller =
				androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if (immersive) {
			controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
		} else {
			controller.show(androidx.core.view.WindowInsetsCompat.Type.systemBars());
		}
	}

	/** The split editor hides the home's title bar while a picker opens over it. */
	public void setToolbarShown(boolean shown) {
		titleView.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/** The split editor changed its note: the list shows the change. */
	public void handleEditNotify() {
		refreshNotes(false);
	}

	public fullmode.FullModeController getFullModeController() {
		return fullModeController;
	}

	@Override
	public com.vivo.rxui.view.splitview.impl.SplitView getSplitView() {
		return null;
	}

	/** A tab that changed size asks the split panes to be laid out again. */
	public void updateSplitState(boolean relayout) {
		if (relayout && getSplitView() != null) {
			getSplitView().requestLayout();
		}
	}

	public boolean isFragmentVisible(Fragment fragment) {
		return fragment.isVisible();
	}

	public boolean isLargeScreen() {
		return com.android.notes.utils.DeviceUtils3.isLargeScreenDevice();
	}

	/** Rows are not slid or dragged while the notes tab is in its edit mode. */
	public boolean isItemActionDisabled() {
		// Both conditions are needed: no notes page means actions are allowed.
		return getNotesFragment() != null && getNotesFragment().isEditMode();
	}

	public void refreshNotes(boolean all) {
		com.android.notes.home.HomeUtils.refresh();
	}

	public void switchFolder(long folderId, int fromSource) {
		// Stored through NotesUtils, where createNote reads it back.
		NotesUtils.setCurrentFolderId(folderId);
	}

	/** Notes moved to the folder: the note the editor shows stays the current one. */
	public void executeMove(int toFolderId, int currentNoteId, boolean isNeedToSelect, boolean z) {
		// Records that the current note is now viewed in the target folder, then refreshes the
		// list.
		dataHelper.setNoteParameter(new newnote.NewNoteParameter("view", currentNoteId, toFolderId));
		refreshNotes(true);
	}

	public void openEditNote(long folderId, int noteId, boolean isNew, boolean isEncrypted, boolean isNeedToSelect,
			boolean fromList, boolean z) {
		// Opens the note by id through startNormalEditNote; of the other arguments only the folder
		// is used.
		startNormalEditNote(folderId, noteId);
	}

	/** Opens the note with the id in the editor, or a new note in the folder when the id is 0. */
	public void startNormalEditNote(long folderId, long noteId) {
		// The parameter is stored before the editor starts: view for an id above 0, add otherwise.
		dataHelper.setNoteParameter(new newnote.NewNoteParameter(noteId > 0 ? "view" : "add", noteId, folderId));
		Intent intent = new Intent(this, EditNote.class);
		Bundle bundle = new Bundle();
		// A positive id opens that note through its content URI; the id is cast to int for the
		// bundle.
		if (noteId > 0) {
			bundle.putInt("_id", (int) noteId);
			intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId));
			intent.setAction(EditorActions.actionView);
		} else {
			bundle.putBoolean("isFromNewNote", true);
			// New notes never get a negative folder; e.g. -100 becomes 0.
			bundle.putLong("folderid", Math.max(folderId, 0L));
			intent.setAction(EditorActions.actionAdd);
		}
		intent.putExtras(bundle);
		intent.putExtra("come_from", "com.notes.home");
		startActivity(intent);
	}

	/**
	 * Opens a new note in the parameter's folder.
	 */
	public void startNewNote(newnote.NewNoteParameter parameter) {
		startNormalEditNote(parameter.folderId, 0);
	}

	public void createNote() {
		// A negative stored folder falls back to 0.
		startNormalEditNote(Math.max(NotesUtils.getCurrentFolderId(this), 0L), 0);
	}

	public void openHandwrittenNote(com.android.notes.handwritten.data.bean.NoteHandwrittenBean bean, boolean isEncrypted,
			boolean isNeedToSelect, boolean z) {
		startHandwrittenNote(bean, isEncrypted, isNeedToSelect);
	}

	public void startHandwrittenNote(com.android.notes.handwritten.data.bean.NoteHandwrittenBean bean, boolean isEncrypted,
			boolean isNeedToSelect) {
		// The whole handwritten bean is passed as the note extra.
		Intent intent = new Intent(this, com.android.notes.handwritten.ui.page.HandwrittenEditActivity.class);
		intent.putExtra("note", bean);
		startActivity(intent);
	}

	/** The note comes from a newer version of the app, which this one cannot open. */
	public void openUnsupportedNote(boolean isEncrypted) {
		// Shown only as a short toast; nothing opens.
		Toast.makeText(this, R.string.note_version_unsupported, Toast.LENGTH_SHORT).show();
	}

	public void showOpenFolderGuide() {
		// The guide bubble is anchored to the title view over the window's decor view.
		com.android.notes.widget.BubbleManager.getInstance().showBubble(getWindow().getDecorView(), titleView, 0);
	}
}
