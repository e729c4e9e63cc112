/*
 * Sends command 101 with the session name as its only subfield, addressed to the fixed target
 * "00001". The task is marked send-only and long-channel only. Its decode, error and OK hooks are
 * all empty, so nothing in a reply is read or acted on.
 */
package cn.velnonia.mars.cmdtask_session;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

/**
 * 阅读session
 */
@TaskProperty(
        host = "203.0.113.10",
        path = "/im/cmd",
        cmdID = 101,
        shortChannelSupport = false,
        longChannelSupport = true,
        sendOnly = true,
        needAuthed = true
)
public class CMD_SessionRead_TaskWrapper extends CMDMarsTaskWrapper {
    private String sessionName;

    public CMD_SessionRead_TaskWrapper(String sessionName) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.sessionName = sessionName;
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 101;
        // The origin id is read from the current user at encode time, not at construction, so it
        // reflects whoever is signed in when the packet is built.
        packet.originId = GpApplication.getInstance().selfInfo.getId();
        packet.targetId = "00001";
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        subField.fields = new String[]{sessionName};
        packet.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onOK() {

    }
}
