/*
 * A broadcast receiver whose onReceive is empty, so every broadcast it receives is ignored.
 */
package com.android.notes.ocrfeatures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OcrUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
