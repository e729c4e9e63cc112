/*
 * Fetches a group's member list with command 32, sending the group ID and "OTHER", and collects
 * the members in memory with no database write. Every reply packet is read. An "S" packet sets the
 * member count from field 3 and turns each field from index 4 on into a UserInfo appended to
 * members. Any other packet selects onErrorCallback. The loop never stops early, so the last
 * packet's status decides the callback, and members from all "S" packets add up.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * 获取群组成员
 */
@TaskProperty(cmdID = 32, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = true, sendOnly = false, needAuthed = true)
public abstract class CMD_QueryGroupUsersByOther_TaskWrapper extends CMDMarsTaskWrapper {
    private String groupId;
    private String selfId;
    /**
     * The raw string from field 3 of the last "S" packet; it is not compared with the size of
     * members.
     */
    protected String groupMemberNum;
    /**
     * Never cleared, so decoding again on the same instance appends to the earlier results.
     */
    protected List<UserInfo> members = new ArrayList<>();

    public CMD_QueryGroupUsersByOther_TaskWrapper(String groupId) {
        super(new DataPacket(), new DataPacketListResponse());
        this.groupId = groupId;
        this.selfId = GpApplication.getInstance().selfInfo.getId();
        setCmdID(32);
    }

    @Override
    public void onPreEncode(DataPacket req) {
        req.type = 0;// 数据类型
        req.flow = 0;// 流水号
        req.pack = 0;// 信息集开始或信息集结束
        req.cmdCode = 32;// 命令代码
        req.originId = selfId;// 发送者
        req.targetId = "00001";// 接收者
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));// 发送时间
        SubField subField = new SubField();
        String[] strings = { groupId, "OTHER" };
        subField.fields = strings;
        req.subField = subField;// 数据体
    }

    @Override
    public void onPostDecode(DataPacketListResponse rep) {
        DataPacket[] list = rep.list;
        for (DataPacket data : list) {
            List<String> subs = Arrays.asList(data.subField.fields);
            if (subs.get(0).equals("S")) {
                callback = onOKCallback;
                groupMemberNum = subs.get(3);
                for (int i = 4; i < subs.size(); i++) {
                    // A member record is
                    // "id|role|name|headID|status|mobile|workaddress|groupState". The -1 limit
                    // keeps empty fields, so "u1|0|n|h|Z||w|1" still has "" at index 5.
                    String[] staff = subs.get(i).split("\\|", -1);
                    UserInfo info = new UserInfo();
                    info.setId(staff[0]);
                    info.setRole(staff[1]);
                    info.setName(staff[2]);
                    info.setHeadID(staff[3]);
                    // Any status other than "Z" counts as online, including "".
                    info.setOnline(!"Z".equals(staff[4]));
                    try {
                        // If index 5 is absent, the mobile falls back to "".
                        info.setMobile(staff[5]);
                    } catch (Exception e) {
                        info.setMobile("");
                    }
                    info.setWorkaddress(staff[6]);
                    info.setGroupState(staff[7]);
                    members.add(info);
                }
            } else {
                callback = onErrorCallback;
            }
        }
    }

}
