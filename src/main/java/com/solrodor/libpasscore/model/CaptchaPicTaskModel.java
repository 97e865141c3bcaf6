/*
 * Holds a token and a base URL, which getUrl joins into one address.
 */
package com.solrodor.libpasscore.model;

public class CaptchaPicTaskModel {

    private String token;

    private String url;

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url + "?token=" + token;
    }
}
