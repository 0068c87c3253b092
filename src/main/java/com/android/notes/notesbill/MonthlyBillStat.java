/*
 * Holds one month's bill statistics; the constructor starts at year "1970", month "01" and zero
 * values, and toString leaves out total and ratio.
 */
package com.android.notes.notesbill;

public class MonthlyBillStat {
    public String year;     // such as 1970
    public String month;    // such as 01
    public double amount;
    public int count;
    public String name;
    public double total;
    public float ratio;

    public MonthlyBillStat() {
        year = "1970";
        month = "01";
        amount = 0.0;
        count = 0;
        total = 0.0;
        ratio = 0;
    }

    @Override
    public String toString() {
        return "[year:" + year + ",month:" + month + ",amount:" + amount + ",count:" + count
                + ",name:" + name + "]";
    }
}
