package com.vivo.vcodeimpl.identifier;

/**
 * Source of the device identifiers a reporter attaches to its events. An implementation returns
 * null or "" for an identifier it does not supply.
 */
public interface IIdentifier {
    String getSN();

    String getOaid();

    String getVaid();

    String getAaid();

    String getDid();

    String getAsid();

    String getEmmcid();

    String getGuid();

    String getGaid();
}
