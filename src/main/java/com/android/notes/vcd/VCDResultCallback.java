package com.android.notes.vcd;

import java.util.Map;

/**
 * Result of the daily data collection (VCDNotesTask): the parameter groups it gathered, keyed
 * "paramsSwitch", "paramsDistribution" and "if_bill", or the reason it failed.
 */
public interface VCDResultCallback {
    void onParamsReady(Map<String, Map<String, String>> notesParams);

    void onFailure(int type);
}
