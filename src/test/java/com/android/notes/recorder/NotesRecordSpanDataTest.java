package com.android.notes.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K1: a record card's summary stays as it is when it is checked for being empty. */
@RunWith(RobolectricTestRunner.class)
public class NotesRecordSpanDataTest {
    @Test
    public void checkingTheSummaryLeavesItsText() {
        NotesRecordSpanData data = new NotesRecordSpanData();
        data.recordTextSummarySpanned = new SpannableStringBuilder("Buy milk");
        assertFalse(data.isRecordTextSummaryEmpty());
        assertFalse(data.isRecordTextSummaryEmpty());
        assertEquals("Buy milk", data.recordTextSummarySpanned.toString());
    }
}
