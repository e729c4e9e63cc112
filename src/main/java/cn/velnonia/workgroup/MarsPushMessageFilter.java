package cn.velnonia.workgroup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the pushes and local events of MarsService; returning true stops their delivery to the
 * filters registered after it.
 */
public interface MarsPushMessageFilter extends IInterface {

    boolean onRecv(int cmdId, byte[] buffer) throws RemoteException;

    abstract class Stub extends Binder implements MarsPushMessageFilter {

        public static MarsPushMessageFilter asInterface(IBinder obj) {
            return obj instanceof MarsPushMessageFilter ? (MarsPushMessageFilter) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
