package com.vivo.penengine.toolpicker.vcode;

import android.content.Context;

import com.vivo.penengine.toolpicker.util.VCodeUtils;

/**
 * Event ids and field codes of the engine's usage reports. An event id starts with the notes
 * module id inside the notes app and with S664 elsewhere (see VCodeUtils.uploadVCodeEvent). The
 * callers do not give the numbers of the formula events; each event here has its own number after
 * the known spell-check events.
 */
public enum VCodeConfig {
    FormulaResultGuideExposure("10038"),
    FormulaResultInsertExposure("10039"),
    FormulaResultClick("10040"),
    FormulaResultPopupMenusClick("10041"),
    ErrorEqualSignExposure("10042"),
    ErrorEqualSignClick("10043"),
    ErrorEqualSignPopupMenusClick("10044"),
    FormulaRequestResult("10045");

    private final String mNumber;

    VCodeConfig(String number) {
        mNumber = number;
    }

    public String getEventId(Context context) {
        String module = context != null && "com.android.notes".equals(context.getPackageName())
                ? VCodeUtils.NOTE_MODULE_ID : "S664";
        return module + "|" + mNumber;
    }

    /**
     * The tool bar code of a pen type (see VCodeUtils.getPenTypeRecord); empty for an unknown type.
     */
    public static String getPenTypeForVCode(int penType) {
        return VCodeUtils.getPenTypeRecord(penType);
    }

    /**
     * The side of the screen a picker location (a PickerLocation name) is on: 1 left, 2 top,
     * 3 right, 4 bottom, 0 none.
     */
    public static String getPanelPositionForVCode(String location) {
        if (location == null) {
            return "0";
        }
        if (location.startsWith("LEFT")) {
            return "1";
        } else if (location.startsWith("TOP")) {
            return "2";
        } else if (location.startsWith("RIGHT")) {
            return "3";
        } else if (location.startsWith("BOTTOM")) {
            return "4";
        }
        return "0";
    }
}
