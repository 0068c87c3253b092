package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;

/** Whether this side's screen is on ("true" or "false"). */
public class ScreenStateCommand extends CommandMessage {
    public ScreenStateCommand() {
        super(SynergyConstants.Command.SCREEN_STATE, null);
    }

    public void setScreenState(boolean screenOn) {
        this.message = String.valueOf(screenOn);
    }
}
