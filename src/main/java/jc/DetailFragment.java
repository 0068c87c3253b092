/*
 * Reads the key and title from its arguments, shows the title and the saved value, then adds one
 * row per counting period. Each row is added empty at once, and its text is set later, when the
 * asynchronous count for that period comes back.
 */
package jc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.utils.InfoCollectionTools;

/**
 * One collected item's page (InfoCollectionDetailActivity, arguments info_key and info_title):
 * its title, the last value InfoCollectionTools saved for it (sensitive ones are stored masked)
 * and how often it was collected in each period InfoCollectionTools counts.
 */
public class DetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info_collection_detail, container, false);
        // With no arguments an empty Bundle is used, so the lookups return null instead of
        // failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String key = args.getString("info_key");
        ((TextView) root.findViewById(R.id.info_detail_title)).setText(args.getString("info_title"));
        // A null key gives an empty value, which shows the no-value string. The period loop below
        // also stops at once, so no count rows are added.
        String value = key == null ? "" : InfoCollectionTools.getSavedValue(key);
        ((TextView) root.findViewById(R.id.info_detail_value))
                .setText(TextUtils.isEmpty(value) ? getString(R.string.info_collection_no_value) : value);
        LinearLayout counts = root.findViewById(R.id.info_detail_counts);
        // Names are matched to Period values by index, so this array needs at least as many
        // entries as there are values.
        String[] periodNames = getResources().getStringArray(R.array.info_collection_periods);
        InfoCollectionTools.Period[] periods = InfoCollectionTools.Period.values();
        for (int i = 0; i < periods.length && key != null; i++) {
            TextView row = (TextView) inflater.inflate(R.layout.info_collection_item, counts, false);
            String periodName = periodNames[i];
            // The row is added before its count is known; the callback fills in its text.
            counts.addView(row);
            InfoCollectionTools.queryCountInPeriod(key, periods[i], count -> {
                // The count may come back after the fragment has left its activity. getString
                // needs an attached fragment, so late results are dropped.
                if (isAdded()) {
                    row.setText(getString(R.string.info_collection_count, periodName, count));
                }
            });
        }
        return root;
    }
}
