package com.samsung.velvet.model;

/**
 * Average duration of one Gantt row (tag and method) over the finished sessions of a package.
 */
public class SnapshotData {

    private String title;
    private long averageTimeInMs;
    private int count;

    public SnapshotData(String title, long averageTimeInMs, int count) {
        this.title = title;
        this.averageTimeInMs = averageTimeInMs;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public long getAverageTimeInMs() {
        return averageTimeInMs;
    }

    public int getCount() {
        return count;
    }
}
