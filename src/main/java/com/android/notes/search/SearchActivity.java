/*
 * Concrete search screen that inflates activity_search and places a new SearchFragment into its
 * container, telling the fragment whether the activity is being restored from saved state.
 */
package com.android.notes.search;

import android.os.Bundle;

import com.vivo.vsync.sdk.R;

public class SearchActivity extends BaseSearchActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        searchFragment = new SearchFragment();
        searchFragment.setRestoredFromState(savedInstanceState != null);

        getSupportFragmentManager().beginTransaction().replace(R.id.container,
            searchFragment).commitNow();
    }
}
