/*
 * Shows the cloud restore screen by inflating a layout and putting a new CloudRestoreFragment into
 * its container view.
 */
package com.android.notes.setting.restore;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.cloudsync.restore.CloudRestoreFragment;

/**
 * <p>@Description: 信息恢复activity <p>
 */
public class RestoreActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493671);
        // This runs on every onCreate, including after recreation, so replace swaps any restored
        // fragment for a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new CloudRestoreFragment()).commit();
    }

}
