/*
 * Searches users by a free-text condition with command 33 and sub-operation "S". Decode treats
 * each reply packet as one result. It builds a UserInfo from fields 1 to 6 and appends it to
 * queryUserInfoList. A packet whose first field is "F" selects the error callback and stops the
 * loop. Users appended before that packet stay in the list.
 */
package cn.velnonia.mars.cmdtask_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户查询
 */
@TaskProperty(
        host = "203.0.113.10",
        path = "/im/cmd",
        cmdID = 33,
        shortChannelSupport = true,
        longChannelSupport = true,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_SearchPersons_TaskWrapper extends CMDMarsTaskWrapper {

    private String condition;
    private String selfId;
    /**
     * Accumulates results across packets and is never cleared in this class.
     */
    protected List<UserInfo> queryUserInfoList = new ArrayList<>();

    public CMD_SearchPersons_TaskWrapper(String condition) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.condition = condition;
        this.selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 33;
        packet.originId = selfId;
        packet.targetId = "00001";
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        subField.fields = new String[]{"S", condition};
        packet.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket[] list = response.list;
        // The callback is reassigned per packet, so the stopping or last packet decides. For
        // example, [ok, ok, F] adds two users and ends with the error callback. An empty list runs
        // no iteration and leaves the callback as it was.
        for (Packet.DataPacket dataPacket : list) {
            List<String> feilds = Arrays.asList(dataPacket.subField.fields);
            if (feilds.get(0).equals("F")) {
                callback = onErrorCallback;
                break;
            } else {
                callback = onOKCallback;
                UserInfo user = new UserInfo();
                user.setId(feilds.get(1));
                user.setName(feilds.get(2));
                user.setHeadID(feilds.get(3));
                user.setMobile(feilds.get(4));
                String status;
                try {
                    // A null status becomes "Z", otherwise it is trimmed. Online is true only for
                    // exactly "A" after trimming, and a missing field 5 falls back to "Z".
                    status = feilds.get(5) == null ? "Z" : feilds.get(5).trim();
                    user.setOnline("A".equals(status));
                    user.setStatus(status);
                } catch (Exception e) {
                    user.setStatus("Z");
                }
                // Read outside the try, so a packet with fewer than seven fields throws before
                // this user is added to the list.
                user.setWorkaddress(feilds.get(6));
                queryUserInfoList.add(user);
            }
        }
    }
}
