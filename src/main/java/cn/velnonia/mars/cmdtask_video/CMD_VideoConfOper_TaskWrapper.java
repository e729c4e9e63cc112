/*
 * Sends a -98 operation on a conference room, optionally aimed at one user, and records when the
 * server answered. onPreEncode packs the room id and operate, plus userId when one was given.
 * onPostDecode reads the first reply packet, stores its time in operTime and picks the callback
 * from its status.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 音视频会议(讨论组会议) 操作
 */

@TaskProperty(
        cmdID = -98,
        host = "203.0.113.10",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        needAuthed = true,
        sendOnly = false
)
public abstract class CMD_VideoConfOper_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    private String roomId;
    private String operate;
    private String userId;
    private String selfId;
    protected String operTime;

    public CMD_VideoConfOper_TaskWrapper(String roomId,String operate,String userId) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.roomId = roomId;
        this.operate = operate;
        this.userId = userId;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {
        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -98;
        req.originId = selfId;
        req.targetId = "00001";
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        // A null userId drops the third field rather than sending a null, e.g. (R, op, null) goes
        // out as [R, op].
        if (userId != null) {
            subField.fields = new String[]{roomId,operate,userId};
        }else {
            subField.fields = new String[]{roomId,operate};
        }
        req.subField = subField;

    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        Packet.DataPacket dataPack = resp.list[0];
        List<String> fields = Arrays.asList(dataPack.subField.fields);
        // operTime is set before the status check, so subclasses see the reply time on failure as
        // well as on success.
        operTime = String.valueOf(dataPack.msgTime);
        if (fields.get(0).equals("S")) {
            this.callback = onOKCallback;
        } else {
            this.callback = onErrorCallback;
        }
    }

}
