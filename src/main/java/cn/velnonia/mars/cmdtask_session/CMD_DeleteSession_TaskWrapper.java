/*
 * Builds a delete-session command for one session and, when the reply arrives, removes that
 * session from the local database if the server accepted it. onPreEncode fills a DataPacket with
 * command code 103, the current user's id as origin and the session name as the only sub-field.
 * onPostDecode reads only the first packet of the list response and chooses onOKCallback or
 * onErrorCallback from its first field. Subclasses supply onOK and onError.
 */
package cn.velnonia.mars.cmdtask_session;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 删除会话
 */
@TaskProperty(cmdID = 103, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public abstract class CMD_DeleteSession_TaskWrapper extends CMDMarsTaskWrapper {

    private String sessionName;

    public CMD_DeleteSession_TaskWrapper(String sessionName) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.sessionName = sessionName;
    }

    @Override
    public void onPreEncode(Packet.DataPacket request) {
        request.type = 0;
        request.flow = 0;
        request.pack = 0;
        request.cmdCode = (short) 103;
        request.originId = GpApplication.getInstance().selfInfo.getId();
        request.targetId="00001";
        // msgTime is the current time in whole seconds; the long quotient is converted to a string
        // and parsed back into an int.
        request.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        Packet.SubField s=new Packet.SubField();
        String fields[]={sessionName};
        s.fields=fields;
        request.subField=s;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        DatabaseHelper dbhelper= GpApplication.getInstance().dbhelper;

        List subField = Arrays.asList(dataPacket.subField.fields);
        String valid = (String) subField.get(0);
        if (valid.equals("S")){
            callback=onOKCallback;
            String name =(String) subField.get(1);
            // The name to remove comes from the reply's second field, not from the stored
            // sessionName, and removal is scoped to the signed-in user's id.
            dbhelper.removeSessioin(name,GpApplication.getInstance().selfInfo.getId());
        }else {
            callback=onErrorCallback;
        }
    }
}
