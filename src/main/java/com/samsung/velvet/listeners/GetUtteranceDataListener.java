package com.samsung.velvet.listeners;

import com.samsung.velvet.model.UtteranceData;

import java.util.List;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetUtteranceDataListener {
    void updateUtteranceData(List<UtteranceData> data);
}
