/*
 * Sends a -100 request that applies one operation type to a list of people in a conference room.
 * The constructor keeps the room id, type and members together with the signed-in user's id.
 * onPreEncode packs them as room id, type and the members joined by "|". onPostDecode sets the
 * success or error callback from the first field of the first reply packet.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 音视频会议->操作会议人员
 */

@TaskProperty(
        cmdID = -100,
        host = "203.0.113.10",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        needAuthed = true,
        sendOnly = false
)
public abstract class CMD_VideoConfOperPerson_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    private String roomId;
    private String type;
    private List<String> members;
    private String selfId;

    public CMD_VideoConfOperPerson_TaskWrapper(String roomId,String type,List<String> members) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.roomId = roomId;
        this.type = type;
        this.members = members;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {
        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -100;
        req.originId = selfId;
        req.targetId = "00001";
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        String tempIds = "";
        // Every member is included, the current user too, unlike the conference-creation task;
        // e.g. [A, B] gives "A|B|" and the cut below leaves "A|B".
        for (int i = 0; i < members.size(); i++) {
            tempIds += members.get(i) + "|";
        }
        tempIds = tempIds.substring(0, tempIds.length() - 1);
        subField.fields = new String[]{roomId,type,tempIds};
        req.subField = subField;

    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        Packet.DataPacket dataPack = resp.list[0];
        List<String> fields = Arrays.asList(dataPack.subField.fields);
        // Only "S" is success, and the rest of the reply is ignored.
        if (fields.get(0).equals("S")) {
            this.callback = onOKCallback;
        } else {
            this.callback = onErrorCallback;
        }
    }

}
