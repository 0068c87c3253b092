package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;

/**
 * Asks the peer to push the note it has open.
 */
public class PushRequestNoteInfoCommand extends CommandMessage {
    public PushRequestNoteInfoCommand() {
        super(SynergyConstants.Command.REQUEST_NOTE_INFO, null);
    }
}
