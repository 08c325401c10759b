package com.samsung.velvet.listeners;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetAddtionalInfoListener {
    void updateData(String data);
}
