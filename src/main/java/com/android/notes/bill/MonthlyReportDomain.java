/*
 * Builds the month-by-month totals behind the monthly report's bar chart and hands the selected
 * month to a MonthlyClassBean loader. Construction records the current year and month, starts an
 * asynchronous totals query and creates the loader. The query callback fills three parallel lists
 * (key label, numeric year/month, amount), patches in zero-amount months so the range has no gaps
 * and at least six bars, refreshes the owning activity, then loads the current month. The static
 * helpers turn a bar click into a year/month string pair relative to a reference month.
 */
package com.android.notes.bill;

import android.content.Context;
import android.database.Cursor;

import com.android.notes.R;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.notesbill.YearMonthAmount;
import com.android.notes.utils.NoteLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * @description 月报表实体数据类
 *
 * */

public class MonthlyReportDomain {
    private static final String TAG = "MonthlyReportDomain";
    public MonthlyReportActivity activity;
    public Context context;

    /**
     * Created by createLoader and fed through loadMonth, which the query callback and both fill
     * paths call; it must exist before either runs.
     */
    public MonthlyClassBean loader;

    public int classTypeCount = 0;       //分类数量
    /**
     * Holds 6 after fillEmptyMonths, 1 when fillNoDataMonths finds malformed lists, and otherwise
     * the final key count, raised to at least 6.
     */
    public int dateCount = 0;            //月份数量，一般为6

    public String yearSuffix ;
    public String monthSuffix ;
    /**
     * keys, yearMonths and amounts are kept index-aligned per bar, except that fillEmptyMonths
     * leaves yearMonths empty while filling the other two.
     */
    public ArrayList<Double> amounts = new ArrayList<>();//柱状图月份对应的金额数组
    public ArrayList<String> keys = new ArrayList<>();//根据年月构成的索引
    public ArrayList<int[]> yearMonths = new ArrayList<>();//年月数据
    /**
     * Index 0 is a four-digit year and index 1 a two-digit, zero-padded month, so the string
     * comparisons in the callback line up.
     */
    public String[] currentYearMonth ;// 当前的年月 ：yyyy MM

    public MonthlyReportDomain(Context context, MonthlyReportActivity activity) {
        // Only the application context is kept, while the activity reference is used for view
        // refreshes.
        this.context = context.getApplicationContext() ;
        this.activity = activity ;

        initialize();
    }
    public void initialize() {
        if(BillUtils.expenseMode){
            classTypeCount = 15;
        }else{
            classTypeCount =6;
        }
        NoteLog.d(TAG, "isExpenditure=" + BillUtils.expenseMode + "  mClassTypeCount=" + classTypeCount);

        yearSuffix = context.getResources().getString(R.string.per_year);
        monthSuffix = context.getResources().getString(R.string.per_month);

        keys = new ArrayList<String>();
        yearMonths = new ArrayList<int[]>();
        amounts = new ArrayList<Double>();

        // Order matters: the callback compares rows against currentYearMonth, and both callback
        // paths end in loadMonth, which dereferences the loader made by createLoader.
        initCurrentYearMonth();
        queryTotals();
        createLoader();
    }
    public void createLoader() {
        loader = new MonthlyClassBean(context, this);
    }
    public void loadMonth(String year, String month){
        // Delegates straight to the loader, so this fails if createLoader has not run.
        loader.updateDate2(year, month);
    }

    public void initCurrentYearMonth() {
        if(null == currentYearMonth || currentYearMonth.length != 2){
            currentYearMonth = new String[2] ;
        }
        Calendar c = Calendar.getInstance();
        currentYearMonth[0] = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar months are zero-based, hence +1; a one-digit result such as 3 is padded to "03"
        // below.
        currentYearMonth[1] = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        if (currentYearMonth[1].length() == 1) {
            currentYearMonth[1] = "0" + currentYearMonth[1];
        }
        NoteLog.d(TAG, "this year:" + currentYearMonth[0] + "| month:" + currentYearMonth[1] );
    }

    public void queryTotals() {
        NoteLog.d(TAG, "updateTotalBarChart");

        BillQueryTask task = new BillQueryTask(context, mCursorCallback, 9);
        // Bill type 0 is requested in expense mode and 1 otherwise, matching the expenseMode
        // switch used in initialize.
        if(BillUtils.expenseMode){
            task.setBillType(0);
        }else {
            task.setBillType(1);
        }
        task.startQuery();
    }

    private BillQueryListener mCursorCallback = new BillQueryListener() {
        @Override
        public void onMapLoaded(HashMap<String, String> result) {
            NoteLog.d(TAG, "all prop is here");
        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
            // All lists are cleared first, so a repeated query rebuilds the chart instead of
            // appending to old bars.
            dateCount = 0;
            keys.clear();
            yearMonths.clear();
            amounts.clear();

            // A null or empty cursor falls back to six zero-amount months ending at the current
            // month.
            if (cursor == null || cursor.getCount() == 0) {
                fillEmptyMonths();
                return;
            }
            //初始化索引
            cursor.moveToFirst();
            dateCount = cursor.getCount();
            while (!cursor.isAfterLast()) {
                YearMonthAmount histogramEntry = BillQueryTask.parseMonthlyTotal(cursor);
                // Key built from the row's raw year and month strings; getAmount can only find it
                // when the caller passes the same spelling.
                String date = histogramEntry.year + yearSuffix + histogramEntry.month + monthSuffix;//根据年月构成的索引

                //第一条数据晚于当前年月时，以其作为当前年月
                if (cursor.isFirst()) {
                    // Lexicographic comparison is correct only because both sides have equal
                    // length, e.g. "10" > "09"; only the first row can move currentYearMonth
                    // forward.
                    if (histogramEntry.year.compareTo(currentYearMonth[0]) > 0) {
                        currentYearMonth[0] = histogramEntry.year;
                        currentYearMonth[1] = histogramEntry.month;
                    } else if (histogramEntry.year.compareTo(currentYearMonth[0]) == 0 && histogramEntry.month.compareTo(currentYearMonth[1]) > 0) {
                        currentYearMonth[1] = histogramEntry.month;
                    }
                }

                keys.add(date);
                //记录[年月]数据
                yearMonths.add(new int[]{Integer.valueOf(histogramEntry.year), Integer.valueOf(histogramEntry.month)});

                double amount = histogramEntry.amount;
                amounts.add(amount);

                NoteLog.d(TAG, "histogramEntry is " + histogramEntry.toString());
                cursor.moveToNext();
            }
            // Runs after all rows are read, so gaps and the six-bar minimum are handled on the
            // complete list.
            fillNoDataMonths();
            NoteLog.d(TAG, "amount.size=" + amounts.size() + "  date.size=" + dateCount);

            if (activity != null) {
                activity.updateBillDetailsFlag();
                activity.updateSwitchView(-1);
                if (null != activity.getBarChart()) {
                    activity.getBarChart().invalidate();
                }
            }
            // Loads whichever month ended up current, possibly the later month taken from the
            // first row.
            loadMonth(currentYearMonth[0], currentYearMonth[1]);
        }

        @Override
        public void onCodeChanged(int code) {
            NoteLog.e(TAG, "query fail:" + code);
        }

        @Override
        public void onFlagAndName(boolean isIncomes, String key, long minId){
            NoteLog.d(TAG, "query  null !");
            // This callback path also ends in the zero-filled six-month chart.
            fillEmptyMonths();
        }
    };

    //获取指定年月的金额
    public double getAmount(String year,String month) {
        // Same key shape as the lists; a missing key yields 0 rather than an exception, so months
        // without data read as zero.
        String dateStr = year + yearSuffix + month + monthSuffix;
        NoteLog.d(TAG, "dateStr=" + dateStr);
        for (String s : keys) {
            NoteLog.d(TAG, "s=" + s);
        }
        final int index = keys.indexOf(dateStr);
        if (index < 0) {
            return 0;
        }
        return amounts.get(index);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(String.format("mDateCount=%s | mClassTypeCount=%s | mTodayMonth=%s | MonthlyClassBean=%s  ",
                dateCount, classTypeCount, currentYearMonth, loader));
        if (amounts.size() == keys.size()) {
            for (int i = 0; i < amounts.size(); i++) {
                result.append(keys.get(i) + " -- " + amounts.get(i) + " \n");
            }
        }
        return result.toString();
    }

    /**
     * 点击item，根据position获取date点的点击日期
     * */
    public static String[] clickIndexToDate(int unClickIndex, int clickIndex, String[] yearAndMonth) {
        // Converts a bar click into {yyyy, MM}: the reference month is shifted by clickIndex -
        // unClickIndex + 1 months. E.g. reference {"Y","05"} parses to {Y, 4}, giving the first of
        // May; click 2 with unClick 3 shifts by 0, returning {"Y","05"}.
        String[] ret = new String[2];
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");//获得实体类对象date的时间,此处用这个格式
        SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");

        String year = "" ;
        String month = "" ;

        int[] yearMonth = new int[]{0,0};
        // A null or short array leaves the {0,0} default, which passes the non-negative check
        // below.
        if(null != yearAndMonth && yearAndMonth.length >= 2){
            yearMonth = MonthlyReportDomain.parseYearMonth(yearAndMonth[0], yearAndMonth[1]) ;
        }

        Date date = null ;
        // parseYearMonth reports a failure as -1, which falls back to the current date.
        if(yearMonth[0] >= 0 && yearMonth[1] >= 0){
            date = new Date(yearMonth[0] - 1900, yearMonth[1], 1) ;
        }else {
            date = new Date() ;
        }

        Calendar c = Calendar.getInstance();
        NoteLog.v(TAG, "clickIndexToDate: " + c.get(Calendar.YEAR) + " | " + c.get(Calendar.MONTH) + "1 | click=" + clickIndex);
        // The shared Calendar instance is reused for the arithmetic; its current-time values are
        // read only for the log line above.
        final Date dateBegin = MonthlyReportDomain.addMonths(dayFormat, date, c, clickIndex - unClickIndex + 1);
        if(null != dateBegin) {
            year = yearSdf.format(dateBegin);
            // Date.getMonth is zero-based, so +1 gives 1..12 before padding; a null dateBegin
            // leaves both strings empty.
            int mon = dateBegin.getMonth() + 1 ;
            if(mon > 0 && mon < 10) {
                month = "0" + String.valueOf(mon);
            }else{
                month = String.valueOf(mon);
            }
        }
        ret[0] = year ;
        ret[1] = month ;
        NoteLog.d(TAG, "--clickIndexToDate -- click= " + clickIndex + " year=" + year + "  month=" + month);

        return ret;
    }
    private static Date addMonths(SimpleDateFormat date_format_all, Date date4Query, Calendar c, int delMon)
    {
        c.setTime(date4Query);//设置被计算数据
        // Calendar is lenient by default, so overflow rolls the year: month index 11 plus 2
        // becomes January of the next year.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) + delMon);//根据传入的delMon增减月份
        try
        {
            // Formatting and reparsing with the day pattern drops the time of day; a parse failure
            // returns null.
            date4Query = date_format_all.parse(date_format_all.format(c.getTime()));
        }
        catch (Exception e)
        {
            return null;
        }
        return date4Query;
    }

    //YearAndMonth转换
    public static int[] parseYearMonth(String year, String month){
        // Returns {year, zero-based month}; e.g. ("Y", "05") gives {Y, 4}. If the year fails to
        // parse both stay -1; if only the month fails, the year is kept and the month is -1.
        int maxYear = -1;
        int maxMonth = -1;
        try {
            maxYear = Integer.valueOf(year);
            maxMonth = Integer.valueOf(month) - 1;
        } catch (Exception e) {
            NoteLog.d(TAG, "dateStringToInteger fail !");
            e.printStackTrace() ;
        }
        NoteLog.d(TAG, "dateStringToInteger : maxYear=" + maxYear + "  maxMonth=" + maxMonth);

        return new int[]{maxYear, maxMonth} ;
    }

    //查询对应分类的数据为空时，，填充为0
    private void fillEmptyMonths(){
        // Builds six keys from the current month backwards, each with amount 0.0, then refreshes
        // the activity and loads currentYearMonth just as the cursor path does.
        NoteLog.d(TAG, "updateIfCursorIsNull()");
        keys.clear();
        amounts.clear();
        yearMonths.clear();

        dateCount = 6 ;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;

        int[] yearAndMonth = new int[]{year,month} ;//显示的月数据

        for(int i = 0 ; i < dateCount; i++){
            keys.add(year + yearSuffix + formatMonth(month) + monthSuffix);
            amounts.add(0.0);
            // previousMonth updates the array in place, so year and month are re-read from it for
            // the next key.
            yearAndMonth = previousMonth(yearAndMonth);
            year = yearAndMonth[0];
            month = yearAndMonth[1];
        }
        //更改视图中明细数据
        if (activity != null) {
            activity.updateBillDetailsFlag();
            activity.updateSwitchView(-1);
            if (null != activity.getBarChart()) {
                activity.getBarChart().invalidate();
            }
        }
        loadMonth(currentYearMonth[0], currentYearMonth[1]);
    }
    //本月的上个月
    private int[] previousMonth(int[] yearAndMonth){

        // Steps {year, month} back one month, changing the given array in place: {Y,1} becomes
        // {Y-1,12} and {Y,5} becomes {Y,4}. Months outside 1..12 are returned unchanged, and a
        // null or wrong-length array is replaced by {1970,1}.
        if (yearAndMonth == null || yearAndMonth.length != 2) {
            yearAndMonth = new int[]{1970,1};
        }else{
            int year = yearAndMonth[0];
            int month = yearAndMonth[1];
            if (month == 1) {
                NoteLog.d(TAG, "last year ! month == 1");
                year -= 1 ;
                month = 12;
                yearAndMonth[0] = year ;
                yearAndMonth[1] = month ;
            } else if (month <= 0) {
                NoteLog.d(TAG, "error month ! month <= 0");
            } else if (month > 12) {
                NoteLog.d(TAG, "error month ! month > 12");
            } else {
                month -= 1 ;
                NoteLog.v(TAG, "this year ! year=" + year + " | month" + month);
                yearAndMonth[0] = year ;
                yearAndMonth[1] = month ;
            }
        }
        return yearAndMonth ;
    }
    private String formatMonth(int month) {
        // Pads 1..9 to two digits ("07"); other values, including 0 and negatives, are kept
        // unpadded.
        String monthString = new String();
        if(month > 0 && month < 10){
            monthString = "0" + String.valueOf(month);
        }else{
            monthString = String.valueOf(month);
        }
        return monthString;
    }
    //判断查询出数据中是否有请求中缺失（中断）的月份
    //数据库存在不连续数据时，，填充为0,保证至少为6
    private void fillNoDataMonths(){
        // Misaligned or empty lists are reset to a single zero bar for the current month, and
        // dateCount becomes 1; yearMonths is left untouched in this branch.
        if(keys.size() == 0 || yearMonths.size() != keys.size()){
            NoteLog.d(TAG, "checkIfNoDataMonth :date list is wrong!");
            dateCount = 1;
            keys.clear();
            amounts.clear();
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            keys.add(year + yearSuffix + formatMonth(month) + monthSuffix);
            amounts.add(0.0);

            return ;
        }
        // The rows are treated as newest first: the range runs from the later of the first row and
        // now, backwards to the earlier of the last row and now.
        Calendar c = Calendar.getInstance();
        final int nowYear = c.get(Calendar.YEAR);
        final int nowMonth = c.get(Calendar.MONTH) + 1 ;

        //查询结果第一条的年月
        int[] earlyYearAndMonth = yearMonths.get(0);
        int earlyYear = earlyYearAndMonth[0] ;
        int earlyMonth = earlyYearAndMonth[earlyYearAndMonth.length-1] ;
        //查询结果最后一条的年月
        int[] lastYearAndMonth = yearMonths.get(yearMonths.size()-1);
        int lastYear = lastYearAndMonth[0] ;
        int lastMonth = lastYearAndMonth[lastYearAndMonth.length-1] ;

        NoteLog.v(TAG, String.format("checkIfNoDataMonth() : year=%d,month=%d,lastYear=%d,lastMonth=%d,earlyYear=%d,earlyMonth=%d",
                nowYear,nowMonth,earlyYear, earlyMonth, lastYear, lastMonth));
        //第一条不晚于当前年月时，从当前年月开始
        if(earlyYear <= nowYear && (earlyYear < nowYear || earlyMonth <= nowMonth)){
            earlyYear = nowYear ;
            earlyMonth = nowMonth ;
        }
        //最后一条不早于当前年月时，到当前年月为止
        if(lastYear > nowYear ||(lastYear == nowYear && lastMonth >= nowMonth)){

            lastYear = nowYear ;
            lastMonth = nowMonth ;
        }
        //查询结果的所有月份集合
        ArrayList<int[]> allMonth = new ArrayList<int[]>();
        allMonth.add(new int[]{earlyYear,earlyMonth});

        NoteLog.v(TAG, "[year, month]=" + earlyYear + " , " + earlyMonth);
        // Walks one month back per step until it reaches the last month, so allMonth lists every
        // month of the range newest first.
        while(earlyYear != lastYear || earlyMonth != lastMonth){
            if(earlyMonth <= 1){
                earlyYear = earlyYear - 1 ;
                earlyMonth = 12 ;
            }else{
                earlyMonth = earlyMonth - 1 ;
            }
            allMonth.add(new int[]{earlyYear,earlyMonth});
            NoteLog.v(TAG, "allDate : [year, month]=" + earlyYear + " , " + earlyMonth);
        }

        for(int[] t : yearMonths){
            NoteLog.v(TAG, "mYearAndMonth : {year, month}=" + t[0] + " , " + t[1]);
        }
        // A copy keeps the original row positions for index k, while zero-filled entries are
        // inserted into yearMonths at position i below.
        ArrayList<int[]> yearAndMonth = (ArrayList<int[]>) yearMonths.clone();
        //判断年月是否存在队列中，主要为了获取缺省的年月日期
        for (int i = 0,k=0; i < allMonth.size(); i++) {
            int[] ydates =  allMonth.get(i);
            boolean isEqualDate = false;
            if(k < yearAndMonth.size()) {
                int[] monthData = yearAndMonth.get(k);

                // Example with rows {Y,5},{Y,3} and now = {Y,5}: allMonth is 5,4,3; 5 matches
                // (k=1), 4 > 3 so a zero month 4 is inserted at index 1, and 3 matches, giving
                // 5,4,3.
                if (monthData[0] == ydates[0]) {//判断年份是否相等
                    if(ydates[1] > monthData[1]){//不相等，说明yearAndMonth的该点存在月份缺失（中断）
                        isEqualDate = false;
                    }else{//相等，则K+1
                        k += 1;
                        isEqualDate = true;
                    }
                }else{
                    isEqualDate = false;
                }
            }else{
                isEqualDate = false;
            }

            if (!isEqualDate) {
                NoteLog.v(TAG, "no equal year=" + ydates[0] + " mont=" + ydates[1]);
                String date = ydates[0] + yearSuffix + formatMonth(ydates[1]) + monthSuffix;
                // Inserting at i keeps all three lists in allMonth order.
                keys.add(i, date);
                yearMonths.add(i, new int[]{ydates[0], ydates[1]});
                amounts.add(i, 0.0);
            }
        }
        for(int i =0 ; i < keys.size() ; i++){
            NoteLog.v(TAG, "result s=" + keys.get(i) + " amount=" + amounts.get(i));
        }
        dateCount = keys.size() ;

        //补足至6个月的柱形数据
        if(dateCount < 6){
            // Padding continues backwards from the oldest month in the range; previousMonth
            // changes that allMonth element in place. E.g. three bars ending at month 3 add months
            // 2, 1, then 12 of the previous year.
            int[] yearMonth = allMonth.get(allMonth.size()-1);
            for(int i  = 0 ; i < 6 - dateCount ;i++){
                yearMonth = this.previousMonth(yearMonth);
                String date = yearMonth[0] + yearSuffix + formatMonth(yearMonth[1]) + monthSuffix;
                NoteLog.v(TAG, "supplement =" + date);
                keys.add(date);
                yearMonths.add(new int[]{yearMonth[0], yearMonth[1]});
                amounts.add(0.0);
            }
            dateCount = 6 ;
        }
    }
}
