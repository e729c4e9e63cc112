/*
 * Removes a member from a group, possibly the current user, and on success updates local data and
 * notifies the app through the data saver. onPreEncode sends command code 31 with the group id and
 * the member id. onPostDecode branches first on the group's type and then on whether the removed
 * member is the current user. For a type "C" group, or when the user removes themselves, it clears
 * the recent-session entry, the chat history and the sequence number stored under "G" plus the
 * group id. Removing anyone else deletes only that member's row through GroupDao.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.List;

@TaskProperty(
        host = "203.0.113.1",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        cmdID = 31,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_DeleteGroupMember_TaskWrapper extends CMDMarsTaskWrapper {
    private Group group;
    private String memberId;
    private String selfId;
    public CMD_DeleteGroupMember_TaskWrapper(Group group, String memberId) {
        super(new DataPacket(), new DataPacketListResponse());
        this.group= group;
        this.memberId=memberId;
        this.selfId= GpApplication.getInstance().selfInfo.getId();
    }
    @Override
    public void onPreEncode(DataPacket dataPacket) {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =31;
        dataPacket.originId=selfId;
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        String []fields={group.getId(),memberId};
        subField.fields=fields;
        dataPacket.subField=subField;
    }
    @Override
    public void onPostDecode(DataPacketListResponse dataPacket) {
        DataPacketListResponse dataPacketList=dataPacket;
        DataPacket dp=dataPacketList.list[0];
        List<String> reasons=Arrays.asList(dp.subField.fields);
        // Both DAOs are fetched before the status check, so this also happens when the reply is an
        // error.
        GroupDao groupDao=GroupDao.getDBProxy(GpApplication.getInstance().context);
        SeqNumberDao dao= SeqNumberDao.getInstance(GpApplication.getInstance().context);
        // Only "S" and "F" set a callback; any other first field leaves callback unchanged.
        if(reasons.get(0).equals("S"))
        {
            callback=onOKCallback;
            // getG_type must not be null here, because equals is called on it.
            if (group.getG_type().equals("C")){
                Log.d("RtxGroupCardActivity","CMD_DEL_GROUPER_SUCESS group type is C");
                // For type "C" the group is marked temporary and posted with status 306 and no
                // member attached, so this branch behaves the same whoever was removed.
                Bean itemBean=new Bean("G"+group.getId(),group.getName());
                GpApplication.getInstance().dbhelper.removeNear( itemBean,selfId);
                GpApplication.getInstance().dbhelper.deleteHistory(selfId, "G" + group.getId());
                dao.deleteById(selfId, "G" + group.getId());
                //通知会话列表
                GroupData groupData = new GroupData();
                group.setTemp(true);
                groupData.setGroup(group);
                groupData.setSelfId(selfId);
                groupData.setStatus(306);
                GpApplication.getInstance().getDataSaver().addPacket(groupData);
            }else {
                //通知消息列表
                GroupData groupData = new GroupData();
                groupData.setGroup(group);
                groupData.setSelfId(selfId);
                UserInfo userInfo=new UserInfo();
                userInfo.setId(memberId);
                groupData.setMember(userInfo);
                // When the user removes themselves, the same local records as in the "C" branch
                // are cleared, but status 324 is posted and the member is attached.
                if(selfId.equals(memberId))
                {
                    Bean itemBean=new Bean("G"+group.getId(),group.getName());
                    GpApplication.getInstance().dbhelper.removeNear( itemBean,selfId);
                    GpApplication.getInstance().dbhelper.deleteHistory(selfId, "G" + group.getId());
                    dao.deleteById(selfId, "G" + group.getId());
                    //通知会话列表
                    groupData.setStatus(324);
                    GpApplication.getInstance().getDataSaver().addPacket(groupData);
                }
                else
                {
                    //通知群成员列表
                    GroupData groupData1=new GroupData();
                    groupData1.setGroup(group);
                    groupData1.setSelfId(selfId);
                    groupData1.setStatus(332);
                    GpApplication.getInstance().getDataSaver().addPacket(groupData1);
                    groupDao.delGroupMem(groupData.getGroup().getId(), groupData.getSelfId(), groupData.getMember().getId());
                }
            }
        }
        else if(reasons.get(0).equals("F"))
        {
            callback=onErrorCallback;
        }
    }
}
