// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterface (the Cordova framework is not
// served): what a plugin may ask of the activity hosting it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    Activity getActivity();

    Context getContext();

    ExecutorService getThreadPool();
}
