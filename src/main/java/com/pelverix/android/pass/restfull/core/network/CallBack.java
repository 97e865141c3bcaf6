/*
 * Receives the text body on success, or a code with two error strings on failure.
 */
package com.pelverix.android.pass.restfull.core.network;

public interface CallBack {
    void onSuccess(String body);
    void onFailure(int rCode, String error, String errorMsg);
}
