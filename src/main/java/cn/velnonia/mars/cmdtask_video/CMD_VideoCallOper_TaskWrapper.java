/*
 * Sends a -95 operation on an existing call room, the same command code the call-creation task
 * uses with "CREATE" in the first slot. The payload is only the caller's type string and the room
 * id. onPostDecode looks only at the first reply packet and picks onOKCallback when its first
 * field is "S", onErrorCallback otherwise. Nothing else from the reply is kept.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 操作呼人会议
 */
@TaskProperty(
        cmdID = -95,
        host = "203.0.113.10",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        needAuthed = true,
        sendOnly = false
)
public abstract class CMD_VideoCallOper_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    private String type;
    private String roomId;
    private String selfId;

    public CMD_VideoCallOper_TaskWrapper(String type,String roomId) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.type = type;
        this.roomId = roomId;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {

        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -95;                                //操作命令"-95"
        req.originId = selfId;
        req.targetId = "00001";
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        // type is passed through unchecked, and its slot matches the creation request's "CREATE"
        // followed by the target id.
        subField.fields = new String[]{type,roomId};
        req.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        Packet.DataPacket dataPack = resp.list[0];
        List<String> fields = Arrays.asList(dataPack.subField.fields);
        if (fields.get(0).equals("S")) {
            this.callback = onOKCallback;
        } else {
            this.callback = onErrorCallback;
        }
    }

}
