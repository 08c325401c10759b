package com.samsung.voicecontroller;

import com.samsung.voicecontroller.IVoiceServiceCallBack;

interface IVoiceService {
    String registerClient(String clientId);
    void setResponseResultListener(IVoiceServiceCallBack cb);
    void unsetResponseResultListener(IVoiceServiceCallBack cb);
    void setErrorResultListener(IVoiceServiceCallBack cb);
    void unsetErrorResultListener(IVoiceServiceCallBack cb);
    void setUserDataChangeListener(IVoiceServiceCallBack cb);
    void unsetUserDataChangeListener(IVoiceServiceCallBack cb);
    void initialize(in Bundle voiceServiceCreateConfig, IVoiceServiceCallBack cb);
    int deinitialize(IVoiceServiceCallBack cb);
    int startRecognition(in Bundle recognitionConfig, in Bundle userPreferencesConfig, String recoStateConfig);
    int processText(String input);
    int stopRecognition();
    int cancel();
    int processDataResponse(String dataResponse);
    int processListEvent(String dataResponse);
    int processHapticEvent(String hapticEvt);
    int processTTSBufferRequest(String textData);
    void clearNLUContext();
    int setLanguage(String newLocale);
    String[] getSupportedLocaleArr();
    String[] getSupportedLocaleNameArr();
    void wipeUserDataOnServer();
    void requestNLG(in Bundle nlgRequest);
    int stopSoftwareWakeUp();
    int startSoftwareWakeUp(in Bundle softwareWakeupGrammars);
    int setCommands(String domainName, String domainActivityName, in List<String> commandNames);
    int unsetCommands(String applicationName, String activityName, in List<String> grammarList);
    boolean isSoftwareWakeUpActive();
    int setRecordedData(in byte[] recordedData, int length, boolean isEPD);
}
