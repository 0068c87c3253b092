package audio;

/**
 * An audio file on its way into a note: where it is, the name it is stored under in the notes'
 * audio folder, and its state (101 received).
 */
public class AudioSpanData {
    private final String mPath;
    private final String mContentName;
    private int mState;

    public AudioSpanData(String path, String contentName) {
        mPath = path;
        mContentName = contentName;
    }

    public String getPath() {
        return mPath;
    }

    public String getContentName() {
        return mContentName;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
