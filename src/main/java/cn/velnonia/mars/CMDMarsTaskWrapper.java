package cn.velnonia.mars;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.velnonia.data.trans.Packet;
import cn.velnonia.workgroup.MarsTaskWrapper;

import com.google.protobuf.nano.MessageNano;
import com.tencent.mars.stn.StnLogic;
import com.tencent.mars.xlog.Log;

/**
 * Base of every IM command. The subclass fills the request packet (onPreEncode), which goes out as a
 * DataPacketRequest with the login's session id; the reply list is read into response and handed
 * to onPostDecode, which picks onOKCallback or onErrorCallback as callback. When the task ends the
 * chosen callback runs on the main thread; a task that failed on the way runs onError.
 */
public abstract class CMDMarsTaskWrapper<T extends Packet.DataPacket, R extends Packet.DataPacketListResponse>
        extends MarsTaskWrapper.Stub {

    private static final String TAG = "CMDMarsTaskWrapper";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public T request;
    public R response;
    public String errorReason;

    public final Runnable onOKCallback = new Runnable() {
        @Override
        public void run() {
            onOK();
        }
    };

    public final Runnable onErrorCallback = new Runnable() {
        @Override
        public void run() {
            onError();
        }
    };

    /** Set by onPostDecode; null leaves the task without a callback. */
    public Runnable callback;

    private final Bundle properties = new Bundle();

    public CMDMarsTaskWrapper(T request, R response) {
        this.request = request;
        this.response = response;
        TaskProperty taskProperty = getClass().getAnnotation(TaskProperty.class);
        if (taskProperty != null) {
            properties.putString("host", taskProperty.host());
            properties.putString("cgi_path", taskProperty.path());
            properties.putBoolean("short_support", taskProperty.shortChannelSupport());
            properties.putBoolean("long_support", taskProperty.longChannelSupport());
            properties.putInt("cmd_id", taskProperty.cmdID());
            properties.putBoolean("send_only", taskProperty.sendOnly());
            properties.putBoolean("need_authed", taskProperty.needAuthed());
        }
    }

    /** Overrides the command id of the TaskProperty annotation. */
    public void setCmdID(int cmdID) {
        properties.putInt("cmd_id", cmdID);
    }

    public abstract void onPreEncode(T request);

    public abstract void onPostDecode(R response);

    public abstract void onOK();

    public abstract void onError();

    @Override
    public Bundle getProperties() {
        return properties;
    }

    @Override
    public byte[] req2buf() {
        onPreEncode(request);
        Packet.DataPacketRequest packetRequest = new Packet.DataPacketRequest();
        String sessionId = MarsServiceProxy.inst == null ? null : MarsServiceProxy.inst.sessionId;
        packetRequest.session = sessionId == null ? "" : sessionId;
        packetRequest.dp = request;
        return MessageNano.toByteArray(packetRequest);
    }

    @Override
    public int buf2resp(byte[] buf, int channelSelect) {
        try {
            MessageNano.mergeFrom(response, buf);
            onPostDecode(response);
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        } catch (Exception e) {
            Log.printErrStackTrace(TAG, e, "buf2resp failed for cmd %d", request.cmdCode);
            return StnLogic.RESP_FAIL_HANDLE_TASK_END;
        }
    }

    @Override
    public void onTaskEnd(int errType, int errCode) {
        final Runnable run = errType == 0 ? callback : onErrorCallback;
        if (errType != 0) {
            Log.e(TAG, "cmd %d ended with errType %d, errCode %d", request.cmdCode, errType, errCode);
        }
        if (run != null) {
            MAIN.post(run);
        }
    }
}
