package k3;

import android.text.TextUtils;

import com.android.notes.db.data.AttachmentBean;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an audio clip attached to a note: its attachment bean (the file's name and download
 * state), the name and title it is shown with, the note color it is drawn in, and its play state.
 */
public class AudioSpanData {
    private static final String TAG = "AudioSpanData";
    private static final String AUDIO_FOLDER = ".vivoNotes";

    private AttachmentBean attachmentBean = new AttachmentBean();
    private String displayName;
    private String title;
    private int colorIndex;
    private int state;

    public AttachmentBean getAttachmentBean() {
        return attachmentBean;
    }

    public void setAttachmentBean(AttachmentBean attachmentBean) {
        this.attachmentBean = attachmentBean;
    }

    /** The name shown for the clip; its file name while none was set. */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        String name = attachmentBean != null ? attachmentBean.getName() : null;
        return name == null ? "" : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    /** The line under the title on an attachment card: the clip's shown name. */
    public String getContent() {
        return getDisplayName();
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFileName(String fileName) {
        attachmentBean.setName(fileName);
    }

    /** The clip's file: its name in the notes' audio folder. */
    public String getFilePath() {
        return FileUtils.getInstance(ApplicationUtils.getApplication())
                .getNotesResPath(AUDIO_FOLDER, FileUtils.TYPE.TYPE_AUDIO) + "/" + attachmentBean.getName();
    }

    /** The clip's own fields of the JSON it is saved with (the span adds file name, name and alt). */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("title", title);
            json.put("updatetime", attachmentBean.getUpdateTime());
        } catch (JSONException e) {
            LogUtils2.exception(TAG, "toJson: ", e);
        }
        return json;
    }

    private String duration;
    private String extension;
    private long fileSize;

    /** The clip's file name in the notes' audio folder. */
    public void setName(String name) {
        attachmentBean.setName(name);
    }

    public void setShowName(String showName) {
        setDisplayName(showName);
    }

    public void setUpdateTime(long updateTime) {
        attachmentBean.setUpdateTime(updateTime);
    }

    /** The note skin the clip is drawn on. */
    public void setNoteSkinBg(int noteSkinBg) {
        colorIndex = noteSkinBg;
    }

    /** The clip's length in milliseconds, as the media file tells it (null when unknown). */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
