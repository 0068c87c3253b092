/*
 * Hosts the attachment-insert screen: it reads the request type from the launching intent and
 * shows the matching fragment in the holder view.
 */
package com.android.notes.attachment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.utils.BundleUtils;

import attachmentinsert.AttachmentInsertFragment;

public class AttachmentInsertActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493671);
        // Falls back to request type 1 when the intent carries no such extra.
        int requestType = BundleUtils.getIntExtra(getIntent(), "attachment_request_type", 1);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.holder_view, AttachmentInsertFragment.newInstance(requestType))
                .commit();
    }
}
