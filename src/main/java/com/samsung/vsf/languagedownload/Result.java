/*
 * Mutable result objects the threads fill and pass to the listeners. Only the locale is fixed at
 * construction; every other field stays 0 or null until its setter runs, so on success the error
 * type reads null. LanguageDownloadManager logs the error type and exception message of both and
 * passes D's signature on to the installer.
 */
package com.samsung.vsf.languagedownload;

/**
 * Results of the language pack threads: D for the download, I for the install.
 */
public class Result {

    public static class D {

        public enum Error {
            NETWORK_ERROR, RESULT_CODE_ERROR, CAUGHT_EXCEPTIONS
        }

        private final String mLocale;

        /**
         * 0 until setRatio runs; LanguageDownloadManager logs it followed by a percent sign.
         */
        private int mRatio;

        private String mSignature;

        /**
         * A float, so a size under one KB keeps its fraction.
         */
        private float mAppSize;

        private Error mErrorType;

        /**
         * Free text, logged after the error type by LanguageDownloadManager.
         */
        private String mExceptionMessage;

        public D(String locale) {
            mLocale = locale;
        }

        public String getLocale() {
            return mLocale;
        }

        /** Downloaded share in percent. */
        public void setRatio(int ratio) {
            mRatio = ratio;
        }

        public int getRatio() {
            return mRatio;
        }

        /** The signature the store gave for the package, checked before the install. */
        public void setSignature(String signature) {
            mSignature = signature;
        }

        public String getSignature() {
            return mSignature;
        }

        /** Package size in KB. */
        public void setAppSize(float appSize) {
            mAppSize = appSize;
        }

        public float getAppSize() {
            return mAppSize;
        }

        public void setErrorType(Error errorType) {
            mErrorType = errorType;
        }

        public Error getErrorType() {
            return mErrorType;
        }

        public void setExceptionMessage(String message) {
            mExceptionMessage = message;
        }

        public String getExceptionMessage() {
            return mExceptionMessage;
        }
    }

    public static class I {

        public enum InstallError {
            FILE_DOES_NOT_EXISTS, RETURN_CODE_ERROR, SIGNATURE_INVALID, CAUGHT_EXCEPTIONS
        }

        private final String mLocale;

        /**
         * Null unless set; string concatenation in the manager's log then prints "null".
         */
        private InstallError mErrorType;

        /**
         * Logged after the error type, like D's message.
         */
        private String mExceptionMessage;

        public I(String locale) {
            mLocale = locale;
        }

        public String getLocale() {
            return mLocale;
        }

        public void setErrorType(InstallError errorType) {
            mErrorType = errorType;
        }

        public InstallError getErrorType() {
            return mErrorType;
        }

        public void setExceptionMessage(String message) {
            mExceptionMessage = message;
        }

        public String getExceptionMessage() {
            return mExceptionMessage;
        }
    }
}
