package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;

/** The edit state of this side ("view", "edit" or "add"), as plain text. */
public class EditStateChangeCommand extends CommandMessage {
    public EditStateChangeCommand(String state) {
        super(SynergyConstants.Command.EDIT_STATE, null);
        this.message = state;
    }
}
