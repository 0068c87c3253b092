package com.android.notes.aiwriter;

import android.app.Activity;

import com.android.notes.AiCreationOwner;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.ai.AIPadRootView;

/**
 * The tablet editor's AI writer: shows the AI panel (the editor's AIPadRootView) over the note's
 * content editor for the note screen that owns it, and closes it. A closed controller is
 * dismissed; the editor then builds a new one.
 */
public class AiWriterController {
    private final Activity activity;
    private final LinedEditText editor;
    private final AiCreationOwner owner;
    private final AIPadRootView rootView;
    private final Panel panel = new Panel();
    private boolean dismissed;

    public AiWriterController(Activity activity, LinedEditText editor, AiCreationOwner owner, AIPadRootView rootView) {
        this.activity = activity;
        this.editor = editor;
        this.owner = owner;
        this.rootView = rootView;
    }

    public void show() {
        if (rootView == null || activity == null || activity.isFinishing()) {
            return;
        }
        dismissed = false;
        rootView.setContent(editor);
        rootView.setCurNoteFragment(owner);
        rootView.showPanel(true);
    }

    public void closePanel() {
        dismissed = true;
        if (rootView != null) {
            rootView.hidePanel();
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /** The panel that this controller shows; null without a root view. */
    public Panel getPanel() {
        return rootView == null ? null : panel;
    }

    /** What the editor asks of the shown panel. */
    public class Panel {
        public boolean isShowing() {
            return !dismissed && rootView.isShowing();
        }

        /**
         * Past the input state (1) and without a finished answer the panel reserves no room
         * (getHeightAsContent is 0): its answer is still coming.
         */
        public boolean isGenerating() {
            return isShowing() && rootView.getPanelState() != 1 && rootView.getHeightAsContent() == 0;
        }

        /** Places the panel again under the editor's selection. */
        public void refresh() {
            if (isShowing()) {
                rootView.onContentChanged();
            }
        }
    }
}
