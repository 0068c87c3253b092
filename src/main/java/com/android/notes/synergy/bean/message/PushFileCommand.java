package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyFile;

import java.io.File;

/**
 * One file of the note (its SynergyFile JSON). file is the local copy: on the sending side the
 * file to send, on the receiving side the temporary file the link stored it in; it does not travel
 * in the message itself.
 */
public class PushFileCommand extends CommandMessage {
    public transient File file;

    public PushFileCommand(long noteId, SynergyFile synergyFile) {
        super(SynergyConstants.Command.PUSH_FILE, synergyFile);
        this.currentNoteId = noteId;
        this.file = synergyFile == null || synergyFile.absolutePath == null ? null : new File(synergyFile.absolutePath);
    }
}
