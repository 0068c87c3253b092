/*
 * Loads the per-type breakdown of one month's bills and sends it to the report screen. updateDate2
 * reads the month total from the MonthlyReportDomain and then starts an asynchronous
 * BillQueryTask. Its cursor arrives in queryCallback, which wraps each row in a ClassBillBean,
 * sets the row's share of that total, and passes the list and count to listener.activity's pie
 * chart and adapter. sum, classList and classCount are shared by the request and the callback.
 */
package com.android.notes.bill;

import android.content.Context;
import android.database.Cursor;

import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.notesbill.MonthlyBillStat;
import com.android.notes.utils.NoteLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MonthlyClassBean {
    Context context;
    MonthlyReportDomain listener;
    double sum;
    int classCount;
    ClassBillBean currentBean;
    DecimalFormat percentFormat;
    ArrayList<ClassBillBean> classList;
    boolean empty = false;
    /**
     * onMapLoaded and onCodeChanged only log, so a result reported through onCodeChanged as a
     * failure leaves the last data on screen.
     */
    private BillQueryListener queryCallback = new BillQueryListener() {

        @Override
        public void onMapLoaded(HashMap<String, String> map) {
            NoteLog.debug("MonthlyClassBean", "all prop is here");
        }

        @Override
        public void onCodeChanged(int result) {
            NoteLog.error("MonthlyClassBean", "query fail:" + result);
        }

        @Override
        public void onCursorLoaded(Cursor result) {

            Cursor types = result;
            if(classList==null){
                classList = new ArrayList<>();
            }
            // The same list object is cleared and refilled, so the adapter receives one instance
            // on every update.
            classList.clear();
            classCount = 0;
            if (types == null || types.getCount() == 0) {
                clearAndNotify();
                return;
            }

            types.moveToFirst();
            classCount = types.getCount();
            NoteLog.debug("MonthlyClassBean", "classType=" + classCount);
            if (classCount == 0) {

                NoteLog.debug("MonthlyClassBean", "initClassName This month is null");
                empty = true;
                clearAndNotify();
                return;
            }
            while (!types.isAfterLast()) {
                MonthlyBillStat stat = BillQueryTask.parseTypeStatistic(types);
                String date = stat.year+"/"+stat.month;
                currentBean = new ClassBillBean(stat);
                NoteLog.debug("MonthlyClassBean", ""+currentBean.toString());
                // Uses the sum that updateDate2 read before starting the query; for example a sum
                // of 200 and an amount of 50 give 25.0.
                currentBean.percentage = updatePercentage2((float) stat.amount);
                currentBean.setDateInfo(date,stat.year,stat.month);
                classList.add(currentBean);
                types.moveToNext();
            }
            // If listener.activity is null, the list is still built but nothing is pushed to the
            // chart or adapter.
            if(listener.activity!=null){
                listener.activity.setPieData(classCount,10000.0f);
                if(listener.activity.getAdapter()!=null){
                    listener.activity.getAdapter().updateData(classList);
                }
            }
        }

        @Override
        public void onFlagAndName(boolean isIncome, String title, long maxDailSum) {
            NoteLog.debug("MonthlyClassBean", "query  null !");
            clearAndNotify();
        }
    };

    public MonthlyClassBean(Context context, MonthlyReportDomain listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        initFormats();
    }

    private void initFormats() {
        percentFormat = new DecimalFormat("0.0");
        sum = 0;
        classCount = 0;
        classList = new ArrayList<>();
    }

    public void updateDate2(String year, String month) {
        NoteLog.debug("MonthlyClassBean", "updateDate() : year=" + year + "  month=" + month);
        sum = listener.getAmount(year, month);
        updatePieChart2(year, month);
    }
    /**
     * Returns amount as a percentage of sum, computed in double; for example 30 against 120 gives
     * 25.0, and a sum of 0 returns 0 instead of dividing.
     */
    public float updatePercentage2(float amount) {
        NoteLog.verboseIfEnabled("MonthlyClassBean", "--updatePercentage()-- mSum=" + sum);


        return sum != 0 ? (float) (((double) amount) / sum * 100) : 0;
    }

    /**
     * Returns with only a log if year or month is null. The selection args are year, month and the
     * mode flag, in that order. Results come later through queryCallback, so this method returns
     * before the data is loaded.
     */
    public void updatePieChart2(String year, String month) {
        NoteLog.debug("MonthlyClassBean", "--updatePieChart()--");
        if (month == null|| year == null) {
            NoteLog.debug("MonthlyClassBean", "Time is invalid , checking it !");
            return;
        }

        NoteLog.verboseIfEnabled("MonthlyClassBean", "updatePieChart \uff1a thisYear=" + year + ", thisMonth=" + month);
        BillQueryTask queryTask = new BillQueryTask(context, queryCallback, 10);
        queryTask.setSelectionArgs(new String[]{year, month,BillUtils.expenseMode?"0":"1"});
        queryTask.startQuery();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for(ClassBillBean bean:classList){
            builder.append("[name:");
            builder.append(bean.typeName);
            builder.append(",total:");
            builder.append(bean.total);
            builder.append(",count:");
            builder.append(bean.count);
            builder.append(",percentage:");
            builder.append(bean.percentage);
            builder.append(",date:");
            builder.append(bean.date);
            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * Shared empty-state path: it still notifies the pie chart and the adapter, so slices from an
     * earlier month are cleared.
     */
    private void clearAndNotify(){
        if(classList==null){
            classList = new ArrayList<>();
        }
        classList.clear();
        classCount =0;
        if(listener.activity!=null){
            listener.activity.setPieData(classCount,10000.0f);
            if(listener.activity.getAdapter()!=null){
                listener.activity.getAdapter().updateData(classList);
            }
        }
    }
}
