/*
 * Sends command 71 to target "00001" with one status string as its only field. The task is
 * send-only on the long channel, and its decode, outcome and task-end methods have empty bodies,
 * so nothing runs after sending.
 */
package cn.velnonia.mars.cmdtask_login;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

@TaskProperty(cmdID = 71, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = true, shortChannelSupport = false)
public class CMD_Foreground_TaskWrapper extends CMDMarsTaskWrapper {
    private String status;

    public CMD_Foreground_TaskWrapper(String status) {
        super(new Packet.DataPacket(),new Packet.DataPacketListResponse());
        this.status=status;
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode=71;
        dataPacket.originId=GpApplication.getInstance().selfInfo.getId();
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        Packet.SubField subField=new Packet.SubField();
        // The status is sent as given, with no check of its value.
        subField.fields=new String[]{status};
        dataPacket.subField=subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {

    }

    @Override
    public void onOK() {

    }

    /**
     * This empty body replaces whatever the base class does when the task ends.
     */
    @Override
    public void onTaskEnd(int errType, int errCode) {
    }

    @Override
    public void onError() {

    }
}
