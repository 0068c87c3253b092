package processors;

import android.text.TextUtils;

import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a received attachment into its folder under the name in extra (a name that already
 * exists is replaced: it is the same attachment sent again). The result is the name.
 */
abstract class AttachmentNoteProcessor implements NoteProcessor {
    private static final String TAG = "XSpace_AttachmentProcessor";

    protected abstract String targetDir();

    @Override
    public void process(String key, String path, String extra, int version, TransferResultListener listener) {
        if (TextUtils.isEmpty(extra) || extra.contains("/")) {
            listener.onFail(ERROR_READ, "bad file name", extra);
            return;
        }
        File source = new File(path);
        if (!source.isFile()) {
            listener.onFail(ERROR_READ, "no file", extra);
            return;
        }
        File dir = new File(targetDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            listener.onFail(ERROR_STORE, "cannot create " + dir, extra);
            return;
        }
        try {
            Files.copy(source.toPath(), new File(dir, extra).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LogUtils2.error(TAG, "copy " + key + " failed: " + e);
            listener.onFail(ERROR_STORE, String.valueOf(e.getMessage()), extra);
            return;
        }
        listener.onSuccess(extra);
    }
}
