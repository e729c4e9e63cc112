/*
 * Answers a friend request with command 26 addressed to the requester's id. It sends three
 * subfields in the order agree, name, head. Only the first packet of the reply is checked. "S" in
 * its first field selects the OK callback and any other value the error callback. No local data is
 * changed on either path.
 */
package cn.velnonia.mars.cmdtask_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 用戶答复好友请求
 */
@TaskProperty(
        host = "203.0.113.10",
        path = "/im/cmd",
        cmdID = 26,
        shortChannelSupport = true,
        longChannelSupport = true,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_NewFriendReqAnswer_TaskWrapper extends CMDMarsTaskWrapper {

    private String userId;
    private String name;
    private String head;
    private String agree;
    /**
     * Read from the current user once at construction and used as the packet's origin id.
     */
    private String selfId;

    public CMD_NewFriendReqAnswer_TaskWrapper(String userId, String name, String head, String agree) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.userId = userId;
        this.name = name;
        this.head = head;
        this.agree = agree;
        this.selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 26;
        packet.originId = selfId;
        packet.targetId = userId;
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        // The receiver gets the positions as 0 agree, 1 name, 2 head, so reordering this array
        // changes what each value means.
        subField.fields = new String[]{agree, name, head};
        packet.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        // Only response.list[0] is read, so a reply with no packets throws before any callback is
        // chosen.
        Packet.DataPacket dataPacket = response.list[0];
        List<String> feilds = Arrays.asList(dataPacket.subField.fields);
        if (feilds.get(0).equals("S")) {
            callback = onOKCallback;

        } else {
            callback = onErrorCallback;
        }
    }

}
