package com.samsung.vsf.languagedownload;

/**
 * Callbacks of LPDownloadThread, called on its thread.
 */
interface OnDownloadListener {
    void onDownloadStart(Result.D result);

    void onDownloadPartialResults(Result.D result);

    void onDownloadCancelled(String locale);

    void onDownloadSuccess(Result.D result);

    void onDownloadError(Result.D result);
}
