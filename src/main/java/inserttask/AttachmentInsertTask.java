package inserttask;

import android.content.Context;
import android.net.Uri;
import android.widget.EditText;

import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.utils.FileUtils;

import java.io.File;

/**
 * Inserting a picked attachment: run() names the copy (after the type, keeping the original's
 * extension), has the subclass copy the picked file into the notes folder of that type, and keeps
 * the copy's path; onInsert then puts the span into the text.
 */
public abstract class AttachmentInsertTask {
    protected final Context context;
    protected final Uri uri;
    protected final String originName;
    protected final FileUtils.TYPE type;
    protected final BaseAttachSpan attachSpan;
    protected String fileName;
    private String targetPath;

    public AttachmentInsertTask(Context context, Uri uri, String originName, FileUtils.TYPE type, BaseAttachSpan span) {
        this.context = context;
        this.uri = uri;
        this.originName = originName;
        this.type = type;
        this.attachSpan = span;
    }

    /** Copies the picked file to filePath; returns the path copied to, or "" when it failed. */
    public abstract String copyToTarget(String filePath);

    public abstract boolean onInsert(EditText editText, boolean insertNewLine, boolean clear);

    /** The copy's path, or "" / null when the copy failed or has not run. */
    public String getTargetPath() {
        return targetPath;
    }

    /** Copies the picked file into the notes folder; call it off the main thread. */
    public void run() {
        fileName = FileUtils.createAttachFileName(context, originName, type);
        String folder = FileUtils.getInstance(context).getNotesResPath(".vivoNotes", type);
        targetPath = copyToTarget(folder + File.separator + fileName);
    }
}
