/*
 * Requests a range of a session's history by sequence number and stores what comes back. The query
 * carries the session name plus the upper and lower seq bounds as text. The reply is either a
 * status packet with flow 4, in which case the requested range is merged when the status is "S",
 * or a list of message packets. Each message packet goes through saveMessage while the highest and
 * lowest seq seen are tracked, and that received range is merged instead. saveMessage turns
 * one-to-one packets (type 32, flow 16) and group packets (type 32, flow 20) into MessageInfo
 * objects queued on the app's MessageSaver and ignores every other packet.
 */
package cn.velnonia.mars.cmdtask_session;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.CompanyListDao;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 查询历史消息
 */
@TaskProperty(cmdID = 104, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public abstract class CMD_QuerySessionMessages_TaskWrapper extends CMDMarsTaskWrapper {

    private String sessionName;
    private int queryMaxSeq;
    private int queryMinSeq;
    /**
     * The extremes are opposite on purpose so that the first packet's seq replaces both; for
     * example, seqs 12, 10, 11 leave getMaxSeq 12 and getMinSeq 10.
     */
    private int getMaxSeq = Integer.MIN_VALUE;
    private int getMinSeq = Integer.MAX_VALUE;
    private String selfId;
    private String selfName;



    public CMD_QuerySessionMessages_TaskWrapper(String sessionName, int queryMaxSeq, int queryMinSeq) {

        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());

        this.sessionName = sessionName;
        this.queryMaxSeq =queryMaxSeq;
        this.queryMinSeq = queryMinSeq;
        // Id and name are read once here and reused by onPreEncode and by every saveMessage call,
        // so the task keeps the user who was signed in when it was built.
        selfId=GpApplication.getInstance().selfInfo.getId();
        selfName=GpApplication.getInstance().selfInfo.getName();
    }

    @Override
    public void onPreEncode(Packet.DataPacket request) {
        request.type = 0;
        request.flow = 0;
        request.pack = 0;
        request.cmdCode = (short) 104;
        request.originId = selfId;
        request.targetId="00001";
        request.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        Packet.SubField s=new Packet.SubField();
        // Bounds go out as decimal strings in max, min order; queryMaxSeq 50 and queryMinSeq 31
        // become the fields "50" and "31" after the session name.
        String fields[]={sessionName,queryMaxSeq+"",queryMinSeq+""};
        s.fields=fields;
        request.subField=s;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        // Flow 4 on the first packet marks a status-only reply, and on "S" the range is recorded
        // exactly as it was requested.
        if(dataPacket.flow==4){
            List subField = Arrays.asList(dataPacket.subField.fields);
            String valid = (String) subField.get(0);
            if (valid.equals("S")){
                callback=onOKCallback;
                CommonUtil.mergeSessionSection(sessionName,queryMaxSeq,queryMinSeq);
            }else {
                callback=onErrorCallback;
            }
        }else {
            // Any other reply is handled as a batch of messages, and it always selects the OK
            // callback without a status check.
            callback=onOKCallback;
            for (Packet.DataPacket d:response.list){
                int seq=d.subField.seq;
                if(seq>getMaxSeq){
                    getMaxSeq=seq;
                }
                if(seq<getMinSeq){
                    getMinSeq=seq;
                }
                saveMessage(d);
            }
            // The merged range is the span actually received: packets with seq 40, 42 and 41 merge
            // 42 down to 40 even if 50 down to 31 was requested.
            CommonUtil.mergeSessionSection(sessionName,getMaxSeq,getMinSeq);
        }
    }

    /**
     * Converts one history packet into a MessageInfo and queues it on the MessageSaver thread. The
     * DAO proxies and helpers are fetched from GpApplication on each call. The first sub-field is
     * the message body, or an empty string when the packet has no fields.
     */
    private void saveMessage(Packet.DataPacket packet) {
        UserInfoDao userDao = UserInfoDao.getDBProxy(GpApplication.getInstance().context);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        CompanyListDao companyListDao = CompanyListDao.getDBProxy(GpApplication.getInstance().context);
        DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
        MessageSaver thread = GpApplication.getInstance().getMessageSaver();

        List subField = Arrays.asList(packet.subField.fields);
        String json;
        if(subField.size()>0){
            json = (String) subField.get(0);
        }else {
            json="";
        }
        //单聊发送方状态同步
        if(packet.type == 32 && packet.flow == 16) {
            String sendId=packet.originId;
            String reciveId=packet.targetId;
            UserInfo sendUser = userDao.find(selfId,
                    sendId);
            MessageInfo msg = new MessageInfo(
                    json, CommonUtil.getMsgTime(packet.msgTime),
                    selfId, true, packet.subField.subType,packet.subField.seq);

            // A sender found among the user's contacts supplies the head id. When that sender is
            // someone else, the session row's head id and name are refreshed as well.
            if(sendUser!=null){
                msg.setSendHeadid(sendUser.getHeadID());
                if(!sendId.equals(selfId)){
                    dbhelper.updateheadIdandname(selfId,sessionName,sendUser.getHeadID(),sendUser.getName());
                }
            }

            // The session's displayed name follows the sender's name, except for the user's own
            // messages and subType 7.
            if(!sendId.equals(selfId)&&(packet.subField.subType!=7)){
                dbhelper.updateNearName(selfId, sessionName,packet.subField.name);
            }
            msg.setReceiveName(selfName);
            msg.setMsgType(9);
            msg.setSendId(sendId);
            msg.setReceiveID(reciveId);
            msg.setSendName(packet.subField.name);
            msg.setSessionName(sessionName);

            if(sendId.equals(selfId)) {
                // 自己发送的消息
                msg.setSelfInfo(true);
            }else {
                msg.setSelfInfo(false);
            }


            // For one-to-one messages the uin is the session name, whereas the group branch below
            // uses the target id.
            msg.setUin(sessionName);
            msg.setSessionName(sessionName);
            thread.addPacket(msg);
        } else if(packet.type == 32 && packet.flow == 20)  {
            //群组消息
            String sendId=packet.originId;
            String reciveId=packet.targetId;
            UserInfo sendUser = userDao.find(selfId,
                    sendId);
            // The date string is formatted once and shared by the MessageInfo and nothing else in
            // this branch.
            String date = CommonUtil.getMsgTime(packet.msgTime);

            MessageInfo msg = new MessageInfo(sendId, packet.subField.name, reciveId,
                    "", json , date, selfId,
                    true,packet.subField.subType,packet.subField.seq);
            // The target id's first letter selects the group kind: D, Z and N each set their own
            // message type, and anything else falls through to type 10.
            if(reciveId.startsWith("D") ){//讨论组
                msg.setMsgType(14);
            }
            else if(reciveId.startsWith("Z") ){//临时成员
                msg.setMsgType(16);
                if (sendUser != null) {
                    msg.setSendHeadid(sendUser.getHeadID());
                }
            }else if(reciveId.startsWith("N") ){//工作通知
                msg.setMsgType(28);
                // The session name minus its first character is split on "|", and the first part
                // is the department id; for example, "N12|7" yields "12".
                String strsession = sessionName.substring(1);
                String deptId=strsession.split("\\|", -1)[0];
                //首先查询是否在列表中存在
                Department dp=companyListDao.findDepartment(selfId,deptId);
                // If isHave is 0, a new session row is built from the department and inserted. If
                // it is 1, only updateTaskself is called. Any other value changes no row.
                int isHave=dbhelper.selectIsHave(selfId,reciveId);
                if(isHave==0){ //都没在会话页面了,直接插入会话,然后显示备注
                    Bean bean=new Bean();
                    bean.setId(reciveId);
                    bean.setSessionName(reciveId);
                    bean.setName("工作通知:"+dp.getName());
                    bean.setHeadID(dp.getHeadID());
                    bean.setTime(packet.msgTime+"");
                    bean.setSeq(packet.subField.seq);
                    bean.setType(28);
                    bean.setHastask("1");
                    String dstring="";
                    // For sender A0002 the body is split on "|": the first part is an integer code
                    // that picks the text, and the second part is prepended. For example, "3|X"
                    // becomes "X回复了任务". A code outside 0 to 10 leaves the preview empty.
                    if(sendId.equals("A0002")){
                        String[] info= json.split("\\|", -1);
                        switch (Integer.valueOf(info[0])){
                            case 0:dstring = info[1]+"分配了一个新任务";
                                break;
                            case 1:dstring=info[1]+"已经阅读了任务内容";
                                break;
                            case 2:dstring = info[1]+"确认了任务内容";
                                break;
                            case 3:dstring = info[1]+"回复了任务";
                                break;
                            case 4:dstring = info[1]+"完成了任务";
                                break;
                            case 5:dstring = info[1]+"认为任务没有完成，请查看原因";
                                break;
                            case 6:dstring = info[1]+"关闭了任务，请查看任务评分";
                                break;
                            case 7:dstring = " 任务即将延期，请优先处理";
                                break;
                            case 8:dstring = " 任务已经延期，请尽快完成";
                                break;
                            case 9:dstring = " 个人任务汇总";
                                break;
                            case 10:dstring = " 部门任务汇总";
                                break;
                        }

                    }else if(sendId.equals("A0003")|| sendId.equals("A0031")){
                        String[] info= json.split("\\|", -1);
                        dstring = info[0];
                    }else if(sendId.equals("A0004")){
                        dstring = json;
                    }
                    // Only the session preview uses the rewritten json; the MessageInfo was
                    // already built with the raw body, so the queued message is unchanged.
                    json=dstring;
                    dbhelper.insertNearNew(bean,selfId, json,0);
                }else if(isHave==1) {
                    dbhelper.updateTaskself(selfId, reciveId, 1);
                }

                //刷新最近会话
                Message msgr = Message.obtain();
                // This refresh is posted for every N-target message, whether or not a row was
                // inserted.
                msgr.what = 403;
                GpApplication.getInstance().sendMessageToConversation(msgr);
            }else {
                // The head id comes from the contacts lookup, otherwise from the group's member
                // list. It stays unset if neither lookup finds the sender.
                msg.setMsgType(10);
                if (sendUser != null) {
                    msg.setSendHeadid(sendUser.getHeadID());
                }else {
                    //如果没有在自己的好友列表中找到
                    sendUser = groupDao.findGroupMem(reciveId, selfId, sendId);
                    if(sendUser!=null){
                        msg.setSendHeadid(sendUser.getHeadID());
                    }
                }
            }
            if(sendId.equals(selfId)) {
                msg.setSelfInfo(true);
            }else {
                msg.setSelfInfo(false);
            }
            // Group messages use the target id as uin and the queried session name as session
            // name.
            msg.setUin(reciveId);
            msg.setSessionName(sessionName);
            thread.addPacket(msg);

        }
    }
}
