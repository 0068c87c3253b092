package com.android.notes.widget.ai;

/** The command and text a note's AI creation panel held when it closed. */
public class SavedSelection {
    private final String commandName;
    private final String inputText;

    public SavedSelection(String commandName, String inputText) {
        this.commandName = commandName;
        this.inputText = inputText;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getInputText() {
        return inputText;
    }
}
