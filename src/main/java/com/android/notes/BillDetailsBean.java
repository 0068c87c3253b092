/*
 * Holds a serializable copy of one bill event: its id, category name, time, amount,
 * income-or-expense type and remarks. The second constructor also records a display date and an
 * update time. With the one-argument constructor, billDate stays null and updateTime stays 0.
 */
package com.android.notes;

import com.android.notes.notesbill.BillEvent;

import java.io.Serializable;

public class BillDetailsBean implements Serializable {
    /**
     * 账单类型名称
     */
    private String billCategoryName;
    /**
     * 账单时间
     */
    private long billTime;
    /**
     * 账单金额
     */
    private double billAmount;
    /**
     * 收入还是支出
     */
    private int billType;
    /**
     * 账单备注
     */
    private String billRemarks;
    /**
     *账单Id
     */
    private long billId;
    /**
     * 账单日期
     */
    private String billDate;
    /**
     * 修改时间
     */
    private long updateTime;

    public BillDetailsBean(BillEvent event) {
        billId = event.mId;
        billCategoryName = event.eventName;
        // The bill time comes from the event's updateTime, not from a separate field.
        billTime = event.updateTime;
        billAmount = event.currencyData;
        billType = event.incomeOrExpenses;
        billRemarks = event.billContent;
    }

    public BillDetailsBean(BillEvent event, String date, long time) {
        billId = event.mId;
        billCategoryName = event.eventName;
        billTime = event.updateTime;
        billAmount = event.currencyData;
        billType = event.incomeOrExpenses;
        billRemarks = event.billContent;
        // Stored as given, with no parsing or checks.
        billDate = date;
        updateTime = time;
    }

    public String getBillCategoryName() {
        return billCategoryName;
    }

    public long getBillTime() {
        return billTime;
    }

    public double getBillAmount() {
        return billAmount;
    }

    public int getBillType() {
        return billType;
    }

    public long getBillId() {
        return billId;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getBillRemarks() {
        return billRemarks;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
