package com.sec.vsf.hybrid.recognition;

public enum RecognitionErrorCode {
    CONFIG, // the models could not be loaded
    CLIENT  // a call the engine could not serve in its state
}
