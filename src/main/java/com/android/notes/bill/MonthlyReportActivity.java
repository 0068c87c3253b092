/*
 * Shows a monthly bill report for either expenses or income: a list whose non-selectable header
 * holds a pie chart of per-category totals, a bar chart of monthly totals, and a date and amount
 * switcher with left and right arrows. A MonthlyReportDomain loader, built with this activity,
 * supplies the data, and the public methods setPieData, updateBillDetailsFlag and updateSwitchView
 * read its classList, amounts, keys and yearMonths fields to fill the views. Switching tabs flips
 * the shared BillUtils.expenseMode flag and reinitialises the loader, and picking a bar loads that
 * bar's year and month. A local database-change broadcast triggers a full reload. When bills are
 * encrypted, the screen stays hidden until a lock-settings screen returns success. Time spent on
 * each tab is reported to DataReporter on tab switch and on stop.
 */
package com.android.notes.bill;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.R;
import com.android.notes.chart.MonthlyHistoryBarChartView;
import com.android.notes.chart.github.charting.animation.Easing;
import com.android.notes.chart.github.charting.highlight.Highlight;
import com.android.notes.chart.github.charting.charts.PieChart;
import com.android.notes.chart.github.charting.components.Legend;
import com.android.notes.chart.github.charting.data.Entry;
import com.android.notes.chart.github.charting.data.PieData;
import com.android.notes.chart.github.charting.data.PieDataSet;
import com.android.notes.chart.github.charting.data.PieEntry;
import com.android.notes.chart.github.charting.listener.OnChartValueSelectedListener;
import com.android.notes.db.BillDbHelper;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.common.TabSelector;
import com.android.notes.widget.common.list.DragSortListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MonthlyReportActivity extends BillBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnChartValueSelectedListener {
    private static final String TAG = "MonthlyReportActivity";

    /**
     * Backing list handed to the adapter in setupListAdapter; the adapter is created around this
     * same list object.
     */
    private ArrayList<ClassBillBean> monthlyItems = new ArrayList<ClassBillBean>();
    /**
     * Application context, set in initViews and used for strings, inflation, intents and
     * reporting.
     */
    private Context context;
    /**
     * Holds the callback handed to the bar chart in initViews; the chart receives the object
     * fetched right after construction.
     */
    private WeakReference<BarChartClickCallback> barChartCallbackRef;

    private TabSelector tabSelector;
    /**
     * Static, so the last chosen tab outlives this activity instance; initViews re-applies it when
     * a new instance is created. 0 means expenditure, 1 means income.
     */
    private static int selectedTab;

    private PieChart pieChart;
    private MonthlyHistoryBarChartView barChart;
    private TextView emptyText;
    private  ImageView switchLeftButton;
    private  ImageView switchRightButton;
    private  TextView  switchDateText;
    private  TextView  switchMoneyText;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Refreshed from the "is_encrypt" database property on every onResume and read again in
     * onStop.
     */
    private boolean isEncrypted;
    private DragSortListView listView;
    private MonthlyReportListAdapter adapter;
    /**
     * Public and rebuilt by reloadData if null; its amounts, keys, yearMonths, currentYearMonth,
     * dateCount and loader.classList are read directly by this activity.
     */
    public MonthlyReportDomain dataLoader;

    private View headerView;
    private RelativeLayout mainLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout bodyLayout;
    private ImageView backButton;

    protected Typeface centerTypeface;
    protected Typeface labelTypeface;

    /**
     * Shared by both arrow listeners, so a click on either arrow within 200 ms of the last
     * accepted click on either arrow is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Start of the current tab's visible period from elapsedRealtime; 0 means no period is
     * running. onStop resets it to 0, and onResume starts a new period only in that case.
     */
    private long startTime = 0;

    /**
     * Reloads through reloadData on each local broadcast with the database-change action. It is
     * registered in onCreate and removed in onDestroy, so it also fires while the activity is
     * stopped.
     */
    private final BroadcastReceiver databaseChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.notes.databasechange".equals(intent.getAction())) {
                reloadData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "------onCreate-----");
        setContentView(R.layout.activity_monthly_report_main);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        registerDatabaseReceiver();
        initViews();
        // Marks the first load; tab clicks and bar-chart index changes clear this flag.
        StaticUtils.isInitialLoad = true;
    }

    private void initViews() {
        // The application context is kept rather than the activity, so the header is inflated
        // without the activity theme.
        context = getApplicationContext();
        dataLoader = new MonthlyReportDomain(context, this);
        mainLayout = (RelativeLayout) findViewById(R.id.monthly_report_main_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // Tapping the title bar scrolls the list back to the top.
        titleLayout.setOnClickListener(titleClickListener);
        backButton = (ImageView) findViewById(R.id.back_button);
        StaticUtils.switchViewNightMode(backButton, 0);
        backButton.setOnClickListener(backClickListener);

        tabSelector = (TabSelector) findViewById(R.id.selector);
        // Only tabs 0 and 2 are set up: 0 is expenditure and 2 is income. updateTabSelection maps
        // selectedTab 1 to tab 2.
        tabSelector.setTabText(0,context.getString(R.string.bill_expenditure));
        tabSelector.setTabText(2, context.getString(R.string.bill_income));
        tabSelector.setTabTextSize(2, getResources().getDimensionPixelSize(R.dimen.bill_tabselector_text_size));
        tabSelector.setTabTextSize(0, getResources().getDimensionPixelSize(R.dimen.bill_tabselector_text_size));
        tabSelector.setTabClickListener(0, new ExpenditureTabClickListener());
        tabSelector.setTabClickListener(2, new IncomeTabClickListener());
        // Outside simplified Chinese, both tabs get a fixed width of 80 dp, converted to pixels.
        if (!LanguageUtils.isChineseSimplified()) {
            tabSelector.setTabWidths(StaticUtils.dipToPx(context, 80), StaticUtils.dipToPx(context, 80));
        }

        // Inflated with no parent; it becomes the list's header below, so list positions are
        // shifted by one.
        headerView = LayoutInflater.from(context).inflate(R.layout.bill_monthly_report_list_header, null);
        bodyLayout = (RelativeLayout) headerView.findViewById(R.id.body_layout);
        bodyLayout.setVisibility(View.VISIBLE);

        pieChart = (PieChart) headerView.findViewById(R.id.pie_chart);
        setupPieChart();

        barChart = (MonthlyHistoryBarChartView) headerView.findViewById(R.id.bar_chart);
        emptyText = (TextView) findViewById(R.id.bill_empty);

        switchLeftButton = (ImageView) headerView.findViewById(R.id.switch_left_btn);
        switchRightButton = (ImageView) headerView.findViewById(R.id.switch_right_btn);
        // When the language flag is on, the arrow icons are mirrored horizontally so they still
        // point outward.
        if(LanguageUtils.isFlagEnabled()) {
            switchLeftButton.setScaleX(-1f);
            switchRightButton.setScaleX(-1f);
        }
        switchDateText = (TextView) headerView.findViewById(R.id.switch_date);
        switchMoneyText = (TextView) headerView.findViewById(R.id.switch_money);
        switchLeftButton.setOnClickListener(leftSwitchClickListener);
        switchRightButton.setOnClickListener(rightSwitchClickListener);

        listView = (DragSortListView) findViewById(R.id.bill_list);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.applyDefaultStyle();
        listView.setEnabled(true);
        // The header is added as not selectable, and onItemClick subtracts one from positions to
        // skip it.
        listView.addHeaderView(headerView , null, false);
        StaticUtils.setListSpringEffect(listView,false);

        setupListAdapter();
        // Re-applies the static selection, so the tab selector matches the tab chosen in an
        // earlier instance.
        setSelectedTab(selectedTab);
        barChartCallbackRef = new WeakReference<BarChartClickCallback>(new BarChartClickCallback());
        barChart.setClickCallBacks(barChartCallbackRef.get());
    }

    private void setupListAdapter() {
        adapter = new MonthlyReportListAdapter(context, monthlyItems);
        listView.setAdapter(adapter);
        adapter.notifyDataChanged2();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }

        // Reads the property through the bill database opened with the key from DatabaseKeyUtils;
        // if the property is missing, the default "false" makes isEncrypted false.
        String value = PropertyUtils.getProperty(BillDbHelper.getInstance(context).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false");
        isEncrypted = "true".equals(value);

        // isBillDetailsPage is inherited from BillBaseActivity. While both flags hold, the content
        // is hidden until onActivityResult receives a result.
        if (isEncrypted && isBillDetailsPage) {
            mainLayout.setVisibility(View.INVISIBLE);
            launchSecretLockSettings();
        }

        // Invalidation is guarded so that an exception here is logged and the following
        // notifyDataChanged2 still runs.
        try {
            adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "---notifyDataSetInvalidated Exception !---", e);
        }
        adapter.notifyDataChanged2();
    }

    @Override
    public void onStop() {
        // Hides the content before leaving, so the bill data is not shown again when returning
        // until the lock check in onResume has run.
        if (isEncrypted && isBillDetailsPage) {
            mainLayout.setVisibility(View.INVISIBLE);
        }

        // report how long the current tab was shown
        if (startTime != 0) {
            Map<String,String> map = new HashMap<String,String>();
            map.put("duration", Long.toString(SystemClock.elapsedRealtime() - startTime));
            if (BillUtils.expenseMode) {
                DataReporter.reportTraceImmediateEvent(context, "021|001|28|040", DataReporter.priorityHigh, map, null, false);
                startTime = 0;
            } else {
                DataReporter.reportTraceImmediateEvent(context, "021|002|28|040", DataReporter.priorityHigh, map, null, false);
                startTime = 0;
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "-----onDestroy-----");
        // Undoes a context-menu registration for the list that is not made in this class.
        unregisterForContextMenu(listView);
        unregisterDatabaseReceiver();
        super.onDestroy();
    }

    private void registerDatabaseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.notes.databasechange");
        localBroadcastManager.registerReceiver(databaseChangeReceiver, intentFilter);
    }

    private void unregisterDatabaseReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(databaseChangeReceiver);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Answers the lock-settings screen started with request code 0 by launchSecretLockSettings.
     * Success reveals the content and clears isBillDetailsPage, so later resumes skip the lock.
     * Any other result finishes this activity and sends a global "finish_bill_activity" broadcast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mainLayout.setVisibility(View.VISIBLE);
            isBillDetailsPage = false;
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
            sendBroadcast(new Intent("finish_bill_activity"));
        }
    }

    /**
     * Sets up the pie chart as a donut: a transparent hole of radius 55, no rotation, and no tap
     * highlighting. Values are shown as percentages, entry labels are hidden, and a vertical
     * legend is laid out on the right.
     */
    private void setupPieChart() {
        pieChart.b(5f, 10f, 5f, 5f);
        pieChart.setDragDecelerationFrictionCoef(0.4f);
        pieChart.setCenterTextTypeface(centerTypeface);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setHoleRadius(55f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        // With per-tap highlighting off, taps do not select slices, although this activity is
        // still registered as the value-selected listener.
        pieChart.setHighlightPerTapEnabled(false);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.a(600, pieAnimEasing);
        Legend legend = pieChart.getLegend();
        legend.a(Legend.LegendVerticalAlignment.CENTER);
        legend.a(Legend.LegendHorizontalAlignment.RIGHT);
        legend.a(Legend.LegendOrientation.VERTICAL);
        legend.b(false);
        legend.a(7f);
        legend.b(0f);
        legend.c(0f);
        legend.a(Legend.LegendForm.CIRCLE);
        pieChart.setDrawEntryLabels(false);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setEntryLabelTypeface(labelTypeface);
        pieChart.setEntryLabelTextSize(12f);
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().a(false);
    }

    /**
     * A shared static easing curve for the pie animation. It is a cubic Bezier with control points
     * (0.25, 0.1) and (0.25, 1), starting quickly and settling slowly.
     */
    public static Easing.EasingFunction pieAnimEasing = new Easing.EasingFunction() {
        private PathInterpolator interpolator;

        private void initInterpolator() {
            interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        }

        @Override
        public float getInterpolation(float input) {
            // The interpolator is created on first use rather than when the class loads.
            if (interpolator == null) {
                initInterpolator();
            }
            return interpolator.getInterpolation(input);
        }
    };

    /**
     * Copies the loader's amounts list into a double array, index for index, and passes it to the
     * bar chart with the current year, the current month and the yearMonths labels.
     */
    public void updateBillDetailsFlag() {
        Logger.verboseIfEnabled(TAG, "updateBarChart  amount.size=" + dataLoader.amounts.size());
        double[] list = new double[dataLoader.amounts.size()];
        for (int i = 0; i < dataLoader.amounts.size(); i++) {
            list[i] = dataLoader.amounts.get(i);
            Logger.verboseIfEnabled(TAG, "list[" + i + "]=" + list[i]);
        }
        barChart.setChartData(dataLoader.currentYearMonth[0], dataLoader.currentYearMonth[1], dataLoader.yearMonths, list);
    }

    /**
     * A clickIndex of -1 shows the first key and amount. Otherwise the bar index is mirrored into
     * the keys list: with 12 keys, clickIndex 0 shows keys[11] and clickIndex 11 shows keys[0].
     */
    public void updateSwitchView(int clickIndex) {
        if (-1 == clickIndex && dataLoader.keys.size() != 0) {
            switchDateText.setText(dataLoader.keys.get(0));
            Logger.verboseIfEnabled(TAG, "-1 : mMonthlyAmount = " + String.valueOf(dataLoader.amounts.get(0)));
            switchMoneyText.setText(BillUtils.amountFormat.format(dataLoader.amounts.get(0)));
        } else {
            // Out-of-range input falls to the placeholder text: clickIndex 12 with 12 keys gives
            // index -1. A clickIndex of -1 with no keys gives index 0 - 1 + 1 = 0, but it is
            // rejected because clickIndex is below zero.
            int index = dataLoader.keys.size() - 1 - clickIndex;
            if (clickIndex >= 0 && index >= 0) {
                switchDateText.setText(dataLoader.keys.get(index));
                switchMoneyText.setText(BillUtils.amountFormat.format(dataLoader.amounts.get(index)));
            } else {
                Logger.error(TAG, "Activity(updateSwitchView):ArrayIndexOutOfBoundsException index=" + index + " clickIndex=" + clickIndex);
                switchDateText.setText("**/**");
                switchMoneyText.setText("**.*");
            }
        }
    }

    /**
     * Runs when the bar chart's selected index changes. It turns the index into a year and month
     * from dateCount and currentYearMonth, and loads that month only if exactly two parts come
     * back. It then refreshes the switcher text and the arrows' enabled state.
     */
    class BarChartClickCallback implements MonthlyHistoryBarChartView.ClickIndexListener {
        @Override
        public void onIndexChanged(int index) {
            StaticUtils.isInitialLoad = false;
            String[] yearMonthDate = MonthlyReportDomain.clickIndexToDate(dataLoader.dateCount ,index, dataLoader.currentYearMonth);
            if (yearMonthDate != null && yearMonthDate.length == 2) {
                dataLoader.loadMonth(yearMonthDate[0], yearMonthDate[1]);
            }
            updateSwitchView(index);
            updateSwitchEnabled();
        }
    }

    private void setSelectedTab(int index){
        selectedTab = index;
        updateTabSelection();
    }

    /**
     * The selector's tabs are 0 and 2, so any selectedTab other than 0 highlights the income tab
     * at 2.
     */
    private void updateTabSelection() {
        if (selectedTab == 0) {
            tabSelector.setSelectorTab(0);
        } else {
            tabSelector.setSelectorTab(2);
        }
    }

    /**
     * Position 0 is the list header, so this shows the charts at the top.
     */
    private void scrollToTop(){
        listView.setSelection(0);
    }

    /**
     * Sorts the loader's classList in place, largest total first, then builds one pie slice per
     * category, labelled by its type name. A count of 0 or a null list shows the empty text
     * instead of the chart.
     */
    public void setPieData(int count, float range) {
        try {
            Logger.debug(TAG, "Collections.sort");
            // The sort changes the loader's shared list, so fillPieColors, which reads the same
            // list by index, gives each slice the color of its own category.
            Collections.sort(dataLoader.loader.classList, amountComparator);
        } catch(Exception e) {
            Logger.debug(TAG, "setData : " + e.getMessage());
        }
        ArrayList<ClassBillBean> nums = dataLoader.loader.classList;

        if (count == 0 || nums == null) {
            Logger.verboseIfEnabled(TAG, "list no data!");
            pieChart.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        } else {
            if(count != nums.size()) {
                Logger.debug(TAG, "-setPieData-- : count != nums.size()");
                nums.size();
            }
            // The chart is shown again only if it was hidden by an earlier empty result.
            if (View.GONE == pieChart.getVisibility()) {
                Logger.verboseIfEnabled(TAG, "list has data!");
                pieChart.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            for (int i = 0; i < nums.size(); i++) {
                entries.add(new PieEntry((float)nums.get(i).total, nums.get(i).typeName));
            }
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.a(false);
            dataSet.c(0.5f);
            dataSet.a(new com.android.notes.chart.github.charting.g.e(0, 40));
            dataSet.d(5f);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // Colors are added in classList order, so the nth color belongs to the nth slice.
            fillPieColors(colors);
            dataSet.a(colors);
            PieData data = new PieData(dataSet);
            data.a(new com.android.notes.chart.github.charting.b.f());
            data.a(11f);
            data.b(Color.WHITE);
            data.a(centerTypeface);
            pieChart.setData(data);
            pieChart.setIsDisplayPercentage(false);
            pieChart.a(null);
            pieChart.invalidate();
        }
    }

    public class ExpenditureTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the tab that is already selected only scrolls to the top; otherwise it
            // switches to expenditure.
            if (selectedTab == 0) {
                scrollToTop();
            } else {
                StaticUtils.isInitialLoad = false;
                switchTab(0);
            }
        }
    }

    public class IncomeTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Compares against 1, the selectedTab value for income, even though the selector tab
            // index is 2.
            if (selectedTab == 1) {
                scrollToTop();
            } else {
                StaticUtils.isInitialLoad = false;
                switchTab(1);
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Only logs the selection; a null entry is ignored.
        if (e == null)
            return;
        Logger.info("PieChart", "Value: " + e.b() + ", index: " + h.a() + ", DataSet index: " + h.f());
    }

    @Override
    public void onNothingSelected() {
        Logger.info("PieChart", "nothing selected");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first row is the list header
        position--;
        if ( position < 0) {
            return;
        }
        Logger.debug(TAG, "----position-----" + position);
        long clickId = adapter.getItemId(position);
        ClassBillBean clickBill = (ClassBillBean) adapter.getItem(position);
        // Ignores rows whose adapter id is negative or whose item is null.
        if (clickId < 0 || null == clickBill) {
            return;
        }

        // Opens the category details for the tapped row, passing its year, month and bill type as
        // extras.
        Intent intent = new Intent(context, ClassDetailsActivity.class);
        intent.putExtra("bill.monthly.class.item.year", clickBill.year);
        intent.putExtra("bill.monthly.class.item.month", clickBill.month);
        intent.putExtra("bill.monthly.class.item.event", clickBill.billType);
        startActivity(intent);
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToTop();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Moves the bar chart's selection by calling setClickIndex(1); clicks within 200 ms of the
     * last accepted arrow click are dropped.
     */
    private View.OnClickListener leftSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (barChart != null) {
                long currentTime = System.currentTimeMillis();
                // Example: an accepted click at t=1000 ms makes a click at 1150 a no-op, and
                // lastClickTime stays 1000, so a click at 1250 (250 ms later) is accepted.
                if (currentTime - lastClickTime <= 200) {
                    return;
                }
                lastClickTime = currentTime;

                barChart.setClickIndex(1);
            }
        }
    };

    /**
     * Same as the left arrow, with setClickIndex(2) and the same shared 200 ms gate.
     */
    private View.OnClickListener rightSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (barChart != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime <= 200) {
                    return;
                }
                lastClickTime = currentTime;

                barChart.setClickIndex(2);
            }
        }
    };

    /**
     * Switches to tab index 0 (expenditure) or 1 (income). First it reports how long the tab being
     * left was shown and the switch itself, then restarts the timer, updates the selection,
     * reloads through setBillType and scrolls to the top.
     */
    private void switchTab(int index) {
        // report how long the previous tab was shown
        if (startTime != 0) {
            // Switching to income means expenditure is being left, so the duration goes under the
            // same event ID that onStop uses in expense mode, and the reverse for index 0.
            if (index == 1) {
                Map<String,String> map = new HashMap<String,String>();
                map.put("duration", Long.toString(SystemClock.elapsedRealtime() - startTime));
                DataReporter.reportTraceImmediateEvent(context, "021|001|28|040", DataReporter.priorityHigh, map, null, false);
                startTime = SystemClock.elapsedRealtime();
            } else if (index == 0) {
                Map<String,String> map = new HashMap<String,String>();
                map.put("duration", Long.toString(SystemClock.elapsedRealtime() - startTime));
                DataReporter.reportTraceImmediateEvent(context, "021|002|28|040", DataReporter.priorityHigh, map, null, false);
                startTime = SystemClock.elapsedRealtime();
            }
        }

        Map<String,String> map = new HashMap<String,String>();
        // The switch event's "type" is "1" when moving to income and "2" when moving to
        // expenditure.
        if (index == 1) {
            map.put("type", "1");
        } else if (index == 0) {
            map.put("type", "2");
        }
        DataReporter.reportTraceImmediateEvent(context, "021|003|61|040", DataReporter.priorityHigh, map, null, false);
        // Restarts the timer even when it was 0, so the new tab's period begins now.
        startTime = SystemClock.elapsedRealtime();

        setSelectedTab(index);
        setBillType(index);
        scrollToTop();
    }

    /**
     * Index 0 sets the shared expenseMode flag to expense; any other index sets it to income.
     * Re-initialising the loader then reloads data for that mode.
     */
    private void setBillType(int index) {
        if (index == 0) {
            BillUtils.expenseMode = true;
        } else {
            BillUtils.expenseMode = false;
        }
        dataLoader.initialize();
    }

    /**
     * Loops up to the loader's classCount rather than the list size, adding each category's type
     * color in list order.
     */
    private void fillPieColors(ArrayList colors) {
        colors.clear();
        for (int i = 0; i < dataLoader.loader.classCount; i++) {
            Logger.debug(TAG, "setColorForPieChart Name=" + dataLoader.loader.classList.get(i).billType + "  Color= " + BillUtils.getTypeColor(dataLoader.loader.classList.get(i).billType));
            colors.add(BillUtils.getTypeColor(dataLoader.loader.classList.get(i).billType));
        }
    }

    /**
     * Returns null until initViews has run setupListAdapter.
     */
    public MonthlyReportListAdapter getAdapter() {
        return adapter;
    }

    public MonthlyHistoryBarChartView getBarChart() {
        return barChart;
    }

    /**
     * Starts the system settings lock chooser for result with request code 0, passing this app's
     * package name. If no such activity exists, the error is only logged, and the content hidden
     * in onResume stays hidden.
     */
    private void launchSecretLockSettings() {
        ComponentName component = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(component);
        Bundle extras = new Bundle();
        extras.putString("package_name", "com.android.notes");
        intent.putExtras(extras);
        try {
            startActivityForResult(intent, 0);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException e) {
            Logger.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Re-initialises the existing loader, or builds one first if dataLoader is null; used by the
     * database-change receiver.
     */
    public void reloadData() {
        if (dataLoader != null) {
            dataLoader.initialize();
        } else {
            dataLoader = new MonthlyReportDomain(context, this);
            dataLoader.initialize();
        }
    }

    /**
     * Sorts by total, largest first. Totals are compared as exact values, so 12.345 sorts before
     * 12.34, and only equal totals count as equal.
     */
    private Comparator amountComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            ClassBillBean bill1 = (ClassBillBean) o1;
            ClassBillBean bill2 = (ClassBillBean) o2;
            // The arguments are swapped, so a larger total sorts first.
            return Double.compare(bill2.getTotal(), bill1.getTotal());
        }
    };

    /**
     * Enables or disables the arrows from the bar chart's edge state. Each button is enabled only
     * if it is currently disabled. The state is read before the null check, so barChart must
     * already exist.
     */
    private void updateSwitchEnabled() {
        int boundary = barChart.getClickEdgeState();
        if (switchLeftButton == null || switchRightButton == null) {
            return;
        }
        Logger.debug(TAG, "boundary=" + boundary);
        // 1: left edge reached, 2: right edge reached, 0: neither
        switch (boundary) {
            case 1:
                switchLeftButton.setEnabled(false);
                if (!switchRightButton.isEnabled()) {
                    switchRightButton.setEnabled(true);
                }
                break;
            case 2:
                switchRightButton.setEnabled(false);
                if (!switchLeftButton.isEnabled()) {
                    switchLeftButton.setEnabled(true);
                }
                break;
            // At neither edge, both arrows are re-enabled; the case then falls through to default,
            // which only breaks.
            case 0:
                if (!switchLeftButton.isEnabled()) {
                    switchLeftButton.setEnabled(true);
                }
                if (!switchRightButton.isEnabled()) {
                    switchRightButton.setEnabled(true);
                }
            default:
                break;
        }
    }
}
