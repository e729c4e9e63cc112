/*
 * Sends a state, the current position and a phone number for a face-to-face group request, and
 * turns the reply into a callback. The caller supplies all four values. onPreEncode sends command
 * code -96 with the fields in the order state, longitude, latitude, number. onPostDecode treats
 * "S" in the first field of the first response packet as success and any other value as an error.
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.data.trans.Packet.DataPacketListResponse;
import cn.velnonia.data.trans.Packet.SubField;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

@TaskProperty(
        host = "203.0.113.1",
        path = "/im/cmd",
        shortChannelSupport = true,
        longChannelSupport = true,
        cmdID = -96,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_Face2FaceGroup_TaskWrapper extends CMDMarsTaskWrapper{
    private  String state;
    private double longitude;
    private double latitude;
    private String number;
    private String selfId;
    //String state         状态S表示完成Q表示继续
    //double longitude         经度
    //double latitude         纬度
    //String number         电话号码
    public CMD_Face2FaceGroup_TaskWrapper(String state,double longitude,double latitude,String number) {
        super(new DataPacket(), new DataPacketListResponse());
        this.state=state;
        this.longitude=longitude;
        this.latitude=latitude;
        this.number=number;
        selfId = GpApplication.getInstance().selfInfo.getId();

    }
    @Override
    public void onPreEncode(DataPacket dataPacket) {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =-96;
        dataPacket.originId=selfId;
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        // The doubles become text through string concatenation, so 116.4 gives "116.4". Longitude
        // comes before latitude, which is the reverse of the lat, lng order sent when creating a
        // group.
        String []fields={state,longitude+"",latitude+"",number};
        subField.fields=fields;
        dataPacket.subField=subField;
    }

  @Override
    public void onPostDecode(DataPacketListResponse dataPacket)
    {
        DataPacketListResponse dataPacketList = dataPacket;
        DataPacket dp = dataPacketList.list[0];
        List<String> reasons = Arrays.asList(dp.subField.fields);
        if (reasons.get(0).equals("S")) {
            callback = onOKCallback;
        } else {
            callback = onErrorCallback;

        }
    }
}
