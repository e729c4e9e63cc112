/*
 * Sends command 30 from the local user to target "00001" with a group id, a user id, a type and an
 * empty fourth field, then reads the reply to choose the outcome callback. onPreEncode fills the
 * outgoing packet. onPostDecode looks only at the first reply packet: a first sub-field of "S"
 * selects onOKCallback and anything else selects onErrorCallback. The class is abstract, so it is
 * created through a subclass.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 拒绝入群申请的cmd
 */
@TaskProperty(cmdID = 30, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public abstract class CMD_RefuseJoinGroup_TaskWrapper extends CMDMarsTaskWrapper {
    private String groupId;//群id
    private String selfId;
    private String userId;//用户id
    private String type;

    public CMD_RefuseJoinGroup_TaskWrapper(String groupId, String userId, String type) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.groupId = groupId;
        this.userId = userId;
        this.type = type;
        // Read once here, so the packet carries the id that was current when the task was built,
        // not when it is sent.
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 30;
        dataPacket.originId = selfId;
        dataPacket.targetId = "00001";
        dataPacket.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField sub = new Packet.SubField();
        sub.fields = new String[]{groupId, userId, type, ""};
        dataPacket.subField = sub;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse dataPacketListResponse) {
        Packet.DataPacket[] shosts = dataPacketListResponse.list;
        // An empty reply list throws ArrayIndexOutOfBoundsException here, and any packets after
        // the first are ignored.
        List<String> subList = Arrays.asList(shosts[0].subField.fields);
        if (subList.get(0).equals("S")) {
            callback = onOKCallback;
        }else {
            callback=onErrorCallback;
        }
    }
}
