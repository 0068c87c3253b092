/*
 * Carries one assistant request, filled through its setters before it runs. Running it builds a
 * result bundle that always holds the request id, does the work for the one supported type, and
 * hands the bundle to the callback. Saving the text goes through the notes content provider: with
 * a note id it updates that row, and without one it inserts a new row. Each failure, including a
 * parse or provider exception, is reported as code -1 with a message rather than thrown, so the
 * callback is still reached.
 */
package copilot;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.LogUtils2;
import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;

/**
 * One call of the system AI assistant on the notes' copilot service. It runs as a message
 * callback on the service's work thread (requestInputNoteData on the main thread) and answers
 * through the caller's callback.
 *
 * requestInputNoteData: the assistant's text (gptText, with its title) is saved as a note: a new
 * one, or the note named by id. The result carries requestId, code (0 or -1), msg and the note's
 * id.
 */
public class CopilotClientRequest implements Runnable {
    private static final String TAG = "CopilotClientRequest";
    /**
     * The only request type that does any work; every other type gets code -1.
     */
    private static final String TYPE_INPUT_NOTE_DATA = "requestInputNoteData";

    private String requestType;
    private String requestId;
    private String packageName;
    private String gptText;
    private String title;
    private String requester;
    private String guid;
    private String noteId;
    private String createTime;
    private IGptLinkCallback callback;
    private IGptLinkRequest gptLinkRequest;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /** The token its message carries, so the request's pending message can be found by its id. */
    public Object getMessageToken() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGptText(String gptText) {
        this.gptText = gptText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallback(IGptLinkCallback callback) {
        this.callback = callback;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGptLinkRequest(IGptLinkRequest gptLinkRequest) {
        this.gptLinkRequest = gptLinkRequest;
    }

    @Override
    public void run() {
        // The request id goes in first, so every result, success or failure, can be matched to its
        // request.
        Bundle result = new Bundle();
        result.putString("requestId", requestId);
        // Comparing from the constant also handles a null request type, which ends in the
        // unsupported branch.
        if (TYPE_INPUT_NOTE_DATA.equals(requestType)) {
            inputNoteData(result);
        } else {
            result.putInt("code", -1);
            result.putString("msg", "unsupported request: " + requestType);
        }
        // Without a callback the result is built and then dropped.
        if (callback != null) {
            callback.onResult(gptLinkRequest, true, result);
        }
    }

    private void inputNoteData(Bundle result) {
        // Null or empty text is refused before any database work, with code -1 and msg "empty
        // gptText".
        if (TextUtils.isEmpty(gptText)) {
            result.putInt("code", -1);
            result.putString("msg", "empty gptText");
            return;
        }
        // One timestamp serves both the modified time and, for a new note, the default creation
        // time.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // A missing title is stored as an empty string rather than null.
        values.put(VivoNotesContract.Note.NOTE_TITLE, title == null ? "" : title);
        values.put(VivoNotesContract.Note.CONTENT, gptText);
        // The same text goes into both content columns.
        values.put(VivoNotesContract.Note.NEW_CONTENT, gptText);
        values.put("curtimemillis", now);
        // The row is marked dirty after every save, whether inserted or updated.
        values.put(VivoNotesContract.Note.DIRTY, 1);
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        try {
            long id;
            // A note id means update, not insert; for example "42" updates the row whose id is 42,
            // and "abc" throws NumberFormatException, which the catch below turns into code -1.
            if (!TextUtils.isEmpty(noteId)) {
                id = Long.parseLong(noteId);
                int rows = resolver.update(VivoNotesContract.CONTENT_URI, values,
                        VivoNotesContract.Note.ID + "=?", new String[]{String.valueOf(id)});
                // No row matched, so the id named no existing note; for noteId "42" the msg is "no
                // note 42".
                if (rows <= 0) {
                    result.putInt("code", -1);
                    result.putString("msg", "no note " + noteId);
                    return;
                }
            } else {
                // The caller's creation time counts only for a new note, and a non-numeric value
                // fails the same way a bad note id does.
                values.put(VivoNotesContract.Note.CREATETIME,
                        TextUtils.isEmpty(createTime) ? now : Long.parseLong(createTime));
                Uri uri = resolver.insert(VivoNotesContract.CONTENT_URI, values);
                if (uri == null) {
                    result.putInt("code", -1);
                    result.putString("msg", "insert failed");
                    return;
                }
                // The new note's id is read from the last segment of the returned row URI.
                id = ContentUris.parseId(uri);
            }
            result.putInt("code", 0);
            result.putString("msg", "success");
            result.putString("id", String.valueOf(id));
            // The guid is handed back as it was given, null included.
            result.putString("guid", guid);
            LogUtils2.i(TAG, "inputNoteData from " + requester + "/" + packageName + " -> note " + id);
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "inputNoteData failed", e);
            result.putInt("code", -1);
            result.putString("msg", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Holds only the identifying fields; the text, title and creation time are left out.
     */
    @Override
    public String toString() {
        return "CopilotClientRequest{requestType=" + requestType + ", requestId=" + requestId
                + ", packageName=" + packageName + ", requester=" + requester + ", noteId=" + noteId
                + ", guid=" + guid + "}";
    }
}
