/*
 * A lazily created singleton fetches three device identifiers in its constructor and caches them
 * as strings. Each getter returns an empty string below Android Q. Above that, if its cached value
 * is empty and the last fetch found support, the getter reruns the whole fetch before returning.
 * Once a fetch reports no support, the supported flag stops these retries.
 */
package com.evmerel.cloud.bill.serve.helper;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.identifier.IdentifierManager;

import com.evmerel.cloud.bill.serve.BillAppHolder;

/**
 * 标识符获取
 *
 */
public class IdentifierHelper {

    private static volatile IdentifierHelper instance;

    private String vaid = "";
    private String oaid = "";
    private String aaid = "";

    public static IdentifierHelper getInstance() {
        // Double-checked locking: the volatile field lets the first check skip the lock once set,
        // and the second check inside the lock stops two threads from both constructing.
        if (instance == null) {
            synchronized (IdentifierHelper.class) {
                if (instance == null) {
                    instance = new IdentifierHelper();
                }
            }
        }
        return instance;
    }

    private IdentifierHelper() {
        init();
    }

    /**
     * Field initializers, this one included, run before the constructor body, so the first init
     * starts with supported true and all three ids empty.
     */
    private boolean supported = true;

    private void init() {
        // Below Q the ids stay empty and supported stays true, and the getters check the same
        // version and return empty without calling init.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            BillLogger.debug("IdentifierHelper", "init fail, sdk int:" + Build.VERSION.SDK_INT);
            return;
        }
        try {
            supported = IdentifierManager.isSupported(BillAppHolder.getApp());
            if (supported) {
                vaid = IdentifierManager.getVAID(BillAppHolder.getApp());
                aaid = IdentifierManager.getAAID(BillAppHolder.getApp());
                oaid = IdentifierManager.getOAID(BillAppHolder.getApp());
                // Null or empty results are stored as empty strings, so the matching getter calls
                // init again on its next use.
                if (TextUtils.isEmpty(vaid)) {
                    vaid = "";
                }
                if (TextUtils.isEmpty(aaid)) {
                    aaid = "";
                }
                if (TextUtils.isEmpty(oaid)) {
                    oaid = "";
                }
            } else {
                BillLogger.debug("IdentifierHelper", "device not support identifier tag!");
            }
        } catch (Exception e) {
            BillLogger.errorWithThrowable("IdentifierHelper", "init identifier exception ", e);
        }
    }

    public String getVAID() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            BillLogger.debug("IdentifierHelper", "getVAID fail, sdk int:" + Build.VERSION.SDK_INT);
            return "";
        }
        if (TextUtils.isEmpty(vaid)) {
            if (supported) {
                init();
            } else {
                return "";
            }
        }
        return vaid;
    }

    public String getOAID() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            BillLogger.debug("IdentifierHelper", "getOAID fail, sdk int:" + Build.VERSION.SDK_INT);
            return "";
        }
        if (TextUtils.isEmpty(oaid)) {
            if (supported) {
                init();
            } else {
                return "";
            }
        }
        return oaid;
    }

    public String getAAID() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            BillLogger.debug("IdentifierHelper", "getAAID fail, sdk int:" + Build.VERSION.SDK_INT);
            return "";
        }
        if (TextUtils.isEmpty(aaid)) {
            if (supported) {
                init();
            } else {
                return "";
            }
        }
        return aaid;
    }

}
