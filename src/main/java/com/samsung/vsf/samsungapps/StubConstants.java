/*
 * Shared constants for the stub update flow: package names, string keys, download status codes and
 * update type codes.
 */
package com.samsung.vsf.samsungapps;

/**
 * stores constants used throughout VSF code
 */
public class StubConstants {
    public static final String VOICE_SERVICE_PACKAGE_NAME = "com.samsung.android.svoice";
    public static final String PLM_PACKAGE_NAME = "com.samsung.svoice.sync";
    public static final String STATUS = "DOWNLOAD_STATUS";
    public static final String EXCEPTION = "UPDATE_DOWNLOAD_EXCEPTION";
    /**
     * 11 and 12 follow the last status code, 10, so they do not overlap the status values.
     */
    public static final int EXCEPTION_UPDATE = 11;
    public static final int EXCEPTION_DOWNLOAD = 12;

    // status code for update / download of packages
    public static final int STATUS_UPDATE = 0;
    /**
     * Status codes run 0 to 10 with no gaps; 5 and above are errors, and DownloadThread sends
     * STATUS_ERROR_NETWORK when no network is connected.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_INSTALLING = 3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_ERROR_LATEST = 5;
    public static final int STATUS_ERROR_NO_CONTENTS = 6;
    public static final int STATUS_ERROR_CANCELED = 7;
    public static final int STATUS_ERROR_NETWORK = 8;
    public static final int STATUS_ERROR_INSTALL_FAIL = 9;
    public static final int STATUS_ERROR_DOWNLOAD_FAIL = 10;

    /**
     * Update type codes run 101 to 104; StubUpdateActivity defaults to UPDATE_NORMAL and treats
     * only UPDATE_CRITICAL differently.
     */
    public static final int NO_UPDATE_AVAILABLE = 104;
    public static final int UPDATE_AVAILABLE = 103;    // use if we do not know if critical or normal
    public static final int UPDATE_NORMAL = 102;
    public static final int UPDATE_CRITICAL = 101;

    // for update notification
    public static final String RATIO = "DOWNLOAD_RATIO";
    /**
     * Intent extra key that StubUpdateActivity reads for its update type.
     */
    public static final String UPDATE_TYPE = "update_type";
    public static final String UPDATE_VERSION_VSF = "update_version_vsf";
    public static final String UPDATE_VERSION_PLM = "update_version_plm";
    public static final String UPDATE_STATUS = "update_status";
    public static final String SEND_APP_SIZE = "SEND_APP_SIZE";

}
