/*
 * Holds a parsed response: a numeric code, message, timestamp and a nested region name and host.
 */
package com.android.notes.cloudsync.ddns.bean;

public class TestDomainResponseBean {

    public int code;
    public String msg;
    public String timestamp;
    public Data data;

    public class Data {

        public String regionName;
        public String host;
    }
}
