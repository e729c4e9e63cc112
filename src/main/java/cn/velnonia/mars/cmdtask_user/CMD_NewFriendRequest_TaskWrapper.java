/*
 * Sends a friend request with command 25 to userId. The current user's name, head id and the
 * reason are joined with "|" into a single subfield. They are read when the packet is encoded, not
 * at construction. The reply's first field "S" selects the OK callback and any other value the
 * error callback.
 */
package cn.velnonia.mars.cmdtask_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 申请新好友
 */
@TaskProperty(
        host = "203.0.113.10",
        path = "/im/cmd",
        cmdID = 25,
        shortChannelSupport = true,
        longChannelSupport = true,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_NewFriendRequest_TaskWrapper extends CMDMarsTaskWrapper {
    private String userId;
    private String reason;

    public CMD_NewFriendRequest_TaskWrapper(String userId, String reason) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.userId = userId;
        this.reason = reason;
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        // Fetched here rather than in the constructor, so the name and head reflect the user as of
        // encoding.
        UserInfo selfInfo = GpApplication.getInstance().selfInfo;

        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 25;
        packet.originId = selfInfo.getId();
        packet.targetId = userId;
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        // For example, name "Ann", head "h1" and reason "hi" give the one field "Ann|h1|hi". A
        // null part is concatenated as the text "null".
        subField.fields = new String[]{selfInfo.getName() + "|" + selfInfo.getHeadID() + "|" + reason};
        packet.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        List<String> feilds = Arrays.asList(dataPacket.subField.fields);
        if (feilds.get(0).equals("S")) {
            callback = onOKCallback;
        } else {
            callback = onErrorCallback;
        }
    }
}
