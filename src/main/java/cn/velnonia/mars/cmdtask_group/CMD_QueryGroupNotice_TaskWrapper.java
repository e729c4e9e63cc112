/*
 * Sends a group-notice query with command -54, on the short channel only; the caller supplies
 * every request subfield. Every reply packet is read. A packet starting with "F" selects
 * onErrorCallback, copies its third field into errorReason and stops the loop. Any other packet
 * selects onOKCallback. When such a packet's second field is "GN" and it has at least 15 fields,
 * fields 2 to 14 map onto a GroupNoticeData inserted through the application's DatabaseHelper for
 * the current user. Packets with other tags change only the callback.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.GroupNoticeData;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

@TaskProperty(cmdID = -54, host = "203.0.113.10", path = "/im/cmd", shortChannelSupport = true, longChannelSupport = false, sendOnly = false, needAuthed = true)
public abstract class CMD_QueryGroupNotice_TaskWrapper extends CMDMarsTaskWrapper {
    private String selfId;
    /**
     * The caller-built request body, put into the subfield without any added fields.
     */
    private String[] fields;

    public CMD_QueryGroupNotice_TaskWrapper(String[] fields) {
        super(new DataPacket(), new DataPacketListResponse());
        selfId = GpApplication.getInstance().selfInfo.getId();
        this.fields = fields;
    }

    @Override
    public void onPreEncode(DataPacket req) {
        req.type = 0;// 数据类型
        req.flow = 0;// 流水号
        req.pack = 0;// 信息集开始或信息集结束
        req.cmdCode = -54;// 命令代码
        req.originId = selfId;// 发送者
        req.targetId = "00001";// 接收者
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));// 发送时间
        SubField subField = new SubField();
        subField.fields = fields;
        req.subField = subField;// 数据体
    }

    @Override
    public void onPostDecode(DataPacketListResponse rep) {
        DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
        new StringBuilder("response: ").append(rep.toString());
        new StringBuilder("response.list: ").append(rep.list.length);
        DataPacket[] list = rep.list;
        for (DataPacket data : list) {
            List<String> subsList = Arrays.asList(data.subField.fields);
            new StringBuilder("subField: ").append(subsList);
            // The loop breaks here, so packets after an "F" are skipped, while notices from
            // earlier packets have already been inserted.
            if (subsList.get(0).equals("F")) {// 失败
                callback = onErrorCallback;
                // errorReason is inherited. In this reply the reason sits at index 2, not at index
                // 1 as in the command-51 reply.
                this.errorReason = subsList.get(2);
                break;
            } else {// 成功
                callback = onOKCallback;
                if (subsList.get(1).equals("GN")) {
                    // Index 14 is the last one read, so 15 is the minimum size. Shorter "GN"
                    // packets are skipped but still leave onOKCallback selected.
                    if (subsList.size() >= 15) {
                        GroupNoticeData notice = new GroupNoticeData();
                        notice.setGroupId(subsList.get(2));// 群ID
                        notice.setNoticeId(subsList.get(3));// 消息ID
                        notice.setPublisher_id(subsList.get(4)); // 发布者ID
                        notice.setPublisher_name(subsList.get(5)); // 发布者名称
                        notice.setNotice_abstract(subsList.get(6)); // 摘要
                        notice.setPublishTime(subsList.get(7)); // 发布时间
                        notice.setValidity_time(subsList.get(8)); // 有效时间
                        notice.setTotal_member(subsList.get(9));// 发送成员个数
                        notice.setRead_member(subsList.get(10));// 已经确认成员个数
                        notice.setReply_member(subsList.get(11));// 已经回复人数
                        notice.setNeed_feedback(subsList.get(12));// 是否需要确认
                        notice.setNeed_reply(subsList.get(13));// 是否需要回复
                        // Only the exact string "1" maps to true; any other value, including "",
                        // gives false.
                        notice.setOut_data(subsList.get(14).equals("1"));// 是否过期
                        // 新增数据到数据库中
                        dbhelper.insertGroupNotice(notice, selfId);
                    }
                } else if (subsList.get(1).equals("R") || subsList.get(1).equals("RR")
                        || subsList.get(1).equals("CL")) {
                } else if (subsList.get(1).equals("NR")) {
                }

            }
        }
    }
}
