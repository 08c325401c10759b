/*
 * Holds custom permission names as string constants in a nested class, so code can check or
 * request them without repeating the literal strings.
 */
package com.samsung.android.svoice;

public final class Manifest
{
    public static final class permission
    {
        public static final String ACCESS_ASR_SERVICE = "com.samsung.android.svoice.ACCESS_ASR_SERVICE";
        public static final String ACCESS_SERVICE = "com.samsung.voiceserviceplatform.ACCESS_SERVICE";
        public static final String READ_DATABASE = "com.samsung.voiceserviceplatform.READ_DATABASE";
        public static final String WRITE_DATABASE = "com.samsung.voiceserviceplatform.WRITE_DATABASE";
    }
}
