/*
 * Handles the result of a logout request by running onLogout after either outcome. On failure it
 * first passes the code and message to onFail. Both hooks do nothing unless overridden.
 */
package com.pelverix.android.pass.restfull.core.logout;

import com.pelverix.android.pass.restfull.core.network.SimpleCallback;

public class LogoutCallback extends SimpleCallback {

    public LogoutCallback() {
    }

    @Override
    public void onFailure(int responseCode, String message, String responseBody) {
        onFail(responseCode, message);
        onLogout();

    }


    @Override
    public void onSuccess(String data) {
        onLogout();
    }

    public void onFail(int responseCode, String message) {

    }
    public void onLogout(){

    }
}
