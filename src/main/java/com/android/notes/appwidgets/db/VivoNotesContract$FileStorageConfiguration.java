package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

@Keep
public final class VivoNotesContract$FileStorageConfiguration implements BaseColumns{
    /**
     * Served by the notes authority, unlike the bill tables under notesbill, with path
     * file_storage_configuration.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.provider.notes/file_storage_configuration");
    public static final String FOLDER_NAME = "folder_name";
    public static final String RESOURCE_TYPE = "resource_type";
    public static final String ID = "_id";
}
