package com.sec.svoice.api;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): thrown when the server refused a
 * call, e.g. one that needs an open session.
 */
public class SVoiceRuntimeException extends RuntimeException {

    public SVoiceRuntimeException(String message) {
        super(message);
    }
}
