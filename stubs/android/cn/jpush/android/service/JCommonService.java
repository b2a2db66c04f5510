/*
 * Stand-in for JPush's cn.jpush.android.service.JCommonService (the JPush push SDK, which no
 * registry serves). The app's PushService extends it; without the push service behind it, it is a
 * plain Service that nobody binds to.
 */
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
