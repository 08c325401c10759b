package com.samsung.velvet.listeners;

import com.samsung.velvet.model.LogData;

import java.util.List;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetLogDumpListener {
    void updateLogDump(List<LogData> data);
}
