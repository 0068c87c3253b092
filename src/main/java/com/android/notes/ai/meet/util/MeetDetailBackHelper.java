/*
 * Listens for the meet-detail-back broadcast action and turns each received intent into a call to
 * the subclass hook onMeetDetailBack, ignoring any extras.
 */
package com.android.notes.ai.meet.util;

import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.boradcast.LifecycleLocalBroadcastUtils;

public abstract class MeetDetailBackHelper extends LifecycleLocalBroadcastUtils{

    @Override
    public String getAction() {
        return "com.android.notes.action.MEET_DETAIL_BACK";
    }

    @Override
    protected void onReceiveIntent(Context context, Intent intent) {
        onMeetDetailBack();
    }

    protected abstract void onMeetDetailBack();
}
