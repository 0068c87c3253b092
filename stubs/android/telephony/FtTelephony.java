package android.telephony;

import android.content.Context;

/**
 * Stand-in for the vendor framework's telephony extension, answered by the platform's
 * subscription manager; without the phone-state permission it sees no SIM.
 */
public class FtTelephony {

    protected final Context context;

    FtTelephony(Context context) {
        this.context = context;
    }

    public int getActiveSubCount() {
        try {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            return sm == null ? 0 : sm.getActiveSubscriptionInfoCount();
        } catch (SecurityException e) {
            return 0;
        }
    }

    public FtSubInfo getSubInfoBySlot(int slotId) {
        try {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null ? null : new FtSubInfo(String.valueOf(info.getDisplayName()));
        } catch (SecurityException e) {
            return null;
        }
    }
}
