/*
 * Contract for a locale download manager with a single, removable download listener.
 */
package com.samsung.vsf.languagedownload;

public interface IDownloadManager {
    void setDownloadListener(OnLanguageDownloadListener listener);
    void unregisterDownloadListener();
    void start(String locale);
}
