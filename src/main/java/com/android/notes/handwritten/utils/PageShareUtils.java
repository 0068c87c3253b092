package com.android.notes.handwritten.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.notes.R;
import com.android.notes.handwritten.data.HandwrittenFileProvider;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shares page images of a handwritten note through the system chooser: one image as
 * ACTION_SEND, several as ACTION_SEND_MULTIPLE.
 */
public class PageShareUtils {
    private static final String TAG = "PageShareUtils";

    private PageShareUtils() {
    }

    public static void share(Activity activity, String guid, String imagePath, String noteType) {
        share(activity, guid, Collections.singletonList(imagePath), noteType);
    }

    public static void share(Activity activity, String guid, List<String> imagePaths, String noteType) {
        // Returns without starting anything when there is no activity or no paths, which also
        // keeps uris.get(0) below from running on an empty list.
        if (activity == null || CollectionUtils2.isEmpty(imagePaths)) {
            return;
        }
        LogUtils2.debug(TAG, "share " + imagePaths.size() + " pages of " + guid + ", type " + noteType);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : imagePaths) {
            uris.add(HandwrittenFileProvider.getFileUri(path));
        }
        Intent send = new Intent();
        // Two or more uris go as a list extra; a single one goes as a plain stream extra, the form
        // ACTION_SEND takes.
        if (uris.size() > 1) {
            send.setAction(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        send.setType("image/*");
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.handwritten_share)));
    }
}
