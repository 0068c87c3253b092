/*
 * Builds a document screen header by inflating two layouts into this frame and styling the main
 * title. On split-layout devices it also sets up a secondary toolbar with a details menu item and
 * subscribes to a modal-state monitor. Whenever the monitor's state or the edit-mode flag changes,
 * either the content container or the split toolbar is shown, and neither is shown in edit mode.
 * Configuration changes ask the monitor to refresh, which can re-run that visibility logic.
 */
package com.android.notes.documents;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.VToolbarInternal;

import com.vivo.connect.R;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ModalStateMonitor;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.widget.NotesVToolbar;

public class DocumentTitleLayout extends FrameLayout {
    /**
     * Stays null on devices without the split layout, so every use of it is null-checked.
     */
    private NotesVToolbar splitToolbar;
    private boolean editMode;
    /**
     * Its listener is registered only on split-layout devices, but setIsEditModal still reads its
     * active state on every device.
     */
    private final ModalStateMonitor editModeHelper = new ModalStateMonitor();
    private ViewGroup contentContainer;

    public DocumentTitleLayout(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr instead of 0.
        this(context, attrs, -1);
    }

    public DocumentTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, 2131493748, this);
        inflate(context, 2131493729, this);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        FontUtils.applyDefaultFontToTextView((TextView) findViewById(R.id.main_toolbar_title), FontUtils.FontWeight.LEGACY_W850);
        if (DeviceTypeChecker.isSplitLayoutDevice()) {
            splitToolbar = (NotesVToolbar) findViewById(R.id.split_toolbar);
            int s = ResourceUtils2.getInteger(2131361892);
            splitToolbar.U(ResourceUtils2.createMenuIcon(ResourceUtils2.getDimension(2131168637), s,
                    2131101924, ResourceUtils2.getSymbolText(2131757591,
                            2131757651), 2131233686), R.id.action_details);
            splitToolbar.y1(R.id.action_details,
                    getContext().getString(2131755167));
            splitToolbar.setMainTitleViewCenter(false);
            // The monitor now calls updateViewVisibility with its current active state whenever
            // that state changes.
            editModeHelper.setOnStateChangeListener(this::updateViewVisibility);
        }
    }

    private void updateViewVisibility(boolean isAlive) {
        if (isAlive) {
            // Active monitor: the content container shows unless in edit mode, and the split
            // toolbar is always hidden.
            contentContainer.setVisibility(editMode ? GONE : VISIBLE);
            if (splitToolbar != null) {
                splitToolbar.setVisibility(GONE);
            }
        } else {
            // Inactive monitor: the container is hidden, and the split toolbar shows unless in
            // edit mode.
            contentContainer.setVisibility(GONE);
            if (splitToolbar != null) {
                splitToolbar.setVisibility(editMode ? GONE : VISIBLE);
            }
        }
    }

    public NotesVToolbar getSpiltTitle() {
        return splitToolbar;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        editModeHelper.refresh();
    }

    /**
     * Stores the flag first, because updateViewVisibility reads the field rather than taking it as
     * a parameter.
     */
    public void setIsEditModal(boolean editMode) {
        this.editMode = editMode;
        updateViewVisibility(editModeHelper.isActive());
    }

    public void setMenuItemClickListener(VToolbarInternal.d_2 listener) {
        if (splitToolbar != null) {
            splitToolbar.setMenuItemClickListener(listener);
        }
    }
}
