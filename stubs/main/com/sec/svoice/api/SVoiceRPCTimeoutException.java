package com.sec.svoice.api;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): thrown when a call got no reply
 * within the time set by SVoice.time_out.
 */
public class SVoiceRPCTimeoutException extends RuntimeException {

    public SVoiceRPCTimeoutException(String message) {
        super(message);
    }
}
