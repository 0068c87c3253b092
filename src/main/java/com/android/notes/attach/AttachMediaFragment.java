package com.android.notes.attach;

import android.os.Bundle;

/**
 * The video tab of the attachment browser: the device's videos, sorted like the other tabs.
 */
public class AttachMediaFragment extends AttachListFragment {

    public static AttachMediaFragment newInstance() {
        AttachMediaFragment fragment = new AttachMediaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, TYPE_VIDEO);
        fragment.setArguments(args);
        return fragment;
    }
}
