package com.android.notes;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the secondary screens (settings pages, pickers, bill screens). The application's
 * lifecycle callbacks keep track of them like any other activity.
 */
public class NotesBaseHoldingActivity extends FragmentActivity {
}
