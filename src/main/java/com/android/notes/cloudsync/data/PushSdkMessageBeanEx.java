/*
 * Same layout as PushSdkMessageBean, except that Message carries a clientId string in place of
 * vaid. The two types share no code, so a change to one does not carry over to the other.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class PushSdkMessageBeanEx {

    private int eventType;
    private Message message;
    private String version;

    public int getEventType() {
        return eventType;
    }

    public Message getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The Integer argument is unboxed into the int field, so a null argument throws
     * NullPointerException.
     */
    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Static nested, so it is created without an enclosing instance and attached with setMessage.
     */
    public static class Message {

        private String clientId;
        private long reqTime;
        /**
         * Stored by reference; an unset list reads null and an unset reqTime reads 0.
         */
        private List<Integer> syncType;

        public String getClientId() {
            return clientId;
        }

        public long getReqTime() {
            return reqTime;
        }

        public List<Integer> getSyncType() {
            return syncType;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setReqTime(long reqTime) {
            this.reqTime = reqTime;
        }

        public void setSyncType(List<Integer> syncType) {
            this.syncType = syncType;
        }
    }
}
