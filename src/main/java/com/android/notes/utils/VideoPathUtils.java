package com.android.notes.utils;

import android.content.Context;

/**
 * Where a note's video attachments are stored: the ".vivoNotes" folder of the video directory.
 */
public class VideoPathUtils {
    private static final String VIDEO_FOLDER = ".vivoNotes";

    public static String getVideoPath(Context context, String fileName) {
        return FileUtils.getInstance(context).getNotesResPath(VIDEO_FOLDER, FileUtils.TYPE.TYPE_VIDEO) + "/" + fileName;
    }
}
