/*
 * Builds a REQUEST_NOTE_VERSION command that carries this app's version code in the public field
 * mAPPVersionCode, read from the package manager at construction.
 */
package com.android.notes.synergy.bean.message;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.notes.NotesBaseApplication;
import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.bean.CommandMessage;

/** This side's app version code, so the peer knows which commands it understands. */
public class PushRequestNoteVersionCommand extends CommandMessage {
    public int mAPPVersionCode;

    public PushRequestNoteVersionCommand() {
        super(SynergyConstants.Command.REQUEST_NOTE_VERSION, null);
        Context context = NotesBaseApplication.getInstance();
        try {
            // The cast keeps only the low 32 bits of the long version code; a failed package
            // lookup leaves 0.
            mAPPVersionCode = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            mAPPVersionCode = 0;
        }
    }
}
