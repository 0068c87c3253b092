/*
 * Plain row holder for one bill read from the notes bill provider; updateTime and createTime
 * default to -1, dirty and deleted to 0, packageName to null and sourceId to an empty string.
 * toString lists every field for logging.
 */
package com.evmerel.cloud.bill.serve.sync;

public class BillRecord {
    public String billContent;
    public String currencyType;
    public double currencyData;
    public String eventName;
    public int id;
    public int incomeOrExpenses;
    public long updateTime = -1L;
    public long createTime = -1L;
    public String packageName = null;
    public int dirty = 0;
    public int deleted = 0;
    public String sourceId = "";

    public BillRecord() {
    }

    @Override
    public String toString() {
        return "[eventName:" + this.eventName + ",updateTime:" + this.updateTime + ",inComeOrExpenses:" + this.incomeOrExpenses + ",currencyData:" + this.currencyData + ",currencyType:" + this.currencyType + ",billContent:" + this.billContent + ",pName:" + this.packageName + ",mId:" + this.id + ",dirty:" + this.dirty + ",deleted:" + this.deleted + ",sourceId:" + this.sourceId + "]";
    }
}
