/*
 * Deletes a group by its id and, on success, notifies the app and clears the group's local
 * records. onPreEncode sends command code 29 with the group id as its only field. onPostDecode
 * posts a GroupData with status 321 to the data saver. It then removes the recent-session entry,
 * the chat history and the sequence number stored under "G" plus the group id.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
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
        cmdID = 29,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_DeleteGroup_TaskWrapper extends CMDMarsTaskWrapper {
    private String groupId;
    private String selfId;
    public CMD_DeleteGroup_TaskWrapper(String groupId) {
        super(new DataPacket(), new DataPacketListResponse());
        this.groupId=groupId;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }
    @Override
    public void onPreEncode(DataPacket dataPacket) {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =29;
        dataPacket.originId=selfId;
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        String []fields={groupId};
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
            //实例化群组数据
            GroupData groupData = new GroupData();
            // Only the id is known here, so the Group is built from the id alone. The Bean below
            // uses whatever name that Group reports.
            Group group=new Group(groupId);
            groupData.setGroup(group);
            groupData.setSelfId(selfId);
            groupData.setStatus(321);
            // The notification is queued before the local records are removed.
            GpApplication.getInstance().getDataSaver().addPacket(groupData);

            // Every local key uses the "G" prefix, so group "42" is cleared as "G42" from the
            // recent list, the history and the sequence numbers.
            Bean itemBean=new Bean("G"+group.getId(),group.getName());
            GpApplication.getInstance().dbhelper.removeNear( itemBean,selfId);
            GpApplication.getInstance().dbhelper.deleteHistory(selfId, "G" + group.getId());
            SeqNumberDao.getInstance(GpApplication.getInstance().context).deleteById(selfId, "G" + group.getId());
        }
        else
        {
            callback=onErrorCallback;
        }
    }
}
