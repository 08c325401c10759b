package com.samsung.velvet.client;

import com.samsung.velvet.client.Type;

interface IAnalyzerServiceInterface {
    void d(String inPackageName, String tag, in Type type, String method, String message, String inSessionID);
    void e(String inPackageName, String tag, in Type type, String method, String message, String inSessionID);
    void w(String inPackageName, String tag, in Type type, String method, String message, String inSessionID);
    void addAddtionalInfo(String inPackageName, String key, String info);
    void startSession(String inPackageName, String inSessionID);
    void setSessionTitle(String inPackageName, String name);
    void stopSession(String inPackageName, String inSessionID);
    void visualize(String inPackageName, String inSessionID);
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
    void initialize(String asrPackageName);
    void close(String packageName);
    void addMilestone(String inPackageName, String key, String milestone, String inSessionID);
}
