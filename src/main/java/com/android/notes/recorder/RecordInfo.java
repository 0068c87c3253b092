package com.android.notes.recorder;

import android.text.TextUtils;

public class RecordInfo {
    public String sourcePath;
    public String resolvedPath;
    public String format;
    public int duration;
    public int width;
    public int height;
    public int bitRate;
    public boolean hdEnabled;
    public int channels;
    public int sampleRate;
    public int startTime;
    public int endTime;

    /**
     * The record span's place in the note text as read back from its saved tag: start and end
     * offsets, its number (index), the file name, the player state, drawn width, note level,
     * selection and play progress.
     */
    public int startPos;
    public int endPos;
    public String index;
    public String recordName;
    public int state;
    public int recordWidth;
    public int level;
    public boolean selected;
    public int progress;
    /** whether the recording is playing, and the skin of the note it is drawn on */
    public boolean playing;
    public int skin;

    /**
     * Returns null when sourcePath is empty. Otherwise the display name is computed once and
     * cached, so later changes to sourcePath are not seen.
     */
    public String getPath() {
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }
        if (!TextUtils.isEmpty(resolvedPath)) {
            return resolvedPath;
        }
        resolvedPath = RecordUtils.getDisplayNameFromFileName(sourcePath);
        return resolvedPath;
    }
}
