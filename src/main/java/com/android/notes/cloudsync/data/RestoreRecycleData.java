/*
 * Holds one recycled entry's id, content and last update time in public fields.
 */
package com.android.notes.cloudsync.data;

public class RestoreRecycleData {
    public int metaId;
    public String content;
    public String lastUpdateTime;
}
