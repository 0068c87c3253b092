/*
 * Shows the ledger screen: a header card with today's spending and this month's spending and
 * income, and below it the list of individual bills, with adding, single delete, multi-select
 * delete, theme tips and links to the monthly report and a wallet app. On each resume a dirty flag
 * decides whether two queries run, one filling the card and one filling the list, and a content
 * observer sets that flag when bill data changes. When the bill database is marked encrypted, the
 * screen hides its content and opens the lock-settings screen, and it finishes if that screen
 * returns without success. Edit mode is entered and left through paired methods that switch
 * context menus, bottom-bar animations, checked state and the header's enabled look.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.bill.BillBaseActivity;
import com.android.notes.bill.BillThemeListActivity;
import com.android.notes.bill.BillUtils;
import com.android.notes.bill.MonthlyReportActivity;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notesbill.BillDetail;
import com.android.notes.notesbill.BillEvent;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.utils.AppStoreUtils;
import com.android.notes.utils.BillPreferences;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.common.list.DetailsListView;
import com.android.notes.widget.common.list.animation.AnimationItem;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;
import com.vivo.common.MarkupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own list item click listener, so taps on bill rows arrive in onItemClick
 * below. The header card sits at list position 0, so every list position is one more than the
 * adapter index used with billListAdapter.
 */
public class BillDetailsActivity extends BillBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "BillDetailsActivity";
    private LinearLayout addBillLayout;

    private RelativeLayout bottomControlLayout;
    private Context appContext;
    private RelativeLayout topView;

    private ImageView themeImageView;
    private LinearLayout billCardLayout;
    private TextView todayExpenditureLabel;
    private TextView todayExpenditureValue;
    private TextView monthExpenditureLabel;
    private TextView monthExpenditureValue;
    private TextView monthIncomeLabel;
    private TextView monthIncomeValue;
    private TextView financialButton;
    private TextView monthReportButton;

    private TextView themeTipsView;
    private TextView themeCountTipsView;
    private View newThemeTipsLayout;
    private TextView newThemeNameView;
    private View tipsLayout;

    private DetailsListView detailsListView;
    private BillDetailsAdapter billListAdapter = null;
    private View headerView;
    private ArrayList<BillDetailsBean> billList = new ArrayList<>();
    /**
     * Auto-bill prompt built after returning from the add screen with request code 2001; onDestroy
     * dismisses it if it is still showing.
     */
    private AlertDialog pendingDialog = null;

    private Button titleRightButton;
    private Button selectAllButton;
    /**
     * True between enterEditMode and exitEditMode; it decides whether a row tap toggles a check or
     * opens the bill, what the left title button does, and whether back leaves edit mode or the
     * screen.
     */
    private boolean isEditMode;

    private Button deleteButton;
    private ProgressDialog deleteProgressDialog;
    private AlertDialog deleteDialog;

    /**
     * Drives the check-box slide-in and slide-out on list rows and, on newer ROMs, drag-to-select;
     * the adapter gets the same instance so row binding and the animation agree.
     */
    private ListAnimationHelper selectionAnimator;
    /**
     * Both sets are built only in initMarkupAnimation, which runs only when editing is enabled;
     * otherwise they stay null, which is why every use checks for null.
     */
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;

    /**
     * Bill id and adapter index of the row under the last long press, both stored by
     * onCreateContextMenu; the delete confirmation removes the row at contextMenuPosition and
     * removeListener deletes the database row by longClickId.
     */
    private long longClickId;
    private int contextMenuPosition;

    /**
     * Launch extras read once in onCreate. fromSmsCreateBill, currencyData and createTime together
     * let the first list load scroll to the matching new bill, after which the flag is cleared.
     */
    private boolean fromDailyAlarm;
    private boolean fromSmsCreateBill;
    private double currencyData;
    private long createTime;

    private LocalBroadcastManager localBroadcastManager;
    private FrameLayout markupViewParent;
    private MarkupView bottomMarkupView;

    /**
     * Set in onResume and cleared in onPause, so the observer reloads at once only while the
     * screen is in front.
     */
    private boolean isResumed;

    /**
     * Time of the last accepted row tap, used to drop taps that come within 800 ms of it.
     */
    private long lastClickTime;

    private AlertDialog appStoreDialog;

    /**
     * Starts true so the first onResume always runs both queries; afterwards only dataObserver
     * sets it again.
     */
    private boolean needsRefresh = true;
    /**
     * Read from the "is_encrypt" database property on every resume; onStop also reads it to keep
     * the content hidden.
     */
    private boolean isEncrypted;

    /**
     * Inflated lazily by showEmptyHint the first time the list turns out empty.
     */
    private ViewStub emptyHintStub;
    private View emptyHintView;

    /**
     * Taken from BillPreferences.isNotesBillRestricted in onCreate. When false, no edit button,
     * bottom bar, context menu or delete button are set up, so deleteButton stays null and the
     * methods that touch it check this flag first.
     */
    private boolean isEditEnabled;

    private final BroadcastReceiver billReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper. It is
     * handed to dataObserver so change callbacks arrive on the UI thread, and it delays the
     * auto-bill dialog; onDestroy clears and nulls it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Tapping the title bar jumps the list back to its first row.
     */
    private View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToTop();
        }
    };

    /**
     * The right title button's current text serves as the mode state: if it reads cancel the
     * screen leaves edit mode, otherwise it enters edit mode and swaps the titles.
     */
    private View.OnClickListener titleRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.debug(TAG,"TitleRightBtn is clicked:"+ titleRightButton.getText().toString());
            if (titleRightButton.getText().toString().equals(getResources().getString(R.string.title_cancle))) {
                exitEditMode();
                restoreTitle();
            } else {
                enterEditMode();
                setEditTitles();
                detailsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                VcdAssistantUtils.sendEventWithVarargs("004|011|01|040", true, "folder_from", "3", "folder_type", "0");
            }
        }
    };

    /**
     * Request code 2001 routes the result to the branch of onActivityResult that may offer the
     * auto-bill dialog once enough bills exist.
     */
    private View.OnClickListener addBillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VcdAssistantUtils.sendEventWithVarargs("004|002|01|040", false, "channel", "3");
            Intent intent = new Intent(appContext, NotesBillEditActivity.class);
            intent.putExtra("come_from", "com.notes.bill_detail");
            intent.setAction("com.android.notes.ACTION_ADD_BILL");
            // The transition override is applied only on builds without the newer build style.
            if (!StaticUtils.hasVigourNewBuildStyle()) {
                overridePendingTransition(50593794, 50593795);
            }
            startActivityForResult(intent, 2001);
        }
    };

    /**
     * The left title button is the back arrow outside edit mode and the select-all toggle inside
     * it; which way it toggles is read from its current label.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isEditMode) {
                if (selectAllButton.getText().toString().equals(getResources().getString(R.string.title_select_all))) {
                    selectAll(true);
                } else {
                    selectAll(false);
                }
            } else {
                finish();
            }
        }
    };

    /**
     * The number of checked bills is read once, when the dialog is built, and that same number
     * appears in the title and in the reported event. Choosing cancel turns the delete button back
     * on before closing the dialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEditMode) {
                final int checkedCount = billListAdapter.getCheckedCount();
                String title = getString(R.string.bill_dialog_del_message, checkedCount);
                deleteDialog = new AlertDialog.Builder(BillDetailsActivity.this)
                        .setTitle(title)
                        .setPositiveButton(R.string.dialog_del_title,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VcdAssistantUtils.sendEventWithVarargs("004|003|102|040", false,
                                                "path", "1", "delete_num", String.valueOf(checkedCount), "cfrom", "2");
                                        deleteSelectedBills();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_del_cancle,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        enableDeleteButton();
                                        deleteDialog.cancel();
                                    }
                                })
                        .create();
                deleteDialog.setCanceledOnTouchOutside(true);
                deleteDialog.show();
            }
        }
    };

    /**
     * Receives the summary query started by updateBillDetailsFlag and writes today's expenses,
     * month expenses and month income into the header card.
     */
    private BillQueryListener totalQueryCallback = new BillQueryListener() {

        @Override
        public void onFlagAndName(boolean isEncrypted, String dbPath, long total) {

        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
            // A null or empty result shows 0.00 in all three fields and returns early, so the
            // theme tips are not refreshed on this path.
            if (cursor == null || cursor.getCount() == 0) {
                todayExpenditureValue.setText("0.00");
                monthExpenditureValue.setText("0.00");
                monthIncomeValue.setText("0.00");
                return;
            }
            BillDetail cardEntry = BillQueryTask.parseBillSummary(cursor);
            NoteLog.debug(TAG,"cardEntry is " + cardEntry.toString());
            // All three amounts go through the shared BillUtils.amountFormat so they match the
            // list formatting.
            todayExpenditureValue.setText(BillUtils.amountFormat.format(cardEntry.dayExpenses));
            monthExpenditureValue.setText(BillUtils.amountFormat.format(cardEntry.monthExpenses));
            monthIncomeValue.setText(BillUtils.amountFormat.format(cardEntry.monthIncome));
            updateThemeTips();
        }

        @Override
        public void onCodeChanged(int code) {
            NoteLog.error(TAG,"query fail:" + code);
        }

        @Override
        public void onMapLoaded(HashMap<String, String> allProp) {
            NoteLog.debug(TAG,"all prop is here");
        }


    };

    /**
     * Called by detailsListView.removeItem after the single-delete confirmation. The adapter drops
     * the row at which, and the database row is deleted by longClickId, the id captured when the
     * context menu opened.
     */
    private DetailsListView.RemoveListener removeListener = new DetailsListView.RemoveListener() {
        @Override
        public void onRemove(int which) {
            NoteLog.debug(TAG,"remove which=" + which + "  mLongClickId=" + longClickId);
            billListAdapter.removeItem(which);
            //Delete data
            NoteLog.debug(TAG,"remove bill ! result=" + BillQueryTask.deleteBill(appContext, longClickId));
            // With three or fewer child views left in the list, the encrypted flag is reset to
            // "false" and the empty hint is shown; otherwise the adapter redraws and the summary
            // card is queried again so its totals drop the deleted bill.
            if (detailsListView.getChildCount()<=3) {
                PropertyUtils.setProperty(BillDbHelper.getInstance(appContext)
                        .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false");

                showEmptyHint();
            } else {
                billListAdapter.notifyDataSetChanged();
                updateBillDetailsFlag();
            }
        }
    };

    /**
     * Opens the monthly report with no fast-click guard, unlike monthlyReportCardListener below.
     */
    private View.OnClickListener monthlyReportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BillDetailsActivity.this, MonthlyReportActivity.class);
            startActivity(intent);
        }
    };

    /**
     * StaticUtils.isFastClick filters repeated taps so the theme list is not opened twice.
     */
    private View.OnClickListener themeListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!StaticUtils.isFastClick()){
                Intent intent = new Intent(BillDetailsActivity.this, BillThemeListActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * If the wallet package is installed it is opened through a fixed deep link; if not, a dialog
     * offers to fetch it from the app store. The click event is reported on both paths.
     */
    private View.OnClickListener walletListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isPackageInstalled("com.vivo.wallet")) {
                NoteLog.debug(TAG,"jump to wallet");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("vivowallet://com.vivo.wallet/personcenter/fortune_main?source=com.vivo.browser&page=com.vivo.browser.activity&f_spm=11_14_93_85_9_20200727&web_url=https%3A%2F%2Fpay.example%2Fvvcdn%2Ffinance_manage%2Findex.html%23%2Fhome%3Ffrom%3Dsyicon%26sink%3D1%26h5_spm%3D11_14_93_85_9_20200727"));
                // A failed launch is only logged; the user stays on this screen.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    NoteLog.error(TAG,"jump to wallet FAILED!!!" + e);
                    e.printStackTrace();
                }
            } else {
                NoteLog.debug(TAG,"jump to store to download wallet");
                showAppStoreDialog();
            }
            VcdAssistantUtils.sendEventWithVarargs("048|002|01|040", true);
        }
    };

    /**
     * Marks the data dirty on bill change notifications; because it runs on uiHandler,
     * reloadIfNeeded is called on the main thread.
     */
    private ContentObserver dataObserver = new ContentObserver(uiHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            NoteLog.debug(TAG,"<onChange> selfChange " + selfChange);
            // Internal updates reload at once when the screen is resumed; otherwise the reload
            // waits for the next onResume.
            if (uri.compareTo(VivoNotesContract.NOTIFY_BILL_UPDATE_URI) == 0) {
                needsRefresh = true;
                if (isResumed) {
                    reloadIfNeeded();
                }
            } else if (uri.compareTo(VivoNotesContract.NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI) == 0) {
                needsRefresh = true;
            }
        }
    };

    /**
     * Opens the monthly report from the header card link, guarded against repeated taps.
     */
    private View.OnClickListener monthlyReportCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!StaticUtils.isFastClick()){
                Intent intent = new Intent(BillDetailsActivity.this, MonthlyReportActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Builds the title bar, the list with its header card, the optional edit controls and the
     * selection helper, then reads the launch extras and registers the data observer. No data is
     * loaded here; the first onResume does that because needsRefresh starts true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_details);
        initTitleView();

        appContext = getApplicationContext();
        topView = (RelativeLayout) findViewById(R.id.top_view);
        titleView.setCenterText(getString(R.string.income_expenses_details));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setOnTitleClickListener(scrollToTopListener);
        titleView.setLeftButtonClickListener(leftClickListener);
        // The title bar's own left and right buttons are kept so their labels can later be read
        // back as edit-mode state.
        selectAllButton = titleView.getLeftButton();
        titleRightButton = titleView.getRightButton();

        selectAllButton.setTextColor(getResources().getColor(R.color.style_seekbar_bg_color));
        StaticUtils.switchViewNightMode(selectAllButton, 0);

        detailsListView = (DetailsListView) findViewById(R.id.details_list);
        // The adapter is given the same billList instance that the detail query later clears and
        // refills.
        billListAdapter = new BillDetailsAdapter(this, billList);
        detailsListView.setAdapter(billListAdapter);

        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added as a non-selectable header, which
        // makes it list position 0 and shifts every bill row down by one.
        headerView = inflater.inflate(R.layout.activity_bill_details_headview, null);
        themeImageView = headerView.findViewById(R.id.iv_theme);
        billCardLayout = headerView.findViewById(R.id.layout_bill_card);
        todayExpenditureValue = headerView.findViewById(R.id.today_expenditure_value);
        monthExpenditureValue = headerView.findViewById(R.id.month_expenditure_value);
        monthIncomeValue = headerView.findViewById(R.id.month_income_value);

        todayExpenditureLabel = headerView.findViewById(R.id.today_expenditure);
        monthExpenditureLabel = headerView.findViewById(R.id.month_expenditure);
        monthIncomeLabel = headerView.findViewById(R.id.month_income);

        financialButton = headerView.findViewById(R.id.financial_bnt);
        themeTipsView = headerView.findViewById(R.id.tv_get_theme_tips);
        themeCountTipsView = headerView.findViewById(R.id.tv_theme_count_tips);
        newThemeTipsLayout = headerView.findViewById(R.id.layout_new_theme_tips);
        newThemeNameView = headerView.findViewById(R.id.tv_new_theme_name);

        tipsLayout = headerView.findViewById(R.id.layout_tips);
        tipsLayout.setOnClickListener(themeListListener);
        financialButton.setOnClickListener(walletListener);


        monthReportButton = headerView.findViewById(R.id.view_month_report_forms);
        monthReportButton.setOnClickListener(monthlyReportCardListener);

        // listview的圆角
        CardView cardView = headerView.findViewById(R.id.card_layout);
        // Rounds the corners of the card that wraps the list.
        ResourceUtils.setCardRadius(cardView, R.dimen.notes_list_item_radius, true);

        StaticUtils.switchViewNightMode(headerView, 0);
        detailsListView.addHeaderView(headerView, null, false);

        isEditEnabled = BillPreferences.isNotesBillRestricted();
        // All editing setup lives in this block: edit button, row taps, long-press menu, the
        // add-bill bar and the delete bar animations.
        if (isEditEnabled) {
            titleView.showRightButton();
            titleRightButton.setOnClickListener(titleRightClickListener);
            titleView.setRightButtonText(getResources().getString(R.string.title_edit));
            titleRightButton.setTextColor(getResources().getColor(R.color.rom_5_text_color));

            detailsListView.setRemoveListener(removeListener);
            detailsListView.setOnItemClickListener(this);
            registerForContextMenu(detailsListView);

            bottomControlLayout = findViewById(R.id.bottom_control_layout);
            addBillLayout = findViewById(R.id.add_bill_layout);
            addBillLayout.setOnClickListener(addBillClickListener);
            bottomControlLayout.setVisibility(View.VISIBLE);

            // The list gets a bottom margin of the navigation layout height so its last rows are
            // not hidden behind the add-bill bar.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailsListView.getLayoutParams();
            Resources resourcesxx = NotesApplication.getInstance().getResources();
            int marking = resourcesxx.getDimensionPixelOffset(R.dimen.navigationlayout_height);
            params.setMargins(0, 0, 0, marking);
            detailsListView.setLayoutParams(params);
            initMarkupAnimation();
        }

        StaticUtils.switchViewNightMode(findViewById(R.id.new_bill_divider_line), 0);
        // 初始化多选，显示动画
        selectionAnimator = new ListAnimationHelper(getApplicationContext());
        selectionAnimator.setListView(detailsListView);
        selectionAnimator.setCheckBoxResource(R.drawable.vigour_btn_check);
        selectionAnimator.setCheckBoxLeftComp(ResourceUtils.getDimenPixelSize(R.dimen.list_item_check_box_left_comp));
        selectionAnimator.setCheckBoxRightComp(ResourceUtils.getDimenPixelSize(R.dimen.list_item_check_box_right_comp));
        selectionAnimator.setAnimationCallback(new ListAnimationHelper.AnimationCallback() {
            @Override
            public void onBindItem(AnimationItem animationItem, View convertView) {
                animationItem.setTargetView(convertView.findViewById(R.id.bill_list_item));
            }

            public void onEditModeChanged(boolean isEdit) {
            }

            public void onProgressChanged(float progress, boolean isLeftOrTopPanelSelected) {
            }

            public void onHoverChanged(boolean isLeftOrTopHoverSelected) {
            }
        });
        billListAdapter.setAnimationHelper(selectionAnimator);
        // Slide selection is enabled only on ROM versions above 5, and dragged selections come
        // back through setItemsSelected as list positions.
        if (StaticUtils.getRomVersion() > 5) {
            selectionAnimator.setSlideSelectEnabled(true);
            selectionAnimator.setOnMultiSelectListener((selectedIds, selectOrClear)
                    -> BillDetailsActivity.this.setItemsSelected(selectedIds, selectOrClear));
        }

        // getIntent is overridden below, so this is already the wrapped intent.
        Intent intent = getIntent();
        if (intent != null) {
            fromDailyAlarm = intent.getBooleanExtra("isNotificationForBillDailyAlarm", false);
            fromSmsCreateBill = intent.getBooleanExtra("isSmsCreateBill", false);
            currencyData = intent.getDoubleExtra("currency_data", 0.0d);
            createTime = intent.getLongExtra("create_time", 0);
        }

        // Each launch from the daily bill alarm increments a stored click counter and reports an
        // event.
        if (fromDailyAlarm) {
            BillPreferences.incrementBillDailyAlarmClickTimes();
            VcdAssistantUtils.reportEvent029001();
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        registerDataObserver();

        // The stub is looked up here but inflated only when the empty hint is first needed.
        emptyHintStub = findViewById(R.id.view_stub_empty_hint);
        LaunchFromUtils.reportLaunchFrom(getApplicationContext(), intent, StaticUtils.getReferrerViaReflection(this));
    }

    /**
     * Applies a batch of drag-selected list positions to the adapter's checked set and then
     * refreshes the title once. Outside edit mode the whole batch is ignored.
     */
    private void setItemsSelected(List<Integer> selectedIds, boolean selectOrClear) {
        NoteLog.debug(TAG,"<onMultiItemsSelected> items: " + selectedIds
                + "; isSelected: " + selectOrClear);
        // 选择
        if (isEditMode) {
            // For example, positions [0, 2, 3] with selectOrClear true: 0 is the header and is
            // skipped, 2 and 3 become adapter indexes 1 and 2, and each one whose id is not
            // negative is checked.
            for (int position : selectedIds) {
                // Position 0 is the header. Header and non-bill positions are skipped, and the
                // rest of the batch is still applied.
                if (position < 1) {
                    continue;
                }
                long detailId = billListAdapter.getBillId(position -1);
                if (detailId < 0) {
                    continue;
                }
                billListAdapter.setChecked(detailId , selectOrClear);
            }
            updateSelectionTitle();
        }
    }

    /**
     * Recomputes the select-all label, the title count and the delete button state from the
     * adapter's checked count.
     */
    private void updateSelectionTitle() {
        int checkedCount = billListAdapter.getCheckedCount();

        if (checkedCount > 0) {
            // With 5 bills and all 5 checked the left button offers unselect all; with 3 of 5
            // checked it offers select all again, and the delete button stays on in both cases.
            if (checkedCount == billListAdapter.getItemCount()) {
                selectAllButton.setText(getResources().getString(R.string.title_unselect_all));
                selectAllButton.setContentDescription(getResources().getString(R.string.title_unselect_all));
            } else {
                selectAllButton.setText(getResources().getString(R.string.title_select_all));
                selectAllButton.setContentDescription(getResources().getString(R.string.title_select_all));
            }

            // Overseas ROMs show the bare number; others use the formatted selected-items string.
            String title = StaticUtils.isOverseasRom() ?
                    String.valueOf(checkedCount) : getString(R.string.selectedNotesItems, checkedCount);
            titleView.setCenterText(title);
            enableDeleteButton();
        } else {
            selectAllButton.setText(getResources().getString(R.string.title_select_all));
            titleView.setCenterText(getString(R.string.selectNotes));
            selectAllButton.setContentDescription(getResources().getString(R.string.title_select_all));

            disableDeleteButton();
        }
    }

    /**
     * Wraps the launch intent in SecurityWrappedIntent once and stores it with setIntent, so later
     * calls return the same wrapper and all extras are read through it.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            intent = new SecurityWrappedIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    /**
     * Marks the screen resumed, reapplies the theme, reloads if the data is dirty, then checks the
     * encrypted flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        applyThemeColors();
        reloadIfNeeded();
        isEncrypted = "true".equals(
                PropertyUtils.getProperty(BillDbHelper.getInstance(appContext)
                        .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false"));
        // isBillDetailsPage is inherited from the base activity. The top view is hidden before the
        // lock screen opens, and the result comes back to onActivityResult with request code 2000.
        if (isEncrypted && isBillDetailsPage) {
            topView.setVisibility(View.INVISIBLE);
            launchLockSettings();
        } else {
            // When there is nothing to lock, the blur broadcast is sent instead.
            StaticUtils.sendBlurEncryptedContent(appContext);
        }
    }

    /**
     * True when the current theme is the default one; it selects the financial button's
     * background.
     */
    private boolean isLightTheme;

    /**
     * Recolours the header card from the theme currently in use. It runs on every resume, so a
     * theme picked in the theme list shows as soon as the user comes back.
     */
    private void applyThemeColors() {
        int currentThemeId = BillThemeUtils.getCurrentUseThemeId(this);
        isLightTheme = BillThemeUtils.isDefaultTheme(currentThemeId);
        // The current theme id is used directly as the drawable resource for the header image.
        themeImageView.setImageResource(currentThemeId);

        int billValueColor = BillThemeUtils.getBillValueColor(this);
        todayExpenditureValue.setTextColor(billValueColor);
        monthExpenditureValue.setTextColor(billValueColor);
        monthIncomeValue.setTextColor(billValueColor);
        monthReportButton.setTextColor(billValueColor);

        int billDescColor = BillThemeUtils.getBillDescColor(this);
        todayExpenditureLabel.setTextColor(billDescColor);
        monthExpenditureLabel.setTextColor(billDescColor);
        monthIncomeLabel.setTextColor(billDescColor);

        int billFinancialColor = BillThemeUtils.getBillFinancialColor(this);
        financialButton.setTextColor(billFinancialColor);
        if (isLightTheme) {
            financialButton.setBackgroundResource(R.drawable.shape_bill_detail_financial_btn_defalut_bg);
        } else {
            financialButton.setBackgroundResource(R.drawable.shape_bill_detail_financial_btn_bg);
        }
        StaticUtils.switchViewNightMode(financialButton, 0);
        // 配置当前生效的主题对应的 月度统计文字颜色
        int billMonthReportColor = BillThemeUtils.getBillMonthReportColor(this);
        monthReportButton.setTextColor(billMonthReportColor);

        // On ROM 11 and later the top margins of the month values are set to zero.
        if (StaticUtils.isRomVersionAtLeast11()) {
            ViewGroup.MarginLayoutParams todayExpenditureParams = (ViewGroup.MarginLayoutParams) monthExpenditureValue.getLayoutParams();
            todayExpenditureParams.topMargin = 0;

            monthExpenditureValue.setLayoutParams(todayExpenditureParams);
            ViewGroup.MarginLayoutParams monthExpenditureParams = (ViewGroup.MarginLayoutParams) monthIncomeValue.getLayoutParams();
            monthExpenditureParams.topMargin = 0; // 设置 topMargin 为 0
            // 将修改后的布局参数重新设置给 TextView
            monthIncomeValue.setLayoutParams(monthExpenditureParams);
        }
        //设置大字体尺寸
        if (StaticUtils.isRomVersionAtLeast11()){
            int billCardNumberSize = ResourceUtils.getDimenPixelSize(R.dimen.jovi_os_main_bill_card_number_size);
            monthExpenditureValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, billCardNumberSize);
            monthIncomeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, billCardNumberSize);
            int todayExpenditureMarginTop = ResourceUtils.getDimenPixelSize(R.dimen.jovi_os_main_bill_card_big_number_margin_top);
            todayExpenditureValue.setPaddingRelative(todayExpenditureValue.getPaddingStart(),todayExpenditureMarginTop, todayExpenditureValue.getPaddingEnd(),
                    todayExpenditureValue.getPaddingBottom());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Leaving the screen always ends edit mode and restores the title. A running show animation is
     * jumped to its end so the bottom bars are not left mid-slide, and the app store dialog is
     * closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (isEditMode) {
            exitEditMode();
            restoreTitle();
        }
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            showAnimatorSet.end();
        }
        dismissAppStoreDialog();
    }

    /**
     * While the encrypted ledger page is stopped, the top view is hidden again so its content
     * stays covered until unlocking succeeds.
     */
    @Override
    protected void onStop() {
        if (isEncrypted && isBillDetailsPage) {
            topView.setVisibility(View.INVISIBLE);
        }
        super.onStop();
    }

    /**
     * Unregisters the context menu and the observer, records the time the screen closed, and
     * clears and nulls uiHandler. A still-visible auto-bill dialog is reported and dismissed
     * first.
     */
    @Override
    protected void onDestroy() {
        NoteLog.debug(TAG,"-----onDestroy-----");
        unregisterForContextMenu(detailsListView);
        if (pendingDialog != null && pendingDialog.isShowing()) {
            DataReporter.reportTraceImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "027|003|01|040", DataReporter.priorityHigh, null, null, Boolean.valueOf(false));
            this.pendingDialog.dismiss();
        }
        BillPreferences.setBillDetailsActivityTime(System.currentTimeMillis());
        unregisterDataObserver();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    /**
     * 2000 is the lock-settings screen and 2001 is the add-bill screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NoteLog.debug(TAG,"onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    // Unlock succeeded: the content is shown again and isBillDetailsPage is
                    // cleared, so the next onResume does not reopen the lock screen.
                    topView.setVisibility(View.VISIBLE);
                    isBillDetailsPage = false;
                    StaticUtils.sendBlurEncryptedContent(appContext);
                    StaticUtils.overrideTaskCloseAnim(this);
                    break;
                case 2001:
                    // The auto-bill dialog is offered only when StaticUtils.defaultFlagZ is set,
                    // it was never opened before, the bill tip is not pending, and the first
                    // detail count is at least 3; for example, after the third bill is saved the
                    // dialog appears.
                    if (StaticUtils.defaultFlagZ && !BillPreferences.isAutoBillEverOpened()
                            && !BillPreferences.getNeedShowBillTip(appContext)
                            && BillDbHelper.getInstance(appContext).getDetailCounts(false)[0] >= 3) {
                        pendingDialog = NotesUtils.createAutoBillDialog(this, pendingDialog);
                        if (pendingDialog != null) {
                            pendingDialog.setCancelable(false);
                            // The dialog is shown 50 ms later on uiHandler, and the null check
                            // repeats because the field may change in between; showing it marks
                            // auto bill as opened.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pendingDialog != null) {
                                        pendingDialog.show();
                                        BillPreferences.setAutoBillEverOpened(true);
                                    }
                                }
                            }, 50);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                // The lock screen returned without success, so the screen closes rather than show
                // the encrypted ledger.
                case 2000:
                    StaticUtils.overrideTaskCloseAnim(this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the list position to an adapter index by subtracting one for the header. In edit mode
     * the tap toggles that bill's check; otherwise it opens the bill for editing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header card and is ignored.
        if (position < 1) {
            return;
        }
        NoteLog.debug(TAG,"----position-----" + position);
        long detailId = billListAdapter.getBillId(position -1);
        if (isEditMode) {
            // A negative id marks a row that is not a bill, and such rows cannot be checked.
            if (detailId < 0) {
                return;
            }
            if(billListAdapter.isChecked(detailId)) {
                billListAdapter.setChecked(detailId, false);
            } else {
                billListAdapter.setChecked(detailId, true);
            }
            updateSelectionTitle();
        } else {
            // Taps within 800 ms of the last accepted one are dropped. With the last tap at 1000
            // and now 1500, 500 < 800 and 1500 > 1000, so the tap is dropped; if the clock moved
            // back to 900, the second test fails and the tap goes through.
            if (System.currentTimeMillis() - lastClickTime < 800 && System.currentTimeMillis() > lastClickTime) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // Only real bills open the edit screen, by passing their id.
            if (detailId >= 0) {
                Intent intent = new Intent(appContext, NotesBillEditActivity.class);
                intent.putExtra("detail_id", detailId);
                intent.putExtra("come_from", "com.notes.bill_detail");
                startActivity(intent);
                VcdAssistantUtils.sendEventWithVarargs("044|002|01|040", true);
            }
        }
    }

    /**
     * Records which row was long-pressed and builds a one-item delete menu for it. Long presses on
     * the header produce index -1 and return without a menu or event.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position - 1 ;

        if (position < 0) {
            return;
        }

        contextMenuPosition = position;
        longClickId = billListAdapter.getBillId(position);

        // Rows that are not bills get no items, but the long-press event below is still reported.
        if (longClickId >= 0) {
            // The menu header showing the bill title is set only before FtOs 12.
            if (!StaticUtils.isFtOs12OrLater()) {
                menu.setHeaderTitle(billListAdapter.getTitle(position));
            }
            menu.add(0, 1, 0, appContext.getString(R.string.dialog_del_title))
                    .setIcon(R.drawable.sl_delete_context_menu);
        }

        VcdAssistantUtils.sendEventWithVarargs("044|002|13|040", true);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The chosen item is not inspected; a delete confirmation for the row saved in
     * onCreateContextMenu is shown and the call returns true to consume the selection.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String title = appContext.getString(R.string.bill_dialog_del_alarm);
        deleteDialog = new AlertDialog.Builder(this)
                .setMessage(title)
                .setPositiveButton(R.string.dialog_del_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VcdAssistantUtils.sendEventWithVarargs("004|003|102|040", false,
                                        "path", "1", "delete_num", "1", "cfrom", "1");
                                // The list animates the row out and then calls removeListener,
                                // which deletes the bill from the database.
                                detailsListView.removeItem(contextMenuPosition);
                            }
                        })
                .setNegativeButton(R.string.dialog_del_cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDialog.cancel();
                            }
                        })
                .create();

        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
        return true;
    }

    /**
     * Back leaves edit mode first; only a second back, outside edit mode, closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            exitEditMode();
            restoreTitle();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the two animator sets that swap the add-bill bar and the delete bar at the bottom of
     * the screen. Their slide distances are the bars' own measured heights.
     */
    private void initMarkupAnimation() {
        markupViewParent = findViewById(R.id.markupViewParent);
        bottomMarkupView = findViewById(R.id.list_marked_bottom);
        bottomMarkupView.initDeleteLayout();
        bottomMarkupView.setBackground(getResources().getDrawable(R.drawable.markup_background_white, null));
        bottomControlLayout.setBackground(getResources().getDrawable(R.drawable.markup_background_white, null));

        // The delete button is the markup view's left button, so deleteButton exists only after
        // this method has run.
        deleteButton = bottomMarkupView.getLeftButton();
        deleteButton.setText(getString(R.string.dialog_del_title));
        deleteButton.setOnClickListener(deleteClickListener);

        // Measuring with 0 (UNSPECIFIED) gives each bar its natural height before layout, which
        // becomes the translationY distance that moves it fully off screen.
        markupViewParent.measure(0, 0);
        bottomControlLayout.measure(0, 0);
        int controlLayoutHeight = bottomControlLayout.getMeasuredHeight();
        int markupViewHeight = markupViewParent.getMeasuredHeight();

        // All four slides share this curve and last 250 ms.
        PathInterpolator pathInterpolator = new PathInterpolator(0.4f, 0.14f, 0.2f, 1f);
        ObjectAnimator markupShowAnimation = ObjectAnimator.ofFloat(markupViewParent, "translationY",
                markupViewHeight, 0f).setDuration(250);
        markupShowAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                markupViewParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        markupShowAnimation.setInterpolator(pathInterpolator);
        ObjectAnimator markupHideAnimation = ObjectAnimator.ofFloat(markupViewParent, "translationY",
                0f, markupViewHeight).setDuration(250);
        markupHideAnimation.setInterpolator(pathInterpolator);

        ObjectAnimator controlLayoutShowAnimation = ObjectAnimator.ofFloat(bottomControlLayout, "translationY",
                controlLayoutHeight, 0f).setDuration(250);
        controlLayoutShowAnimation.setInterpolator(pathInterpolator);
        ObjectAnimator controlLayoutHideAnimation = ObjectAnimator.ofFloat(bottomControlLayout, "translationY",
                0f, controlLayoutHeight).setDuration(250);
        controlLayoutHideAnimation.setInterpolator(pathInterpolator);

        // This animator changes nothing visible; it is a 100 ms spacer that the sets order
        // against.
        ValueAnimator delayTimeAnimator = ValueAnimator.ofInt(0, 1).setDuration(100);

        // Entering edit mode: the add-bill bar slides down while the spacer runs, and after the
        // 100 ms the delete bar slides up.
        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.play(controlLayoutHideAnimation).with(delayTimeAnimator);
        showAnimatorSet.play(markupShowAnimation).after(delayTimeAnimator);

        // Leaving edit mode runs the reverse: the delete bar slides down, then the add-bill bar
        // slides back up.
        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.play(markupHideAnimation).with(delayTimeAnimator);
        hideAnimatorSet.play(controlLayoutShowAnimation).after(delayTimeAnimator);
    }

    /**
     * Selection 0 is the header card, so the list returns to its very top.
     */
    private void scrollToTop() {
        if (detailsListView != null) {
            detailsListView.setSelection(0);
        }
    }

    private void exitEditMode() {
        // Long-press delete is turned back on here when editing is enabled; enterEditMode turns it
        // off, so a long press during multi-select opens no menu.
        if (detailsListView != null && isEditEnabled) {
            registerForContextMenu(detailsListView);
        }
        // The check boxes slide out and the bottom bars swap back; both objects may be null when
        // editing was never set up.
        if (selectionAnimator != null) {
            selectionAnimator.startExitAnimation();
        }
        if (hideAnimatorSet != null) {
            hideAnimatorSet.start();
        }
        // Cleared before the adapter redraws so rows are bound without check boxes.
        isEditMode = false;
        if (billListAdapter != null && detailsListView != null) {
            billListAdapter.clearChecked();
            billListAdapter.notifyDataSetChanged();
        }
        // A delete confirmation still open from edit mode is closed, since its checked set has
        // just been cleared.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
        }
        // The header card and its links are given back full opacity and clicks.
        setHeaderEnabled(false);
    }

    /**
     * Puts back the normal title: back arrow, screen title and, when editing is enabled, the edit
     * label that titleRightClickListener reads.
     */
    private void restoreTitle() {
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setCenterText(getString(R.string.income_expenses_details));
        if (isEditEnabled) {
            titleRightButton.setText(getResources().getString(R.string.title_edit));
        }
    }

    /**
     * Does nothing unless both the list and the adapter exist. Long-press menus are switched off,
     * the list allows multiple choice, the bars and check boxes animate in, delete starts off
     * because nothing is checked, and the header is dimmed.
     */
    private void enterEditMode() {
        if (detailsListView != null && billListAdapter != null) {
            unregisterForContextMenu(detailsListView);
            isEditMode = true;

            detailsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            selectionAnimator.startEnterAnimation();
            if (showAnimatorSet != null) {
                showAnimatorSet.start();
            }

            disableDeleteButton();
            setHeaderEnabled(true);
        }
    }

    /**
     * Sets the edit-mode labels; the cancel text on the right button is what
     * titleRightClickListener compares against to leave edit mode.
     */
    private void setEditTitles() {
        titleView.setLeftButtonText(getString(R.string.title_select_all));
        selectAllButton.setContentDescription(getString(R.string.title_select_all));
        titleView.setCenterText(getString(R.string.selectNotes));
        if (isEditEnabled) {
            titleRightButton.setText(getResources().getString(R.string.title_cancle));
        }
    }

    /**
     * Checks or clears every bill in the adapter and mirrors the state into the ListView's checked
     * positions, then updates the labels, title and delete button.
     */
    private void selectAll(boolean isSelectAll) {
        if (isEditMode) {
            billListAdapter.setAllChecked(isSelectAll);
        }
        long dataCount = billListAdapter.getCount();
        // List positions run from 1 to getCount because of the header; only rows whose adapter
        // view type at index - 1 is 1 are marked. For example, with adapter rows [type 0, type 1,
        // type 1], list positions 2 and 3 are set.
        for (int indexView = 1; indexView <= dataCount; indexView++) {
            if (billListAdapter.getItemViewType(indexView -1) == 1) {
                detailsListView.setItemChecked(indexView, isSelectAll);
            }
        }
        if (isSelectAll) {
            selectAllButton.setText(getResources().getString(R.string.title_unselect_all));
            selectAllButton.setContentDescription(getResources().getString(R.string.title_unselect_all));
            // When selecting all, the title shows the adapter's item count, matching what
            // updateSelectionTitle would show with every bill checked.
            String title = StaticUtils.isOverseasRom() ?
                    String.valueOf(billListAdapter.getItemCount()) :
                    getString(R.string.selectedNotesItems, billListAdapter.getItemCount());
            titleView.setCenterText(title);
            enableDeleteButton();
        } else {
            selectAllButton.setText(getResources().getString(R.string.title_select_all));
            selectAllButton.setContentDescription(getResources().getString(R.string.title_select_all));
            titleView.setCenterText(getString(R.string.selectNotes));
            disableDeleteButton();
        }
    }

    /**
     * Guarded by isEditEnabled because the delete button exists only when editing was set up.
     */
    private void enableDeleteButton() {
        if (isEditEnabled) {
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(ResourceUtils.getColorRes(R.color.bottom_delete_or_move_btn_enable_color));
        }
    }

    private void disableDeleteButton() {
        if (isEditEnabled) {
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(ResourceUtils.getColorRes(R.color.bottom_delete_or_move_btn_disenable_color));
        }
    }

    /**
     * Opens the system settings lock screen for this package with request code 2000; the result
     * decides in onActivityResult whether the ledger is shown or the screen finishes.
     */
    private void launchLockSettings() {
        ComponentName componentName = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, 2000);
            StaticUtils.overrideTaskOpenAnim(this);
            // An extra open transition is applied when the screen was launched from the hiboard
            // caller.
            if ("com.vivo.hiboard".equals(getIntent().getStringExtra("come_from"))) {
                overridePendingTransition(R.anim.activity_open_enter, 0);
            }
        } catch (ActivityNotFoundException e) {
            NoteLog.debug(TAG,"==launchSettings=ActivityNotFoundException");
        }
    }

    // 刷新账本余额
    public void updateBillDetailsFlag() {
        NoteLog.debug(TAG,"queryBillTotalData");
        // Query type 8 returns the summary row that totalQueryCallback puts into the header card.
        BillQueryTask billQueryTask = new BillQueryTask(getApplicationContext(), totalQueryCallback, 8);
        billQueryTask.startQuery();

    }

    // 刷新账本列表信息
    public void registerFinishReceiver() {
        NoteLog.debug(TAG,"queryBillDetailData");
        // Query type 5 returns the bill rows; the callback below rebuilds billList from them and
        // hands it to the adapter.
        BillQueryTask billQuerTask = new BillQueryTask(getApplicationContext(), new BillQueryListener() {

            @Override
            public void onFlagAndName(boolean isEncrypted, String dbPath, long total) {
                // Whenever this callback fires, the encrypted flag is reset to "false" and the
                // empty hint is shown.
                PropertyUtils.setProperty(BillDbHelper.getInstance(appContext)
                        .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false");

                showEmptyHint();
                NoteLog.debug(TAG,"queryBillDetailData onQueryEncrypt :" + isEncrypted);
            }

            @Override
            public void onCursorLoaded(Cursor cursor) {

                // billList is the same list the adapter was created with, so it is cleared in
                // place before refilling.
                if (billList == null) {
                    billList = new ArrayList<>();
                }
                billList.clear();
                // A null cursor and an empty cursor are handled alike: the list is left empty and
                // the empty hint is shown.
                if (cursor == null) {
                    NoteLog.debug(TAG,"no detail data.");
                    showEmptyHint();
                    return;
                }
                if (cursor.getCount() == 0) {
                    NoteLog.debug(TAG,"no detail data.");
                    showEmptyHint();
                    return;
                }
                cursor.moveToFirst();
                // Each row becomes a BillDetailsBean with its date formatted by DateUtils, passed
                // through StaticUtils.convertBuddhistYear, and its raw update time.
                while (!cursor.isAfterLast()) {
                    BillEvent event = BillQueryTask.parseBillDetail(cursor);
                    String dateString = DateUtils.formatDateTime(appContext, event.updateTime, DateUtils.FORMAT_SHOW_DATE);
                    billList.add(new BillDetailsBean(event, StaticUtils.convertBuddhistYear(appContext, dateString), event.updateTime));
                    cursor.moveToNext();
                }
                billListAdapter.setItems(billList);

                // Runs only on the first load after an SMS-created launch; the flag is cleared so
                // later reloads keep the user's scroll position.
                if (fromSmsCreateBill) {
                    fromSmsCreateBill = false;
                    int index = billListAdapter.findPosition(currencyData, createTime);
                    if (index >= 0) {
                        //位置+1后定位到新增账单处
                        detailsListView.setSelection(index + 1);
                    }
                }
                // Reached only with at least one bill, so the list, header and edit button come
                // back.
                hideEmptyHint();
                NoteLog.debug(TAG,"queryBillDetailData onQuerySuccess");
            }

            @Override
            public void onCodeChanged(int code) {
                NoteLog.debug(TAG,"queryBillDetailData fial:" + code);
            }

            @Override
            public void onMapLoaded(HashMap<String, String> allProp) {
                NoteLog.debug(TAG,"all prop is here");
            }


        }, 5);
        billQuerTask.startQuery();
    }

    /**
     * Shows a blocking progress dialog while the checked bills are deleted on a pool thread. The
     * counts and ids are read from the adapter on that thread.
     */
    private void deleteSelectedBills() {
        NoteLog.debug(TAG,"---deleteSelectedItemsThread---");
        deleteProgressDialog = new ProgressDialog(BillDetailsActivity.this);
        deleteProgressDialog.setMessage(getString(R.string.deleting_new));
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int checkedCount = billListAdapter.getCheckedCount();
                    int dataCount = billListAdapter.getItemCount();
                    ArrayList<Long> checkIds = billListAdapter.getCheckedIds();
                    // With no checked ids the delete is skipped; otherwise a single content
                    // resolver delete removes every checked bill through an _id IN(...) selection.
                    if (!checkIds.isEmpty()) {
                        String idStrings = StaticUtils.joinListIds(checkIds);
                        String selection = "_id IN(" + idStrings + ")";
                        getContentResolver().delete(BillQueryTask.detailUri, selection, null);
                        VoiceUtils.playDeleteSound();
                    }
                    // When every bill was checked, the encrypted flag is reset to "false", as in
                    // the other paths that empty the ledger.
                    if (checkedCount == dataCount) {
                        PropertyUtils.setProperty(BillDbHelper.getInstance(appContext)
                                .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false");

                    }
                } catch (Exception e) {
                    NoteLog.error(TAG,"deleteSelectedBills error:" + e);
                }
                // The dialog is dismissed whether the delete succeeded or threw.
                deleteProgressDialog.dismiss();
            }
        });
        // The cancel button only dismisses the dialog; the delete already submitted to the pool
        // carries on.
        deleteProgressDialog.setCancelable(false);
        deleteProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.dialog_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProgressDialog.dismiss();
                    }
                });
        deleteProgressDialog.show();
    }

    /**
     * Fills the theme tips in the header from the successful-alarm state, the number of themes not
     * yet obtained and the new-theme preference.
     */
    private void updateThemeTips() {
        SharedPreferences preferences = NotesUtils.getPreferences(this, "notes_preferences");
        boolean isOpen = BillThemeUtils.getSuccessfulAlarms(appContext);
        // When the alarm state is off, the generic new-theme tip is shown and the count line is
        // blanked.
        if (isOpen) {
            int unGetThemeCount = BillThemeUtils.getUnGetThemeCount(appContext);
            // Zero themes left means all were obtained, so the tip invites the user to set one
            // instead.
            if(unGetThemeCount == 0) {
                themeTipsView.setText(R.string.bill_detail_get_all_theme_tips);
                themeCountTipsView.setText(R.string.bill_detail_to_set_theme_tips);
            }else {
                themeTipsView.setText(R.string.bill_detail_get_theme_tips);
                BillThemeUtils.handleBillEventOnPageResume(appContext);
                int updateCount = BillThemeUtils.getLauncherThemeTipsCount(appContext);
                // With themes waiting to be claimed, their count is shown; otherwise the line
                // shows the number of recent bill days.
                if (updateCount > 0) {
                    String formatString = appContext.getResources().getString(R.string.bill_theme_can_get_count_tips);
                    String countString = String.format(formatString, updateCount);
                    themeCountTipsView.setText(countString);
                }else {
                    updateContinuousDays();
                }
            }
        } else {
            themeTipsView.setText(R.string.bill_card_new_theme_tips);
            themeCountTipsView.setText("");
        }

        // The new-theme banner appears only when the alarm state is on and the IS_NEW_THEME
        // preference is true.
        if (isOpen) {
            if (preferences.getBoolean("IS_NEW_THEME", false)) {
                newThemeTipsLayout.setVisibility(View.VISIBLE);
                newThemeNameView.setText(BillThemeUtils.getThemeDesc(this));
            } else {
                newThemeTipsLayout.setVisibility(View.GONE);
            }
        } else {
            newThemeTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The count is the size of the recent bill dates list, formatted into the continuous-days
     * string.
     */
    private void updateContinuousDays() {
        int countDays = BillThemeUtils.getRecentBillDates(NotesApplication.getInstance()).size();
        String formatString = appContext.getResources().getString(R.string.bill_detail_continuous_bill_days);
        String countString = String.format(formatString, countDays);
        themeCountTipsView.setText(countString);
    }

    /**
     * The dialog is built on first use and kept, so later taps show the same instance; onPause
     * dismisses it.
     */
    private void showAppStoreDialog() {
        NoteLog.debug(TAG,"<showAppstoreDialog>, mJumpAppstoreDialog==null:" + (appStoreDialog == null));
        if (appStoreDialog == null) {
            // FtOs 12 and later use the platform alert style; older systems use the app's own
            // dialog style.
            int alertStyle = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(true) : R.style.NoteAlertDialog;
            appStoreDialog = new AlertDialog.Builder(this, alertStyle)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.tips_financial_management_from_wallet)
                    .setPositiveButton(R.string.dialog_install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToAppStore(true);
                        }
                    })
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appStoreDialog.dismiss();
                        }
                    })
                    .create();
        }

        appStoreDialog.show();
    }

    /**
     * On a pool thread, optionally fetches a signed parameter from the app store service, then
     * opens the wallet's store page with it.
     */
    private void jumpToAppStore(boolean isAutoDownload) {
        NoteLog.debug(TAG,"<jumpToAppStore> isAutoDownload: " + isAutoDownload);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParam = new JSONObject();
                String thirdParam = null;
                try {
                    // Without auto download no request is made and thirdParam stays null.
                    if (isAutoDownload) {
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        formBuilder.add("third_caller", "com.android.notes");
                        Request request = new Request
                                .Builder()
                                .url(AppStoreUtils.generateSignUrl)
                                .post(formBuilder.build())
                                .build();
                        // The request runs synchronously, which is why the whole method runs on a
                        // pool thread.
                        String responseString = NetworkHelper.getInstance().executeRequestSync(request);
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject responseObj = new JSONObject(responseString);
                            // The parameter is taken from value.encryptSignVO.encrypt_param and
                            // wrapped as {"encrypt_param": ...}; any level that is missing leaves
                            // thirdParam null.
                            if (responseObj.has("value")) {
                                JSONObject innerObj = responseObj.getJSONObject("value");
                                if (innerObj != null && innerObj.has("encryptSignVO")) {
                                    JSONObject encryptObj = innerObj.getJSONObject("encryptSignVO");

                                    if (encryptObj != null && encryptObj.has("encrypt_param")) {
                                        jsonParam.put("encrypt_param", encryptObj.getJSONObject("encrypt_param"));
                                        thirdParam = jsonParam.toString();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    NoteLog.error(TAG,"jumpToAppStore e: " + ex);
                    thirdParam = null;
                }
                NoteLog.debug(TAG,"<jumpToAppStore> netRequestSync thirdParam: " + thirdParam);
                AppStoreUtils.jumpToAppStoreDetail(appContext, "WALLET_APP_ID", "com.vivo.wallet",
                        thirdParam, null, isAutoDownload);
            }
        });
    }

    /**
     * Both notify URIs are observed with descendants included, and the same observer tells them
     * apart in onChange.
     */
    private void registerDataObserver() {
        appContext.getContentResolver().registerContentObserver(
                VivoNotesContract.NOTIFY_BILL_UPDATE_URI, true, dataObserver);
        appContext.getContentResolver().registerContentObserver(
                VivoNotesContract.NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI, true, dataObserver);
    }

    /**
     * One unregister call removes the observer from both URIs.
     */
    private void unregisterDataObserver() {
        appContext.getContentResolver().unregisterContentObserver(dataObserver);
    }

    /**
     * When dirty, the flag is cleared first so a change during loading marks it again, edit mode
     * is left because the list is about to be replaced, and both queries start. When clean, only
     * the theme tips are refreshed.
     */
    private void reloadIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            exitEditMode();
            restoreTitle();
            updateBillDetailsFlag();
            registerFinishReceiver();
        } else {
            updateThemeTips();
        }
    }

    private void dismissAppStoreDialog() {
        if (appStoreDialog != null && appStoreDialog.isShowing()) {
            appStoreDialog.dismiss();
        }
    }

    /**
     * Inflates the empty layout once and reuses it, then hides the list, the header and the edit
     * button.
     */
    private void showEmptyHint() {
        if (emptyHintView == null) {
            emptyHintView = emptyHintStub.inflate();
            ImageView emptyIcon = (ImageView) emptyHintView.findViewById(R.id.empty_hint_pic);
            emptyIcon.setImageResource(R.drawable.empty_bill);
            StaticUtils.switchViewNightMode(emptyIcon, 0);

            TextView emptyText = (TextView) emptyHintView.findViewById(R.id.empty_hint_text);
            emptyText.setText(R.string.empty_bill_hint);
        }
        detailsListView.setVisibility(View.GONE);
        // After inflation a ViewStub passes visibility changes on to the inflated view, so the
        // stub reference keeps working here and in hideEmptyHint.
        emptyHintStub.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        titleView.hideRightButton();
    }

    /**
     * The edit button returns only when editing is enabled, since it was never set up otherwise.
     */
    private void hideEmptyHint() {
        detailsListView.setVisibility(View.VISIBLE);
        emptyHintStub.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        if (isEditEnabled) {
            titleView.showRightButton();
        }
    }

    /**
     * In edit mode the header and its three links become unclickable at 30% opacity; outside it
     * they are clickable at full opacity.
     */
    private void setHeaderEnabled(boolean isEditMode) {
        setViewState(headerView, !isEditMode, isEditMode ? 0.3f : 1.0f);
        setViewState(monthReportButton, !isEditMode, isEditMode ? 0.3f : 1.0f);
        setViewState(tipsLayout, !isEditMode, isEditMode ? 0.3f : 1.0f);
        setViewState(financialButton, !isEditMode, isEditMode ? 0.3f : 1.0f);
    }

    /**
     * Null views are skipped, so this is safe to call before the header views exist.
     */
    private void setViewState(View view, boolean enabled, float alpha) {
        if (view != null) {
            view.setClickable(enabled);
            view.setEnabled(enabled);
            view.setAlpha(alpha);
        }
    }

}
