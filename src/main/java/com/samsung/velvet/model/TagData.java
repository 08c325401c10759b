/*
 * Mutable summary of one session, built empty and filled through setters. AnalysisWidget reads it
 * for the page header. It uses startTime as the origin of each log dump offset and totalTimeTaken
 * as the shortest time axis of the Gantt chart.
 */
package com.samsung.velvet.model;

/**
 * Summary of one session: when it started, how long it ran, its utterance and whether it was left
 * without a stop (corrupt).
 */
public class TagData {

    private String sessionId;
    private String packageName;
    private String utteranceText;
    /**
     * Epoch milliseconds. A log row stamped 1000250 in a session starting at 1000000 is shown as
     * +250ms.
     */
    private long startTime;
    private long totalTimeTaken;
    /**
     * Turns the widget's header red.
     */
    private boolean corrupt;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUtteranceText() {
        return utteranceText;
    }

    public void setUtteranceText(String utteranceText) {
        this.utteranceText = utteranceText;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalTimeTaken() {
        return totalTimeTaken;
    }

    public void setTotalTimeTaken(long totalTimeTaken) {
        this.totalTimeTaken = totalTimeTaken;
    }

    public boolean isCorrupt() {
        return corrupt;
    }

    public void setCorrupt(boolean corrupt) {
        this.corrupt = corrupt;
    }
}
