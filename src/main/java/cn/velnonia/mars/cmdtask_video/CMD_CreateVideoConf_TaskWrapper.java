/*
 * Builds the -101 request that opens a multi-person conference for a group and reads back the new
 * room's details. The constructor keeps the group id, the member list and the signed-in user's id.
 * onPreEncode sends the group id and the other members joined by "|". onPostDecode checks the
 * first reply packet's status and, on "S", fills the protected room fields for subclasses to read.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 创建多人会议
 */

@TaskProperty(
        cmdID = -101,
        host = "203.0.113.10",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        needAuthed = true,
        sendOnly = false
)
public abstract class CMD_CreateVideoConf_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    private String groupId;
    /**
     * The field holds the caller's list itself, so changes made to that list before encoding show
     * up in the request.
     */
    private List<String> members;
    protected String newDiscussionId;
    protected String newRoomUrl;
    protected String newRoomId;
    protected String createTime;
    private String selfId;

    public CMD_CreateVideoConf_TaskWrapper(String groupId,List<String> members) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.groupId = groupId;
        this.members = members;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {
        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -101;
        req.originId = selfId;
        req.targetId = "00001";
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        String tempIds = "";
        for (int i = 0; i < members.size(); i++) {
            // The current user is left out, e.g. members [A, self, B] give "A|B|" before the
            // trailing bar is cut to "A|B".
            if (!members.get(i).equals(selfId)) {
                tempIds += members.get(i) + "|";
            }
        }
        // Drops the trailing "|". With no member other than self the string is empty and
        // is left as it is.
        if (tempIds.length() > 0) {
            tempIds = tempIds.substring(0, tempIds.length() - 1);
        }
        subField.fields = new String[]{groupId,tempIds};
        req.subField = subField;

    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        Packet.DataPacket dataPack = resp.list[0];
        List<String> fields = Arrays.asList(dataPack.subField.fields);
        // On "S" the reply is read by position: url at 1, room id at 2, discussion id at 3, and
        // createTime is the reply packet's time in seconds as text. On any other status these
        // fields keep their earlier values.
        if (fields.get(0).equals("S")) {
            this.callback = onOKCallback;
            newRoomUrl = fields.get(1);
            newRoomId = fields.get(2);
            newDiscussionId = fields.get(3);
            createTime = String.valueOf(dataPack.msgTime);
        } else {
            this.callback = onErrorCallback;
        }
    }

}
