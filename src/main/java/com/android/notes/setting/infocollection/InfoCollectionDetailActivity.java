/*
 * Records whether it was opened from Notes, then shows a DetailFragment for one info item. A fresh
 * bundle passes the fragment only the info_key and info_title strings.
 */
package com.android.notes.setting.infocollection;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.utils.AppSettingsUtils;
import com.vivo.vsync.sdk.R;

import settings.FromNotesAware;
import jc.DetailFragment;

public class InfoCollectionDetailActivity extends FragmentActivity implements FromNotesAware {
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

        // A missing extra comes back null and is stored as null; no other extras reach the
        // fragment.
        String infoKey = getIntent().getStringExtra("info_key");
        String infoTitle = getIntent().getStringExtra("info_title");

        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("info_key", infoKey);
        bundle.putString("info_title", infoTitle);
        detailFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, detailFragment)
                .commit();
    }
}
