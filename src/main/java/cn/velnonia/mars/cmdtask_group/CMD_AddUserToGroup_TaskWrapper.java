/*
 * Sends a request to add one user to a group and turns the server's reply into the OK or error
 * callback. The constructor captures the group id, the user id and the current user's id.
 * onPreEncode sends command code 30 with the fields groupId, userId and "N". onPostDecode looks
 * only at the first field of the first packet in the response list.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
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
        cmdID =30,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_AddUserToGroup_TaskWrapper extends CMDMarsTaskWrapper
{
    private String groupId;
    private String userId;
    private String selfId;


    public CMD_AddUserToGroup_TaskWrapper(String groupId, String userId)
    {
        super(new DataPacket(), new DataPacketListResponse());
        this.groupId = groupId;
        this.userId = userId;
        // The current user's id is read once, at construction, so the packet carries the id of
        // whoever was signed in when the task was created.
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(DataPacket dataPacket)
    {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =30;
        dataPacket.originId=selfId;
        dataPacket.targetId="00001";
        // Dividing milliseconds by 1000 gives whole seconds, e.g. 1234567890123 ms becomes
        // 1234567890; parseInt needs that count to fit in an int.
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        String []fields={groupId,userId,"N"};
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
