package cn.velnonia.workgroup;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A task handed to MarsService: its settings, its request bytes, the decoding of its reply and its
 * end. Both sides run in the app's process, so Stub passes the object itself.
 */
public interface MarsTaskWrapper extends IInterface {

    Bundle getProperties() throws RemoteException;

    byte[] req2buf() throws RemoteException;

    int buf2resp(byte[] buf, int channelSelect) throws RemoteException;

    void onTaskEnd(int errType, int errCode) throws RemoteException;

    abstract class Stub extends Binder implements MarsTaskWrapper {

        public static MarsTaskWrapper asInterface(IBinder obj) {
            return obj instanceof MarsTaskWrapper ? (MarsTaskWrapper) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
