/*
 * Holds the response of a verification-code check, which is the token it returns.
 */
package com.pelverix.android.pass.restfull.core.model;

public class ValidateVcodeTaskModel {
    private String token;

    public String getToken() {
        return token;
    }
}
