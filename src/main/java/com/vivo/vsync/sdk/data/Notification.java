/*
 * Plain message object whose public fields are filled by Builder. The Builder writes into one
 * instance and returns it from build, so reusing the Builder would change a notification that was
 * already built.
 */
package com.vivo.vsync.sdk.data;

import com.vivo.vsync.sdk.channel.RemoteInfo;

/**
 * A message that is not answered: the link's own events (device state, init result) and one-way
 * messages of the linked device.
 */
public class Notification {
    /**
     * The link's own events use DeviceLinkManager's ACTION_ strings here, while notifications from
     * devices carry whatever action their parse gives.
     */
    public String action;
    public String seqId;
    public RemoteInfo remoteInfo;
    public IParcelData subData;

    public String getAction() {
        return action;
    }

    public String getSeqId() {
        return seqId;
    }

    /**
     * Builder has no seqId method, so it can only be set afterwards here. It stays null for the
     * link events that DeviceLinkManager builds.
     */
    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public RemoteInfo getRemoteInfo() {
        return remoteInfo;
    }

    public IParcelData getSubData() {
        return subData;
    }

    @Override
    public String toString() {
        // remoteInfo is left out of the text.
        return "Notification{action=" + action + ", seqId=" + seqId + ", subData=" + subData + "}";
    }

    public static class Builder {
        private final Notification notification = new Notification();

        public Builder action(String action) {
            notification.action = action;
            return this;
        }

        public Builder remoteInfo(RemoteInfo remoteInfo) {
            notification.remoteInfo = remoteInfo;
            return this;
        }

        public Builder subData(IParcelData subData) {
            notification.subData = subData;
            return this;
        }

        public Notification build() {
            return notification;
        }
    }
}
