package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyNoteInfo;

/**
 * The note's stick-top flag (in the SynergyNoteInfo JSON) changed on this side.
 */
public class StickTopCommand extends CommandMessage {
    public StickTopCommand(SynergyNoteInfo info) {
        super(SynergyConstants.Command.STICK_TOP, info);
    }
}
