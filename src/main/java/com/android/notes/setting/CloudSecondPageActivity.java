/*
 * Hosts the cloud sync settings fragment behind a privacy check. onCreate records the entry source
 * and inflates the shared settings container layout. It swaps in a CloudSyncFragment only once
 * privacy authorization is already present or is granted through the dialog. It also supplies the
 * hover helper to the hover base activity and keeps it for getHoverHelper.
 */
package com.android.notes.setting;

import android.os.Bundle;
import android.os.IBinder;

import com.vivo.vsync.sdk.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;

import privacy.PrivacyCallback;
import settings.CloudSyncFragment;
import settings.FromNotesAware;

public class CloudSecondPageActivity extends HoverFragmentActivity implements FromNotesAware {

    private boolean fromNotes = true;
    private CloudSecondPageHoverHelper hoverHelper;

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotes = DisplayUtils.isSettingComeFromNotes(getIntent());
        setContentView(R.layout.activity_font_size_setting_layout);
        // Without prior authorization, showing the fragment waits for the dialog callback. A
        // refusal finishes the activity, so the sync page is not shown without consent.
        if (!PrivacyUtils.isAuthorized(this)) {
            NotesUtils.showPrivacyDialog(this, false, new PrivacyCallback() {
                @Override
                public void onPrivacyResult(boolean result) {
                    if (result) {
                        showSyncFragment();
                    } else {
                        finish();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        } else {
            showSyncFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showSyncFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_content_container, new CloudSyncFragment()).commit();
    }


    /**
     * Called by the hover base class. The helper is stored so getHoverHelper returns this same
     * instance; before this runs, getHoverHelper returns null.
     */
    @Override
    public HoverEventHelper setHoverEventHelper() {
        hoverHelper = new CloudSecondPageHoverHelper(getApplicationContext());
        return hoverHelper;
    }

    public HoverEventHelper getHoverHelper() {
        return hoverHelper;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
