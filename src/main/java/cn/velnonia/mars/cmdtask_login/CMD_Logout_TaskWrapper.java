/*
 * Sends the logout command (cmd 24) from the current self id with an empty subfield. The task is
 * send-only and no reply is received, so onPostDecode does nothing. In onTaskEnd, the stored
 * account info is reset to zero and empty strings and the notification service is unbound, undoing
 * what a successful login set up.
 */
package cn.velnonia.mars.cmdtask_login;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.NotifyServiceProxy;
import cn.velnonia.mars.TaskProperty;

import com.tencent.mars.xlog.Log;

   /** 
   * @ClassName: CMD_Logout_TaskWrapper 
   * @Description: 发送退出登录消息
   */
  
@TaskProperty(host = "203.0.113.1", cmdID = 24, path = "/im/cmd",
        longChannelSupport = true, shortChannelSupport = false, sendOnly = true,
        needAuthed = false)
public class CMD_Logout_TaskWrapper extends CMDMarsTaskWrapper {

    public CMD_Logout_TaskWrapper() {
        super(new Packet.DataPacket(),new Packet.DataPacketListResponse());
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 24;
        // Read at encode time, so selfInfo must still hold the logged-in id when the task is
        // encoded.
        dataPacket.originId = GpApplication.getInstance().selfInfo.getId();
        dataPacket.targetId = "00001";
        String val = String.valueOf(System.currentTimeMillis() / 1000L);
        dataPacket.msgTime = Integer.parseInt(val);
        dataPacket.subField = new Packet.SubField();
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        //退出登陆后不会收到回执
    }

    @Override
    public void onOK() {
        //发送成功
        Log.d("CMD_Logout_TaskWrapper", "onOK");
    }

    @Override
    public void onError() {
        //发送失败
        Log.d("CMD_Logout_TaskWrapper", "onError");
    }

    @Override
    public void onTaskEnd(int errType, int errCode) {
        Log.d("CMD_Logout_TaskWrapper", "onTaskEnd");
        // errType and errCode are ignored, so the account reset and unbinding happen on every task
        // end whatever the outcome.
        MarsServiceProxy.setAccountInfo(0L, "", "","","");
        NotifyServiceProxy.unbindNotifyService();
    }
}
