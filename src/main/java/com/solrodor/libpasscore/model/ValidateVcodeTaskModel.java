/*
 * Carries one token string, read only through getToken.
 */
package com.solrodor.libpasscore.model;

public class ValidateVcodeTaskModel {

    private String token;

    public String getToken() {
        return token;
    }
}
