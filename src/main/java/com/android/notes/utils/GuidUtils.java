package com.android.notes.utils;

/**
 * New guids for notes, to-dos, folders and attachments, under this name; see {@link GuidGenerator}.
 */
public class GuidUtils extends GuidGenerator {

    public static String newGuid() {
        return generate();
    }

    public static String create() {
        return generate();
    }
}
