package com.samsung.velvet.listeners;

import com.samsung.velvet.model.TagData;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetSessionDataListener {
    void updateData(TagData data);
}
