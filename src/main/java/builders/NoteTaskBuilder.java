/*
 * Reading a note's row and sending its pictures and then the row runs inside the Callable that
 * build returns, and it blocks the calling thread. Each file goes through send, which hands a
 * read-only descriptor to the bound transfer service and waits on a latch until a callback answers
 * or the timeout passes. sendRow first writes the row as JSON to a cache file and deletes that
 * file once send returns. The first failed send ends the task.
 */
package builders;

import android.content.Context;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.android.notes.common.NoteTransferService;
import com.android.notes.common.TransferCallback;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasks.NoteTaskManager;
import tasks.TaskResult;

/**
 * Builds the move-out task of one note: its pictures (type 1, the file name as extra) and then
 * its row (as a JSON object of column values, extra "note") go to the main space's transfer
 * service that NoteTaskManager is bound to. The task's result is that of the row.
 */
public class NoteTaskBuilder {
    private static final String TAG = "XSpace_NoteTaskBuilder";
    public static final String EXTRA_NOTE = "note";
    public static final int TYPE_IMAGE = 1;
    private static final int VERSION = 1;
    /**
     * This is how long send waits for onSuccess or onFail before it reports "timeout".
     */
    private static final long TIMEOUT_SECONDS = 60;

    private final NotesCardBean bean;
    private final int type;

    public NoteTaskBuilder(NotesCardBean bean, int type) {
        this.bean = bean;
        this.type = type;
    }

    public Callable<TaskResult> build() {
        return () -> {
            Context context = ApplicationUtils.getApplication();
            // For id 42 the key is "note-42", and a picture "p.png" is sent under "note-42-p.png".
            String key = "note-" + bean.getId();
            JSONObject row = readRow(context, VivoNotesContract.Note.CONTENT_URI + "/" + bean.getId());
            if (row == null) {
                return new TaskResult(false, key, "no row");
            }
            String content = row.optString("content", "");
            // Because split drops trailing empty strings, "a__END_OF_PART__p.png__END_OF_PART__b"
            // gives ["a","p.png","b"], and the loop visits only index 1.
            String[] parts = content.split("__END_OF_PART__");
            // odd parts of the stored content are picture file names
            for (int i = 1; i < parts.length; i += 2) {
                File picture = new File(FileUtils2.getInstance(context).getPicturePath(".vivoNotes"), parts[i]);
                // A picture named in the content but missing on disk is skipped rather than
                // failing the task.
                if (picture.isFile()) {
                    TaskResult sent = send(key + "-" + parts[i], picture, parts[i], TYPE_IMAGE);
                    // Returning here means the row is never sent after one of its pictures failed.
                    if (!sent.isSuccess()) {
                        return sent;
                    }
                }
            }
            // The type passed to the constructor applies only to the row; pictures always go as
            // TYPE_IMAGE.
            return sendRow(context, key, row, EXTRA_NOTE, type);
        };
    }

    /** The row at this uri as a JSON object of its column values (blobs left out), or null. */
    public static JSONObject readRow(Context context, String uri) throws JSONException {
        // A null projection asks for every column. Only the first row is read, and
        // try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(cursor.getColumnName(i), JSONObject.NULL);
                        break;
                    default:
                        break;
                }
            }
            return row;
        }
    }

    /** Writes the row to a cache file and sends it under this key. */
    public static TaskResult sendRow(Context context, String key, JSONObject row, String extra, int type) {
        // The name comes from the key's hash, which can be negative, giving names such as
        // "moveout--17.json".
        File file = new File(context.getCacheDir(), "moveout-" + key.hashCode() + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(row.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null".
            return new TaskResult(false, key, String.valueOf(e.getMessage()));
        }
        try {
            return send(key, file, extra, type);
        } finally {
            // It is safe to delete here because send has already returned, so the descriptor is
            // closed and the answer, failure or timeout is known.
            file.delete();
        }
    }

    /** Sends one file and waits for the receiving side's answer. */
    public static TaskResult send(String key, File file, String extra, int type) {
        NoteTransferService service = NoteTaskManager.getInstance().getTransferService();
        if (service == null) {
            return new TaskResult(false, key, "not bound");
        }
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals; it carries the callback's result back to this thread.
        final TaskResult[] result = new TaskResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            service.transferData(descriptor, key, extra, type, VERSION, true, new TransferCallback.Stub() {
                @Override
                public void onSuccess(String sentKey, int sentType, String answer) {
                    // The result carries the caller's key, not the sentKey the service reports
                    // back.
                    result[0] = new TaskResult(true, key, answer);
                    done.countDown();
                }

                @Override
                public void onFail(int errorCode, String errorMsg, String failExtra) {
                    // For example, onFail(3, "busy", ...) gives the message "3 busy".
                    result[0] = new TaskResult(false, key, errorCode + " " + errorMsg);
                    done.countDown();
                }
            });
            // await returns false when neither callback ran within the timeout. A callback that
            // arrives later still sets result[0], but that value is never read.
            if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return new TaskResult(false, key, "timeout");
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "send " + key + " failed: " + e);
            return new TaskResult(false, key, String.valueOf(e.getMessage()));
        } finally {
            close(descriptor);
        }
        // It is reached only after a callback counted the latch down, so result[0] has been set.
        return result[0];
    }

    private static void close(ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Exception e) {
                // A failed close is only logged, so the result already decided stands.
                LogUtils2.error(TAG, "close failed: " + e);
            }
        }
    }
}
