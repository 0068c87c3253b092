/*
 * Builds the home ring's tool views and keeps them in step with PenManager. createTools makes the
 * arc brushes and the undo, redo, colour and favourite entries, and routes each tap to
 * menuListener. rebuildTools then flattens all of them into the inherited tools list. The refresh
 * and update methods read the current pen type, each pen's data and the favourite list from
 * PenManager and push them into the views. The action views are null before createTools and after
 * release, so the methods that touch them check first, and pageType must be set before createTools
 * runs.
 */
package com.android.notes.paintingkit.ui.easypicker.menu;

import android.content.Context;

import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.common.entity.PenFavoriteList;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.ColorBrushToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.EraserToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.FavoriteBrushToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.FavoriteToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.LassoToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.MoreColorToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.ShadowToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.SimpleToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.TapeToolView;

import java.util.ArrayList;
import java.util.List;

/**
 * The easy picker's home ring. Its brushes (the five pens, the tape on the handwriting page, the
 * eraser and the lasso) stand in the shadow arc, the current one raised; a tap on another brush
 * switches to it, a tap on the current one opens its popup. Around them: undo and redo, the
 * colour entry (to the colour menu), the favourites entry (to the favourite menu) and, while the
 * favourites are expanded, the favourite pens themselves.
 */
public class BrushMenu extends BaseMenu {
    /** Tool types of the ring's actions. */
    public static final int TOOL_UNDO = 10000;
    /**
     * The action types 10000 to 10003 differ from the brush types this ring uses (1 to 8 and 100)
     * and from ColorMenu's 10004 and 10005, so each tool type picks out one tool.
     */
    public static final int TOOL_REDO = 10001;
    public static final int TOOL_COLOR = 10002;
    public static final int TOOL_FAVORITE = 10003;

    /**
     * Brushes are kept in arc order and shared live through getBrushes; favoriteBrushes reuses its
     * views across updates, with the view at index i showing favourite i.
     */
    private final List<ShadowToolView> brushes = new ArrayList<>();
    private final List<FavoriteBrushToolView> favoriteBrushes = new ArrayList<>();
    private SimpleToolView undoTool;
    private SimpleToolView redoTool;
    private MoreColorToolView colorTool;
    private FavoriteToolView favoriteTool;
    /**
     * The eraser is also held in brushes; it is kept separately because its type can switch
     * between 6 and 7.
     */
    private EraserToolView eraserTool;
    /**
     * Only createTools reads this, so it must be set before the tools are built.
     */
    private int pageType;
    /**
     * rotationAngle and scrolled are only stored and returned here; nothing in this class acts on
     * them.
     */
    private float rotationAngle;
    private boolean scrolled;
    /**
     * While this is true, rebuildTools appends the favourite brushes after the favourite entry.
     */
    private boolean favoriteExpanded;
    private boolean specialPenMode;

    public BrushMenu(Context context) {
        super(context);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    protected void createTools() {
        PenManager manager = PenManager.getInstance();
        // Pen types 1 to 5 come first, then the tape (type 100) only when pageType is 1. For
        // example, pageType 0 gives the five pens, the eraser and the lasso: seven brushes.
        for (int type = 1; type <= 5; type++) {
            brushes.add(new ColorBrushToolView(context, type));
        }
        if (pageType == 1) {
            brushes.add(new TapeToolView(context, 100));
        }
        // The eraser is type 6 when isMediumEraser is true, else type 7; selectTool and
        // getHiddenBrushes later switch between the two.
        eraserTool = new EraserToolView(context, manager.isMediumEraser(context) ? 6 : 7);
        brushes.add(eraserTool);
        brushes.add(new LassoToolView(context, 8));
        for (ShadowToolView brush : brushes) {
            final ShadowToolView tool = brush;
            onToolClick(tool, () -> {
                // Selection is read when the tap happens: a tap on the selected brush opens its
                // popup, and a tap on any other brush asks the listener to switch to that brush's
                // type.
                if (tool.isToolSelected()) {
                    menuListener.showToolPopup(tool);
                } else {
                    menuListener.switchPen(tool.getToolType());
                }
            });
        }
        undoTool = new SimpleToolView(context, TOOL_UNDO);
        onToolClick(undoTool, () -> menuListener.undo());
        redoTool = new SimpleToolView(context, TOOL_REDO);
        onToolClick(redoTool, () -> menuListener.redo());
        colorTool = new MoreColorToolView(context, TOOL_COLOR);
        onToolClick(colorTool, () -> menuListener.showColorMenu());
        favoriteTool = new FavoriteToolView(context, TOOL_FAVORITE);
        onToolClick(favoriteTool, () -> menuListener.showFavoriteMenu());
        // This must come after all four action views exist, because rebuildTools adds them to
        // tools without null checks.
        rebuildTools();
    }

    private void rebuildTools() {
        // The list is rebuilt from scratch each time, so the order is always: brushes, undo, redo,
        // colour, favourite entry, then the favourite brushes if expanded.
        tools.clear();
        tools.addAll(brushes);
        tools.add(undoTool);
        tools.add(redoTool);
        tools.add(colorTool);
        tools.add(favoriteTool);
        if (favoriteExpanded) {
            tools.addAll(favoriteBrushes);
        }
    }

    @Override
    public void initData() {
        // Builds the favourite brushes; the rebuild inside runs only once createTools has set
        // undoTool.
        updateFavoriteBrushes();
    }

    @Override
    public void refreshTools() {
        // The base refresh runs first; then the selection, pen previews and favourite style are
        // read back from PenManager. favoriteTool is null before createTools and after release.
        super.refreshTools();
        updateSelectedPen();
        updatePenPreview();
        if (favoriteTool != null) {
            favoriteTool.updateStyle();
        }
    }

    /** The brushes in the shadow arc. */
    public List<ShadowToolView> getBrushes() {
        return brushes;
    }

    public MoreColorToolView getColorToolView() {
        return colorTool;
    }

    public List<FavoriteBrushToolView> getFavoriteBrushes() {
        return favoriteBrushes;
    }

    public boolean hasFavoriteBrush() {
        return !favoriteBrushes.isEmpty();
    }

    /**
     * Brushes the ring does not show now (the other eraser), made for an animation that brings
     * the ring back; they take the night mode given.
     */
    public List<BaseToolView> getHiddenBrushes(boolean nightMode) {
        List<BaseToolView> hidden = new ArrayList<>();
        if (eraserTool != null) {
            // Makes the eraser type not currently shown: 6 becomes 7, and any other type becomes
            // 6. For example, a slot at type 7 gives a fresh type-6 eraser at the same base point,
            // fully transparent and laid out, ready to fade in. Each call creates new views.
            EraserToolView other = new EraserToolView(context, eraserTool.getToolType() == 6 ? 7 : 6);
            other.setNightMode(nightMode);
            other.updateIcon();
            other.updateNightIcon();
            other.setToolBaseX(eraserTool.getToolBaseX());
            other.setToolBaseY(eraserTool.getToolBaseY());
            other.setAlpha(0f);
            layoutTool(other);
            hidden.add(other);
        }
        return hidden;
    }

    /** How far the brush arc is turned, in degrees. */
    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    /** The arc was scrolled open and shows all brushes at full size. */
    public boolean isDetailShowing() {
        return scrolled;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setFavoriteExpanded(boolean expanded) {
        // Setting the same value does nothing. Tools are rebuilt only while the views exist
        // (undoTool is set by createTools and cleared by release); otherwise rebuildTools would
        // add nulls.
        if (favoriteExpanded != expanded) {
            favoriteExpanded = expanded;
            if (undoTool != null) {
                rebuildTools();
            }
        }
    }

    public boolean isFavoriteExpanded() {
        return favoriteExpanded;
    }

    /** An eraser or the lasso is current: the colour entry has nothing to colour. */
    public void setSpecialPenMode(boolean special) {
        specialPenMode = special;
        if (colorTool != null) {
            // The colour entry is disabled and dimmed to 0.3 alpha while special, and restored to
            // full alpha otherwise; with no colour view, only the flag is stored.
            colorTool.setToolEnable(!special);
            colorTool.setAlpha(special ? 0.3f : 1f);
        }
    }

    public boolean isSpecialPenMode() {
        return specialPenMode;
    }

    /** Marks the tool of the type selected; the eraser slot takes either eraser. */
    public void selectTool(int toolType) {
        // The eraser is retyped before the loop so that setToolSelectedIfTarget can match it. For
        // example, with the eraser at type 6, selectTool(7) turns it to 7 and then marks it
        // selected.
        if (eraserTool != null && (toolType == 6 || toolType == 7)) {
            eraserTool.setToolType(toolType);
            eraserTool.updateIcon();
        }
        for (ShadowToolView brush : brushes) {
            brush.setToolSelectedIfTarget(toolType);
        }
    }

    public void updateSelectedPen() {
        selectTool(PenManager.getInstance().getCurrentPenType(context));
    }

    /** The brushes show their pens' colours, alphas and tape styles. */
    public void updatePenPreview() {
        PenManager manager = PenManager.getInstance();
        for (ShadowToolView brush : brushes) {
            // Brushes whose type has no pen data are left unchanged.
            PenData data = manager.getPenData(context, brush.getToolType());
            if (data == null) {
                continue;
            }
            // The tape is tested first. Eraser views are kept out of brush styling, and a brush
            // that is neither tape nor colour brush gets no style.
            if (brush instanceof TapeToolView) {
                ((TapeToolView) brush).setTapeStyle(data);
            } else if (brush instanceof ColorBrushToolView && !(brush instanceof EraserToolView)) {
                ((ColorBrushToolView) brush).setBrushStyle(data);
            }
        }
        if (colorTool != null) {
            // The colour entry redraws after the brushes.
            colorTool.refreshState();
        }
    }

    public void updatePenColor(int color, int colorLevel) {
        // The arguments are not read; every brush is refreshed from PenManager.
        updatePenPreview();
    }

    public void updatePenSize(int penSize) {
        updatePenPreview();
    }

    /** The brushes' raised and lowered places follow the selection. */
    public void updateShadowTools() {
        for (ShadowToolView brush : brushes) {
            // Reapplies each brush's own selection so its raised or lowered state is set again
            // before layoutTool places it.
            brush.setToolSelected(brush.isToolSelected());
            layoutTool(brush);
        }
    }

    /** One favourite brush per favourite pen, in the favourites' order. */
    public void updateFavoriteBrushes() {
        PenFavoriteList list = PenManager.getInstance().getFavoriteList(context);
        // Extra views are dropped from the end. For example, five views and three favourites
        // leaves the first three, while two views and four favourites keeps two and adds two.
        while (favoriteBrushes.size() > list.size()) {
            favoriteBrushes.remove(favoriteBrushes.size() - 1);
        }
        for (int i = 0; i < list.size(); i++) {
            FavoriteBrushToolView view;
            if (i < favoriteBrushes.size()) {
                view = favoriteBrushes.get(i);
            } else {
                view = new FavoriteBrushToolView(context, list.get(i).getPenType());
                final FavoriteBrushToolView tool = view;
                // The handler reads getIndex when the tap happens, so a reused view that setIndex
                // renumbers still applies the right favourite.
                onToolClick(tool, () -> applyFavorite(tool.getIndex()));
                favoriteBrushes.add(view);
            }
            // Every view, whether kept or new, is re-indexed, retyped and restyled from favourite
            // i.
            view.setIndex(i);
            view.setToolType(list.get(i).getPenType());
            view.setBrushStyle(list.get(i));
        }
        if (undoTool != null) {
            rebuildTools();
        }
    }

    private void applyFavorite(int index) {
        PenManager manager = PenManager.getInstance();
        PenFavoriteList list = manager.getFavoriteList(context);
        // The list is re-read when the tap happens; an index past the end of a list that has
        // shrunk since the views were built does nothing.
        if (index < 0 || index >= list.size()) {
            return;
        }
        PenData pen = list.get(index);
        // Switches to the favourite's pen type first, then copies colour, alpha and size onto that
        // type, before the listener takes the ring home.
        manager.switchPen(context, pen.getPenType());
        manager.setPenColor(context, pen.getPenType(), pen.getColor());
        manager.setPenAlpha(context, pen.getPenType(), pen.getAlpha());
        manager.setPenSize(context, pen.getPenType(), pen.getSizeLevel(), pen.getSizeProgress(), pen.getPenSize());
        menuListener.backHomeAfterSelect(pen.getPenType());
    }

    /** The brush arc now shows through this area. */
    public void notifyVisibleArea(android.graphics.Path area) {
        // With no listener set, the area is dropped.
        if (menuListener != null) {
            menuListener.onBrushVisibleAreaChange(area);
        }
    }

    public void updateUndoRedo(boolean canUndo, boolean canRedo) {
        // Each button is skipped if it is not yet built or has been released.
        if (undoTool != null) {
            undoTool.setToolEnable(canUndo);
            undoTool.updateNightIcon();
        }
        if (redoTool != null) {
            redoTool.setToolEnable(canRedo);
            redoTool.updateNightIcon();
        }
    }

    @Override
    public void release() {
        super.release();
        // The lists are emptied and the views nulled so that the null checks in the updaters skip
        // their work after release.
        brushes.clear();
        favoriteBrushes.clear();
        undoTool = null;
        redoTool = null;
        colorTool = null;
        favoriteTool = null;
        eraserTool = null;
    }
}
