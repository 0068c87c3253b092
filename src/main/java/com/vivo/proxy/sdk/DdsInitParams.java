/*
 * Holds the settings passed when initializing the client as a mutable bean: business id, device
 * source, device types, connect types, two boolean flags, and pair and safety connection types.
 * Either constructor leaves pair and safety types at 0 and turns both flags on. Each value can
 * then be changed through its setter before the object is used.
 */
package com.vivo.proxy.sdk;

public class DdsInitParams {
    private int mBusinessId;
    private int mConnectTypes;
    private int mDeviceSource;
    private int mDeviceTypes;
    private boolean mIsAutoDisconnectService;
    private boolean mIsSameAccount;
    private int mPairConnTypes;
    private int mSafetyConnTypes;

    /**
     * Delegates with device source 0, so this form differs from the four-argument constructor only
     * in leaving the source at its default.
     */
    public DdsInitParams(int businessId, int deviceTypes, int connectTypes) {
        this(businessId, 0, deviceTypes, connectTypes);
    }

    public int getBusinessId() {
        return this.mBusinessId;
    }

    public int getConnectTypes() {
        return this.mConnectTypes;
    }

    public int getDeviceSource() {
        return this.mDeviceSource;
    }

    public int getDeviceTypes() {
        return this.mDeviceTypes;
    }

    public boolean getIsAutoDisconnectService() {
        return this.mIsAutoDisconnectService;
    }

    public boolean getIsSameAccount() {
        return this.mIsSameAccount;
    }

    public int getPairConnTypes() {
        return this.mPairConnTypes;
    }

    public int getSafetyConnTypes() {
        return this.mSafetyConnTypes;
    }

    public void setBusinessId(int businessId) {
        this.mBusinessId = businessId;
    }

    /**
     * The setter name does not match its getter: the value set here is the one read by
     * getPairConnTypes.
     */
    public void setConnPairType(int pairConnTypes) {
        this.mPairConnTypes = pairConnTypes;
    }

    public void setConnectTypes(int connectTypes) {
        this.mConnectTypes = connectTypes;
    }

    public void setDeviceSource(int deviceSource) {
        this.mDeviceSource = deviceSource;
    }

    public void setDeviceTypes(int deviceTypes) {
        this.mDeviceTypes = deviceTypes;
    }

    public void setIsAutoDisconnectService(boolean isAutoDisconnectService) {
        this.mIsAutoDisconnectService = isAutoDisconnectService;
    }

    public void setIsSameAccount(boolean isSameAccount) {
        this.mIsSameAccount = isSameAccount;
    }

    public void setSafetyConnTypes(int safetyConnTypes) {
        this.mSafetyConnTypes = safetyConnTypes;
    }

    /**
     * The safety and pair values are labelled mConnSafetyTypes and mConnPairTypes here, not by
     * their field names, so search logs under those labels.
     */
    public String toString() {
        return "DdsInitParams{mBusinessId=" + this.mBusinessId + ", mDeviceSource=" + this.mDeviceSource + ", mDeviceTypes=" + this.mDeviceTypes + ", mConnectTypes=" + this.mConnectTypes + ", mIsAutoDisconnectService=" + this.mIsAutoDisconnectService + ", mIsSameAccount=" + this.mIsSameAccount + ", mConnSafetyTypes=" + this.mSafetyConnTypes + ", mConnPairTypes=" + this.mPairConnTypes + '}';
    }

    public DdsInitParams(int businessId, int deviceSource, int deviceTypes, int connectTypes) {
        this.mBusinessId = businessId;
        this.mDeviceSource = deviceSource;
        this.mDeviceTypes = deviceTypes;
        this.mConnectTypes = connectTypes;
        // Both flags start true, so callers must clear them explicitly to get the opposite
        // behaviour.
        this.mIsAutoDisconnectService = true;
        this.mIsSameAccount = true;
    }
}
