/*
 * A crash record whose timestamp defaults to the moment the object is created; fastjson fills both
 * fields through the setters when stored records are parsed back.
 */
package com.zeus.core.impl.errorentity;

/**
 * One stored crash: its stack trace and when it happened.
 */
public class ErrorRecord {
    private String info;
    private long timestamp = System.currentTimeMillis();

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
