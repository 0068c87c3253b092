/*
 * Holds the outcome of one note parse: the file path and whether parsing succeeded, plus error
 * code, message, guid and id fields.
 */
package com.android.notes.easyshare.mov.parese;

public class ParseNoteResult {
    private String path;

    private boolean success;

    private int mErrorCode;

    private String mErrorMsg;

    private String mGuid;

    private long mId;

    public String getPath() {
        return path;
    }

    /**
     * setPath and setSuccess return this so a result can be built in one chained expression; the
     * other setters return nothing.
     */
    public ParseNoteResult setPath(String path) {
        this.path = path;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ParseNoteResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public String getmErrorMsg() {
        return mErrorMsg;
    }

    public void setmErrorMsg(String mErrorMsg) {
        this.mErrorMsg = mErrorMsg;
    }

    public String getmGuid() {
        return mGuid;
    }

    public void setmGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }
}
