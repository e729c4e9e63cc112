/*
 * Sends command 47 to target "00001" asking for the members of one group that match a keyword, and
 * parses the reply into UserInfo objects. onPreEncode writes the fields "SEARCHMEMBER", the group
 * id and the keyword. onPostDecode walks every reply packet, sets the callback and appends each
 * member entry to users, which subclasses can read after decoding.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索群成员cmd 返回用户匹配的列表
 */
@TaskProperty(cmdID = 47, host = "203.0.113.10", longChannelSupport = false, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public abstract class CMD_SearchMemberInGroup_TaskWrapper extends CMDMarsTaskWrapper {
    private String groupId;
    private String keyword;
    private String selfId;
    /**
     * Members from all reply packets are appended here and the list is not cleared in this class,
     * so one instance collects every member from its reply.
     */
    protected List<UserInfo> users = new ArrayList<UserInfo>();

    public CMD_SearchMemberInGroup_TaskWrapper(String groupId, String keyword) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.groupId = groupId;
        this.keyword = keyword;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 47;
        dataPacket.originId = selfId;
        dataPacket.targetId = "00001";
        dataPacket.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField sub = new Packet.SubField();
        sub.fields = new String[]{"SEARCHMEMBER", groupId, keyword};
        dataPacket.subField = sub;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse dataPacketListResponse) {
        Packet.DataPacket[] shosts = dataPacketListResponse.list;
        for (Packet.DataPacket packet : shosts) {
            List<String> subList = Arrays.asList(packet.subField.fields);
            // An "F" in any packet stops parsing with the error callback, but members already
            // added from earlier packets stay in users.
            if (subList.get(0).equals("F")) {
                callback = onErrorCallback;
                return;
            }
            callback = onOKCallback;
            // Fields 0 to 2 are header fields, so a packet of exactly three fields adds no members
            // and still succeeds.
            for (int i = 3; i <= subList.size() - 1; i++) {//跳过前面的头字段
                // Each member needs at least 8 "|" parts: id, role, name, head id, online flag,
                // mobile, work address and group state. The split limit of -1 keeps trailing empty
                // parts, so only a member with fewer parts throws ArrayIndexOutOfBoundsException.
                String[] tmp = subList.get(i).split("\\|", -1);//成员信息用|分割
                UserInfo userInfo = new UserInfo();
                userInfo.setId(tmp[0]);
                userInfo.setRole(tmp[1]);
                userInfo.setName(tmp[2]);
                userInfo.setHeadID(tmp[3]);
                // Only an exact "Z" means offline; any other value, including an empty part,
                // counts as online.
                userInfo.setOnline("Z".equals(tmp[4]) ? false : true);
                if(tmp[5] == null){
                    userInfo.setMobile("");
                }else{
                    userInfo.setMobile(tmp[5]);
                }
                if(tmp[6] == null){
                    userInfo.setWorkaddress("");
                }else {
                    userInfo.setWorkaddress(tmp[6]);
                }
                userInfo.setGroupState(tmp[7]);
                users.add(userInfo);
            }
        }
    }
}
