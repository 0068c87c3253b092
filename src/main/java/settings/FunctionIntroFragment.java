/*
 * Builds a fixed list of function introductions. One row is inflated per entry of the titles
 * array, given the title and summary at the same index, and appended to the list container in
 * array order.
 */
package settings;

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

/**
 * The function introduction page of FunctionIntroduceActivity: each of the app's functions with
 * a line on what it does (the arrays function_introduce_titles and function_introduce_summaries,
 * in the same order).
 */
public class FunctionIntroFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_function_intro, container, false);
        LinearLayout list = root.findViewById(R.id.function_intro_list);
        String[] titles = getResources().getStringArray(R.array.function_introduce_titles);
        String[] summaries = getResources().getStringArray(R.array.function_introduce_summaries);
        // The titles array sets the row count. The summaries array needs at least as many entries,
        // or summaries[i] throws ArrayIndexOutOfBoundsException; extra summaries are ignored.
        for (int i = 0; i < titles.length; i++) {
            // Passing the list as parent without attaching gives the row the container's layout
            // params before addView adds it.
            View row = inflater.inflate(R.layout.function_intro_item, list, false);
            ((TextView) row.findViewById(android.R.id.title)).setText(titles[i]);
            ((TextView) row.findViewById(android.R.id.summary)).setText(summaries[i]);
            list.addView(row);
        }
        return root;
    }
}
