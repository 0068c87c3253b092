/*
 * Captures a voice-created note request from Bundle extras: title, content, alarm text, a Uri
 * string, the "come_from" source package and an alarm time in milliseconds. All string fields are
 * read with getString, so each is null when its key is absent. The non-empty flag is computed once
 * in the constructor: it is true when either title or content was present, even if the other is
 * missing. Setters update single fields without recomputing that flag, so callers that edit title
 * or content keep the flag from construction.
 */
package com.android.notes.notetype;

import android.os.Bundle;

import java.io.Serializable;

public class WidgetVoiceCreateBean implements Serializable {

    private String mVoiceCreateTitle = null;

    private String mVoiceCreateContent = null;

    private String mVoiceCreateAlarm = null;

    private String mVoiceCreateUri = null;

    private String mVoiceCreatePackage = null;

    /**
     * The -1 default never survives construction; a missing "create_alarm_millis" key becomes 0
     * through Bundle.getLong.
     */
    private long mCreateAlarmMillis = -1;

    private boolean mIsNotEmptyVoiceCreate = false;

    public WidgetVoiceCreateBean(Bundle extras) {
        mVoiceCreateTitle = extras.getString("voice_create_title");
        mVoiceCreateContent = extras.getString("voice_create_content");
        mVoiceCreateAlarm = extras.getString("voice_create_alarm");
        mVoiceCreateUri = extras.getString("voice_create_uri");
        // The package comes from the "come_from" key, not from a key matching the field name.
        mVoiceCreatePackage = extras.getString("come_from");
        mCreateAlarmMillis = extras.getLong("create_alarm_millis");

        // An empty string counts as present, so a title of "" alone still marks the bean
        // non-empty.
        if (mVoiceCreateContent != null || mVoiceCreateTitle != null) {
            mIsNotEmptyVoiceCreate = true;
        }
    }

    public boolean isIsNotEmptyVoiceCreate() {
        return mIsNotEmptyVoiceCreate;
    }

    public String getVoiceCreateTitle() {
        return mVoiceCreateTitle;
    }

    public void setVoiceCreateTitle(String voiceCreateTitle) {
        mVoiceCreateTitle = voiceCreateTitle;
    }

    public String getVoiceCreateContent() {
        return mVoiceCreateContent;
    }

    public void setVoiceCreateContent(String voiceCreateContent) {
        mVoiceCreateContent = voiceCreateContent;
    }

    public String getVoiceCreateAlarm() {
        return mVoiceCreateAlarm;
    }

    public void setVoiceCreateAlarm(String voiceCreateAlarm) {
        mVoiceCreateAlarm = voiceCreateAlarm;
    }

    public String getVoiceCreateUri() {
        return mVoiceCreateUri;
    }

    public void setVoiceCreateUri(String voiceCreateUri) {
        mVoiceCreateUri = voiceCreateUri;
    }

    public String getVoiceCreatePackage() {
        return mVoiceCreatePackage;
    }

    public void setVoiceCreatePackage(String voiceCreatePackage) {
        mVoiceCreatePackage = voiceCreatePackage;
    }

    public long getCreateAlarmMillis() {
        return mCreateAlarmMillis;
    }

    public void setCreateAlarmMillis(long createAlarmMillis) {
        mCreateAlarmMillis = createAlarmMillis;
    }
}
