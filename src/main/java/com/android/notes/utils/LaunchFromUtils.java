/*
 * Records where the app was opened from and reports it. The read methods copy an intent's
 * "come_from" extra into static fields that other screens read: null becomes "", and in
 * multi-window mode a fixed source replaces it. readWidgetSource then maps the widget's
 * "operation" number to a source when none was given. reportLaunchFrom builds one event map with
 * the Android and ROM versions, a numeric "s_from" code for the caller and a "new_from" source
 * name, then sends it at once.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.notes.vcd.VivoDataReporter;

import java.util.HashMap;

public class LaunchFromUtils {

    /**
     * Shared across screens; the read methods never leave them null, and the clear methods reset
     * them to "".
     */
    public static String fromSource = "";
    public static String notesSource = "";
    public static String widgetSource = "";

    public static void readLaunchSource(Activity mAty, Intent intent) {
        fromSource = "";
        // intent must be non-null; a missing extra gives null, turned into "" below.
        fromSource = intent.getStringExtra("come_from");
        if (fromSource == null) {
            fromSource = "";
        }
        // In multi-window mode this fixed source replaces whatever the extra said.
        if (mAty != null && AppUtils.isInMultiWindowMode(mAty)) {
            fromSource = "com.vivo.floatingball";
        }
        Logger.debug("LaunchFromUtils", "Bill :whereComeFromBill=" + fromSource);
    }

    public static void readNotesSource(Activity mAty, Intent intent) {
        notesSource = "";
        notesSource = intent.getStringExtra("come_from");
        if (notesSource == null) {
            notesSource = "";
        }

        if (mAty != null && AppUtils.isInMultiWindowMode(mAty)) {
            notesSource = "com.vivo.floatingball";
        }
        Logger.debug("LaunchFromUtils", "Notes :whereComeFromNotes=" + notesSource);
    }

    public static void readWidgetSource(Activity mAty, Intent intent) {
        readNotesSource(mAty, intent);
        // Only when neither the extra nor multi-window mode gave a source. Operations 1 to 5 share
        // one source, 6 and 8 each have their own, and anything else, including the -1 of a
        // missing extra, gives "".
        if (notesSource == null || "".equals(notesSource)) {
            int operation = intent.getIntExtra("operation", -1);
            switch (operation) {
                case 1:
                    notesSource = "com.widget.fast";
                    break;
                case 2:
                    notesSource = "com.widget.fast";
                    break;
                case 3:
                    notesSource = "com.widget.fast";
                    break;
                case 4:
                    notesSource = "com.widget.fast";
                    break;
                case 5:
                    notesSource = "com.widget.fast";
                    break;
                case 6:
                    notesSource = "com.vivo.aivoice";
                    break;
                case 8:
                    notesSource = "com.widget.exhibition";
                    break;
                default:
                    notesSource = "";
                    break;
            }
        }
        Logger.debug("LaunchFromUtils", "Widget :whereComeFromNotes=" + notesSource);
    }

    public static void clearFromSource() {
        fromSource = "";
    }

    public static void clearNotesSource() {
        notesSource = "";
    }

    public static void clearWidgetSource() {
        widgetSource = "";
    }

    /**
     * Report launch from source.
     */
    public static void reportLaunchFrom(Context context, Intent intent, String whereComeFrom) {
        HashMap<String, String> singleEvents = new HashMap<>();
        // Starts as the caller's source; some callers below replace it or add a suffix.
        String source = whereComeFrom;
        singleEvents.put("andver", Integer.toString(Build.VERSION.SDK_INT));
        singleEvents.put("romver", SystemProperties.get("ro.vivo.rom.version", "unknown"));
        // Each known come_from value gets its own s_from code from 1 to 9; any other value, or no
        // extra at all, gives 100.
        if (intent != null && intent.hasExtra("come_from")) {
            String from = intent.getStringExtra("come_from");
            if ("launcher".equals(from)) {
                singleEvents.put("s_from", "1");
            } else if ("hiboard".equals(from) || "com.vivo.hiboard".equals(from)) {
                singleEvents.put("s_from", "2");
            } else if ("globalsearch".equals(from)) {
                singleEvents.put("s_from", "3");
                source = "com.vivo.globalsearch";
            } else if ("noteswidget".equals(from)) {
                singleEvents.put("s_from", "4");
                int operation = intent.getIntExtra("operation", -1);
                // widgetOperationToSource returns a name for every operation, unknown ones
                // included, so a widget launch always replaces the caller's source.
                String sourceFromIntent = widgetOperationToSource(operation);
                if (!TextUtils.isEmpty(sourceFromIntent)) {
                    source = sourceFromIntent;
                }
            } else if ("com.vivo.scanner".equals(from)) {
                singleEvents.put("s_from", "5");
                source = "com.vivo.scanner";
            } else if ("com.android.mms".equals(from)) {
                singleEvents.put("s_from", "6");
                source = "com.android.mms";
            } else if ("com.vivo.upslide".equals(from) || "com.vivo.systemui".equals(from)) {
                singleEvents.put("s_from", "7");
                source = "com.vivo.systemui";
            } else if ("notification".equals(from)) {
                singleEvents.put("s_from", "8");
                // Keeps the caller's source and adds a suffix, so "x" becomes "x-notification".
                source = source + "-notification";
            } else if ("short_cut".equals(from)) {
                singleEvents.put("s_from", "9");
            } else {
                singleEvents.put("s_from", "100");
            }
        } else {
            singleEvents.put("s_from", "100");
        }
        Logger.debug("LaunchFromUtils", "<launchFromByEarlyNameNotes> newFrom:" + source);
        singleEvents.put("new_from", source);
        // Sent at once, with the current time as text; the event id and "0" are fixed.
        VivoDataReporter.reportSingleImmediateEvent(context, "00001|040", System.currentTimeMillis() + "", "0", singleEvents);
    }

    /**
     * Get report source by widget operation
     */
    private static String widgetOperationToSource(int operation) {
        String result = "";
        // Unlike readWidgetSource, operation 6 is not listed here and falls to the unknown name.
        switch (operation) {
            case 1:
                result = "com.android.notes-widget-check";
                break;
            case 2:
                result = "com.android.notes-widget-camera";
                break;
            case 3:
                result = "com.android.notes-widget-edit";
                break;
            case 4:
                result = "com.android.notes-widget-record";
                break;
            case 5:
                result = "com.android.notes-widget-alarm";
                break;
            case 8:
                result = "com.android.notes-widget-exhibition";
                break;
            default:
                result = "com.android.notes-widget-unknown";
                break;
        }
        return result;
    }
}
