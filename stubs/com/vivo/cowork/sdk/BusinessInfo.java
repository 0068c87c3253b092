package com.vivo.cowork.sdk;

/**
 * Stand-in for the distributed-device SDK's description of the app's business: its id, the
 * device and connection types it works with, its package, and the account and pairing rules.
 */
public class BusinessInfo {
    private final int businessId;
    private final int deviceTypes;
    private final int connectTypes;
    private final String packageName;
    private boolean sameAccount;
    private int deviceSource;
    private int safetyConnTypes;
    private int pairConnTypes;

    public BusinessInfo(int businessId, int deviceTypes, int connectTypes, String packageName) {
        this.businessId = businessId;
        this.deviceTypes = deviceTypes;
        this.connectTypes = connectTypes;
        this.packageName = packageName;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setSameAccount(boolean sameAccount) {
        this.sameAccount = sameAccount;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setSafetyConnTypes(int safetyConnTypes) {
        this.safetyConnTypes = safetyConnTypes;
    }

    public void setPairConnTypes(int pairConnTypes) {
        this.pairConnTypes = pairConnTypes;
    }
}
