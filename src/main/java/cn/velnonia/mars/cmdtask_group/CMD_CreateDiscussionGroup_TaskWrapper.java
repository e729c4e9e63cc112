/*
 * Creates a discussion group from a list of users and, on success, stores the new group and its
 * members locally. onPreEncode sends command code 30 with "NEW" where a group id would go,
 * followed by the users' ids joined by "|". onPostDecode builds the protected group field from the
 * reply and saves it through GroupDao, then saves each listed user and then the current user. It
 * finally records the session name in dataHelper, so subclasses can read group after an OK
 * callback.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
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
        cmdID =30,
        sendOnly = false,
        needAuthed = true
)
public abstract  class CMD_CreateDiscussionGroup_TaskWrapper extends CMDMarsTaskWrapper{
    private List<UserInfo> users;
    protected Group group;
    private UserInfo self;
    public CMD_CreateDiscussionGroup_TaskWrapper(List<UserInfo> users)
    {
        super(new DataPacket(), new DataPacketListResponse());
        this.users=users;
        self = GpApplication.getInstance().selfInfo;
    }

    @Override
    public void onPreEncode(DataPacket dataPacket)
    {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =30;
        dataPacket.originId=self.getId();
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        // Each id is appended with a trailing "|" and the last character is then deleted, so ids
        // "a" and "b" give "a|b|" and then "a|b". The list must not be empty, because deleting at
        // index -1 throws.
        StringBuffer usersIds=new StringBuffer();
        int size=users.size();
        for(int i=0;i<size;i++)
        {
            UserInfo info=users.get(i);
            usersIds.append(info.getId() + "|");
        }
        usersIds.deleteCharAt(usersIds.length()-1);
        String []fields={"NEW",usersIds.toString(),"N","-1"};
        subField.fields=fields;
        dataPacket.subField=subField;
       }

    @Override
    public void onPostDecode(DataPacketListResponse dataPacket) {
        DataPacketListResponse dataPacketList=dataPacket;
        DataPacket dp=dataPacketList.list[0];
        List<String> reasons=Arrays.asList(dp.subField.fields);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        if(reasons.get(0).equals("S"))
        {
                callback=onOKCallback;
            // On success the reply must carry at least seven fields: the id at index 1, the name
            // at 2, the head at 4, the role at 5 and the invite code at 6. Index 3 is not read.
            String id=reasons.get(1);
            String name=reasons.get(2);
            String head=reasons.get(4);
            String role=reasons.get(5);
            String inviteCode=reasons.get(6);
            group=new Group(id,name,head,dp.msgTime+"",role);
            // The session name is "G" followed by the group id, so id "42" gives "G42". This is
            // the same prefix the delete tasks use to clear a group's history.
            group.setSessionName("G".concat(String.valueOf(id)));
            group.setInviteCode(inviteCode);
            group.setG_type(role);
            groupDao.saveGroup(group,self.getId());

            for(int i=0;i<users.size();i++){
                users.get(i).setRole("1");
                users.get(i).setGroupState("1");
               groupDao.saveGroupMem(group.getId(), self.getId(), users.get(i));
            }
            // The current user is saved last with role "2", while every listed user is saved with
            // role "1".
            self.setGroupState("1");
            self.setRole("2");
            groupDao.saveGroupMem(group.getId(), self.getId(), self);
            GpApplication.getInstance().dataHelper.putString("sessionName", group.getSessionName());
        }
        else
        {
            callback=onErrorCallback;
        }
    }
}
