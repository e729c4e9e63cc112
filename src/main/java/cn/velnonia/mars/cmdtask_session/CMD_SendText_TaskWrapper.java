/*
 * Sends one message as command 100 and, on reply, reconciles local sequence bookkeeping and the
 * recent-session row. onPreEncode packs the flow, target, random number, sender name, one body
 * field and subType. onPostDecode treats a first field of "F" as failure; otherwise it takes the
 * session and the assigned seq from fields 1 and 2. The seq is recorded with SeqNumberDao, and a
 * gap starts a CMD_QuerySessionMessages_TaskWrapper for the missing range. The stored message is
 * then stamped with the seq, and the session preview is inserted or updated before message 403 is
 * posted. updateSeq and random are protected, so subclasses can read them.
 */
package cn.velnonia.mars.cmdtask_session;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 发消息成功后,更新本地数据库中的seq值和最近会话
 */
@TaskProperty(cmdID = 100, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = false)
public abstract class CMD_SendText_TaskWrapper extends CMDMarsTaskWrapper {

    private byte flow;
    private String target;
    /**
     * random goes out as randomNum and is passed to updateseq together with target after a
     * successful reply.
     */
    protected int random;
    private String name;
    private String field;
    private byte subType;
    protected int updateSeq;
    private String selfId="";

    public CMD_SendText_TaskWrapper(byte flow, String target, int random, String name, String str,byte subType) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.flow = flow;
        this.target = target;
        this.random = random;
        this.name=name;
        this.field = str;
        this.subType=subType;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket request) {
        request.type = 32;
        request.flow = flow;
        request.pack = 0;
        request.cmdCode = (short) 100;
        request.originId = selfId;
        request.targetId=target;
        request.msgTime=Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
        request.randomNum=random;
        Packet.SubField s=new Packet.SubField();
        s.name=name;
        String fields[]={field};
        s.fields=fields;
        s.subType=subType;
        request.subField=s;
    }

    @Override
    public void onPostDecode(final Packet.DataPacketListResponse response) {
        Packet.DataPacket dataPacket = response.list[0];
        List subField = Arrays.asList(dataPacket.subField.fields);

        //更新的时候需要对几个字段关联更新
        //发送成功需要更新的字段有seq,发送时间,数据库显示的最后一条消息,发送状态
        DatabaseHelper dbhelper=GpApplication.getInstance().dbhelper;
        SeqNumberDao dao = SeqNumberDao.getInstance(GpApplication.getInstance().context);
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        UserInfoDao userInfoDao = UserInfoDao.getDBProxy(GpApplication.getInstance().context);
        String valid = (String) subField.get(0);
        // Only an exact "F" counts as failure; any other first field takes the success path.
        if(valid.equals("F")){
            callback=onErrorCallback;
        }else {
            callback=onOKCallback;
            String session = (String) subField.get(1);
            String str = (String) subField.get(2);

            updateSeq =Integer.valueOf(str);
            // Some examples: seq 1 saves the range 1..1. Max 7 with seq 8 calls updateMax. Max 7
            // with seq 10 saves 10..10 and queries 10 down to 7 for the gap.
            int max=dao.selectMax(selfId,session);

            //插入库中最大和最小seq值

            if(updateSeq==1){//如果是聊天中的第一条消息
                dao.save(selfId,session,updateSeq,updateSeq);
            }else if (updateSeq - max == 1&&updateSeq>max) { //seq值连续,直接更新最大值
                dao.updateMax(selfId, session, updateSeq, max);
            } else { //seq值不连续,查询缺失的消息
                dao.save(selfId, session, updateSeq, updateSeq);
                // The gap query has empty callbacks; its own onPostDecode stores the fetched
                // messages and merges the range.
                MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(session, updateSeq, max) {
                    @Override
                    public void onOK() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            dbhelper.updateseq(updateSeq,selfId,target,random);

            //发送成功之后,更新会话的最后消息

            String chatlog = dbhelper.findmaxseqMsg(selfId,session);

            String seq = dbhelper.findmaxseq(selfId,session);
            // findmaxseq returns text, so it must parse as an int for the type lookup.
            int msgType=dbhelper.findMesType(selfId,session,Integer.parseInt(seq));
            if(msgType==2){
                chatlog="[图片]";
            }
            if(msgType==1){
                chatlog="[语音]";
            }
            if(msgType==3){
                chatlog="[小视频]";
            }
            if(msgType==9){
                chatlog="[链接]";
            }
            if(msgType==4){
                chatlog="[位置]";
            }
            if(msgType==8){
                chatlog="[文件]";
            }
            if (msgType==5){
                chatlog="[图文推送]";
            }
            if(msgType==6){
                chatlog="[直播]";
            }
            if(msgType==18){
                chatlog="[贺卡信息]";
            }
            if(msgType==19){
                chatlog="[活动信息]";
            }
            if(msgType==21){
                chatlog="[任务信息]";
            }
            if(msgType==22){
                chatlog="[群签到信息]";
            }
            if(msgType==23){
                chatlog="[公告信息]";
            }
            if(msgType==24){
                chatlog="[大讲堂信息]";
            }

            int isHave=dbhelper.selectIsHave(selfId,session);
            // When no session row exists, an F2F session is inserted with the contact's name and
            // head id or with placeholders. A G session is inserted only when the group exists
            // locally. Any other prefix inserts nothing.
            if(isHave==0){
                //会话不存在时插入新会话
                Bean bean=new Bean();
                bean.setId(target);
                bean.setSessionName(session);
                if(session.startsWith("F2F")){
                    UserInfo userInfo=userInfoDao.find(selfId,target);
                    if(userInfo!=null){
                        bean.setName(userInfo.getName());
                        bean.setHeadID(userInfo.getHeadID());
                    }else {
                        bean.setName("无名字");
                        bean.setHeadID("default");
                    }
                    bean.setType(9);
                    bean.setTime(dataPacket.msgTime+"");
                    bean.setSeq(updateSeq);
                    dbhelper.insertNearNew(bean, selfId,chatlog,0);
                }else if(session.startsWith("G")){
                    // The group id is the session name without its first character; for example,
                    // "G42" looks up "42".
                    Group dbGroup=groupDao.findGroup(selfId,session.substring(1,session.length()));
                    if(dbGroup!=null){
                        bean.setName(dbGroup.getName());
                        bean.setHeadID(dbGroup.getHeadID());
                        bean.setId(session);
                        bean.setType(10);
                        bean.setTime(dataPacket.msgTime+"");
                        bean.setSeq(updateSeq);
                        // Non-type-7 group previews are prefixed with the sender name, e.g.
                        // "name:[图片]".
                        if(msgType!=7) chatlog=name+":"+chatlog;
                        dbhelper.insertNearNew(bean, selfId,chatlog,0);
                    }
                }
            }else {
                // For an existing session the seq is stored first. The preview is then replaced
                // only if the newest stored seq is not above this one, so a late reply cannot hide
                // a newer message.
                dbhelper.updateSessionSeq(selfId, session, updateSeq);
                int newMaxSeq=dbhelper.selectNewSeq(selfId, session);
                if(newMaxSeq<=updateSeq){
                    if(session.startsWith("F2F")){
                        dbhelper.updateNearMsg(selfId, session, chatlog,0,CommonUtil.getMsgTime(dataPacket.msgTime));
                    }else if(msgType==7){
                        dbhelper.updateNearMsg(selfId, session, chatlog,0,CommonUtil.getMsgTime(dataPacket.msgTime));
                    }else {
                        // Group previews are prefixed with the sender name; F2F sessions and type
                        // 7 are not.
                        dbhelper.updateNearMsg(selfId, session, name + ":" + chatlog,0,CommonUtil.getMsgTime(dataPacket.msgTime));
                    }
                }
            }

            //刷新最近会话
            Message msgr = Message.obtain();
            // The refresh is posted on every success path, even when no row was inserted or
            // updated.
            msgr.what = 403;
            GpApplication.getInstance().sendMessageToConversation(msgr);
        }
    }
}
