/*
 * A request message that adds a timeout to the shared BaseMessage fields, assembled through a
 * chained Builder. Unset values fall back to defaults: modelVersion is 1, timeout is 5000, and a
 * null payload becomes an empty string. The timeout can be read only through getTimeout, and
 * toString renders every stored field for logging.
 */
package com.vivo.health.deviceRpcSdk.data;

import message.BaseMessage;

public class Request extends BaseMessage {

    /**
     * Set only from the builder and has no setter, so it stays fixed once the Request is
     * constructed.
     */
    private long timeout;

    public Request(Builder builder) {
        this.action = builder.action;
        this.modelVersion = builder.modelVersion;
        // A Request's data is never null: if data(...) was never called or was given null, the
        // field holds "", so readers can use data without a null check.
        this.data = builder.data == null ? "" : builder.data;
        this.pkgName = builder.pkgName;
        this.seqId = builder.seqId;
        this.originPkgName = builder.originPkgName;
        this.timeout = builder.timeout;
    }

    public long getTimeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        // Uses the same "name:value||" layout as Notification, with timeout placed between pkgName
        // and originPkgName. For example, a default timeout shows as "timeout:5000||".
        StringBuffer stringBuffer = new StringBuffer("Request:");
        stringBuffer.append("seqId").append(":").append(this.seqId).append("||");
        stringBuffer.append("action").append(":").append(this.action).append("||");
        stringBuffer.append("modelVersion").append(":").append(this.modelVersion).append("||");
        stringBuffer.append("pkgName").append(":").append(this.pkgName).append("||");
        stringBuffer.append("timeout").append(":").append(this.timeout).append("||");
        stringBuffer.append("originPkgName").append(":").append(this.originPkgName).append("||");
        stringBuffer.append("data").append(":").append(this.data).append("||");
        return stringBuffer.toString();
    }

    public static class Builder {
        public String action;
        public int code;
        public String data;
        public int modelVersion = 1;
        public String originPkgName;
        public String pkgName;
        public long seqId;
        /**
         * Used unless timeout(...) is called. The value is passed through without checks, so zero
         * or a negative number reaches the Request as given.
         */
        public long timeout = 5000;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder modelVersion(int modelVersion) {
            this.modelVersion = modelVersion;
            return this;
        }

        public Builder originPkgName(String originPkgName) {
            this.originPkgName = originPkgName;
            return this;
        }

        public Builder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder seqId(long seqId) {
            this.seqId = seqId;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }
    }
}
