package attachmentinsert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.attach.AttachListFragment;
import com.android.notes.attachment.bean.Attachment;

/**
 * Picks a file to insert into a note: lists the files of the requested kind (1 documents,
 * 2 voice files, 3 videos) and hands the tapped one back to the caller as the "attachment"
 * extra of the result.
 */
public class AttachmentInsertFragment extends AttachListFragment {

    public static final String EXTRA_ATTACHMENT = "attachment";

    public static AttachmentInsertFragment newInstance(int requestType) {
        AttachmentInsertFragment fragment = new AttachmentInsertFragment();
        Bundle args = new Bundle();
        int mediaType;
        if (requestType == 2) {
            mediaType = TYPE_VOICE;
        } else if (requestType == 3) {
            mediaType = TYPE_VIDEO;
        } else {
            mediaType = TYPE_DOC;
        }
        args.putInt(ARG_TYPE, mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachmentClick(Attachment attachment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_ATTACHMENT, attachment);
        data.setData(attachment.getUri());
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
