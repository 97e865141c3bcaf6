/*
 * Holds network settings in static fields. Each constructor overwrites all six process-wide
 * values, and the static getters return whatever was written last. An instance stores nothing
 * itself, so creating one only sets the shared values. Before any constructor runs, the getters
 * return null or zero.
 */
package com.pelverix.android.pass.restfull.core.network;

import com.pelverix.android.pass.restfull.core.PassConfiguration;

public class NetworkConfig {

    private static String PROTOCOL ;
    private static String HOST ;
    private static int PORT ;
    private static int MAX_RETRIES ;
    private static int TIMEOUT_READ ;
    private static int TIMEOUT_CONNECT ;


    public NetworkConfig(String protocol, String host, int port,
            int retryLimit,int readtimeout,int connectTimeout){
        PROTOCOL = protocol;
        HOST = host;
        PORT = port;
        MAX_RETRIES = retryLimit;
        TIMEOUT_READ = readtimeout;
        TIMEOUT_CONNECT = connectTimeout;
    }

    /**
     * Changes only the protocol and leaves the other settings as they were.
     */
    public static void setPROTOCOL(String protocol){
        PROTOCOL = protocol;
    }

    public NetworkConfig(PassConfiguration configuration){
        PROTOCOL = configuration.getProtocol();
        HOST = configuration.getHost();
        PORT = configuration.getPort();
        MAX_RETRIES = configuration.getRetryLimit();
        TIMEOUT_CONNECT = configuration.getConnectTimeout();
        TIMEOUT_READ = configuration.getReadTimeout();

    }

    /**
     * These getters are package-private, so only code in this package can read them; PROTOCOL() is
     * the exception.
     */
    static int TIMEOUT_CONNECT() {

        return TIMEOUT_CONNECT;
    }

    static int TIMEOUT_READ() {

        return TIMEOUT_READ;
    }

    static int MAX_RETRIES() {
        return MAX_RETRIES;
    }

    public static String PROTOCOL() {
        return PROTOCOL;
    }

    static String HOST() {
        return HOST;
    }

    static int PORT() {
        return PORT;
    }
}
