/*
 * Reads identifiers through the static IdentifierManager API and caches each result in a field.
 * The mode chosen at construction splits the work. In limited mode only GUID is queried and
 * isSupported always reports true. Otherwise OAID, VAID, AAID and UDID are queried and GUID is
 * never fetched. init must run first, because every query passes the stored context. Failed or
 * empty queries read as an empty string.
 */
package com.vivo.analytics.core.params.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.core.log.AnalyticsLog;
import com.vivo.identifier.IdentifierManager;

class VivoIdentifier implements DeviceIdentifier {
    private static final String TAG = "VivoIdentifier";
    private String aaid;
    /**
     * Holds the last isSupported answer. Once true, it is kept and no further query is made.
     */
    private boolean supportedChecked;
    private Context context;
    private String guid;
    private String oaid;
    private String udid;
    private String vaid;
    /**
     * Fixed at construction. IdentifierFactory chooses it for the overseas case.
     */
    private final boolean useLimitedMode;

    VivoIdentifier(boolean limited) {
        this.useLimitedMode = limited;
    }

    @Override
    public boolean init(Context context) {
        this.context = context;
        return true;
    }

    @Override
    public String getOAID() {
        // Queries again on each call while the cached value is empty, so a later call can succeed
        // after an earlier one failed.
        if (!this.useLimitedMode && TextUtils.isEmpty(this.oaid)) {
            try {
                this.oaid = IdentifierManager.getOAID(this.context);
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(TAG, "InIdentifier getOAID call exception", e);
                }
            }
        }
        if (TextUtils.isEmpty(this.oaid)) {
            return "";
        }
        return this.oaid;
    }

    @Override
    public String getVAID() {
        if (!this.useLimitedMode && TextUtils.isEmpty(this.vaid)) {
            try {
                this.vaid = IdentifierManager.getVAID(this.context);
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(TAG, "InIdentifier getVAID call exception", e);
                }
            }
        }
        if (TextUtils.isEmpty(this.vaid)) {
            return "";
        }
        return this.vaid;
    }

    @Override
    public String getAAID() {
        if (!this.useLimitedMode && TextUtils.isEmpty(this.aaid)) {
            try {
                this.aaid = IdentifierManager.getAAID(this.context);
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(TAG, "InIdentifier getAAID call exception", e);
                }
            }
        }
        if (TextUtils.isEmpty(this.aaid)) {
            return "";
        }
        return this.aaid;
    }

    @Override
    public String getUDID() {
        // Unlike the other getters, this checks for null, not empty. After the first call udid is
        // at least an empty string, so a failed or empty result is never retried.
        if (!this.useLimitedMode && this.udid == null) {
            try {
                this.udid = IdentifierManager.getUDID(this.context);
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(TAG, "InIdentifier getUDID call exception", e);
                }
            }
        }
        this.udid = TextUtils.isEmpty(this.udid) ? "" : this.udid;
        return this.udid;
    }

    @Override
    public String getGUID() {
        // Only limited mode queries GUID. In normal mode the field is never set, so this returns
        // an empty string.
        if (this.useLimitedMode && TextUtils.isEmpty(this.guid)) {
            try {
                this.guid = IdentifierManager.getGUID(this.context);
            } catch (Throwable e) {
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.info(TAG, "InIdentifier getUDID call exception", e);
                }
            }
        }
        if (TextUtils.isEmpty(this.guid)) {
            return "";
        }
        return this.guid;
    }

    @Override
    public boolean isSupported() {
        // Limited mode skips the query and reports support without checking.
        if (this.useLimitedMode) {
            return true;
        }
        try {
            if (!this.supportedChecked) {
                this.supportedChecked = IdentifierManager.isSupported(this.context);
            }
        } catch (Throwable e) {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.info(TAG, "InIdentifier isSupported call exception", e);
            }
        }
        return this.supportedChecked;
    }
}
