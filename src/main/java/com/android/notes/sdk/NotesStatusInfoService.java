/*
 * A bound service exposing IStatusInfo, whose single query reports and logs whether MeetingUtils
 * considers meeting notes to be in the foreground.
 */
package com.android.notes.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.notes.utils.LogUtils2;

import meeting.MeetingUtils;

import sdkapi.IStatusInfo;

public class NotesStatusInfoService extends Service{
    private final IStatusInfo.Stub binder = new IStatusInfo.Stub() {

        @Override
        public boolean isForegroundMeetingNotes() {
            // The value is read fresh on each call, not cached.
            boolean foreground = MeetingUtils.isForeground();
            LogUtils2.info("NotesStatusInfoService", "isForegroundMeetingNotes = " + foreground);
            return foreground;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.info("NotesStatusInfoService", "onBind");
        return binder;
    }
}
