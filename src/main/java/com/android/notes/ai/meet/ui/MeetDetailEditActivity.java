/*
 * Hosts MeetDetailEditFragment full screen. onCreate sets light status bar flags, creates the
 * fragment with the launching intent's extras as its arguments, and places it in the container;
 * back presses ask the fragment first.
 */
package com.android.notes.ai.meet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.vivo.vsync.sdk.R;

public class MeetDetailEditActivity extends FragmentActivity {

    private MeetDetailEditFragment mEditFragment;

    @Override
    public void onBackPressed() {
        // Back is swallowed when confirmExitIfEdited shows its dialog; otherwise the default back
        // handling runs.
        if (mEditFragment != null) {
            if (!mEditFragment.confirmExitIfEdited()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setContentView(2131492914);

        mEditFragment = new MeetDetailEditFragment();
        Intent intent = getIntent();
        if (null != intent) {
            Bundle args = intent.getExtras();
            mEditFragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mEditFragment)
                .commit();
    }
}
