/*
 * Holds one bill as strings and turns it into the JSON object placed in an ADD command. The
 * BillRecord constructor copies fields with String.valueOf, and toJson passes eleven of them to
 * JSONObject under server keys; setters let other code fill a note by hand. mIsEncrypt, mIsMerged,
 * mDeleted, mExtra and mNlid have no setter here, so they stay null on notes built by this class,
 * and mGuid appears only in toString.
 */
package com.evmerel.cloud.bill.serve.sync;

import com.evmerel.cloud.bill.serve.helper.BillLogger;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 账单同步数据模型
 */
public class SyncBillNote {
    private String mLid;
    private String mEventName;
    private String mTimestamp;
    private String mIsEncrypt;
    private String mIncomeOrExpenses;
    private String mBillContent;
    private String mCurrencyData;
    private String mCurrencyType;
    private String mIsMerged;
    private String mDirty;
    private String mCreateTime;
    private String mPackageName;
    private String mDeleted;
    private String mExtra;
    private String mGuid;
    private String mNlid;

    public SyncBillNote() {
    }

    /**
     * Numbers become text, e.g. currencyData 12.0 gives "12.0" and an unset createTime gives "-1";
     * a null String field stays null and bill.deleted is not copied.
     */
    public SyncBillNote(BillRecord bill) {
        setBillContent(bill.billContent);
        setCreateTime(String.valueOf(bill.createTime));
        setTimestamp(String.valueOf(bill.updateTime));
        setCurrencyData(String.valueOf(bill.currencyData));
        setCurrencyType(bill.currencyType);
        setDirty(String.valueOf(bill.dirty));
        setEventName(bill.eventName);
        setIncomeOrExpenses(String.valueOf(bill.incomeOrExpenses));
        setPackageName(bill.packageName);
        // The row _id becomes the local id sent as luid, and sourceId becomes mGuid.
        setLid(String.valueOf(bill.id));
        setGuid(bill.sourceId);
    }

    public String getLid() {
        return mLid;
    }

    public void setLid(String mLid) {
        this.mLid = mLid;
    }

    public String getEventName() {
        return this.mEventName;
    }

    public void setEventName(String mEventName) {
        this.mEventName = mEventName;
    }

    public String getTimestamp() {
        return this.mTimestamp;
    }

    public void setTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public String getIsEncrypt() {
        return this.mIsEncrypt;
    }

    public String getIncomeOrExpenses() {
        return this.mIncomeOrExpenses;
    }

    public void setIncomeOrExpenses(String mIncomeOrExpenses) {
        this.mIncomeOrExpenses = mIncomeOrExpenses;
    }

    public void setBillContent(String mBillContent) {
        this.mBillContent = mBillContent;
    }

    public String getBillContent() {
        return this.mBillContent;
    }

    public void setCurrencyData(String mCurrencyData) {
        this.mCurrencyData = mCurrencyData;
    }

    public String getCurrencyData() {
        return this.mCurrencyData;
    }

    public void setCurrencyType(String mCurrencyType) {
        this.mCurrencyType = mCurrencyType;
    }

    public String getCurrencyType() {
        return this.mCurrencyType;
    }

    public void setDirty(String mDirty) {
        this.mDirty = mDirty;
    }

    public String getDirty() {
        return this.mDirty;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getCreateTime() {
        return this.mCreateTime;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public void setGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so null fields such as
     * is_encrypt are absent from the result rather than sent as JSON null.
     */
    public JSONObject toJson() {
        String TAG = "VSynBillNote";
        try {
            JSONObject doc = new JSONObject();
            putField(doc, "luid", getLid());
            putField(doc, "event_name", getEventName());
            putField(doc, "timestamp", getTimestamp());
            putField(doc, "is_encrypt", getIsEncrypt());
            putField(doc, "income_or_expenses", getIncomeOrExpenses());
            putField(doc, "currency_data", getCurrencyData());
            putField(doc, "currency_type", getCurrencyType());
            putField(doc, "bill_content", getBillContent());
            putField(doc, "create_time", getCreateTime());
            putField(doc, "packagename", getPackageName());
            putField(doc, "dirty", getDirty());
            return doc;
        } catch (Exception e) {
            BillLogger.errorWithThrowable(TAG, "Cannot format jsonObject", e);
            return null;
        }
    }

    private void putField(JSONObject doc, String fieldID, Object value) throws JSONException {
        doc.put(fieldID, value);
    }

    /**
     * Lists all sixteen fields, including those toJson leaves out, for logging.
     */
    @Override
    public String toString() {
        return "VSynBillNote{mLid='" + this.mLid + '\'' + ", mEventName='" + this.mEventName + '\'' + ", mTimestamp='" + this.mTimestamp + '\'' + ", mIsEncrypt='" + this.mIsEncrypt + '\'' + ", mIncomeOrExpenses='" + this.mIncomeOrExpenses + '\'' + ", mBillContent='" + this.mBillContent + '\'' + ", mCurrencyData='" + this.mCurrencyData + '\'' + ", mCurrencyType='" + this.mCurrencyType + '\'' + ", mIsMerged='" + this.mIsMerged + '\'' + ", mDirty='" + this.mDirty + '\'' + ", mCreateTime='" + this.mCreateTime + '\'' + ", mPackageName='" + this.mPackageName + '\'' + ", mDeleted='" + this.mDeleted + '\'' + ", mExtra='" + this.mExtra + '\'' + ", mGuid='" + this.mGuid + '\'' + ", mNlid='" + this.mNlid + '\'' + '}';
    }
}
