/*
 * Defines the logout request. Only the fixed path is set here; SfApiTask adds the host, common
 * parameters and cookies.
 */
package com.pelverix.android.pass.restfull.core.logout;

import com.pelverix.android.pass.restfull.core.network.SfApiTask;

public class LogoutTask extends SfApiTask {

    public static String PATH_LOGOUT = "/api/logout";


    public LogoutTask() {
        super(PATH_LOGOUT);
    }


}
