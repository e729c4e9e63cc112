/*
 * Sends a -102 live-video request made of a type and up to three optional arguments, and exposes
 * the raw reply fields. onPreEncode sends only the values that are not null, in a fixed order.
 * onPostDecode keeps the first reply packet's fields in subFields and picks the callback from the
 * first of them.
 */
package cn.velnonia.mars.cmdtask_video;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  视频直播操作
 */

@TaskProperty(
        cmdID = -102,
        host = "203.0.113.10",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        needAuthed = true,
        sendOnly = false
)
public abstract class CMD_VideoLive_TaskWrapper
        extends CMDMarsTaskWrapper<Packet.DataPacket, Packet.DataPacketListResponse> {

    private String type;
    /**
     * groupId, arg0 and arg1 may each be null; only type is always sent.
     */
    private String groupId,arg0,arg1;
    private String selfId;
    protected List<String> subFields;

    public CMD_VideoLive_TaskWrapper(String type,String groupId,String arg0,String arg1) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.type = type;
        this.groupId = groupId;
        this.arg0 = arg0;
        this.arg1 = arg1;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket req) {
        req.type = 0;
        req.flow = 0;
        req.pack = 0;
        req.cmdCode = -102;
        req.originId = selfId;
        req.targetId = "00001";
        req.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));

        Packet.SubField subField= new Packet.SubField();
        // 只发送非空参数
        List<String> list = new ArrayList<>();
        list.add(type);
        // Skipped values leave no gap, so later ones move forward: type T with groupId null and
        // arg0 a is sent as [T, a], the same as groupId a with arg0 null.
        if (groupId != null) {
            list.add(groupId);
        }
        if (arg0 != null) {
            list.add(arg0);
        }
        if (arg1 != null) {
            list.add(arg1);
        }
        subField.fields = list.toArray(new String[list.size()]);
        req.subField = subField;

    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse resp) {
        Packet.DataPacket dataPack = resp.list[0];
        // subFields keeps the status at index 0 with the payload after it, and is set whatever the
        // status.
        subFields = Arrays.asList(dataPack.subField.fields);
        if (subFields.get(0).equals("S")) {
            this.callback = onOKCallback;
        } else {
            this.callback = onErrorCallback;
        }
    }

}
