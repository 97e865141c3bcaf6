/*
 * Holds a captcha image response. getUrl joins url and token, e.g. url "/c" and token "t" give
 * "/c?token=t".
 */
package com.pelverix.android.pass.restfull.core.model;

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
