/*
 * Hosts the storage location page. onCreate records whether the entry came from notes and replaces
 * the shared settings container's content with a new StorageLocationFragment.
 */
package com.android.notes.setting;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vivo.vsync.sdk.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;

import settings.FromNotesAware;
import settings.StorageLocationFragment;

/****
 *  功能：存储位置界面的承载Activity
 */
public class StorageLocationActivity extends FragmentActivity implements FromNotesAware {
    /**
     * Unlike the other settings hosts, this starts false, so isFromNotes reports false until
     * onCreate has read the intent.
     */
    private boolean fromNotes;

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotes = DisplayUtils.isSettingComeFromNotes(getIntent());
        LogUtils2.debug("StorageLocationActivity", "---onCreate---");
        setContentView(R.layout.activity_font_size_setting_layout);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_content_container,
                new StorageLocationFragment()).commit();
    }
}
