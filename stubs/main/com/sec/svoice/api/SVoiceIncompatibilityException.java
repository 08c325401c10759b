package com.sec.svoice.api;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): thrown when the server does not
 * know the call (another protocol version).
 */
public class SVoiceIncompatibilityException extends RuntimeException {

    public SVoiceIncompatibilityException(String message) {
        super(message);
    }
}
