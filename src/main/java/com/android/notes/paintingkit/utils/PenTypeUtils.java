package com.android.notes.paintingkit.utils;

/**
 * Conversions between the painting kit's type numbers and the names its reports use. Pen types,
 * the toolbar's tools, the stylus double tap's switch types and the settings' custom tools all
 * number the drawing tools alike (1 ball-point, 2 fountain, 3 marker, 4 pencil, 5 watercolour,
 * 6 point eraser, 7 stroke eraser, 8 lasso, 100 tape); -1 is no type.
 */
public final class PenTypeUtils {
    private static final String[] NAMES = {"", "ball_pen", "fountain_pen", "mark_pen", "pencil",
            "water_pen", "point_eraser", "stroke_eraser", "lasso"};

    private PenTypeUtils() {
    }

    private static boolean known(int type) {
        return (type >= 1 && type < NAMES.length) || type == PenUtils.TAPE;
    }

    private static int orNone(int type) {
        return known(type) ? type : -1;
    }

    public static int toSwitchType(int penType) {
        return orNone(penType);
    }

    public static int switchTypeToPenType(int switchType) {
        return orNone(switchType);
    }

    public static int customToSwitchType(int customTool) {
        return orNone(customTool);
    }

    public static int customToolToTool(int customTool) {
        return orNone(customTool);
    }

    /** Switch types that draw: the five pens. */
    public static boolean isBrushType(int switchType) {
        return switchType >= 1 && switchType <= 5;
    }

    public static int penTypeToTool(int penType) {
        return orNone(penType);
    }

    public static int toolToPenType(int tool) {
        return orNone(tool);
    }

    public static int toToolType(int penType) {
        return orNone(penType);
    }

    /** The report category: the pen's own type; every eraser reports as the point eraser. */
    public static int toPenCategory(int brushType) {
        return PenUtils.isEraser(brushType) ? 6 : orNone(brushType);
    }

    public static int getPenTypeCode(int type) {
        return toPenCategory(type);
    }

    /** The name a report gives a tool; an action (10000 and up) reports by its number. */
    public static String getTypeName(int type) {
        if (type == PenUtils.TAPE) {
            return "tape";
        }
        return known(type) ? NAMES[type] : String.valueOf(type);
    }

    public static String getPenTypeName(int type) {
        return getTypeName(type);
    }

    public static String getReportName(int type) {
        return getTypeName(type);
    }

    public static String toReportType(int type) {
        return getTypeName(type);
    }

    public static String getBtmName(int toolType) {
        return getTypeName(toolType);
    }
}
