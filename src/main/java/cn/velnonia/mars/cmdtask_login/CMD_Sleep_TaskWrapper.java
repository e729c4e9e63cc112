/*
 * Sends a one-field command-70 packet containing "S" from the current self id. It is send-only and
 * needs no authentication, and every callback, including onTaskEnd, is empty, so no reply or
 * outcome is handled.
 */
package cn.velnonia.mars.cmdtask_login;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

@TaskProperty(host = "203.0.113.1", cmdID = 70, path = "/im/cmd",
        longChannelSupport = true, shortChannelSupport = false, sendOnly = true,
        needAuthed = false)
public class CMD_Sleep_TaskWrapper extends CMDMarsTaskWrapper {

    public CMD_Sleep_TaskWrapper() {
        super(new Packet.DataPacket(),new Packet.DataPacketListResponse());
    }



    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 70;
        // The self id is read when the packet is encoded rather than at construction, so it
        // reflects whoever is logged in at send time.
        dataPacket.originId = GpApplication.getInstance().selfInfo.getId();
        dataPacket.targetId = "00001";
        String val = String.valueOf(System.currentTimeMillis() / 1000L);
        dataPacket.msgTime = Integer.parseInt(val);
        Packet.SubField subField = new Packet.SubField();
        subField.fields = new String[] {"S"
        };
        dataPacket.subField = subField;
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

    @Override
    public void onTaskEnd(int errType, int errCode) {

    }
}
