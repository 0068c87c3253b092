package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyFile;

import java.util.ArrayList;

/**
 * Asks the peer for the files of the note that are missing here (SynergyFile list JSON).
 */
public class PullFileCommand extends CommandMessage {
    public PullFileCommand(long noteId, ArrayList<SynergyFile> files) {
        super(SynergyConstants.Command.PULL_FILE, files);
        this.currentNoteId = noteId;
    }
}
