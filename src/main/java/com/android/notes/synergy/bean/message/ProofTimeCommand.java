package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;

/** This side's clock (milliseconds, as text), for the peer to work out the offset. */
public class ProofTimeCommand extends CommandMessage {
    public ProofTimeCommand() {
        super(SynergyConstants.Command.PROOF_TIME, null);
        this.message = String.valueOf(System.currentTimeMillis());
    }
}
