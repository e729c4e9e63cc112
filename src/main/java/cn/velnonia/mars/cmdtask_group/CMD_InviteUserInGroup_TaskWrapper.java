/*
 * Invites a list of users into a group in one of two request forms, chosen by type, and on success
 * may store the users as members locally. Both constructors capture the group id, the user list
 * and the current user's id; the two-argument constructor keeps the default type "0". onPreEncode
 * sends command code 30 with the users' ids joined by "|". onPostDecode sets the OK callback only
 * when the first reply field is "S".
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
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
public abstract  class CMD_InviteUserInGroup_TaskWrapper extends CMDMarsTaskWrapper{
    private String groupId;
    private List<UserInfo> users;
    private String selfId;
    /**
     * Only "1" changes behaviour; every other value, including the default, uses the "IN" form and
     * skips local saving. type must not be null, because equals is called on it.
     */
    private String type="0";
    public CMD_InviteUserInGroup_TaskWrapper(String groupId, List<UserInfo> users) {
        super(new DataPacket(), new DataPacketListResponse());
        this.groupId=groupId;
        this.users=users;
        selfId= GpApplication.getInstance().selfInfo.getId();
    }

    public CMD_InviteUserInGroup_TaskWrapper(String groupId, List<UserInfo> users, String type) {
        super(new DataPacket(), new DataPacketListResponse());
        this.type=type;
        this.groupId=groupId;
        this.users=users;
        selfId= GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(DataPacket dataPacket) {
    dataPacket.type=0;
    dataPacket.flow=0;
    dataPacket.pack=0;
    dataPacket.cmdCode =30;
    dataPacket.originId=selfId;
    dataPacket.targetId="00001";
    dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
    SubField subField=new SubField();
        int size=users.size();
        // As in discussion-group creation, the trailing "|" is removed, so ids "x" and "y" give
        // "x|y". The list must contain at least one user, because deleting at index -1 throws.
        StringBuffer userIds=new StringBuffer();
        for(int i=0;i<size;i++)
        {
            UserInfo info=users.get(i);
            userIds.append(info.getId()+"|");
        }
        userIds.deleteCharAt(userIds.length()-1);
        if (type.equals("1")){
            // With type "1" the payload is the add-user form with "1" appended, e.g. ["g1", "x|y",
            // "N", "1"] for group "g1".
            String []fields={groupId,userIds.toString(),"N","1"};
            subField.fields=fields;
        }else {
            String []fields={groupId,userIds.toString(),"IN"};
            subField.fields=fields;
        }

    dataPacket.subField=subField;
    }

    @Override
    public void onPostDecode(DataPacketListResponse dataPacket) {
        DataPacketListResponse dataPacketList=dataPacket;
        DataPacket dp=dataPacketList.list[0];
        List<String> reasons=Arrays.asList(dp.subField.fields);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
      // Members are saved before the callback is chosen. With type "1" they are stored only when
      // the reply is "S".
      if (type.equals("1") && reasons.get(0).equals("S")){
          for(int i=0;i<users.size();i++){
              users.get(i).setRole("1");
              users.get(i).setGroupState("1");
              groupDao.saveGroupMem(groupId,selfId, users.get(i));
          }
      }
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
