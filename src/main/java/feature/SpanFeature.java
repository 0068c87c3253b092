package feature;

import com.android.notes.utils.FileUtils;

/**
 * An attachment span's file: its kind and the key (file name) it is stored and shared under.
 */
public interface SpanFeature {

    FileUtils.TYPE getFileType();

    String getFileKey();
}
