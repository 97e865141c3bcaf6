// Stand-in for the JPush SDK's common service (not served): a plain service that the app's
// subclass declares; it has no connection to do here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
