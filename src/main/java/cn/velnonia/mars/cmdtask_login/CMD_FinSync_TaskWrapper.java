/*
 * Tells the server with command 106 that syncing is finished, sending "FIN" and the highest sync
 * number, and raises the locally stored "syncnumber" to that value. The task is send-only on the
 * long channel, and its decode and outcome methods do nothing.
 */
package cn.velnonia.mars.cmdtask_login;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

@TaskProperty(cmdID = 106, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = true, shortChannelSupport = false)
public class CMD_FinSync_TaskWrapper extends CMDMarsTaskWrapper {
    private int maxSyncNum;

    public CMD_FinSync_TaskWrapper(int maxSyncNum) {
        super(new Packet.DataPacket(),new Packet.DataPacketListResponse());
        this.maxSyncNum=maxSyncNum;
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode=106;
        dataPacket.originId=GpApplication.getInstance().selfInfo.getId();
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        Packet.SubField subField=new Packet.SubField();
        subField.fields=new String[]{"FIN",""+maxSyncNum};
        dataPacket.subField=subField;
        // The stored value only grows: with 50 stored, a maxSyncNum of 40 leaves 50 in place,
        // while 60 replaces it. It is written during encoding, before any reply.
        int number=GpApplication.getInstance().dataHelper.getInt("syncnumber",0);
        if (maxSyncNum>number){
            GpApplication.getInstance().dataHelper.putInt("syncnumber",maxSyncNum);
        }
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {

    }

    @Override
    public void onOK() {

    }

    @Override
    public void onError() {

    }
}
