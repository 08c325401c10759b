package com.samsung.vsf.languagedownload;

public interface OnInstalledPackaged {
    /**
     * returncode 1 when the package was installed, -2 when the install failed.
     */
    void packageInstalled(int returncode);
}
