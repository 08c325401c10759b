package com.samsung.velvet.listeners;

import com.samsung.velvet.model.MileStoneData;

import java.util.List;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetMileStoneDataListener {
    void updateData(List<MileStoneData> data);
}
