/*
 * Hosts HistoryDetailFragment in a FrameLayout built in code and hands it the launching Intent.
 * When the Intent carries no extras, the activity finishes at once. The fragment is added only on
 * first creation; after recreation the fragment manager restores it into the container, which gets
 * back its saved id.
 */
package com.android.notes.historyversion;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.utils.AppLog;

import editorsupport.EditorMarker;

public class HistoryVersionDetailActivity extends FragmentActivity implements EditorMarker {
    private static final String KEY_CONTAINER_ID = "history_detail_container_id";
    /**
     * Stays View.NO_ID until onCreate restores or generates an id.
     */
    private int mContainerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so a launch without extras shows no content.
        if (getIntent() == null || getIntent().getExtras() == null) {
            AppLog.error("HistoryVersionDetailAct", "onCreate: getIntent() == null || getIntent().getExtras() == null");
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // A view built in code has no id, so one is generated and kept across recreation. The
        // transaction below refers to the container by it.
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER_ID, View.NO_ID);
        }
        if (mContainerId == View.NO_ID) {
            mContainerId = View.generateViewId();
        }
        container.setId(mContainerId);
        container.setBackgroundColor(this.getResources().getColor(R.color.color_f5f5f5));
        setContentView(container);

        // After recreation the fragment manager has already restored the fragment into this
        // container, so adding another one would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(container.getId()) != null) {
            return;
        }
        // 创建 Fragment 并传递 Intent
        HistoryDetailFragment fragment = HistoryDetailFragment.newInstance(getIntent());

        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so that onCreate reuses it instead of generating a new one.
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }
}
