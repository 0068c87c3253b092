/*
 * Sends one error event immediately, with the file name and the trace combined into a single
 * errortype parameter.
 */
package com.android.notes.utils;

import com.android.notes.NotesApplication;
import com.android.notes.vcd.DataReporter;

import java.util.HashMap;
import java.util.Map;

public class VcdExceptionUtils {
    private static final String TAG = "VCDExceptionUtils";

    public static void reportException(String errorFileName, String expTraceStr) {
        try {
            // Null inputs are replaced before formatting, so the value always has the shape name
            // [trace]; a null name with trace T gives " [T]". Reporter failures are only logged.
            if (expTraceStr == null) {
                expTraceStr = "UnknownException";
            }
            if (errorFileName == null) {
                errorFileName = "";
            }
            Map<String,String> map = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder();
            sb.append(errorFileName).append(" [").append(expTraceStr).append("]");
            map.put("errortype", sb.toString());
            DataReporter.reportSingleImmediateEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    "00006|040",
                    Long.toString(System.currentTimeMillis()),
                    "0",
                    map);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }
}
