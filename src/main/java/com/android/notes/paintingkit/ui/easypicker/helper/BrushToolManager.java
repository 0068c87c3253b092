package com.android.notes.paintingkit.ui.easypicker.helper;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.notes.paintingkit.ui.easypicker.DividerView;
import com.android.notes.paintingkit.ui.easypicker.menu.BaseMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.BrushMenu;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.ShadowToolView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The easy picker's geometry. The picker is a disc around a center near the pen; the brushes
 * stand on an inner arc above the center, one slot apart and turned by the brush menu's rotation;
 * every other tool stands on the outer ring, spread evenly from the top. Angles are in degrees,
 * 0 pointing right and growing clockwise (so -90 is straight up).
 */
public class BrushToolManager {
    private static final BrushToolManager INSTANCE = new BrushToolManager();

    private static final float OUTER_RING_DP = 112f;
    private static final float BRUSH_RING_DP = 64f;
    private static final float DISC_RADIUS_DP = 150f;
    private static final float BRUSH_SLOT = 28f;
    private static final float RING_SWEEP = 300f;
    /** Turning the arc this far opens it (the detail shows all brushes). */
    private static final float SCROLL_END_ANGLE = BRUSH_SLOT / 2f;

    private float density = 1f;
    private final PointF center = new PointF();
    private final List<WeakReference<BaseToolView>> registered = new ArrayList<>();

    private BrushToolManager() {
    }

    public static BrushToolManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    private float dp(float value) {
        return value * density;
    }

    /** Tools made for the picker; the manager keeps them only while they live. */
    public void registerTool(BaseToolView tool) {
        registered.add(new WeakReference<>(tool));
    }

    public void registerShadowToolView(ShadowToolView tool) {
        registerTool(tool);
    }

    /** The tools made so far that still live. */
    public List<BaseToolView> getRegisteredTools() {
        List<BaseToolView> tools = new ArrayList<>();
        for (WeakReference<BaseToolView> ref : registered) {
            if (ref.get() != null) {
                tools.add(ref.get());
            }
        }
        return tools;
    }

    /** The center of the picker in the picker's own coordinates. */
    public PointF getCenter() {
        return new PointF(center.x, center.y);
    }

    /**
     * Centers the picker on the point, moved inside the canvas bounds by the disc's radius so the
     * whole disc shows; an empty bounds leaves the point as it is.
     */
    public void locate(PointF basePoint, Rect canvasBounds) {
        float x = basePoint.x;
        float y = basePoint.y;
        float radius = dp(DISC_RADIUS_DP);
        if (canvasBounds != null && !canvasBounds.isEmpty()) {
            x = clamp(x, canvasBounds.left + radius, canvasBounds.right - radius, canvasBounds.exactCenterX());
            y = clamp(y, canvasBounds.top + radius, canvasBounds.bottom - radius, canvasBounds.exactCenterY());
        }
        center.set(x, y);
    }

    private static float clamp(float value, float min, float max, float middle) {
        if (min > max) {
            return middle;
        }
        return Math.max(min, Math.min(max, value));
    }

    /** The angle of the point seen from the center. */
    public float getAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }

    public boolean isOutside(float x, float y) {
        return Math.hypot(x - center.x, y - center.y) > dp(DISC_RADIUS_DP);
    }

    private void place(BaseToolView tool, float angle, float radius) {
        double rad = Math.toRadians(angle);
        tool.setToolTargetAngle(angle);
        tool.setToolRealAngle(angle);
        tool.setToolBaseX(center.x + (float) (radius * Math.cos(rad)));
        tool.setToolBaseY(center.y + (float) (radius * Math.sin(rad)));
    }

    /** Gives every tool of the menu its angle and base point. */
    public void layoutMenu(BaseMenu menu) {
        List<BaseToolView> ringTools = new ArrayList<>();
        if (menu instanceof BrushMenu) {
            BrushMenu brushMenu = (BrushMenu) menu;
            List<ShadowToolView> brushes = brushMenu.getBrushes();
            float start = -90f - BRUSH_SLOT * (brushes.size() - 1) / 2f + brushMenu.getRotationAngle();
            for (int i = 0; i < brushes.size(); i++) {
                place(brushes.get(i), start + i * BRUSH_SLOT, dp(BRUSH_RING_DP));
            }
            for (BaseToolView tool : menu.getTools()) {
                if (!(tool instanceof ShadowToolView) || !brushes.contains(tool)) {
                    ringTools.add(tool);
                }
            }
        } else {
            ringTools.addAll(menu.getTools());
        }
        int count = ringTools.size();
        float step = count > 1 ? Math.min(RING_SWEEP / (count - 1), 40f) : 0f;
        float start = -90f - step * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            place(ringTools.get(i), start + i * step, dp(OUTER_RING_DP));
        }
    }

    /** Lays out a menu about to show, so its tools stand in place when they appear. */
    public void prepareMenu(BaseMenu menu) {
        layoutMenu(menu);
        menu.layoutTools();
    }

    /** The brush arc back to its rest: not turned, not opened. */
    public void resetMenu(BrushMenu menu) {
        menu.setRotationAngle(0f);
        menu.setScrolled(false);
        layoutMenu(menu);
        menu.layoutTools();
    }

    /** Turns the brushes by delta degrees; false when there is nothing to turn. */
    public boolean rotateTools(List<BaseToolView> tools, float delta) {
        boolean turned = false;
        for (BaseToolView tool : tools) {
            if (tool instanceof ShadowToolView) {
                place(tool, tool.getToolRealAngle() + delta, dp(BRUSH_RING_DP));
                turned = true;
            }
        }
        return turned && delta != 0f;
    }

    /** The arc was turned far enough to open. */
    public boolean checkScrollEnd(BrushMenu menu) {
        List<ShadowToolView> brushes = menu.getBrushes();
        if (brushes.isEmpty()) {
            return false;
        }
        float rest = -90f - BRUSH_SLOT * (brushes.size() - 1) / 2f + menu.getRotationAngle();
        return Math.abs(brushes.get(0).getToolRealAngle() - rest) >= SCROLL_END_ANGLE;
    }

    /** Snaps the turned arc back to its slots and remembers whether it opened. */
    public void finishScroll(BrushMenu menu, boolean scrollEnd) {
        menu.setScrolled(scrollEnd);
        layoutMenu(menu);
    }

    /** Lays the arc out around the selected brush after a switch. */
    public void switchPen(BrushMenu menu, int toolType) {
        menu.selectTool(toolType);
        layoutMenu(menu);
    }

    /** The area the brush arc shows through: a band around the inner ring, wider when opened. */
    public void updateBrushArea(boolean scrollEnd, BrushMenu menu, boolean hasFavorite) {
        float inner = dp(BRUSH_RING_DP) - dp(scrollEnd ? 40f : 28f);
        float outer = dp(BRUSH_RING_DP) + dp(scrollEnd ? 40f : 28f);
        Path band = new Path();
        band.addCircle(center.x, center.y, outer, Path.Direction.CW);
        Path hole = new Path();
        hole.addCircle(center.x, center.y, Math.max(inner, 0f), Path.Direction.CW);
        band.op(hole, Path.Op.DIFFERENCE);
        if (hasFavorite) {
            Path top = new Path();
            top.addRect(new RectF(center.x - outer, center.y - outer, center.x + outer, center.y + outer / 3f), Path.Direction.CW);
            band.op(top, Path.Op.INTERSECT);
        }
        menu.notifyVisibleArea(band);
    }

    /** The whole disc. */
    public Path getVisiblePath() {
        Path path = new Path();
        path.addCircle(center.x, center.y, dp(DISC_RADIUS_DP), Path.Direction.CW);
        return path;
    }

    public Path getBackgroundPath() {
        return getVisiblePath();
    }

    /** The divider stands between the brush arc and the outer ring, left of the center. */
    public void layoutDivider(DividerView divider) {
        float length = dp(OUTER_RING_DP - BRUSH_RING_DP);
        float thickness = dp(1f);
        divider.setLayoutParams(new android.widget.FrameLayout.LayoutParams(Math.round(length), Math.max(1, Math.round(thickness))));
        divider.setPivotX(0f);
        divider.setPivotY(thickness / 2f);
        divider.setTranslationX(center.x - dp(OUTER_RING_DP));
        divider.setTranslationY(center.y);
        divider.setVisibility(View.VISIBLE);
    }
}
