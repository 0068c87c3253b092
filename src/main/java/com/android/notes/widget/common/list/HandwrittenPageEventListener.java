package com.android.notes.widget.common.list;

/**
 * The hand-off (synergy) task of the page an editor host shows, which the host holds and hands on
 * to the synergy service.
 */
public class HandwrittenPageEventListener {
}
