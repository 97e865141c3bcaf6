/*
 * Public-field holder of request values. SpeechRequest.getAppKey reads its appKey.
 */
package com.belvotix.request;

public class RequestParams {
    public String token;
    public String voice;
    public String format;
    public int sampleRate;
    public int volume;
    public String extra;
    public String appKey;

    public RequestParams() {
    }
}
