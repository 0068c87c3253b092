/*
 * Holds a push event as an int eventType and a version string, plus a nested Message with a
 * request time, a vaid string and a list of integer sync types. All of these are plain fields with
 * getters and setters and no checks.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class PushSdkMessageBean {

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
     * Takes an Integer but stores an int by auto-unboxing, so passing null throws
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
     * Static nested, so it can be built alone and then attached with setMessage.
     */
    public static class Message {

        private long reqTime;
        private String vaid;
        /**
         * May be null or hold several codes; the list is stored and returned by reference.
         */
        private List<Integer> syncType;

        public long getReqTime() {
            return reqTime;
        }

        public List<Integer> getSyncType() {
            return syncType;
        }

        public String getVaid() {
            return vaid;
        }

        public void setReqTime(long reqTime) {
            this.reqTime = reqTime;
        }

        public void setSyncType(List<Integer> syncType) {
            this.syncType = syncType;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }
    }
}
