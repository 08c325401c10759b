package com.samsung.velvet.listeners;

import com.samsung.velvet.model.SnapshotData;

import java.util.List;

/**
 * Called on the analyzer's database thread with the query result.
 */
public interface GetSnapShotListener {
    void updateSnapShot(List<SnapshotData> data);
}
