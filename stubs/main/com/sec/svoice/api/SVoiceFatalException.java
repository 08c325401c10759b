package com.sec.svoice.api;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): thrown when the server failed
 * while handling a call.
 */
public class SVoiceFatalException extends RuntimeException {

    public SVoiceFatalException(String message) {
        super(message);
    }
}
