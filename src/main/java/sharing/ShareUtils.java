package sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sends documents (content Uris) to another app through the system chooser: one as ACTION_SEND,
 * several as ACTION_SEND_MULTIPLE.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";

    /** The MIME type of a file extension (FileUtils.mimeTypeMap), or any type when it is unknown. */
    public static String getMimeType(String extension) {
        Object type = extension == null ? null : FileUtils.mimeTypeMap.get(extension.toLowerCase(Locale.ROOT));
        return type instanceof String ? (String) type : "*/*";
    }

    public static void sendFiles(Activity activity, ArrayList<Uri> uris, String mimeType) {
        if (activity == null || uris == null || uris.isEmpty()) {
            return;
        }
        Intent send = new Intent();
        if (uris.size() > 1) {
            send.setAction(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        send.setType(mimeType);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            LogUtils2.e(TAG, "sendFiles: " + e);
        }
    }
}
