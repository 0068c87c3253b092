package com.vivo.penengine.toolpicker.util;

import android.content.Context;

import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.toolpicker.view.VivoToolPicker.PickerMoveLocation;

/**
 * Where a flung tool picker docks: the edge or corner of the screen that the fling's direction
 * reaches from the release point, in the same bands that a release without fling uses.
 */
public class ToolPickerUtil {

    private ToolPickerUtil() {
    }

    /** Null when the fling reaches no other dock than the current one. */
    public static PickerMoveLocation calculateTargetLocation(Context context, int x, int y,
                                                             float xVelocity, float yVelocity,
                                                             PickerMoveLocation current) {
        float width = DisplayUtil.getContextWidth(context);
        float height = DisplayUtil.getContextHeight(context);
        if (width <= 0 || height <= 0 || (xVelocity == 0 && yVelocity == 0)) {
            return null;
        }
        // Time until the ray along the velocity leaves the screen.
        float tx = xVelocity > 0 ? (width - x) / xVelocity : xVelocity < 0 ? -x / xVelocity : Float.MAX_VALUE;
        float ty = yVelocity > 0 ? (height - y) / yVelocity : yVelocity < 0 ? -y / yVelocity : Float.MAX_VALUE;
        float t = Math.max(0f, Math.min(tx, ty));
        float endX = x + xVelocity * t;
        float endY = y + yVelocity * t;
        int column = endX < width * 0.264f ? 0 : endX < width * 0.736f ? 1 : 2;
        int row = endY < height * 0.218f ? 0 : endY < height * 0.782f ? 1 : 2;
        PickerMoveLocation[][] grid = {
                {PickerMoveLocation.LEFT_TOP, PickerMoveLocation.LEFT_CENTER, PickerMoveLocation.LEFT_BOTTOM},
                {PickerMoveLocation.TOP_CENTER, PickerMoveLocation.CENTER_CENTER, PickerMoveLocation.BOTTOM_CENTER},
                {PickerMoveLocation.RIGHT_TOP, PickerMoveLocation.RIGHT_CENTER, PickerMoveLocation.RIGHT_BOTTOM}};
        PickerMoveLocation target = grid[column][row];
        return target == PickerMoveLocation.CENTER_CENTER || target == current ? null : target;
    }
}
