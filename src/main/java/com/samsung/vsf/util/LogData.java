package com.samsung.vsf.util;

/**
 * One row of the service log table: the writer builds it when a log line is saved, and the
 * database builds it again when the rows are read back.
 */
public class LogData {

    private final int id;

    private final String time;

    private final String tag;

    private final String logs;

    private final String timeStamp;

    private final String date;

    public LogData(int id, String time, String tag, String logs, String timeStamp, String date) {
        this.id = id;
        this.time = time;
        this.tag = tag;
        this.logs = logs;
        this.timeStamp = timeStamp;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }

    public String getLogs() {
        return logs;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getDate() {
        return date;
    }
}
