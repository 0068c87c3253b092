/*
 * Holds one bill type's totals for a month. The constructor copies the raw key, amount and count
 * from a MonthlyBillStat and resolves the label through BillUtils. percentage and the date fields
 * keep their defaults until MonthlyClassBean assigns them.
 */
package com.android.notes.bill;

import com.android.notes.notesbill.MonthlyBillStat;
import com.android.notes.utils.NoteLog;

public class ClassBillBean {
    int count;
    double total;
    String typeName;
    float percentage;
    String billType;
    String date;
    String year;
    String month;

    /**
     * typeName is resolved once here, so a later locale change does not update an existing bean.
     */
    public ClassBillBean(MonthlyBillStat stat){
        billType = stat.name;
        typeName = BillUtils.getTypeName(stat.name);
        NoteLog.verboseIfEnabled("ClassBillBean","entry.amount="+stat.amount);
        total = stat.amount;
        count = stat.count;
    }

    public double getTotal() {
        return total;
    }

    public void setDateInfo(String date,String year,String month){
        this.date = date;
        this.year = year;
        this.month = month;

    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[name:");
        builder.append(typeName);
        builder.append(",total:");
        builder.append(total);
        builder.append(",count:");
        builder.append(count);
        builder.append(",percentage:");
        builder.append(percentage);
        builder.append(",date:");
        builder.append(date);
        builder.append("]");
        return builder.toString();
    }

}
