/*
 * Fetches member changes of one stored group since a given time, with command 42 on the short
 * channel only, and queues them for saving through the application's DataSaver. onPreEncode loads
 * the group from GroupDao and clears its member and removed-member lists, so the group must
 * already be in the database when the task is encoded. For each non-"F" packet, onPostDecode
 * updates the group's time and member count and queues one GroupData per member record. After the
 * loop it queues one more GroupData for the group itself. An "F" packet selects onErrorCallback
 * and stops the loop.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 刷新组成员
 * 
 */
@TaskProperty(cmdID = 42, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = false, sendOnly = false, needAuthed = true)
public abstract class CMD_RefreshGroupMember_TaskWrapper extends CMDMarsTaskWrapper {
    private GroupDao groupDao;
    private Group group;
    private String groupId;
    /**
     * Sent unchanged as the second subfield. CMD_QueryAllGroups_TaskWrapper passes "0" for a group
     * it has just saved, and the stored time otherwise.
     */
    private String groupTime;
    private String selfId;

    public CMD_RefreshGroupMember_TaskWrapper(String groupId, String groupTime) {
        super(new DataPacket(), new DataPacketListResponse());
        this.groupId = groupId;
        this.groupTime = groupTime;
        this.selfId = GpApplication.getInstance().selfInfo.getId();
        groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
    }

    @Override
    public void onPreEncode(DataPacket req) {
        req.type = 0;// 数据类型
        req.flow = 0;// 流水号
        req.pack = 0;// 信息集开始或信息集结束
        req.cmdCode = 42;// 命令代码
        req.originId = selfId;// 发送者
        req.targetId = "00001";// 接收者
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));// 发送时间
        SubField subField = new SubField();
        String[] strings = { groupId, groupTime };
        subField.fields = strings;
        req.subField = subField;// 数据体
        // The group is loaded at encode time, not at construction, so it reflects the database
        // when the request is built; onPostDecode depends on this field being set.
        group = groupDao.findGroup(selfId, groupId);
        group.getGroupers().clear();
        group.getDelGroupers().clear();
    }

    @Override
    public void onPostDecode(DataPacketListResponse rep) {
        DataSaver saver = GpApplication.getInstance().getDataSaver();
        DataPacket[] list = rep.list;
        for (DataPacket data : list) {
            List<String> subs = Arrays.asList(data.subField.fields);
            if (subs.get(0).equals("F")) {
                callback = onErrorCallback;
                break;
            } else {
                callback = onOKCallback;
                // Each successful packet overwrites the time and member count, so the last one
                // wins.
                group.setSysTime(String.valueOf(data.msgTime));
                group.setMemberNum(subs.get(3));
                // The member count goes to the database at once, while member records go through
                // the saver queue.
                groupDao.updateGroupMemNum(group, selfId);
                int z = subs.size();
                for (int i = 4; i < z; i++) {
                    // A record is the update type followed by the same member fields as in command
                    // 32: "type|id|role|name|headID|status|mobile|workaddress|groupState".
                    String[] staff = subs.get(i).split("\\|", -1);
                    UserInfo info = new UserInfo();
                    info.setUpdateType(staff[0]);// 操作类型
                    info.setId(staff[1]);
                    info.setRole(staff[2]);
                    info.setName(staff[3]);
                    info.setHeadID(staff[4]);
                    info.setOnline(!"Z".equals(staff[5]));
                    try {
                        info.setMobile(staff[6]);
                    } catch (Exception e) {
                        info.setMobile("");
                    }
                    info.setWorkaddress(staff[7]);
                    info.setGroupState(staff[8]);
                    GroupData grpdata = new GroupData();
                    grpdata.setGroup(group);
                    grpdata.setSelfId(selfId);
                    grpdata.setMember(info);

                    // Update type "N" gets status 328; every other type, including "", gets 322.
                    if ("N".equals(info.getUpdateType())) {// 新成员操作
                        grpdata.setStatus(328);
                    } else {
                        grpdata.setStatus(322);
                    }
                    saver.addPacket(grpdata);
                }
            }
        }
        // Queued after the loop even when the loop stopped at an "F" or the list was empty, so the
        // saver always receives a final status-332 entry for this group.
        GroupData grpdata = new GroupData();
        group.setSysTime(group.getSysTime());
        grpdata.setGroup(group);
        grpdata.setSelfId(selfId);
        grpdata.setStatus(332);
        saver.addPacket(grpdata);
    }
}
