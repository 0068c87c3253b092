/*
 * Hosts the about screen. onCreate records whether the settings were entered from notes, which
 * isFromNotes then reports, inflates the layout and places a new AboutFragment into the container.
 */
package com.android.notes.setting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.utils.DisplayUtils;
import com.vivo.vsync.sdk.R;

import settings.AboutFragment;
import settings.FromNotesAware;

public class AboutActivity extends FragmentActivity implements FromNotesAware {
    private boolean fromNotes = true;
    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotes = DisplayUtils.isSettingComeFromNotes(getIntent());
        setContentView(2131492894);

        Fragment aboutFragment = new AboutFragment();
        // The launching intent's extras become the fragment's arguments, so whatever the caller
        // put in the intent reaches AboutFragment.
        aboutFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, aboutFragment).commit();
    }
}
