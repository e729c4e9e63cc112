/*
 * Collects network statistics pushed as cmdIds 10002 to 10005 into static fields shared by every
 * instance: traffic counters are summed, and status strings, task profiles and signal-detect
 * results are appended to deques. Any other cmdId returns false.
 */
package cn.velnonia.mars.handler;

import cn.velnonia.mars.BusinessHandler;
import cn.velnonia.mars.PushMessage;

import com.google.gson.Gson;
import com.tencent.mars.sdt.SignalDetectResult;
import com.tencent.mars.stn.TaskProfile;
import com.tencent.mars.xlog.Log;

import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingDeque;

public class StatisticHandler extends BusinessHandler {
    public static String TAG="StatisticHandler";

    /**
     * These deques are only appended to in this class, never trimmed.
     */
    public static volatile LinkedBlockingDeque<TaskProfile> taskHistory=new LinkedBlockingDeque<TaskProfile>();
    public static volatile LinkedBlockingDeque<SignalDetectResult> sdtResults=new LinkedBlockingDeque<SignalDetectResult>();
    public static volatile LinkedBlockingDeque<String> netChanges=new LinkedBlockingDeque<String>();
    /**
     * Running totals summed over all 10002 pushes since the class was loaded.
     */
    public static volatile long wifiRecvFlow=0;
    public static volatile long wifiSendFlow=0;
    public static volatile long mobileRecvFlow=0;
    public static volatile long mobileSendFlow=0;


    @Override
    public boolean handleRecvMessage(PushMessage pushMessage) {
        try {
            switch (pushMessage.cmdId) {
                case 10002:
                    String dataFlow= new String(pushMessage.buffer, Charset.forName("UTF-8"));
                    // The payload must hold four comma-separated ints in the order wifi receive,
                    // wifi send, mobile receive, mobile send; "100,20,0,5" adds 100 to
                    // wifiRecvFlow and 5 to mobileSendFlow. A short or non-numeric payload throws,
                    // is logged and returns false, keeping counters already added from that push.
                    String[] array=dataFlow.split(",");
                    wifiRecvFlow+=Integer.valueOf(array[0]);
                    wifiSendFlow+=Integer.valueOf(array[1]);
                    mobileRecvFlow+=Integer.valueOf(array[2]);
                    mobileSendFlow+=Integer.valueOf(array[3]);
                    return true;
                case 10003:
                    String netStatus= new String(pushMessage.buffer, Charset.forName("UTF-8"));
                    netChanges.add(netStatus);
                    return true;
                case 10004:
                    String task= new String(pushMessage.buffer, Charset.forName("UTF-8"));
                    Log.d(TAG,"task:"+task);
                    Gson taskGson=new Gson();
                    // The UTF-8 payload is JSON mapped onto TaskProfile by Gson.
                    TaskProfile taskProfile=taskGson.fromJson(new String(pushMessage.buffer, Charset.forName("UTF-8")),TaskProfile.class);
                    taskHistory.add(taskProfile);
                    Log.d(TAG,taskProfile.toString());
                    return true;
                case 10005:
                    Gson gson=new Gson();
                    // Same JSON decoding as for 10004, into SignalDetectResult.
                    SignalDetectResult signalDetectResult=gson.fromJson(new String(pushMessage.buffer, Charset.forName("UTF-8")),SignalDetectResult.class);
                    sdtResults.add(signalDetectResult);
                    return true;
            }
        }catch (final Exception e) {
            Log.e(TAG, "handle pushMessage failed, %s", e);
            e.printStackTrace();

        }
        return false;
    }
}
