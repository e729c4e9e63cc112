/*
 * Requests offline messages after login (command 23) and forwards the whole reply, re-encoded with
 * MessageNano, to MarsServiceProxy.onRecv under code 10006 for the rest of the app to handle. The
 * task needs an authenticated channel, and its onOK and onError hooks do nothing.
 */
package cn.velnonia.mars.cmdtask_login;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.TaskProperty;

import com.google.protobuf.nano.MessageNano;

   /** 
   * @ClassName: CMD_QueryOfflineMessage_TaskWrapper 
   * @Description: 登陆时，发送离线消息请求任务wrapper    成功则获取消息列表
   */
  
@TaskProperty(host = "203.0.113.1", cmdID = 23, path = "/im/cmd",
        longChannelSupport = true, shortChannelSupport = true, sendOnly = false,
        needAuthed = true)
public class CMD_QueryOfflineMessage_TaskWrapper extends CMDMarsTaskWrapper{

    private String selfId;

    public CMD_QueryOfflineMessage_TaskWrapper() {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        // The self id is captured at construction, so the login task builds this one only after
        // setting selfInfo's id from the reply.
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 23;
        dataPacket.originId = selfId;
        dataPacket.targetId = "00001";
        String val = String.valueOf(System.currentTimeMillis() / 1000L);
        dataPacket.msgTime = Integer.parseInt(val);
        dataPacket.subField = new Packet.SubField();
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        // Any decoded reply counts as success; the packet contents are not checked here.
        callback = onOKCallback;
        MarsServiceProxy.onRecv(10006, MessageNano.toByteArray(response));
    }

    @Override
    public void onOK() {

    }

    @Override
    public void onError() {
        
    }
}
