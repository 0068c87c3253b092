/*
 * Response message built through Builder, which fills one instance and returns it from build
 * rather than a copy. ChannelCore hands parsed responses to its response receivers, and the app
 * sends its own answers through DeviceLinkManager.onResponse.
 */
package com.vivo.vsync.sdk.data;

import com.vivo.vsync.sdk.channel.RemoteInfo;

/**
 * Answer to a Request, with the request's seqId and action, a code (ErrorCode) and answer text.
 */
public class Response {
    /**
     * Stays 0 when Builder.code is never called.
     */
    public int code;
    public String action;
    public String seqId;
    public RemoteInfo remoteInfo;
    public String data;
    public IParcelData subData;

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public String getSeqId() {
        return seqId;
    }

    public RemoteInfo getRemoteInfo() {
        return remoteInfo;
    }

    public String getData() {
        return data;
    }

    public IParcelData getSubData() {
        return subData;
    }

    /**
     * subData is the only field with a setter apart from the Builder, so a payload can be attached
     * after the response is built.
     */
    public void setSubData(IParcelData subData) {
        this.subData = subData;
    }

    @Override
    public String toString() {
        // remoteInfo and subData are left out of the text.
        return "Response{code=" + code + ", action=" + action + ", seqId=" + seqId + ", data=" + data + "}";
    }

    public static class Builder {
        private final Response response = new Response();

        public Builder code(int code) {
            response.code = code;
            return this;
        }

        public Builder action(String action) {
            response.action = action;
            return this;
        }

        public Builder seqId(String seqId) {
            response.seqId = seqId;
            return this;
        }

        public Builder remoteInfo(RemoteInfo remoteInfo) {
            response.remoteInfo = remoteInfo;
            return this;
        }

        public Builder data(String data) {
            response.data = data;
            return this;
        }

        public Builder subData(IParcelData subData) {
            response.subData = subData;
            return this;
        }

        public Response build() {
            return response;
        }
    }
}
