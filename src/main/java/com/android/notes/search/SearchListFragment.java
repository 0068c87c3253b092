package com.android.notes.search;

import androidx.fragment.app.Fragment;

/**
 * The search page's list of results, as the split search holds it in its main pane.
 */
public abstract class SearchListFragment extends Fragment {
}
