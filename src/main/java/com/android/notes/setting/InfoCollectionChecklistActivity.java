package com.android.notes.setting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.utils.NotesUtils;
import com.vivo.vsync.sdk.R;

import checklist.ComeFromNotesAware;
import checklist.InfoCollectionChecklistFragment;

public class InfoCollectionChecklistActivity extends FragmentActivity implements ComeFromNotesAware {
    private boolean comeFromNotes = true;

    @Override
    public boolean isComeFromNotes() {
        return this.comeFromNotes;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read from the launching intent before the fragment is created; until then
        // isComeFromNotes() returns the default true.
        this.comeFromNotes = NotesUtils.isSettingComeFromNotes(getIntent());
        setContentView(2131492911);
        Fragment fragment = new InfoCollectionChecklistFragment();
        // The fragment gets this activity's intent extras as its arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
