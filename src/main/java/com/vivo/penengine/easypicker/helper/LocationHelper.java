package com.vivo.penengine.easypicker.helper;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.easypicker.menu.BaseMenu;
import com.vivo.penengine.easypicker.menu.HomePageMenu;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.ShadowToolView;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the round easy picker. The picker is a ring around a base point (where the stylus
 * pinched): the tools sit on the outer ring and the brushes on an inner ring, each at an angle in
 * degrees (0 points right, angles grow clockwise as on screen). The ring shows only the arc
 * between its start and end angle; the brush part of it opens wider while the brushes are shown
 * in detail.
 */
public class LocationHelper {
    private static final float TOOL_RING_RADIUS_DP = 120f;
    private static final float BRUSH_RING_RADIUS_DP = 70f;
    private static final float OUTER_RADIUS_DP = 150f;
    private static final float INNER_RADIUS_DP = 40f;
    private static final float BRUSH_REBOUND_OFFSET_DP = 4f;
    /** The arc the ring shows, centred on the top of the base point. */
    private static final float ARC_SWEEP = 200f;
    private static final float ARC_SWEEP_BRUSH_DETAIL = 260f;
    private static final float ARC_CENTER = -90f;
    /** The slot each brush takes on the inner ring. */
    private static final float BRUSH_SLOT = 30f;

    private static LocationHelper sInstance;

    private final PointF basePoint = new PointF();
    private float toolRingRadius;
    private float brushRingRadius;
    private float outerRadius;
    private float innerRadius;
    private float brushReboundOffset;
    private float pickerStartAngle;
    private float pickerEndAngle;
    private float pickerTargetStartAngle;
    private float pickerTargetEndAngle;
    private float scrolledAngle;

    public static synchronized LocationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LocationHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        toolRingRadius = DisplayUtil.dp2px(context, TOOL_RING_RADIUS_DP);
        brushRingRadius = DisplayUtil.dp2px(context, BRUSH_RING_RADIUS_DP);
        outerRadius = DisplayUtil.dp2px(context, OUTER_RADIUS_DP);
        innerRadius = DisplayUtil.dp2px(context, INNER_RADIUS_DP);
        brushReboundOffset = DisplayUtil.dp2px(context, BRUSH_REBOUND_OFFSET_DP);
        initPickerContainerAngle();
    }

    public PointF getBasePoint() {
        return basePoint;
    }

    /** Keeps the ring on the drawing board: the base point is moved in by the ring's radius. */
    public void correctAndSetBasePoint(PointF candidate, Rect drawingBoard) {
        float x = candidate.x;
        float y = candidate.y;
        if (drawingBoard != null && !drawingBoard.isEmpty()) {
            x = clamp(x, drawingBoard.left + outerRadius, drawingBoard.right - outerRadius, drawingBoard.exactCenterX());
            y = clamp(y, drawingBoard.top + outerRadius, drawingBoard.bottom - outerRadius, drawingBoard.exactCenterY());
        }
        basePoint.set(x, y);
    }

    public void initPickerContainerAngle() {
        pickerStartAngle = ARC_CENTER - ARC_SWEEP / 2;
        pickerEndAngle = ARC_CENTER + ARC_SWEEP / 2;
        pickerTargetStartAngle = pickerStartAngle;
        pickerTargetEndAngle = pickerEndAngle;
        scrolledAngle = 0;
    }

    /** The arc the ring animates to: wider while the brushes are shown in detail. */
    public void setPickerTargetAngle(boolean isShowBrushDetail) {
        float sweep = isShowBrushDetail ? ARC_SWEEP_BRUSH_DETAIL : ARC_SWEEP;
        pickerTargetStartAngle = ARC_CENTER - sweep / 2;
        pickerTargetEndAngle = ARC_CENTER + sweep / 2;
    }

    /** While menus switch, the ring takes the arc of the menu it goes to. */
    public void setPickerTargetAngle(BaseMenu toMenu) {
        setPickerTargetAngle(toMenu instanceof HomePageMenu && ((HomePageMenu) toMenu).isShowBrushDetail());
    }

    public void updatePickerContainerAngle(float startAngle, float endAngle) {
        pickerStartAngle = startAngle;
        pickerEndAngle = endAngle;
    }

    public float getPickerStartAngle() {
        return pickerStartAngle;
    }

    public float getPickerEndAngle() {
        return pickerEndAngle;
    }

    public float getPickerTargetStartAngle() {
        return pickerTargetStartAngle;
    }

    public float getPickerTargetEndAngle() {
        return pickerTargetEndAngle;
    }

    public float getBrushReboundOffset() {
        return brushReboundOffset;
    }

    /** Angle of a point seen from the base point, -180 to 180. */
    public float getAngleWithBasePoint(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - basePoint.y, x - basePoint.x));
    }

    public boolean isTouchOutsidePicker(float x, float y) {
        float distance = (float) Math.hypot(x - basePoint.x, y - basePoint.y);
        return distance > outerRadius || !isInArc(getAngleWithBasePoint(x, y));
    }

    /**
     * Spreads the menu's tools evenly over the outer ring's arc and its brushes in slots on the
     * inner ring, the selected brush in the middle.
     */
    public void initPickerToolAngle(BaseMenu menu) {
        List<BaseToolView> tools = new ArrayList<>();
        List<ShadowToolView> brushes = new ArrayList<>();
        for (BaseToolView toolView : menu.getToolViewList()) {
            if (toolView instanceof ShadowToolView) {
                brushes.add((ShadowToolView) toolView);
            } else {
                tools.add(toolView);
            }
        }
        float step = ARC_SWEEP / Math.max(1, tools.size());
        for (int i = 0; i < tools.size(); i++) {
            setAngle(tools.get(i), ARC_CENTER - ARC_SWEEP / 2 + step * (i + 0.5f));
        }
        float first = ARC_CENTER - BRUSH_SLOT * (brushes.size() - 1) / 2f;
        for (int i = 0; i < brushes.size(); i++) {
            setAngle(brushes.get(i), first + BRUSH_SLOT * i);
        }
        scrolledAngle = 0;
    }

    /** Turns the brushes with the finger. */
    public void scrollIfNeed(List<BaseToolView> toolViews, float angleDelta) {
        scrolledAngle += angleDelta;
        for (BaseToolView toolView : toolViews) {
            if (toolView instanceof ShadowToolView) {
                toolView.setToolRealAngle(toolView.getToolRealAngle() + angleDelta);
            }
        }
    }

    /** A scroll of more than half a slot opens the brush detail (or keeps it open). */
    public boolean checkFinishScrollIfExpand(HomePageMenu menu) {
        return menu.isShowBrushDetail() || Math.abs(scrolledAngle) > BRUSH_SLOT / 2;
    }

    /** The brushes settle on their slots: each target is its angle rounded to a slot. */
    public void prepareFinishScroll(HomePageMenu menu, boolean isShowBrushDetail) {
        for (BaseToolView toolView : menu.getToolViewList()) {
            if (toolView instanceof ShadowToolView) {
                float offset = toolView.getToolRealAngle() - ARC_CENTER;
                toolView.setToolTargetAngle(ARC_CENTER + Math.round(offset / BRUSH_SLOT) * BRUSH_SLOT);
            }
        }
        scrolledAngle = 0;
    }

    /** The target brush moves to the middle slot; the others keep their order beside it. */
    public void prepareSwitchBrush(HomePageMenu menu, int targetBrushType) {
        float targetAngle = ARC_CENTER;
        for (BaseToolView toolView : menu.getToolViewList()) {
            if (toolView instanceof ShadowToolView && toolView.getToolType() == targetBrushType) {
                targetAngle = toolView.getToolRealAngle();
            }
        }
        float shift = ARC_CENTER - targetAngle;
        for (BaseToolView toolView : menu.getToolViewList()) {
            if (toolView instanceof ShadowToolView) {
                toolView.setToolTargetAngle(toolView.getToolRealAngle() + shift);
                toolView.setToolSelected(toolView.getToolType() == targetBrushType);
            }
        }
    }

    /** Places a tool on the outer ring at its current angle. */
    public void updateToolParams(BaseToolView toolView) {
        place(toolView, toolRingRadius, 0f);
    }

    /** Places a brush on the inner ring, pointing outwards and pushed out by its offset. */
    public void updateBrushToolParams(ShadowToolView toolView) {
        place(toolView, brushRingRadius, toolView.getBrushRealOffsetTop());
        toolView.setRotation(toolView.getToolRealAngle() + 90);
    }

    /** The divider is a short bar across the ring between the tools and the brushes. */
    public void initDividerParams(View dividerView) {
        int width = Math.max(1, Math.round(innerRadius / 4));
        int height = Math.round((toolRingRadius - brushRingRadius) / 2);
        dividerView.setLayoutParams(new FrameLayout.LayoutParams(width, Math.max(1, height)));
        float radius = (toolRingRadius + brushRingRadius) / 2;
        double radians = Math.toRadians(pickerEndAngle);
        dividerView.setX((float) (basePoint.x + radius * Math.cos(radians)) - width / 2f);
        dividerView.setY((float) (basePoint.y + radius * Math.sin(radians)) - height / 2f);
    }

    /** The ring's arc between the inner and outer radius. */
    public Path getShadowPath() {
        return ringPath(innerRadius, outerRadius, pickerStartAngle, pickerEndAngle);
    }

    /** Where the tools are visible: the outer part of the ring. */
    public Path getToolContainerPath() {
        return ringPath((toolRingRadius + brushRingRadius) / 2, outerRadius, pickerStartAngle, pickerEndAngle);
    }

    /** Where the brushes are visible: the inner part of the ring, over the brushes' angles. */
    public Path getBrushContainerPath(List<BaseToolView> toolViews) {
        float start = pickerStartAngle;
        float end = pickerEndAngle;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (BaseToolView toolView : toolViews) {
            if (toolView instanceof ShadowToolView) {
                min = Math.min(min, toolView.getToolRealAngle() - BRUSH_SLOT / 2);
                max = Math.max(max, toolView.getToolRealAngle() + BRUSH_SLOT / 2);
            }
        }
        if (min <= max) {
            start = Math.max(start, min);
            end = Math.min(end, max);
        }
        return ringPath(innerRadius, (toolRingRadius + brushRingRadius) / 2, start, end);
    }

    private void setAngle(BaseToolView toolView, float angle) {
        toolView.setToolRealAngle(angle);
        toolView.setToolTargetAngle(angle);
    }

    private void place(BaseToolView toolView, float radius, float extraOffset) {
        double radians = Math.toRadians(toolView.getToolRealAngle());
        float r = radius + extraOffset;
        float centerX = (float) (basePoint.x + r * Math.cos(radians));
        float centerY = (float) (basePoint.y + r * Math.sin(radians));
        ViewGroup.LayoutParams params = toolView.getLayoutParams();
        float width = params != null && params.width > 0 ? params.width : toolView.getToolWidth();
        float height = params != null && params.height > 0 ? params.height : toolView.getToolHeight();
        toolView.setToolBaseX(centerX - width / 2);
        toolView.setToolBaseY(centerY - height / 2);
        toolView.setX(centerX - width / 2);
        toolView.setY(centerY - height / 2);
    }

    private boolean isInArc(float angle) {
        float start = Math.min(pickerStartAngle, pickerEndAngle);
        float end = Math.max(pickerStartAngle, pickerEndAngle);
        for (int turn = -1; turn <= 1; turn++) {
            float a = angle + 360f * turn;
            if (a >= start && a <= end) {
                return true;
            }
        }
        return false;
    }

    private Path ringPath(float inner, float outer, float startAngle, float endAngle) {
        Path path = new Path();
        float sweep = endAngle - startAngle;
        RectF outerRect = new RectF(basePoint.x - outer, basePoint.y - outer, basePoint.x + outer, basePoint.y + outer);
        RectF innerRect = new RectF(basePoint.x - inner, basePoint.y - inner, basePoint.x + inner, basePoint.y + inner);
        path.arcTo(outerRect, startAngle, sweep, true);
        path.arcTo(innerRect, endAngle, -sweep, false);
        path.close();
        return path;
    }

    private static float clamp(float value, float min, float max, float fallback) {
        return min > max ? fallback : Math.max(min, Math.min(max, value));
    }
}
