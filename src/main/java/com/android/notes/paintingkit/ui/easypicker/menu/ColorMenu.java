package com.android.notes.paintingkit.ui.easypicker.menu;

import android.content.Context;

import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.easypicker.toolview.ColorToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.MoreColorToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.SimpleToolView;
import com.android.notes.paintingkit.utils.PenUtils;

/**
 * The colour ring: back, the five preset colours (tool types 20000..20004) and the palette entry,
 * which opens the palette popup. A colour picked becomes the current pen's and the ring goes home.
 */
public class ColorMenu extends BaseMenu {
    public static final int TOOL_BACK = 10004;
    public static final int TOOL_PALETTE = 10005;

    private MoreColorToolView paletteTool;

    public ColorMenu(Context context) {
        super(context);
    }

    @Override
    protected void createTools() {
        SimpleToolView back = new SimpleToolView(context, TOOL_BACK);
        onToolClick(back, () -> menuListener.backHome());
        tools.add(back);
        for (int type = 20000; type <= 20004; type++) {
            final ColorToolView swatch = new ColorToolView(context, type);
            onToolClick(swatch, () -> pickColor(swatch.getColor()));
            tools.add(swatch);
        }
        paletteTool = new MoreColorToolView(context, TOOL_PALETTE);
        onToolClick(paletteTool, () -> menuListener.showToolPopup(paletteTool));
        tools.add(paletteTool);
    }

    private void pickColor(int color) {
        PenManager manager = PenManager.getInstance();
        int penType = manager.getCurrentPenType(context);
        manager.savePenColor(context, penType, color, "common", "");
        menuListener.backHomeAfterSelect(penType);
    }

    public MoreColorToolView getPaletteToolView() {
        return paletteTool;
    }

    @Override
    public void refreshTools() {
        super.refreshTools();
        refreshSelectedColor();
    }

    /** The swatch of the current pen's colour is selected; a palette colour selects the entry. */
    public void refreshSelectedColor() {
        PenData pen = PenManager.getInstance().getCurrentPen(context);
        boolean found = false;
        for (int i = 0; i < tools.size(); i++) {
            if (tools.get(i) instanceof ColorToolView) {
                ColorToolView swatch = (ColorToolView) tools.get(i);
                boolean same = pen != null && PenUtils.isSameColor(swatch.getColor(), pen.getColor());
                swatch.setSelect(same);
                found |= same;
            }
        }
        if (paletteTool != null) {
            paletteTool.setSelected(!found);
            paletteTool.refreshState();
        }
    }

    /** A colour picked in the palette popup (flag is the colour). */
    public void onPopupItemSelected(int flag) {
        pickColor(flag);
    }

    @Override
    public void release() {
        super.release();
        paletteTool = null;
    }
}
