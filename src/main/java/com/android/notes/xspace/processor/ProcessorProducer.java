/*
 * Maps a numeric note type to a new processor: 0 gives a text processor, 1 an image processor, and
 * any other value the fallback processor.
 */
package com.android.notes.xspace.processor;

import processors.ImageNoteProcessor;
import processors.NoteProcessor;
import processors.OtherNoteProcessor;
import processors.TextNoteProcessor;

public class ProcessorProducer {
    public static NoteProcessor createProcessor(int type) {
        if (type == 0) {
            return new TextNoteProcessor();
        } else if (type == 1) {
            return new ImageNoteProcessor();
        }
        return new OtherNoteProcessor();
    }
}
