package com.android.notes;

import android.view.View;

import anchor.BarAnchorHelper;

/**
 * A note screen (the editor fragments) that hosts the AI creation panel: the panel, its root view,
 * the meeting sheet and the transfer spans reach the note through this.
 */
public interface AiCreationOwner {

    CreationHelper getAiCreationHelper();

    WriterManager getAiWriterManager();

    WindowController getWindowController();

    /** The note's background colour; the title icons turn white on a dark one. */
    int getBackgroundColor();

    /** Asks the note to redraw after a transfer span changed its summary. */
    BarAnchorHelper getRefreshCallback();

    /** The view the transfer sheet takes its width from. */
    View getTransferView();

    boolean isContentEmpty();

    CreationInfo getAiCreationInfo();

    /** The listener that opens this note's AI creation panel; null when the note opens none. */
    default aicreation.AiCreationManager.OnAiCreationListener getOnAiCreationListener() {
        return null;
    }

    /** The running creation of this note. */
    interface CreationHelper {
        String getCreationId();

        void setPanelExpanded(boolean expanded);

        void updateContentHeight(int height);
    }

    interface CreationInfo {
        String getCreationId();
    }

    /** The writer behind the result panel. */
    interface WriterManager {
        int getResultPageCount();

        void reset();
    }

    interface WindowController {
        WindowInfo getWindowInfo();
    }

    interface WindowInfo {
        /** The window's insets as the panel's position code reads them. */
        byte[] getInsetBytes();
    }
}
