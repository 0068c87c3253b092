/*
 * Keeps the automatic-bill feature's main switch and per-source switches, and broadcasts each
 * change to the AI engine's package. The main switch is a database property combined with the
 * engine's privacy settings. Per-source switches are bits of one long held in the static
 * switchStatus, loaded lazily from shared preferences and written back after each change.
 * setAutoAccountChecked stores the property, reports an event, broadcasts open or close, then
 * calls notifyAieAutobillChange, which reads the property back through isAutoAccountChecked, so
 * the property must be written before that call.
 */
package com.android.notes.newfunction.autobill;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.notes.NotesApplication;
import com.android.notes.db.BillDbHelper;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.vcd.VivoDataReporter;

import java.util.HashMap;
import java.util.Map;

import vivo.contentcatcher.ViewAnalyzerFactory;

public class AutoBillUtils {
    private static final String TAG = "AutoBillUtils";
    private static final String SP_AUTO_BILL_SWITCH_STATUS = "sp_auto_bill_switch_status";
    private static final int SOURCE_ALIPAY_VALUE = 1;
    /**
     * Cleared by the first setAutoAccountChecked call in the process, so the bill tip is switched
     * off once per process, whichever way the switch went.
     */
    private static boolean firstTimeSetup = true;
    /**
     * Set on the first setAutoAccountChecked call; setAutoBillOpen(true) then runs even when that
     * call turned the switch off.
     */
    private static boolean autoBillInitialized = false;
    /**
     * -1 means not loaded yet; every accessor loads it from preferences before use and later calls
     * reuse the in-memory copy.
     */
    private static long switchStatus = -1;

    public static boolean isAutoAccountChecked(Context context) {
        if (!BillUtils.isAutoBillSupported()) {
            NoteLog.debug(TAG, "<notifyAIEngineAutobillChange> autoBill is not supported, return false");
            return false;
        }
        // The property holds the string "true" or "false"; a database error leaves this false, so
        // the feature reads as off.
        boolean notesAutoAccountCheckState = false;
            try {
                notesAutoAccountCheckState = "true".equals(PropertyUtils.getProperty(
                        BillDbHelper.getInstance(context).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()),
                        "is_open", "false"));
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "getReadableDatabase failed", e);
            }
            boolean aiePrivacySwitch = AiePrivacySwitchApi.isPrivacySwitchOn(context);
            NoteLog.debug(TAG, "<getAutoAccountCheckState>: notesAutoAccountCheckState: " + notesAutoAccountCheckState
                    + "; aiePrivacySwitch: " + aiePrivacySwitch);
            // Both must hold: the notes-side switch and the engine's privacy consent, which itself
            // needs the info-source bit.
            return notesAutoAccountCheckState && aiePrivacySwitch;
    }

    public static void setAutoAccountChecked(Context context, boolean isChecked) {
        NoteLog.debug(TAG, "setAutoAccountChecked, isChecked=" + isChecked);
        // Written before the broadcasts because notifyAieAutobillChange below reads it back
        // through isAutoAccountChecked.
        PropertyUtils.setProperty(
                BillDbHelper.getInstance(context).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()),
                "is_open", String.valueOf(isChecked));
        BillUtils.setAutoAccountCheckedValue(context.getApplicationContext(), isChecked ? 1 : 0);
        if (isChecked) {
            Map<String, String> params = new HashMap<>();
            params.put("channel", "2");
            VivoDataReporter.reportTraceImmediateEvent(context.getApplicationContext(), "019|001|01|040",
                    VivoDataReporter.PRIORITY_HIGH, params, null, false);
            Intent intent = new Intent("com.vivo.notes.action.OPEN_BILL");
            intent.setPackage("com.vivo.aiengine");
            context.sendBroadcast(intent);
            // Source 1 is the payment source; isSourceOn may clear its local bit here if the
            // engine's info-source switch is off.
            notifyAieAutobillChange(1, isSourceOn(context.getApplicationContext(), 1));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("channel", "2");
            VivoDataReporter.reportTraceImmediateEvent(context.getApplicationContext(), "019|002|01|040",
                    VivoDataReporter.PRIORITY_HIGH, params, null, false);
            Intent intent = new Intent("com.vivo.notes.action.CLOSE_BILL");
            intent.setPackage("com.vivo.aiengine");
            context.sendBroadcast(intent);
            // Closing always tells the engine the payment source is off, whatever its stored bit
            // says.
            notifyAieAutobillChange(1, false);
        }
        if (firstTimeSetup) {
            BillUtils.setNeedShowBillTip(context.getApplicationContext(), false);
            firstTimeSetup = false;
        }
        if (!autoBillInitialized) {
            autoBillInitialized = true;
            BillUtils.setAutoBillOpen(true);
        }
    }

    public static int checkAutoBillVersion(Context context) {
        // Stays 1 unless the engine declares catcher version 1 in its manifest metadata and the
        // bundled catcher reports a positive versionCode, which gives 2. A missing package or null
        // metadata throws, is caught, and also yields 1.
        int checkAiengineVersion = 1;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo("com.vivo.aiengine", PackageManager.GET_META_DATA).metaData;
            int valueInt = metaData.getInt("com.vivo.aiengine.note.contentcatcher.version");
            NoteLog.debug(TAG, "checkAutoBillVersion valueInt:" + valueInt + ", ViewAnalyzerFactory.versionCode="
                    + ViewAnalyzerFactory.versionCode);
            if (valueInt == 1) {
                NoteLog.debug(TAG, "checkAutoBillVersion versionCode:" + ViewAnalyzerFactory.versionCode);
                checkAiengineVersion = (ViewAnalyzerFactory.versionCode > 0) ? 2 : 1;
            }
        } catch (Exception e) {
            NoteLog.error(TAG, "checkAutoBillVersion e:" + e.getMessage());
            e.printStackTrace();
        }
        NoteLog.debug(TAG, "checkAutoBillVersion version:" + checkAiengineVersion);
        return checkAiengineVersion;
    }

    public static boolean isPrivacySwitchOff(Context context) {
        return !AiePrivacySwitchApi.isPrivacySwitchOn(context);
    }

    public static boolean isAutoBillExempt() {
        return false;
    }

    public static boolean isAutoBillBlocked() {
        return false;
    }

    public static long loadSwitchStatus(Context context) {
        // The default Long.MAX_VALUE has every bit except the sign bit set, so each source from 0
        // to 62 reads as on until first changed.
        return NotesUtils.getLongPrefWithDefault(context, SP_AUTO_BILL_SWITCH_STATUS, Long.MAX_VALUE);
    }

    /**
     * Flips the source's bit, persists the whole mask and returns the new state. Example: mask
     * 0b111 with source 1 becomes 0b101 and returns false.
     */
    public static boolean toggleSourceBit(Context context, int source) {
        if (switchStatus < 0) {
            switchStatus = loadSwitchStatus(context);
        }
        switchStatus ^= 1 << source;
        NotesUtils.saveLong(context, SP_AUTO_BILL_SWITCH_STATUS, switchStatus);
        return (switchStatus & 1 << source) != 0;
    }

    public static boolean isSourceOn(Context context, int source) {
        // Source 4 always reads as off, regardless of its stored bit.
        if (source == 4) {
            return false;
        }

        if (switchStatus < 0) {
            switchStatus = loadSwitchStatus(context);
        }
        boolean sourceState = (switchStatus & 1 << source) != 0;

        // For the payment source, the engine's info-source switch overrides the local bit. When
        // the engine has it off, the local bit is cleared too, so the source stays off even after
        // the engine switch comes back on.
        if (source == 1) {
            boolean aieAlipaySwitch = AiePrivacySwitchApi.isInfoSourceSwitchOn(context);
            NoteLog.debug(TAG, "<checkAutoBillSourceState> Alipay sourceState: " + sourceState
                    + "; aieAlipaySwitch: " + aieAlipaySwitch);
            if (!aieAlipaySwitch) {
                changeAlipayState(context, false);
                return false;
            }
        }
        return sourceState;
    }

    public static void changeAlipayState(Context context, boolean isOpen) {
        if (switchStatus < 0) {
            switchStatus = loadSwitchStatus(context);
        }
        // Not change state if the same
        if (((switchStatus & 0x0000000000000001L << 1) != 0) == isOpen) {
            return;
        }

        NoteLog.debug(TAG, "<changeAlipayState> isOpen: " + isOpen);
        // XOR is reached only when the bit differs from isOpen, so it sets or clears it exactly;
        // e.g. mask 0b111 with isOpen false becomes 0b101.
        switchStatus ^= 0x0000000000000001L << 1;
        NotesUtils.saveLong(context, SP_AUTO_BILL_SWITCH_STATUS, switchStatus);
    }

    public static void notifyAieAutobillChange(int sourceId, boolean isOpen) {
        if (!BillUtils.isAutoBillSupported()) {
            NoteLog.debug(TAG, "<notifyAIEngineAutobillChange> autoBill is not supported, return");
            return;
        }
        NoteLog.debug(TAG, "notifyAIEngineAutobillChange, sourceId=" + sourceId + ", isOpen=" + isOpen);
        // Only source 1 is handled; any other id is ignored.
        switch (sourceId) {
            case SOURCE_ALIPAY_VALUE:
                // When the main switch is off, the engine is told the payment source is closed
                // whatever isOpen says.
                if (isAutoAccountChecked(NotesApplication.getInstance())) {
                    Intent intent = new Intent("com.vivo.notes.action.AUTO_BILL_STATE_CHANGE");
                    intent.setPackage("com.vivo.aiengine");
                    intent.putExtra("is_alipay_open", isOpen);
                    NotesApplication.getInstance().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.vivo.notes.action.AUTO_BILL_STATE_CHANGE");
                    intent.setPackage("com.vivo.aiengine");
                    intent.putExtra("is_alipay_open", false);
                    NotesApplication.getInstance().sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    }
}
