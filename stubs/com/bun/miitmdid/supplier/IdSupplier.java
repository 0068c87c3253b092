package com.bun.miitmdid.supplier;

/** Stand-in for the advertising-identifier SDK's result: the identifiers and whether the device supports them. */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();
}
