package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyNoteData;

/**
 * The note being edited, with the files it refers to (SynergyNoteData JSON).
 */
public class PushNoteCommand extends CommandMessage {
    public PushNoteCommand(SynergyNoteData data) {
        super(SynergyConstants.Command.PUSH_NOTE, data);
    }
}
