/*
 * Text command with one enabled switch shared by all instances, read and written through static
 * methods.
 */
package com.android.notes.command;

/**
 * Text command that carries a global enabled flag.
 */
public class ToggleTextCommand extends TextCommand {

    private static boolean enabled = false;
    
    protected ToggleTextCommand() {
        // Passes null, so mAttachedEditText starts out unset.
        super(null);
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setEnabled(boolean enabled) {
        ToggleTextCommand.enabled = enabled;
    }
}
