/*
 * Fetches one user's profile by id with command 33 and sub-operation "A", sent to the fixed target
 * "00001". Only the first reply packet is used. If its first field is "S", the OK callback is
 * chosen and fields 1 to 6 fill queryUser as id, name, head id, mobile, status and work address.
 * Any other value selects the error callback.
 */
package cn.velnonia.mars.cmdtask_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 查询特定用户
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
public abstract class CMD_QuerySpecificUser_TaskWrapper extends CMDMarsTaskWrapper {

    private String userId;
    /**
     * Holds the result for subclasses; it stays blank unless the reply starts with "S".
     */
    protected UserInfo queryUser = new UserInfo();

    public CMD_QuerySpecificUser_TaskWrapper(String userId) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.userId = userId;
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 33;
        packet.originId = GpApplication.getInstance().selfInfo.getId();
        packet.targetId = "00001";
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        // "A" plus the id is the lookup-by-id form of command 33, beside the "Q" and "S" forms in
        // the other query tasks.
        subField.fields = new String[]{"A", userId};
        packet.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        List<String> feilds = Arrays.asList(dataPacket.subField.fields);
        if (feilds.get(0).equals("S")) {
            callback = onOKCallback;
            queryUser.setId(feilds.get(1));
            queryUser.setName(feilds.get(2));
            queryUser.setHeadID(feilds.get(3));
            queryUser.setMobile(feilds.get(4));
            String status;
            try {
                // A null status falls back to "Z", otherwise the value is trimmed, e.g. "B" gives
                // status "B" and online false. A missing field 5 is caught and also yields "Z".
                status = feilds.get(5) == null ? "Z" : feilds.get(5).trim();
                queryUser.setOnline("A".equals(status));
                queryUser.setStatus(status);
            } catch (Exception e) {
                queryUser.setStatus("Z");
            }
            // Outside the try, so a reply shorter than seven fields throws here.
            queryUser.setWorkaddress(feilds.get(6));
        } else {
            callback = onErrorCallback;
        }
    }
}
