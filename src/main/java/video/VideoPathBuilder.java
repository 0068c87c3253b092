package video;

/** The stored path of a video attachment. */
public class VideoPathBuilder {
    private String mPath;

    public VideoPathBuilder setPath(String path) {
        mPath = path;
        return this;
    }

    public String getPath() {
        return mPath;
    }
}
