package com.sec.svoice.api;

/*
 * Stand-in for the vendor speech-server client SDK (see SVoice): thrown when the server host name
 * cannot be resolved.
 */
public class SVoiceDNSLookupException extends RuntimeException {

    public SVoiceDNSLookupException(String message) {
        super(message);
    }
}
