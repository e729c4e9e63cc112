/* Stand-in for JPush's common service (push SDK, no registry serves it): the Service the app extends and
 * declares so the SDK can bind to it; the stand-in binds nothing. */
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
