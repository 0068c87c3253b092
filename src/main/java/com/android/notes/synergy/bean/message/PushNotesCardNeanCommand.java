/*
 * Wraps a SynergyNotesCardBean as a PUSH_NOTES_CARD_BEAN command, passing the bean to the
 * CommandMessage constructor as its payload.
 */
package com.android.notes.synergy.bean.message;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyNotesCardBean;

/**
 * The list-card state of the note (SynergyNotesCardBean JSON).
 */
public class PushNotesCardNeanCommand extends CommandMessage {
    public PushNotesCardNeanCommand(SynergyNotesCardBean bean) {
        super(SynergyConstants.Command.PUSH_NOTES_CARD_BEAN, bean);
    }
}
