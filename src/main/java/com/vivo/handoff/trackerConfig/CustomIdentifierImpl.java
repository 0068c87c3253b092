/*
 * Supplies the device identifiers the tracker library asks for through IIdentifier. Only the vaid
 * is filled in, read once from IdentifierManager when a context is given; every other getter
 * returns the empty string set at construction, since nothing in this class assigns those fields
 * again.
 */
package com.vivo.handoff.trackerConfig;

import android.content.Context;

import com.vivo.identifier.IdentifierManager;
import com.vivo.vcodeimpl.identifier.IIdentifier;

public final class CustomIdentifierImpl implements IIdentifier {
    /**
     * These fields stay empty for the object's lifetime because nothing here writes them after
     * construction.
     */
    private String did = "";
    private String emmcid = "";
    private String vaid = "";
    private String aaid = "";
    private String oaid = "";
    private String guid = "";
    private String gaid = "";
    private String asid = "";
    private String sn = "";

    /**
     * With a null context no lookup is made, so getVaid returns the empty string like the other
     * getters.
     */
    public CustomIdentifierImpl(Context context) {
        if (context != null) {
            // The value is read once here and cached, so later changes on the device are not seen
            // by this instance.
            vaid = IdentifierManager.getVAID(context);
        }
    }

    @Override
    public String getAaid() {
        return aaid;
    }

    @Override
    public String getAsid() {
        return asid;
    }

    @Override
    public String getDid() {
        return did;
    }

    @Override
    public String getEmmcid() {
        return emmcid;
    }

    @Override
    public String getGaid() {
        return gaid;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getOaid() {
        return oaid;
    }

    @Override
    public String getSN() {
        return sn;
    }

    @Override
    public String getVaid() {
        return vaid;
    }
    
}
