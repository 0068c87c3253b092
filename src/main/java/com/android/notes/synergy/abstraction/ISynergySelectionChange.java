/*
 * Callback contract notified when the editor's selection or cursor position changes.
 */
package com.android.notes.synergy.abstraction;

public interface ISynergySelectionChange {

    /**
     * 选区/光标位置变化时回调
     */
    void selectionChange();
}
