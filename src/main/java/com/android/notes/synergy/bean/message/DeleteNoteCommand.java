package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyNoteInfo;

/**
 * The note (as SynergyNoteInfo JSON) was deleted on this side.
 */
public class DeleteNoteCommand extends CommandMessage {
    public DeleteNoteCommand(SynergyNoteInfo info) {
        super(SynergyConstants.Command.DELETE_NOTE, info);
    }
}
