package android.telephony;

import android.content.Context;

/** Stand-in for the vendor framework's telephony entry point; the IMEI comes from the platform (none without privilege). */
public class FtTelephonyAdapter extends FtTelephony {

    private FtTelephonyAdapter(Context context) {
        super(context);
    }

    public static FtTelephonyAdapter getFtTelephony(Context context) {
        return new FtTelephonyAdapter(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getImei(int slotIndex) {
        try {
            TelephonyManager tm = context.getSystemService(TelephonyManager.class);
            return tm == null ? null : tm.getImei(slotIndex);
        } catch (SecurityException e) {
            return null;
        }
    }
}
