/*
 * Holds express-SMS content and an alarm time taken from Bundle extras under "content" and
 * "tips_time". Whether the bean is non-empty is decided once, in the constructor, from whether
 * content was present. Later setters change the fields but leave that flag as it was.
 */
package com.android.notes.notetype;

import android.os.Bundle;

import java.io.Serializable;

public class WidgetExpressSMSBean implements Serializable {

    private String mExpressCreateContent = null;
    /**
     * The -1 default is always overwritten, since Bundle.getLong returns 0 for a missing key.
     */
    private long mExpressAlarmTimeMillis = -1;

    private boolean mIsNotEmptyExpressSMS = false;

    public WidgetExpressSMSBean(Bundle extras) {
        mExpressCreateContent = extras.getString("content");
        mExpressAlarmTimeMillis = extras.getLong("tips_time");
        // An empty string still counts as content; only a missing or null value leaves the flag
        // false.
        if (mExpressCreateContent != null) {
            mIsNotEmptyExpressSMS = true;
        }
    }

    public boolean isIsNotEmptyExpressSMS() {
        return mIsNotEmptyExpressSMS;
    }

    public long getExpressAlarmTimeMillis() {
        return mExpressAlarmTimeMillis;
    }

    public void setExpressAlarmTimeMillis(long expressAlarmTimeMillis) {
        mExpressAlarmTimeMillis = expressAlarmTimeMillis;
    }

    public String getExpressCreateContent() {
        return mExpressCreateContent;
    }

    public void setExpressCreateContent(String expressCreateContent) {
        mExpressCreateContent = expressCreateContent;
    }
}
