/*
 * Carries one analyzer row as plain strings for display. The session id, tag and timestamp are
 * fixed by the constructor. The other fields start null and are filled through setters only when
 * the row has them, and AnalysisWidget prints just the non-null ones.
 */
package com.samsung.velvet.model;

/**
 * One analyzer record: a session start or stop, an event or a milestone. The timestamp is epoch
 * milliseconds as text.
 */
public class LogData {

    private String sessionId;
    private String tag;
    /**
     * AnalysisWidget parses this with Long.parseLong, so it must hold a plain decimal number.
     */
    private String timestamp;
    private String packageName;
    private String threadId;
    private String method;
    private String value;
    private String type;
    /**
     * Printed first among the optional parts of each log dump line, before the tag.
     */
    private String logCategory;

    public LogData(String sessionId, String tag, String timestamp) {
        this.sessionId = sessionId;
        this.tag = tag;
        this.timestamp = timestamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTag() {
        return tag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogCategory() {
        return logCategory;
    }

    public void setLogCategory(String logCategory) {
        this.logCategory = logCategory;
    }
}
