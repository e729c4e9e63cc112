package cn.velnonia.workgroup;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the Mars host service (cn.velnonia.mars.CoreService) offers its clients. The service runs
 * in the app's process, so asInterface hands back the bound object itself.
 */
public interface MarsService extends IInterface {

    int send(MarsTaskWrapper taskWrapper, Bundle taskProperties) throws RemoteException;

    void cancel(int taskID) throws RemoteException;

    void registerPushMessageFilter(MarsPushMessageFilter filter) throws RemoteException;

    void unregisterPushMessageFilter(MarsPushMessageFilter filter) throws RemoteException;

    void setAccountInfo(long uin, String userName, String pwd, String deviceId, String sessionKey) throws RemoteException;

    void setForeground(int isForeground) throws RemoteException;

    abstract class Stub extends Binder implements MarsService {

        public static MarsService asInterface(IBinder obj) {
            return obj instanceof MarsService ? (MarsService) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
