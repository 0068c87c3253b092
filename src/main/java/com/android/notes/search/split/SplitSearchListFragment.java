package com.android.notes.search.split;

import com.android.notes.search.SearchFragment;

import host.SearchHost;

/**
 * The results of the split search: a plain note opens beside them; a locked note opens in the
 * editor, which asks for the password.
 */
public class SplitSearchListFragment extends SearchFragment {

    @Override
    protected void openNote(long id, boolean encrypted) {
        if (!encrypted && getActivity() instanceof SearchHost) {
            ((SearchHost) getActivity()).getPresenter().openNote(id, getKeyword());
        } else {
            super.openNote(id, encrypted);
        }
    }
}
