/*
 * Shows the recycle-bin search screen: it supplies its layout and puts a new AnimViewBean fragment
 * into the container, flagging it when restored from saved state.
 */
package com.android.notes.search.recyclebin;

import android.os.Bundle;

import com.android.notes.search.BaseSearchActivity;
import com.vivo.vsync.sdk.R;

import recyclesearch.AnimViewBean;

public class RecycleBinSearchActivity extends BaseSearchActivity {

    @Override
    protected int getContentLayoutId() {
        return 2131492926;
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        searchFragment = new AnimViewBean();
        searchFragment.setRestoredFromState(savedInstanceState != null);
        // commitNow attaches the fragment before initFragment returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, searchFragment).commitNow();
    }
}
