/*
 * Holds a reply whose payload is one boolean flag, read through public fields.
 */
package com.android.notes.cloudsync.data;

public class SyncSupportRespBean {
    public int code;
    public String msg;
    public boolean data;
}
