package com.android.notes.historyversion;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.utils.AppLog;

import editorsupport.EditorMarker;

/**
 * Hosts HistoryDetailFragment, which receives the whole launching Intent.
 */
public class HistoryVersionDetailActivity extends FragmentActivity implements EditorMarker {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there are no note GUIDs to show, so the activity closes at once.
        if (getIntent() == null || getIntent().getExtras() == null) {
            AppLog.error("HistoryVersionDetailAct", "onCreate: getIntent() == null || getIntent().getExtras() == null");
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // A view built in code has no id, so one is generated. The transaction below refers to the
        // container by it.
        container.setId(View.generateViewId());
        container.setBackgroundColor(this.getResources().getColor(R.color.color_f5f5f5));
        setContentView(container);

        // 创建 Fragment 并传递 Intent
        HistoryDetailFragment fragment = HistoryDetailFragment.newInstance(getIntent());

        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .commit();
    }
}
