/*
 * Looks up one user by name and phone with command 33 and sub-operation "Q", sent to the fixed
 * target "00001". On decode only a first field of "F" selects the error callback. Any other value
 * selects the OK callback and fills queryUser from fields 1 to 6 as id, name, head id, mobile,
 * status and work address.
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
 * 通过名字和电话查询用户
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
public abstract class CMD_QueryPersonByNameAndPhone_TaskWrapper extends CMDMarsTaskWrapper {
    private String name;
    private String phone;
    private String selfId;
    /**
     * Created once per task and filled in place on success. It stays blank when the reply starts
     * with "F".
     */
    protected UserInfo queryUser = new UserInfo();

    public CMD_QueryPersonByNameAndPhone_TaskWrapper(String name, String phone) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.name = name;
        this.phone = phone;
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
        subField.fields = new String[]{"Q", name, phone};
        packet.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        List<String> feilds = Arrays.asList(dataPacket.subField.fields);
        // Failure is recognised only by "F", so any other first field, including unexpected ones,
        // takes the success path.
        if (feilds.get(0).equals("F")) {
            callback = onErrorCallback;
        } else {
            callback = onOKCallback;
            queryUser.setId(feilds.get(1));
            queryUser.setName(feilds.get(2));
            queryUser.setHeadID(feilds.get(3));
            queryUser.setMobile(feilds.get(4));
            String status;
            try {
                // A null status becomes "Z", otherwise it is trimmed, e.g. " A " gives "A" and
                // online true. A missing index 5 raises an exception that is caught here and sets
                // the status to "Z" without touching online.
                status = feilds.get(5) == null ? "Z" : feilds.get(5).trim();
                queryUser.setOnline("A".equals(status));
                queryUser.setStatus(status);
            } catch (Exception e) {
                queryUser.setStatus("Z");
            }
            // Field 6 is read outside the try, so a reply with fewer than seven fields throws here
            // after the earlier setters have run.
            queryUser.setWorkaddress(feilds.get(6));
        }
    }
}
