/*
 * Builds the alarm broadcast Intent. The Builder's setters fill one NotesBroadcaster, and build
 * then copies that broadcaster's extras into an Intent aimed at a single package with a fixed
 * action. Call the setters before build, because build reads the extras only at that moment.
 */
package com.android.notes.broadcast;

import android.content.Intent;

import com.android.notes.utils.LogUtils2;

/**
 * The broadcast that hands a note alarm to the system daemon.
 */
public class NotesAlarmBroadcast {

    public static class Builder {
        private NotesBroadcaster mBroadcaster = new NotesBroadcaster();

        public Intent build() {
            Intent intent = new Intent();
            intent.setPackage("com.vivo.daemonService");
            intent.setAction("com.vivo.notes.action.SET_ALARM");
            intent.putExtras(mBroadcaster.getExtras());
            LogUtils2.debug("NotesAlarmBroadcast", "build success!");
            return intent;
        }

        public Builder setAlarmFlag(long flag) {
            long broadcasterFlag = mBroadcaster.getAlarmFlag();
            // Flags accumulate by bitwise OR, so two calls keep both: 0b01 and then 0b10 give
            // 0b11. No setter here clears a flag.
            mBroadcaster.setAlarmFlag(flag | broadcasterFlag);
            return this;
        }

        public Builder setAlarmID(int alarmID) {
            mBroadcaster.setAlarmId(alarmID);
            return this;
        }

        public Builder setAlarmName(String alarmName) {
            mBroadcaster.setAlarmName(alarmName);
            return this;
        }

        public Builder setAlarmTime(long alarmTime) {
            mBroadcaster.setAlarmTime(alarmTime);
            return this;
        }
}
}
