/*
 * Callback carrying the integer result code of a package delete.
 */
package com.samsung.vsf.languagedownload;

public interface OnPackageDeleted {
    void packageDeleted(int returncode);
}
