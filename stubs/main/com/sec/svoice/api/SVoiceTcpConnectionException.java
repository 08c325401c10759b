package com.sec.svoice.api;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): thrown when the server cannot be
 * reached or the connection broke.
 */
public class SVoiceTcpConnectionException extends RuntimeException {

    public SVoiceTcpConnectionException(String message) {
        super(message);
    }
}
