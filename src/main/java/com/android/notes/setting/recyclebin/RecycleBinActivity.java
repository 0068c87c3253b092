/*
 * Hosts the recycle-bin screen as one fragment placed in a frame container, and lets that fragment
 * handle back presses before the activity does.
 */
package com.android.notes.setting.recyclebin;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vivo.connect.R;

import mc.HandwrittenPageEventListener;

public class RecycleBinActivity extends FragmentActivity {

    /**
     * Null until onCreate; kept so that back presses can be routed to it.
     */
    HandwrittenPageEventListener fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492924);
        findViewById(R.id.frame_container).setBackgroundColor(getResources().getColor(2131100628, null));
        fragment = new HandwrittenPageEventListener();
        // Because replace() runs on every onCreate, a recreated activity swaps in a fresh fragment
        // instead of keeping the restored one, and the field points at the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Let the fragment consume the back press first
        if (null != fragment && fragment.isAdded() && fragment.shouldInterceptBack()) {
            fragment.handleBack();
        } else {
            // Default handling is reached when the fragment is missing, not added, or does not
            // want the back press.
            super.onBackPressed();
        }
    }
}
