package r4;

import android.os.Environment;

/**
 * Where the file manager keeps deleted files; the AI search leaves them out.
 */
public final class PathConstants {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/.Delete";

    private PathConstants() {
    }
}
