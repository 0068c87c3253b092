/*
 * Reads two secure settings that gate the AI engine's privacy consent and its information-source
 * switch. It also sends intents to the engine's package, either to ask it to turn both switches on
 * or to open its privacy notice. isPrivacySwitchOn requires both settings, so callers see consent
 * only when the main switch and the source bit agree.
 */
package com.android.notes.newfunction.autobill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.notes.utils.NoteLog;

public class AiePrivacySwitchApi {
    /**
     * Public so callers can watch these settings for changes; the keys match the ones read below.
     */
    public static final Uri privacySwitchUri = Settings.Secure.getUriFor("vivo_aie_privacy_switch");
    public static final Uri infoSourceSwitchUri = Settings.Secure.getUriFor("vivo_aie_info_source_switch");

    public static boolean isPrivacySwitchOn(Context context) {
        // A missing setting defaults to 1 and counts as on; any stored value other than exactly 1
        // counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), "vivo_aie_privacy_switch", 1) == 1
                && isInfoSourceSwitchOn(context);
    }

    public static boolean isInfoSourceSwitchOn(Context context) {
        // Only bit 0 of the stored long is tested, so 1 or 3 reads as on and 2 reads as off; a
        // missing key defaults to 1, on.
        return (Settings.Secure.getLong(context.getContentResolver(), "vivo_aie_info_source_switch", 1L) & 1) != 0;
    }

    public static void requestOpenSwitch(Context context) {
        // Started as a service with both extras set to 1, asking the engine to enable its own
        // switch and the payment-source switch in one request.
        Intent intent = new Intent();
        intent.setAction("com.vivo.aiengine.action.PRIVACY_NOTICE_SERVICE");
        intent.setPackage("com.vivo.aiengine");
        intent.putExtra("type", "openSwitch");
        intent.putExtra("openAieSwitch", 1);
        intent.putExtra("openAlipaySwitch", 1);
        context.startService(intent);
    }

    public static void gotoPrivacyNotice(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("privacy://com.vivo.aiengine/privacyNotice"));
        // startActivity throws when nothing handles the privacy URI; the failure is only logged,
        // so callers get no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            NoteLog.debug("AiePrivacySwitchApi", "<gotoAiePrivacyActivity> FAILED");
        }
    }
}
