/*
 * Holds one bill record as public fields and flattens it into an Android Bundle under fixed string
 * keys so it can be passed between components; toString gives a one-line debug form.
 */
package com.android.notes.notesbill;

import android.os.Bundle;

public class BillDetail {
    /**
     * Stays -1 until a caller assigns a row id; toBundle writes it under "_id" either way.
     */
    public long rowId = -1;
    public String eventName;          // Event NAME
    public double amount;
    public String currencyType;
    public double dayExpenses;         // day Expenses
    public long updateTime;
    public int incomeOrExpenses;
    public double monthExpenses;      // month Expenses
    public double monthIncome;         // month Income
    public String billContent;

    /**
     * Key names differ from field names (eventName goes under "event_type", incomeOrExpenses under
     * "income_or_expens"), so readers of the Bundle must use these exact keys.
     */
    public Bundle toBundle() {
        Bundle rt = new Bundle();
        rt.putLong("_id", rowId);
        rt.putLong("update_time", updateTime);
        rt.putString("event_type", eventName);
        rt.putInt("income_or_expens", incomeOrExpenses);
        rt.putDouble("amount", amount);
        rt.putString("currency_type", currencyType);
        rt.putDouble("day_exp", dayExpenses);
        rt.putDouble("month_exp", monthExpenses);
        rt.putDouble("month_income", monthIncome);
        rt.putString("bill_content", billContent);
        return rt;
    }

    @Override
    public String toString() {
        return "[eventName:" + eventName
                + ",updateTime:" + updateTime + ",inComeOrExpenses:" + incomeOrExpenses
                + ",currencyData:" + amount + ",currencyType:" + currencyType
                + ",dayExpenses:" + dayExpenses + ",monthExpenses:" + monthExpenses
                + ",monthIncome:" + monthIncome + ",billContent:" + billContent + "]";
    }
}
