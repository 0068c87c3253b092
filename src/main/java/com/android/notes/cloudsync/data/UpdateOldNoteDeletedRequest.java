/*
 * Carries a request made of an int update type and a list of meta ids.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class UpdateOldNoteDeletedRequest {
    public int updateType;

    public List<Integer> metaIds;
}
