/*
 * Builds one tappable row per entry of two parallel string arrays and opens the detail screen for
 * the tapped entry. Each row's click passes on the fragment's own arguments together with that
 * entry's key and title.
 */
package jc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.setting.infocollection.InfoCollectionDetailActivity;

/**
 * The collected personal information checklist of InfoCollectionChecklistActivity: one row for
 * each item InfoCollectionTools records (info_collection_keys, titled by
 * info_collection_titles); a row opens that item's detail page with its info_key and info_title.
 */
public class ChecklistFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info_collection, container, false);
        LinearLayout list = root.findViewById(R.id.info_collection_list);
        // The titles array must have at least as many entries as keys, since both are read at the
        // same index i.
        String[] keys = getResources().getStringArray(R.array.info_collection_keys);
        String[] titles = getResources().getStringArray(R.array.info_collection_titles);
        for (int i = 0; i < keys.length; i++) {
            // Rows are inflated unattached (false) and then added by hand, so each gets the list's
            // layout params without being added twice.
            TextView row = (TextView) inflater.inflate(R.layout.info_collection_item, list, false);
            row.setText(titles[i]);
            // Copying into per-row locals gives each click lambda its own effectively final key
            // and title.
            String key = keys[i];
            String title = titles[i];
            row.setOnClickListener(v -> openDetail(key, title));
            list.addView(row);
        }
        return root;
    }

    private void openDetail(String key, String title) {
        Intent intent = new Intent(requireContext(), InfoCollectionDetailActivity.class);
        if (getArguments() != null) {
            // The arguments are copied in first, so the info_key and info_title put after them
            // replace any extras of the same name.
            intent.putExtras(getArguments());
        }
        intent.putExtra("info_key", key);
        intent.putExtra("info_title", title);
        startActivity(intent);
    }
}
