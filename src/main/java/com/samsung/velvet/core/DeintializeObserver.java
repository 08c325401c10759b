package com.samsung.velvet.core;

/**
 * Told when AnalyzerCore is closed.
 */
public interface DeintializeObserver {
    void onClose();
}
