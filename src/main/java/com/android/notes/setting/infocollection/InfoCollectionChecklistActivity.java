/*
 * Records whether it was opened from Notes, which stays true until onCreate reads the intent and
 * is reported through FromNotesAware. It then shows a ChecklistFragment that takes the launching
 * intent's extras unchanged as its arguments, even when they are null.
 */
package com.android.notes.setting.infocollection;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.utils.AppSettingsUtils;
import com.vivo.vsync.sdk.R;

import settings.FromNotesAware;
import jc.ChecklistFragment;

public class InfoCollectionChecklistActivity extends FragmentActivity implements FromNotesAware {
    private boolean fromNotes = true;

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotes = AppSettingsUtils.isSettingComeFromNotes(getIntent());
        setContentView(2131492913);

        ChecklistFragment checklistFragment = new ChecklistFragment();
        checklistFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, checklistFragment)
                .commit();
    }
}
