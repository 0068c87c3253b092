/*
 * Builds the favourites ring from PenManager's favourite list. The back view is made once in
 * createTools; each updateFavorites then rebuilds tools with back at index 0, followed by a
 * freshly made favourite brush per entry. refreshTools and resetState rely on that layout, walking
 * tools from index 1 and treating every view after back as a favourite brush.
 */
package com.android.notes.paintingkit.ui.easypicker.menu;

import android.content.Context;

import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.common.entity.PenFavoriteList;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.easypicker.toolview.FavoriteBrushToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.SimpleToolView;
import com.android.notes.paintingkit.utils.PenUtils;

/**
 * The favourites ring: back and one brush per favourite pen. A favourite picked becomes the
 * current pen (type, colour, alpha and size) and the ring goes home.
 */
public class FavoriteMenu extends BaseMenu {
    private SimpleToolView back;

    public FavoriteMenu(Context context) {
        super(context);
    }

    @Override
    protected void createTools() {
        // Reuses the colour ring's back type.
        back = new SimpleToolView(context, ColorMenu.TOOL_BACK);
        onToolClick(back, () -> menuListener.backHome());
        updateFavorites();
    }

    /** One brush per favourite, in the favourites' order. */
    public void updateFavorites() {
        // Does nothing before createTools or after release.
        if (back == null) {
            return;
        }
        tools.clear();
        tools.add(back);
        PenFavoriteList list = PenManager.getInstance().getFavoriteList(context);
        for (int i = 0; i < list.size(); i++) {
            final FavoriteBrushToolView brush = new FavoriteBrushToolView(context, list.get(i).getPenType());
            brush.setIndex(i);
            brush.setBrushStyle(list.get(i));
            // The night mode is copied only when the brush is built.
            brush.setNightMode(nightMode);
            // The index is read when the tap happens, not captured when the brush is built.
            onToolClick(brush, () -> apply(brush.getIndex()));
            tools.add(brush);
        }
    }

    private void apply(int index) {
        PenManager manager = PenManager.getInstance();
        PenFavoriteList list = manager.getFavoriteList(context);
        // The list is re-read when the tap happens; an index past the end of a shrunken list is
        // ignored.
        if (index < 0 || index >= list.size()) {
            return;
        }
        PenData pen = list.get(index);
        manager.switchPen(context, pen.getPenType());
        manager.setPenColor(context, pen.getPenType(), pen.getColor());
        manager.setPenAlpha(context, pen.getPenType(), pen.getAlpha());
        manager.setPenSize(context, pen.getPenType(), pen.getSizeLevel(), pen.getSizeProgress(), pen.getPenSize());
        menuListener.backHomeAfterSelect(pen.getPenType());
    }

    @Override
    public void refreshTools() {
        super.refreshTools();
        PenData current = PenManager.getInstance().getCurrentPen(context);
        PenFavoriteList list = PenManager.getInstance().getFavoriteList(context);
        // Starts after back; the cast holds because updateFavorites adds only favourite brushes
        // after it.
        for (int i = 1; i < tools.size(); i++) {
            FavoriteBrushToolView brush = (FavoriteBrushToolView) tools.get(i);
            int index = brush.getIndex();
            // The bound check covers a favourite list that has shrunk since the brushes were
            // built; such brushes end up unselected.
            brush.setToolSelected(index < list.size() && PenUtils.isSamePen(list.get(index), current));
        }
    }

    /** Back to no selection, as on a fresh show. */
    public void resetState() {
        for (int i = 1; i < tools.size(); i++) {
            tools.get(i).setToolSelected(false);
        }
    }

    @Override
    public void release() {
        super.release();
        back = null;
    }
}
