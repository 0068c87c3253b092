/*
 * Hosts the flip to-do screen. The activity sets a container layout and, on a fresh start, places
 * a FlipListFragment into it. After recreation the fragment manager restores the earlier fragment,
 * so no second copy is added.
 */
package com.android.notes.flip;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.notes.R;

public class FlipActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_flip_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new FlipListFragment is built only when savedInstanceState
        // holds no earlier state.
        if (savedInstanceState == null) {
            FlipListFragment flipListFragment = new FlipListFragment();
            fragmentManager.beginTransaction().replace(R.id.flip_fragment_container, flipListFragment).commit();
        }

    }
}
