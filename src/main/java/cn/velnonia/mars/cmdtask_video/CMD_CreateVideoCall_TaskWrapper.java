/*
 * Builds the -95 request that starts a one-to-one video call with callTarget and turns the reply
 * into a callback choice plus a stored call record. The constructor keeps the target and the
 * signed-in user's id. onPreEncode fills the outgoing packet from them. onPostDecode reads the
 * first reply packet and sets callback to onOKCallback or onErrorCallback; on success it also
 * fills roomId for subclasses and writes a WebRtcRecordData row through WebRtcDao.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import java.util.Arrays;
import java.util.List;

/**
 * 创建呼人会议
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
public abstract class CMD_CreateVideoCall_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    protected UserInfo callTarget;
    private String selfId;
    protected String roomId;

    public CMD_CreateVideoCall_TaskWrapper(UserInfo callTarget) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.callTarget = callTarget;
        // The sender id is read once here, so a packet built later still carries the id of the
        // user who was signed in when the task was made.
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {
        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -95;
        req.originId = selfId;
        req.targetId = "00001";
        // Seconds since the epoch, taken as an int through a string round-trip, e.g. 1234567 ms
        // becomes "1234" and then 1234.
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        // The leading "CREATE" marks this -95 request as a call creation; the call-operation task
        // puts its own type string in the same slot.
        subField.fields = new String[]{"CREATE",callTarget.getId()};
        req.subField = subField;

    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        WebRtcDao db = WebRtcDao.getDBProxy(GpApplication.getInstance().context);
        Packet.DataPacket dataPack = resp.list[0];
        List<String> fields = Arrays.asList(dataPack.subField.fields);
        // Only a first field of exactly "S" counts as success. fields[1] is not read, and
        // fields[2] holds the room id used both here and in the stored record.
        if (fields.get(0).equals("S")) {
            this.callback = onOKCallback;
            roomId = fields.get(2);
            // isGroup is sent as text, "1" when callTarget.isBJM() is true and "0" otherwise.
            String isGroup = callTarget.isBJM()?"1":"0";
            // The record takes the self id, the type "VIDEOCALL", the room id, the target's head
            // id and name, and the reply time in seconds as text; the other slots are fixed
            // constants or null.
            db.saveWebRtcInfo(new WebRtcRecordData(selfId,"VIDEOCALL",isGroup,null,
                    fields.get(2),null,callTarget.getHeadID(),callTarget.getName(),
                    "0",String.valueOf(dataPack.msgTime),
                    "0","1",null,"1"));

        } else {
            this.callback = onErrorCallback;
        }
    }

}
