/*
 * Fetches the user's session list from the server and writes each entry into the recent-sessions
 * table. The request is an empty command 102 that carries only routing fields. Each reply packet's
 * sub-fields are read by fixed position into a Group bean, filtered, and passed to insertNearNew
 * together with its last message and unread count. onOK posts message 2000 to the conversation
 * handler, and onError does nothing.
 */
package cn.velnonia.mars.cmdtask_session;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.CompanyListDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;

import java.util.Arrays;
import java.util.List;

/**
 * 聊天会话查询
 */
@TaskProperty(cmdID = 102, host = "203.0.113.10", longChannelSupport = false, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public class CMD_QuerySession_TaskWrapper extends CMDMarsTaskWrapper {

    private String selfId="";

    public CMD_QuerySession_TaskWrapper()
    {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket request) {
        request.type = 0;
        request.flow = 0;
        request.pack = 0;
        request.cmdCode = (short) 102;
        request.originId = selfId;
        request.targetId="00001";
        request.msgTime= Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        Packet.SubField s=new Packet.SubField();
        request.subField=s;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        // No status field is checked here; every decoded reply selects the OK callback.
        callback=onOKCallback;
        CompanyListDao companyListDao = CompanyListDao.getDBProxy(GpApplication.getInstance().context);
        for(Packet.DataPacket dataPacket:response.list){
            List subField = Arrays.asList(dataPacket.subField.fields);
            // Sub-field positions are: 0 session name, 1 id, 2 head id, 3 name, 5 unread count, 6
            // time, 7 last message, 8 no-disturb, 9 top flag, 10 seq, 11 at-contains-self; index 4
            // is never read.
            Bean bean = new Group();
            bean.setSessionName((String) subField.get(0));
            bean.setId((String) subField.get(1));
            bean.setName((String) subField.get(3));
            // The type follows the session prefix: G gives 10, N gives 28, and any other prefix
            // except D and Z gives 9.
            if(((String) subField.get(0)).startsWith("G")){
                bean.setType(10);
            }else if(!((String) subField.get(0)).startsWith("D")&&!((String) subField.get(0)).startsWith("Z")) {
                // D、Z 开头的会话不设置类型
                if(((String) subField.get(0)).startsWith("N")){
                    bean.setType(28);
                }else {
                    bean.setType(9);
                }
            }
            bean.setTime((String) subField.get(6));
            bean.setHeadID((String) subField.get(2));
            // The no-disturb flag, top flag and seq must be numeric strings, because
            // Integer.parseInt reads them.
            bean.setNodisturbe(Integer.parseInt((String) subField.get(8)));
            bean.setIsTop(Integer.parseInt((String) subField.get(9)));
            bean.setSeq(Integer.parseInt((String) subField.get(10)));
            bean.setAtcontainself((String) subField.get(11));
            // Fields 12 to 16 are read only when the list has at least 17 entries; a shorter reply
            // leaves those flags unset on the bean.
            if(subField.size()>16) {
                bean.setHasNotice((String) subField.get(12));
                bean.setHasCard((String) subField.get(13));
                bean.setHasActivity((String) subField.get(14));
                bean.setHasAssignment((String) subField.get(15));
                bean.setHasAnnounce((String) subField.get(16));
            }
            // Only subType 10 marks the session as having a task; every other subType stores "0".
            if(dataPacket.subField.subType==10){
                bean.setHastask("1");
            }else {
                bean.setHastask("0");
            }
            String lastMsg = (String) subField.get(7);

            int unreadCount = Integer.parseInt((String) subField.get(5));

            String session = (String) subField.get(0);
            // An N session is skipped without inserting a row when the department id before the
            // first "|" is not found for this user.
            if(session.startsWith("N")){
                String pname=session.substring(1);
                //首先查询是否在列表中存在
                Department dp=companyListDao.findDepartment(selfId,pname.split("\\|", -1)[0]);
                if(dp==null){
                    continue;
                }
            }

            GpApplication.getInstance().dbhelper.insertNearNew(bean, selfId,lastMsg,unreadCount);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onOK() {
        // Message 2000 tells the conversation handler that the session list has been reloaded.
        Message msgr = Message.obtain();
        msgr.what = 2000;
        GpApplication.getInstance().sendMessageToConversation(msgr);
    }
}
