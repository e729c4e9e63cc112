/*
 * Builds command 107 requests that apply a named operation to one session, and reacts to the
 * reply. onPreEncode fills the packet header and a field list whose length depends on the
 * operation type. DISTURB, TOP, UNDO and UNREAD carry the setting as a third field; any other type
 * sends only the type and the session name. onPostDecode reads the first reply packet. A leading
 * "S" selects the OK callback and any other value selects the error callback. For a successful
 * UNDO it also rewrites the stored message to a fixed recall notice.
 */
package cn.velnonia.mars.cmdtask_session;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * Session operation
 */
@TaskProperty(
        host = "203.0.113.10",
        path = "/im/cmd",
        cmdID = 107,
        shortChannelSupport = true,
        longChannelSupport = true,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_SessionOpt_TaskWrapper extends CMDMarsTaskWrapper {

    private String type;
    private String sessionName;
    private String setting;
    /**
     * The current user's id is captured once at construction, so encode and decode both use that
     * value even if selfInfo is replaced later.
     */
    private String selfID;

    public CMD_SessionOpt_TaskWrapper(String type, String sessionName, String setting) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.type = type;
        this.sessionName = sessionName;
        this.setting = setting;
        this.selfID = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 107;
        packet.originId = selfID;
        packet.targetId = "00001";
        // msgTime is whole Unix seconds; the String round trip turns the long quotient into an
        // int, e.g. 5500 ms becomes 5.
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        // these operations carry an extra setting value
        if (type.equals("DISTURB") || type.equals("TOP") ||
                type.equals("UNDO") || type.equals("UNREAD")) {
            subField.fields = new String[]{type, sessionName, setting};
        } else {
            subField.fields = new String[]{type, sessionName};
        }
        packet.subField = subField;
    }


    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        List<String> feilds = Arrays.asList(dataPacket.subField.fields);
        if (feilds.get(0).equals("S")) {
            callback = onOKCallback;
            // The success reply is read as status, session name, operation, message id. For UNDO,
            // field 3 is parsed as the recalled message's sequence id.
            if (feilds.get(2).equals("UNDO")) {
                int reId = Integer.parseInt(feilds.get(3));
                GpApplication.getInstance().dbhelper.updatemsg("你撤回了一条消息",
                        reId,
                        feilds.get(1),
                        selfID);
                // The upNearMsg entry is rewritten only when the recalled message is the session's
                // newest one (selectNewSeq equals reId), so recalling an older message leaves that
                // entry as it was.
                if (GpApplication.getInstance().dbhelper.selectNewSeq(selfID, feilds.get(1)) == reId)
                    GpApplication.getInstance().dbhelper.upNearMsg(selfID,
                            feilds.get(1),
                            "你撤回了一条消息",
                            reId);
            }
        } else {
            callback = onErrorCallback;
        }
    }
}
