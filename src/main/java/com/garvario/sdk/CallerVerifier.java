package com.garvario.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

/**
 * Lets only trusted callers start a restore: this app itself, or an app signed with the same key
 * (the platform's migration app).
 */
public class CallerVerifier {
    public static boolean verify(Context context) {
        int callingUid = Binder.getCallingUid();
        if (callingUid == Process.myUid()) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(callingUid, Process.myUid()) == PackageManager.SIGNATURE_MATCH;
    }
}
