package com.samsung.velvet.listeners;

import com.samsung.velvet.model.GanttChartData;

import java.util.List;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetGanttChartDataListener {
    void updateData(List<GanttChartData> data);
}
