package com.android.notes.utils;

/**
 * The same log calls as LogUtils2, under this name; adds the names only these callers use.
 */
public class DebugLogger extends LogUtils2 {

}
