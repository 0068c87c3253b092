package com.vivo.vdfs.sdk;

/** Stand-in for the distributed-device SDK's registry of the app's instant-data producer. */
public class ImmDataManager {

    private static final ImmDataManager INSTANCE = new ImmDataManager();
    private IImmDataGenerator generator;

    public static ImmDataManager getInstance() {
        return INSTANCE;
    }

    public void setImmDataGenerator(IImmDataGenerator generator) {
        this.generator = generator;
    }
}
