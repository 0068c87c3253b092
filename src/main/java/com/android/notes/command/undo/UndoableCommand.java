/*
 * Contract for commands that CommandQueue undoes with unExecute and redoes with reExecute.
 */
package com.android.notes.command.undo;

public interface UndoableCommand {
	public void unExecute();

	public void reExecute();
}
