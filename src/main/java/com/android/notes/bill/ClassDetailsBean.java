/*
 * Snapshot of one bill copied from a BillEvent: id, category name, update time, amount, income or
 * expense type and remarks, plus an optional preformatted date label. Values are only read through
 * getters, as there are no setters. It implements Serializable, so every field must stay
 * serializable.
 */
package com.android.notes.bill;

import com.android.notes.notesbill.BillEvent;

import java.io.Serializable;

public class ClassDetailsBean implements Serializable {

    private long billId;
    private String billCategoryName;
    private long billTime;
    private double billAmount;
    private int billType;
    private String billRemarks;
    private String billDate;


    /**
     * This constructor leaves billDate null, so getBillDate returns null for beans built this way.
     */
    public ClassDetailsBean(BillEvent classDetailsBean) {
        billId = classDetailsBean.mId;
        billCategoryName = classDetailsBean.eventName;
        billTime = classDetailsBean.updateTime;
        billAmount = classDetailsBean.currencyData;
        billType = classDetailsBean.incomeOrExpenses;
        billRemarks = classDetailsBean.billContent;
    }


    public ClassDetailsBean(BillEvent classDetailsBean, String detailDate) {
        billId = classDetailsBean.mId;
        billCategoryName = classDetailsBean.eventName;
        billTime = classDetailsBean.updateTime;
        billAmount = classDetailsBean.currencyData;
        billType = classDetailsBean.incomeOrExpenses;
        billRemarks = classDetailsBean.billContent;
        billDate = detailDate;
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

}
