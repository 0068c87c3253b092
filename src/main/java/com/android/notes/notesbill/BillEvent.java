/*
 * Carries one bill event as public fields with a debug toString; updateTime, createTime and bookId
 * start at -1, pName at null, and the constructor sets sceneId to -1, so an unset value differs
 * from a real 0.
 */
package com.android.notes.notesbill;

public class BillEvent {
    public long updateTime = -1;
    public long createTime = -1;
    public long bookId = -1;
    public String eventName;          // eventType -> event Name
    public double currencyData;
    public String currencyType;
    public int incomeOrExpenses;
    public String billContent;
    public String pName = null;
    public int mId;
    public int sceneId;
    public BillEvent() {
        sceneId = -1;
    }

    @Override
    public String toString() {
        return "[eventName:" + eventName
                + ",updateTime:" + updateTime + ",inComeOrExpenses:" + incomeOrExpenses
                + ",currencyData:" + currencyData + ",currencyType:" + currencyType
                + ",billContent:" + billContent + ",pName:" + pName + ",mId:" + mId +",sceneId:"+sceneId+"]";
    }
}
