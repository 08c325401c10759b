package com.samsung.vsf.languagedownload;

/**
 * Progress of a language pack install started by LanguageDownloadManager.start(locale).
 */
public interface OnLanguageDownloadListener {
    void onInstallationStart(String locale);

    void onInstallationFail(String locale);

    void onInstallationSuccess(String locale);
}
