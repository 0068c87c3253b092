/*
 * Hosts the font size settings. onCreate records whether the entry came from notes, for
 * isFromNotes, inflates the shared settings container layout and replaces its content with a new
 * FontSizeFragment.
 */
package com.android.notes.setting;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vivo.vsync.sdk.R;
import com.android.notes.utils.DisplayUtils;

import settings.FontSizeFragment;
import settings.FromNotesAware;

public class FontSizeSettingActivity extends FragmentActivity implements FromNotesAware {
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
        setContentView(R.layout.activity_font_size_setting_layout);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_content_container, new FontSizeFragment()).commit();
    }
}
