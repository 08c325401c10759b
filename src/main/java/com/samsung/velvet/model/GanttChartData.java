/*
 * Holds one titled row of a Gantt chart as a growing list of timed spans, each a start time with a
 * duration in milliseconds.
 */
package com.samsung.velvet.model;

import java.util.ArrayList;
import java.util.List;

public class GanttChartData {

    private String title;


    private List<Time> timeList;

    public GanttChartData(){
        // Starts empty, so getTimeList() is never null.
        timeList = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers that change it change this row.
     */
    public List<Time> getTimeList(){
        return timeList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addTime(long start, long time){
        // Time's constructor takes the duration first, so the arguments are swapped: addTime(1000,
        // 250) makes a span that starts at 1000 and lasts 250.
        timeList.add(new Time(time,start));
    }

    public class Time {
        Long timeTakenInMs;
        Long startTimeinMs;

        public Time(Long timeTakenInMs, Long startTimeinMs){
            this.timeTakenInMs = timeTakenInMs;
            this.startTimeinMs = startTimeinMs;
        }

        public Long getTimeTakenInMs() {
            return timeTakenInMs;
        }

        public Long getStartTimeinMs() {
            return startTimeinMs;
        }
    }
}
