/*
 * Builds the tape's pattern ring: back at index 0, then one PatternToolView per tape pattern,
 * capped at five. A tap stores the pattern index for the tape (pen type 100) and takes the ring
 * home, and updatePenSize marks the swatch whose index matches the tape's.
 */
package com.android.notes.paintingkit.ui.easypicker.menu;

import android.content.Context;

import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.easypicker.toolview.PatternToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.SimpleToolView;

/**
 * The tape's ring: back and the tape patterns (tool types 30000..30004); the pattern picked is
 * the tape's and the ring goes home.
 */
public class PropertyMenu extends BaseMenu {
    public PropertyMenu(Context context) {
        super(context);
    }

    @Override
    protected void createTools() {
        SimpleToolView back = new SimpleToolView(context, ColorMenu.TOOL_BACK);
        onToolClick(back, () -> menuListener.backHome());
        tools.add(back);
        // For example, three patterns give three swatches of types 30000 to 30002; ten patterns
        // still give five.
        int count = Math.min(PenData.getTapePatterns().size(), 5);
        for (int i = 0; i < count; i++) {
            final PatternToolView pattern = new PatternToolView(context, 30000 + i);
            // Copied into a final local so each handler keeps its own index.
            final int index = i;
            onToolClick(pattern, () -> {
                PenManager.getInstance().setTapePatternIndex(context, index);
                menuListener.backHomeAfterSelect(100);
            });
            tools.add(pattern);
        }
    }

    @Override
    public void refreshTools() {
        super.refreshTools();
        updatePenSize();
    }

    /** The tape's pattern is shown selected. */
    public void updatePenSize() {
        // With no tape pen data, every swatch is unselected; the loop starts after back.
        PenData tape = PenManager.getInstance().getPenData(context, 100);
        for (int i = 1; i < tools.size(); i++) {
            PatternToolView pattern = (PatternToolView) tools.get(i);
            pattern.setSelect(tape != null && pattern.getPatternIndex() == tape.getPatternIndex());
        }
    }
}
