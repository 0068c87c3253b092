package com.android.notes.handwritten.ui.page;

import android.os.Bundle;

import android.app.Activity;

import com.android.notes.R;

/** Shows a handwritten note's page images one at a time (PhotoPreviewFragment), with the intent's extras as its arguments. */
public class PhotoPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_7f0c0161);
        if (savedInstanceState == null) {
            PhotoPreviewFragment fragment = new PhotoPreviewFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.fragmentFrame, fragment).commit();
        }
    }
}
