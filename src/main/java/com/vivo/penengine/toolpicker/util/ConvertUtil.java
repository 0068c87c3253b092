/*
 * Converts between tool-type, pen-type and gesture-setting numbers through one table indexed by
 * tool type, and turns saved ordinals back into the picker's enums. Every out-of-range input gives
 * -1 or a fixed default instead of throwing, so callers can pass unchecked saved values.
 */
package com.vivo.penengine.toolpicker.util;

import com.vivo.penengine.toolpicker.view.VivoToolPicker.MiniPickerLocation;
import com.vivo.penengine.toolpicker.view.VivoToolPicker.PickerLocation;
import com.vivo.penengine.toolpicker.view.VivoToolPicker.PickerStatus;

/**
 * Conversions of the tool picker: the stylus gestures' tool types (0 fountain, 1 pencil, 2
 * watercolor, 3 marker, 4 lasso, 5 eraser, 6 ballpoint) against the engine's pen types, and the
 * saved picker state against its enums.
 */
public class ConvertUtil {
    /**
     * Indexed by tool type, each slot holds that tool's pen type; convertToPenType reads it
     * forward and convertToToolType scans it backward. Example: tool 3 gives pen type 3, tool 4
     * gives pen type 8.
     */
    private static final int[] PEN_TYPE_OF_TOOL = {2, 4, 5, 3, 8, 7, 1};

    private ConvertUtil() {
    }

    /** -1 when the pen type has no tool, e.g. -1 for "no target pen saved yet". */
    public static int convertToToolType(int penType) {
        // Pen type 6 is not in the table but still maps to tool 5, which pen type 7 also reaches,
        // so convertToPenType(5) gives back only 7.
        if (penType == 6) {
            return 5;
        }
        // A linear scan of the seven slots where the first match wins, so a pen type listed twice
        // would always resolve to the lower tool.
        for (int tool = 0; tool < PEN_TYPE_OF_TOOL.length; tool++) {
            if (PEN_TYPE_OF_TOOL[tool] == penType) {
                return tool;
            }
        }
        return -1;
    }

    public static int convertToPenType(int toolType) {
        return toolType >= 0 && toolType < PEN_TYPE_OF_TOOL.length ? PEN_TYPE_OF_TOOL[toolType] : -1;
    }

    /** The gesture setting's custom types 0 to 5 name the tool of that number; 8 is the ballpoint. */
    public static int convertSettingValueToToolType(int settingValue) {
        if (settingValue == 8) {
            return 6;
        }
        // Setting values 6 and 7, negatives, and anything above 8 give -1; 8 was handled above.
        return settingValue >= 0 && settingValue <= 5 ? settingValue : -1;
    }

    public static boolean isBrushToolType(int toolType) {
        return toolType == 0 || toolType == 1 || toolType == 2 || toolType == 3 || toolType == 6;
    }

    public static boolean isPickerAtSameSide(PickerLocation location, MiniPickerLocation miniLocation) {
        if (location == null || miniLocation == null) {
            return false;
        }
        // Null inputs already returned false; any location other than the four centres counts as
        // the same side as every corner.
        switch (location) {
            case LEFT_CENTER:
                return miniLocation == MiniPickerLocation.LEFT_TOP || miniLocation == MiniPickerLocation.LEFT_BOTTOM;
            case RIGHT_CENTER:
                return miniLocation == MiniPickerLocation.RIGHT_TOP || miniLocation == MiniPickerLocation.RIGHT_BOTTOM;
            case TOP_CENTER:
                return miniLocation == MiniPickerLocation.LEFT_TOP || miniLocation == MiniPickerLocation.RIGHT_TOP;
            case BOTTOM_CENTER:
                return miniLocation == MiniPickerLocation.LEFT_BOTTOM || miniLocation == MiniPickerLocation.RIGHT_BOTTOM;
            default:
                return true;
        }
    }

    public static PickerLocation convertToPickerLocation(int ordinal) {
        PickerLocation[] values = PickerLocation.values();
        // An ordinal outside the enum, such as -1, falls back to BOTTOM_CENTER instead of
        // throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PickerLocation.BOTTOM_CENTER;
    }

    public static MiniPickerLocation convertToMiniPickerLocation(int ordinal) {
        MiniPickerLocation[] values = MiniPickerLocation.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : MiniPickerLocation.LEFT_BOTTOM;
    }

    public static PickerStatus convertToPickerStatus(int ordinal) {
        PickerStatus[] values = PickerStatus.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PickerStatus.EXPANDED;
    }
}
