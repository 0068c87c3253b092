package com.android.notes.widget.ai;

import aicommand.AICommand;

/** Where a command picked from the suggestions or the history goes. */
public class AICommandChooser {
    public interface OnChooseListener {
        void onChoose(AICommand command);
    }
}
