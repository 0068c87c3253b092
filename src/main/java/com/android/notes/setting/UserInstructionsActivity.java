/*
 * Records whether the screen was opened from Notes, sets the layout, and turns the status bar
 * black when BarrierFreeHelper reports it enabled. With no intent or no extras it logs and
 * finishes before adding any fragment.
 */
package com.android.notes.setting;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.BarrierFreeHelper;
import com.android.notes.utils.LogUtils2;
import com.vivo.widget.hover.app.HoverFragmentActivity;

import settings.FromNotesAware;
import settingpage.UserInstructionsFragment;

/**
 * Shows UserInstructionsFragment and hands it every intent extra, plus the intent data, as its
 * arguments.
 */
public class UserInstructionsActivity extends HoverFragmentActivity implements FromNotesAware {
    /**
     * True until onCreate reads the intent; reported through FromNotesAware.
     */
    private boolean fromNotes = true;

    @Override
    public boolean isFromNotes() {
        return fromNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotes = AppSettingsUtils.isSettingComeFromNotes(getIntent());

        setContentView(2131493671);

        if (BarrierFreeHelper.isEnabled(this)) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        Intent intent = getIntent();
        // Because this check finishes the activity first, the fragment always gets a non-null
        // arguments bundle.
        if (intent == null || intent.getExtras() == null) {
            LogUtils2.log("UserInstructionsActivit", "onCreate intent or bundle is null, finish");
            finish();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        Uri data = getIntent().getData();
        if (data != null) {
            // The intent_data key is present only when the intent carried a data Uri.
            bundle.putParcelable("intent_data", data);
        }
        Fragment innerFragment = new UserInstructionsFragment();
        innerFragment.setArguments(bundle);
        // replace removes any fragment already in the container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(2131299119, innerFragment).commit();
    }
}
