/*
 * Callback with one method receiving whether a stub update is available.
 */
package com.samsung.vsf.samsungapps;

public interface OnStubUpdateAvailable {
    void onStubUpdateAvailable(boolean updateAvailable);
}
