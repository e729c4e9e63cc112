/*
 * Sends a request for the current user to join a group with a free-text reason, and turns the
 * reply into the OK or error callback. onPreEncode builds a two-field payload with command code
 * 55. onPostDecode treats "S" in the first field of the first response packet as success and any
 * other value as an error.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

@TaskProperty(
        host = "203.0.113.1",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        cmdID = 55,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_ApplyJoinGroup_TaskWrapper extends CMDMarsTaskWrapper {

    private  String groupId;
    private String reason;
    public CMD_ApplyJoinGroup_TaskWrapper(String groupId, String reason) {
        super(new DataPacket(), new DataPacketListResponse());
        this.groupId=groupId;
        this.reason=reason;
    }

    @Override
    public void onPreEncode(DataPacket dataPacket) {
       // The profile is read when the packet is built, not in the constructor, so the name, head
       // id and id are the values current at encode time.
       UserInfo selfInfo=GpApplication.getInstance().selfInfo;
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =55;
        dataPacket.originId=selfInfo.getId();
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        // The second field joins three values with "|": name "Ann", head id "7" and reason "hi"
        // give "Ann|7|hi". A "|" inside the reason adds one more separator.
        String []fields={groupId,selfInfo.getName()+"|"+selfInfo.getHeadID()+"|"+reason};//[groupId],[name|headID|reason]
        subField.fields=fields;
        dataPacket.subField=subField;

    }

    @Override
    public void onPostDecode(DataPacketListResponse dataPacket) {
        DataPacketListResponse dataPacketList=dataPacket;
        DataPacket dp=dataPacketList.list[0];
        List<String> reasons=Arrays.asList(dp.subField.fields);
        if(reasons.get(0).equals("S"))
        {
            callback=onOKCallback;
        }
        else
        {
            callback=onErrorCallback;
        }

    }
}
