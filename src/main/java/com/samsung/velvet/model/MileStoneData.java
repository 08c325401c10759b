/*
 * Describes one milestone: a title, a timestamp, a start time and duration in milliseconds, the
 * linked TagData, and an associated method name. Two milestones count as equal, and hash alike,
 * when their titles match, so a set or map keeps one entry per title.
 */
package com.samsung.velvet.model;

public class MileStoneData {

    private String title;

    private Long timestamp;

    private TagData tagData;

    private Long timeTakenInMs;

    public Long getStartTimeinMs() {
        return startTimeinMs;
    }

    public void setStartTimeinMs(Long startTimeinMs) {
        this.startTimeinMs = startTimeinMs;
    }

    public Long getTimeTakenInMs() {
        return timeTakenInMs;
    }

    public void setTimeTakenInMs(Long timeTakenInMs) {
        this.timeTakenInMs = timeTakenInMs;
    }

    /**
     * Read and written by get/setStartTimeinMs above.
     */
    private Long startTimeinMs;

    private String associatedMethod;

    public TagData getTagData() {
        return tagData;
    }

    public void setTagData(TagData tagData) {
        this.tagData = tagData;
    }

    public String getAssociatedMethod() {
        return associatedMethod;
    }

    public void setAssociatedMethod(String associatedMethod) {
        this.associatedMethod = associatedMethod;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int hashCode() {
        // Depends only on the title, which keeps it consistent with equals; the title must be set
        // before the object is hashed.
        return title.hashCode()+21;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        // Requires the exact same class, so a subclass instance never equals a MileStoneData.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final MileStoneData mile = (MileStoneData) obj;
        // Other fields such as the timestamp and durations are ignored, so two milestones with the
        // same title but different times are equal.
        if(title.equals(mile.title)){
            return true;
        }else{
            return false;
        }
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp(){
        return this.timestamp;
    }
}
