/*
 * Builds the -99 request that asks for a conference room's members and collects them from the
 * reply. onPreEncode sends only the room id. onPostDecode walks every reply packet, keeping the
 * manager id and member entries for subclasses, or stops at the first failure packet. Unlike the
 * other tasks here, its TaskProperty marks it for the short channel only.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.webrtc.MemberStateWhenSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查询会议成员
 */

@TaskProperty(
        cmdID = -99,
        host = "203.0.113.10",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = false,
        needAuthed = true,
        sendOnly = false
)
public abstract class CMD_QueryVideoConfPersons_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    private String roomId;
    private String selfId;
    protected String managerId;
    protected String msgTime;
    /**
     * Filled across all reply packets and never cleared here, so entries from earlier packets
     * remain.
     */
    protected List<MemberStateWhenSelect> confMembers = new ArrayList<>();

    public CMD_QueryVideoConfPersons_TaskWrapper(String roomId) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.roomId = roomId;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {
        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -99;
        req.originId = selfId;
        req.targetId = "00001";
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        subField.fields = new String[]{roomId};
        req.subField = subField;

    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        for (Packet.DataPacket res: resp.list) {
            List<String> fields = Arrays.asList(res.subField.fields);
            // Only "F" counts as failure; any other first field is treated as success. On "F" the
            // packet time is kept in msgTime and the remaining packets are skipped.
            if (fields.get(0).equals("F")) {
                this.callback = onErrorCallback;
                msgTime = String.valueOf(res.msgTime);
                return;
            }
            this.callback = onOKCallback;
            managerId = fields.get(2);
            // Fields after index 2 come in id/state pairs, e.g. [S, x, m1, u1, s1, u2, s2] give
            // manager m1 and members (u1, s1) and (u2, s2). Index 1 is not read.
            for(int i = 3; i < fields.size(); i+=2){
                confMembers.add(new MemberStateWhenSelect(fields.get(i),fields.get(i+1)));
            }
        }
    }

}
