/*
 * Checks how a meeting card span turns its record file into text through getRepresentation. The
 * record is looked up by its file name in the transfer text folder, and a name with no file behind
 * it gives an empty string.
 */
package com.android.notes.aitransfer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;

import com.android.notes.R;
import com.android.notes.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A meeting card in a note is exported as text from its record file: the summary, then the
 * transcript's speakers and paragraphs; a card whose record is gone exports an empty line.
 */
@RunWith(RobolectricTestRunner.class)
public class AITransferSpanTest {

    @Test
    public void theCardExportsItsRecordAsText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File record = new File(FileUtils.getInstance(app).getTransferTextPath(), "weekly.json");
        // Here the speaker's words sit under a content key, not text; the expected output below
        // shows they are still exported.
        Files.write(record.toPath(), ("[{\"type\":1,\"title\":\"Summary\",\"text\":\"Plans\"},"
                + "{\"type\":3,\"title\":\"Speaker 1\",\"content\":\"Hello all\"}]").getBytes(StandardCharsets.UTF_8));
        AITransferSpanData data = new AITransferSpanData();
        data.setOriginalFileName("weekly.json");
        AITransferSpan span = AITransferSpan.create(data);

        // Expected: the summary label joined to the summary text and a newline, then the speech
        // label and a newline, then the speaker title and the paragraph, each ending its own line.
        assertEquals(app.getString(R.string.txt_summary_description) + "Plans\n"
                + app.getString(R.string.txt_speech_text_desc) + "\nSpeaker 1\nHello all\n",
                span.getRepresentation(new SpannableString(""), 0));

        AITransferSpanData gone = new AITransferSpanData();
        gone.setOriginalFileName("missing.json");
        // No file named missing.json was written, so the span has nothing to export.
        assertEquals("", AITransferSpan.create(gone).getRepresentation(new SpannableString(""), 0));
    }
}
