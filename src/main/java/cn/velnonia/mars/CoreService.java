package cn.velnonia.mars;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.mars.BaseEvent;
import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;
import com.tencent.mars.xlog.Log;

/**
 * Hosts Mars: its MarsServiceStub receives the Mars callbacks and is what MarsServiceProxy binds
 * to. The long link goes to the server that MarsServiceProfile names.
 */
public class CoreService extends Service {

    private static final String TAG = "CoreService";

    private MarsServiceStub stub;

    @Override
    public void onCreate() {
        super.onCreate();
        MarsServiceProfile profile = new MarsServiceProfile(this);
        stub = new MarsServiceStub(this, profile);

        AppLogic.setCallBack(stub);
        StnLogic.setCallBack(stub);
        SdtLogic.setCallBack(stub);

        Mars.init(getApplicationContext(), new Handler(Looper.getMainLooper()));
        StnLogic.setLonglinkSvrAddr(profile.longLinkHost(), profile.longLinkPorts());
        StnLogic.setShortlinkSvrAddr(profile.shortLinkPort());
        StnLogic.setClientVersion(profile.productID());
        Mars.onCreate(true);
        BaseEvent.onForeground(true);
        Log.d(TAG, "mars service native created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "mars service native destroying");
        Mars.onDestroy();
        super.onDestroy();
    }
}
