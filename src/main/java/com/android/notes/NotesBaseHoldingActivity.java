package com.android.notes;

import androidx.fragment.app.FragmentActivity;

import com.vivo.common.BbkTitleView;

/**
 * Base of the secondary screens (settings pages, pickers, bill screens). The application's
 * lifecycle callbacks keep track of them like any other activity.
 */
public class NotesBaseHoldingActivity extends FragmentActivity {
    /** The screen's title bar (R.id.note_title in its layout), found by initTitleView. */
    protected BbkTitleView titleView;

    protected void initTitleView() {
        titleView = findViewById(R.id.note_title);
    }
}
