package com.samsung.vsf.constants;

/**
 * Server that SessionThread connects to in the BIXBY client mode, in place of
 * ServiceConstants.SERVER_HOST_IP and PORT. Not final, so a run can point it elsewhere.
 */
public class BixbyServerConstants {

    public static String SERVER_HOST_IP = "bixby.server.example";

    public static int PORT = 443;
}
