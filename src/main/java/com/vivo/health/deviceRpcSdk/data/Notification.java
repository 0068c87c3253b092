/*
 * A notification message holding an action, a payload string, a sequence id and package names,
 * assembled through a chained Builder whose values the constructor copies into the inherited
 * BaseMessage fields.
 */
package com.vivo.health.deviceRpcSdk.data;

import message.BaseMessage;

public class Notification extends BaseMessage {

    /**
     * Copies each builder value as it is, so a null action, data or package name stays null here;
     * unlike Request, data is not replaced with an empty string.
     */
    public Notification(Builder builder) {
        this.action = builder.action;
        this.modelVersion = builder.modelVersion;
        this.data = builder.data;
        this.pkgName = builder.pkgName;
        this.seqId = builder.seqId;
        this.originPkgName = builder.originPkgName;
    }

    @Override
    public String toString() {
        // Writes "name:value" pairs, each ended by "||". For example, seqId 7 and action "x" start
        // the string as "Notification:seqId:7||action:x||", and null fields print as "null".
        StringBuffer stringBuffer = new StringBuffer("Notification:");
        stringBuffer.append("seqId").append(":").append(this.seqId).append("||");
        stringBuffer.append("action").append(":").append(this.action).append("||");
        stringBuffer.append("modelVersion").append(":").append(this.modelVersion).append("||");
        stringBuffer.append("pkgName").append(":").append(this.pkgName).append("||");
        stringBuffer.append("originPkgName").append(":").append(this.originPkgName).append("||");
        stringBuffer.append("data").append(":").append(this.data).append("||");
        return stringBuffer.toString();
    }

    public static class Builder {
        public String action;
        public int code;
        public String data;
        /**
         * Stays 1 unless modelVersion(...) is called.
         */
        public int modelVersion = 1;
        public String originPkgName;
        public String pkgName;
        public long seqId;

        /**
         * Each setter returns the same builder so calls can chain, as in new
         * Builder().action(a).data(d).build(). A second call for the same field overwrites the
         * first.
         */
        public Builder action(String action) {
            this.action = action;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new Notification from the builder's
         * current values.
         */
        public Notification build() {
            return new Notification(this);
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
    }

}
