/*
 * Handles cmdId 10007 pushes whose payload is a UTF-8 control word: "sync" or "restart" asks the
 * server for messages after the stored sync number, and "login" logs in again with the stored name
 * and password.
 */
package cn.velnonia.mars.handler;

import cn.velnonia.app.GpApplication;
import cn.velnonia.mars.BusinessHandler;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.PushMessage;
import cn.velnonia.mars.cmdtask_login.CMD_Login_TaskWrapper;
import cn.velnonia.mars.cmdtask_login.CMD_SyncMessage_TaskWrapper;

import com.tencent.mars.xlog.Log;

import java.nio.charset.Charset;

public class NotifyHandler extends BusinessHandler {
    public static String TAG="NotifyHandler";

    @Override
    public boolean handleRecvMessage(PushMessage pushMessage) {
        try {
            switch (pushMessage.cmdId) {
                case 10007:
                    String message = new String(pushMessage.buffer, Charset.forName("UTF-8"));

                    // Any other word is ignored, but the push is still reported as handled.
                    if(message.equals("sync")||message.equals("restart")){
                        int localSeq = GpApplication.getInstance().dataHelper.getInt("syncnumber", 0);
                        MarsServiceProxy.send(new CMD_SyncMessage_TaskWrapper(String.valueOf(localSeq)));
                    }else if(message.equals("login")){
                        // Re-login is skipped when the stored user name is empty.
                        if(!GpApplication.getInstance().getName().isEmpty()){
                            Log.d(TAG,"CMD_Login_TaskWrapper");
                            MarsServiceProxy.send(new CMD_Login_TaskWrapper(GpApplication.getInstance().getName(),GpApplication.getInstance().getPsw()));
                        }
                    }
                    return true;
            }
        }catch (final Exception e) {
            Log.e(TAG, "handle pushMessage failed, %s", e);
            e.printStackTrace();

        }
        return false;
    }
}
