/*
 * Shows the user experience page and picks the content background by ROM version.
 */
package com.android.notes.setting;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.vivo.vsync.sdk.R;
import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.DisplayUtils;

import settings.FromNotesAware;

public class UserExperienceActivity extends FragmentActivity implements FromNotesAware {
    /**
     * Stays true until onCreate reads the launching intent.
     */
    private boolean fromNotes = true;

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotes = DisplayUtils.isSettingComeFromNotes(getIntent());
        setContentView(R.layout.activity_user_experience_layout);
        View contentView = findViewById(R.id.content_layout);
        if (contentView != null) {
            float androidVersion = DeviceInfoUtils.getRomVersion();
            // A ROM version of 5.0 or above takes the first background resource and anything lower
            // takes the second. A missing content view skips both.
            if (androidVersion >= 5.0F) {
                contentView.setBackgroundResource(2131101927);
            } else {
                contentView.setBackgroundResource(2131100302);
            }
        }
    }
}
