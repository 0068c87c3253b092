/*
 * Runs a settings screen that places a new SettingsFragment into settings_container. It wraps its
 * launch intent in SecurityWrappedIntent. On a permission result for request code 127, it shows
 * PermissionUtils' permission dialog if the permission was not granted.
 */
package com.android.notes.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.notes.R;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.utils.Logger;
import com.android.notes.utils.PermissionUtils;

public class SettingsActivity extends Activity {
    private static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "---onCreate---");
        setContentView(R.layout.settings);

        // Runs on every onCreate, including recreation, so a new fragment always replaces any
        // restored one.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
    }

    /**
     * Wraps the launch intent once and stores it with setIntent, so later calls return the same
     * wrapper.
     */
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            SecurityWrappedIntent wrappedIntent = new SecurityWrappedIntent(intent);
            super.setIntent(wrappedIntent);
            return wrappedIntent;
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // only the lower 16 bits carry the request code
        switch (requestCode & 0xffff) {
            case 127:
                // An empty result array is treated as a denial. Only the first result is checked,
                // and 1 is passed to showPermissionDialog.
                if (grantResults.length<=0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showPermissionDialog(this, 1);
                }
                break;
            default:
                break;
        }
    }
}
