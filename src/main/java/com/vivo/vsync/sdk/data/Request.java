/*
 * Request message that a Builder fills with action, target, params, payload, timeout and seqId,
 * returning that same instance from build. The fields are public and mutable, so code holding a
 * request can still change it after build. WrapRequest copies the seqId at the moment it wraps a
 * request.
 */
package com.vivo.vsync.sdk.data;

import com.vivo.vsync.sdk.channel.RemoteInfo;

/**
 * A message that expects a Response: an action, the device and service it goes to, header
 * parameters (JSON text) and a payload object. A timeout of 0 waits for the answer without limit.
 */
public class Request {
    public String action;
    public RemoteInfo remoteInfo;
    public String dataParams;
    public IParcelData subData;
    /**
     * Builder starts this at 10000. A Request made directly with new starts at 0, which by the
     * rule above waits without limit.
     */
    public long timeout;
    public String seqId;

    public String getAction() {
        return action;
    }

    public RemoteInfo getRemoteInfo() {
        return remoteInfo;
    }

    public String getDataParams() {
        return dataParams;
    }

    public IParcelData getSubData() {
        return subData;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    @Override
    public String toString() {
        // dataParams and subData are left out of the text.
        return "Request{action=" + action + ", seqId=" + seqId + ", remoteInfo=" + remoteInfo + ", timeout=" + timeout + "}";
    }

    public static class Builder {
        private final Request request = new Request();

        public Builder() {
            request.timeout = 10000L;
        }

        public Builder action(String action) {
            request.action = action;
            return this;
        }

        public Builder remoteInfo(RemoteInfo remoteInfo) {
            request.remoteInfo = remoteInfo;
            return this;
        }

        public Builder dataParams(String dataParams) {
            request.dataParams = dataParams;
            return this;
        }

        public Builder subData(IParcelData subData) {
            request.subData = subData;
            return this;
        }

        public Builder timeout(long timeout) {
            request.timeout = timeout;
            return this;
        }

        /**
         * seqId can be given here or set later through setSeqId. Nothing in this class generates
         * one.
         */
        public Builder seqId(String seqId) {
            request.seqId = seqId;
            return this;
        }

        public Request build() {
            return request;
        }
    }
}
