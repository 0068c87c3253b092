/*
 * Pairs a year and a zero-padded month, both kept as strings, with an amount; defaults are "1970",
 * "01" and 0.0.
 */
package com.android.notes.notesbill;

public class YearMonthAmount {
    public String year;     // such as 1970
    public String month;    // such as 01
    public double amount;

    public YearMonthAmount() {
        year = "1970";
        month = "01";
        amount = 0.0;
    }

    @Override
    public String toString() {
        return "[year:" + year + ",month:" + month + ",amount:" + amount + "]";
    }

}
