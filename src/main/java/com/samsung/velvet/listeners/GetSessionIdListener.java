package com.samsung.velvet.listeners;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetSessionIdListener {
    void updateData(String data);
}
