/*
 * Creates a named group with a head image id, optionally with a location, and fills a Group object
 * from the server's reply. Both constructors create an empty Group up front. onPreEncode sends
 * command code 28 with the name, the literal type "G" and the head id, and adds latitude and
 * longitude when a latitude is present. onPostDecode copies the reply into the group only when the
 * first field is "S".
 */
package cn.velnonia.mars.cmdtask_group;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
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
        cmdID = 28,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_CreateGroup_TaskWrapper extends CMDMarsTaskWrapper
{
    private String name;
    private String head;
    protected Group group;
    private String selfId;
    private String lat;
    private String lng;

    public CMD_CreateGroup_TaskWrapper(String name, String head)
    {
        super(new DataPacket(), new DataPacketListResponse());
        // Because the group exists from construction, a subclass that reads the protected field
        // after an error callback sees an empty Group rather than null.
        group=new Group();
        this.name=name;
        this.head=head;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    public CMD_CreateGroup_TaskWrapper(String name, String head,String lat,String lng)
    {
        super(new DataPacket(), new DataPacketListResponse());
        group=new Group();
        this.lat = lat;
        this.lng = lng;
        this.name=name;
        this.head=head;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(DataPacket dataPacket)
    {
        dataPacket.type=0;
        dataPacket.flow=0;
        dataPacket.pack=0;
        dataPacket.cmdCode =28;
        dataPacket.originId=selfId;
        dataPacket.targetId="00001";
        dataPacket.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        SubField subField=new SubField();
        String []fields=null;
        // Without a location only name, type and head are sent
        if (lat == null || lat.equals("")){
             fields=new String[]{name,"G",head};
        }else {
             // Only the latitude is checked, so a latitude paired with a null longitude still
             // sends five fields.
             fields=new String[]{name,"G",head,lat,lng};
        }
        subField.fields=fields;
        dataPacket.subField=subField;
    }

    @Override
    public void onPostDecode(DataPacketListResponse dataPacket) {
        DataPacketListResponse dataPacketList=dataPacket;
        DataPacket dp=dataPacketList.list[0];
        List<String> reasons=Arrays.asList(dp.subField.fields);
        if(reasons.get(0).equals("S"))
        {
            // On success the reply needs at least six fields: the id, name, group type, head id
            // and invite code sit at indexes 1 to 5. The type is set to 10, and the system time is
            // the reply packet's msgTime in seconds, as text.
            callback=onOKCallback;
            group.setId(reasons.get(1));
            group.setName(reasons.get(2));
            group.setG_type(reasons.get(3));
            group.setType(10);
            group.setHeadID(reasons.get(4));
            group.setInviteCode(reasons.get(5));
            group.setSysTime(String.valueOf(dp.msgTime));
        }
        else
        {
            callback=onErrorCallback;
        }
    }
}
