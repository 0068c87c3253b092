package com.android.notes.cloudmanager.fragment;

import com.android.notes.R;

/**
 * The cloud bin: notes deleted in the cloud, kept there 60 days. A restored note goes back to the
 * cloud notes (a sync then brings it to this phone); a deleted one is gone for good.
 */
public class RecycleBinFragment extends NotesFragment {

    public RecycleBinFragment() {
        fragmentType = CLOUD_FRAGMENT_TYPE.TYPE_NOTE_RECYCLER;
    }

    @Override
    protected String listType() {
        return "note_recycle";
    }

    @Override
    public int getTitleRes() {
        return R.string.cloud_tab_notes;
    }
}
