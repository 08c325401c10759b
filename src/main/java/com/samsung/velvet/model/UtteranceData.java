/*
 * Holds one utterance row: its session id, its text, its start time kept as a string, its total
 * time taken, and a corrupt flag.
 */
package com.samsung.velvet.model;

public class UtteranceData {

    private String sessionId;

    private String utteranceText;

    /**
     * Kept as a string rather than a number, unlike totalTimeTaken.
     */
    private String startTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Long getTotalTimeTaken() {
        return totalTimeTaken;
    }

    public void setTotalTimeTaken(Long totalTimeTaken) {
        this.totalTimeTaken = totalTimeTaken;
    }

    /**
     * Boxed, so it stays null until it is set.
     */
    private Long totalTimeTaken;

    /**
     * Starts as false, so a row counts as not corrupt unless setCorrupt is called.
     */
    private Boolean isCorrupt = false;

    public String getUtteranceText() {
        return utteranceText;
    }

    public void setUtteranceText(String utteranceText) {
        this.utteranceText = utteranceText;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public Boolean isCorrupt() {
        return isCorrupt;
    }

    public void setCorrupt(Boolean corrupt) {
        isCorrupt = corrupt;
    }
}
