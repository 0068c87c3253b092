/*
 * Closes the owning preference's dialog when run, but only if a dialog is still set and showing,
 * so a delayed post after an earlier dismissal does nothing.
 */
package com.android.notes.setting.preference;

class DismissRunnable  implements java.lang.Runnable {
    final NoteListPreferenceOS40 owner;

    DismissRunnable(NoteListPreferenceOS40 owner) {
        this.owner = owner;
    }

    public void run() {
        if ((owner.dialog != null) && (owner.dialog.isShowing())) {
            owner.dialog.dismiss();
        }
    }

}
