/*
 * Handles pushed video-call packets whose field 0 names an action: CREATE, END, ENTER, the four
 * PUB/UNPUB audio and video actions, or CALL. CREATE and END may write a call record through
 * WebRtcDao, keyed by the local user id and the room id in field 1. CREATE also joins the fields
 * into a tab-separated string that feeds both the invite dialog and the conversation screen. ENTER
 * and the publish actions only forward fields to GpApplication in an Android Message, and CALL
 * starts EmptyActivityToCallVideo. Every branch returns the same newly built ProcessResult,
 * unchanged.
 */
package cn.velnonia.mars.cmdhandler_video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.webrtc.EmptyActivityToCallVideo;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import java.util.Arrays;
import java.util.List;

public class CMD_SYS_VIDEO_CALL_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket dp) throws Exception {
        ProcessResult pr = new ProcessResult();
        // Arrays.asList wraps the fields array as a fixed-size list, so a branch that reads past
        // the last field throws IndexOutOfBoundsException; CREATE needs at least five fields.
        List<String> list = Arrays.asList(dp.subField.fields);
        UserInfo userInfo = GpApplication.getInstance().selfInfo;
        WebRtcDao mRtcDao = WebRtcDao.getDBProxy(GpApplication.getInstance().context);
        // A single pooled Message is obtained up front and sent by the CREATE, END, ENTER and
        // publish branches; CALL and unknown actions never send it.
        Message msg = Message.obtain();
        // Actions are matched exactly on field 0; a value matching none of the branches falls
        // through with no effect.
        if(list.get(0).equals("CREATE")) {

            boolean isBJM = false;
            String state = "0";
            // A member field (index 4) starting with "BJM" marks the call as single chat, state
            // "1"; the same isBJM flag is handed to the invite dialog below. Otherwise the state
            // stays "0" for group chat.
            if (list.get(4).startsWith("BJM")) {
                isBJM = true;
                state = "1";
            }
            //用于保存webrtcinfo
            mRtcDao.saveWebRtcInfo(new WebRtcRecordData(userInfo.getId(),//----本地用户id（和选人界面的发起人表示一致）
                    "VIDEOCALL",//------------------------------------------------------------------标记
                    state,//------------------------------------------------------------------0代表群聊，1代表单聊
                    null,//-------------------------------------------------------------------用于标记文件位置，本次不用
                    list.get(1),//------------------------------------------------------------房间标志号，用于匹配和判断
                    null,//-------------------------------------------------------------------画面分配结果（预留）
                    list.get(2), //-----------------------------------------------------------发送方id
                    list.get(3), //-----------------------------------------------------------成员id
                    "0",//--------------------------------------------------------------------是否取消标志
                    String.valueOf(dp.msgTime),//---------------------------------------------记录通话时长
                    "0",//--------------------------------------------------------------------是否被拉取的标记（也就是本人是否还在通话中）-1为发起方，0为未进入状态（已收到通知），1为拉取中
                    "1",//--------------------------------------------------------------------本地记录次数，每参加一次，加1
                    null,//-------------------------------------------------------------------详细内容，用于保存参加状态与message发送终point
                    "0"));//------------------------------------------------------------------是否已读
            // Each field is followed by a tab, including the last one, so fields [CREATE, r1, a,
            // b] give "CREATE\tr1\ta\tb\t" with a trailing tab.
            StringBuilder builder = new StringBuilder();
            for (String s : list) {
                builder.append(s);
                builder.append('\t');
            }
            // The invite is shown only when neither in-meeting flag is set; the two 3011 messages
            // below are sent either way.
            if (!GpApplication.isInMeeting && !GpApplication.isSWTJCreated){
                GpApplication.getInstance().showVideoInvite(true, builder.toString(), isBJM);
            }
            msg.what = 3011;
            GpApplication.getInstance().sendMessage(msg);
            //--发送主业创建消息
            Message msgToConversation = Message.obtain();
            // Only the conversation copy carries the joined fields in obj; the app message sent
            // above has no payload.
            msgToConversation.obj = builder.toString();//用于接收数据
            msgToConversation.what = 3011;
            GpApplication.getInstance().sendMessageToConversation(msgToConversation);

        }else if(list.get(0).equals("END")){
            // A row is created here only when none matches and the packet has at least four
            // fields; otherwise the stored row is left untouched.
            WebRtcRecordData data = mRtcDao.findData(userInfo.getId(), list.get(1));         //-预存的房间号ID与目前推送所带的ID作比较
            if(data == null && list.size() >= 4) {
                // The time column is taken from the fourth underscore-separated part of the room
                // id, so "a_b_c_1700" gives "1700". A room id with fewer than four parts throws
                // ArrayIndexOutOfBoundsException. Unlike CREATE, the count starts at "0".
                WebRtcRecordData webRtcRecordData = new WebRtcRecordData(userInfo.getId(),//----本地用户id（和选人界面的发起人表示一致）
                        "VIDEOCALL",//------------------------------------------------------------------标记
                        "0",//----------------------------------------------------0代表群聊，1代表单聊
                        null,//-------------------------------------------------------------------文件路径，用于接收音频
                        list.get(1),//------------------------------------------------------------房间标志号，用于匹配和判断
                        null,//-------------------------------------------------------------------画面分配结果（预留）
                        list.get(2), //-----------------------------------------------------------发送方id
                        list.get(3), //-----------------------------------------------------------成员id
                        "0",//--------------------------------------------------------------------是否取消标志
                        list.get(1).split("_")[3],//----------------------------------------------记录通话时长
                        "0",//--------------------------------------------------------------------是否被拉取的标记（也就是本人是否还在通话中）-1为发起方，0为未进入状态（已收到通知），1为拉取中
                        "0",//--------------------------------------------------------------------本地记录次数，每参加一次，加1
                        null,//-------------------------------------------------------------------详细内容，用于保存参加状态与message发送终point
                        "0");//------------------------------------------------------------------是否已读（0为未读，1为已读）
                mRtcDao.saveWebRtcInfo(webRtcRecordData);//-存储到缓存数据库
            }

            // The room id is sent with code 3012 whether a row was found, newly saved or skipped.
            msg.obj = list.get(1);
            msg.what = 3012;
            GpApplication.getInstance().sendMessage(msg);
        }else if(list.get(0).equals("ENTER")){
            msg.obj = list.get(1);
            msg.what = 3013;
            GpApplication.getInstance().sendMessage(msg);
        }else if(list.get(0).equals("PUBAUDIO") || list.get(0).equals("UNPUBAUDIO")
                || list.get(0).equals("PUBVIDEO") || list.get(0).equals("UNPUBVIDEO")){
            // All four publish actions share code 3014, so the receiver tells them apart by the
            // "operate" key; "uri" carries field 1.
            Bundle bundle = new Bundle();
            bundle.putString("operate", list.get(0));
            bundle.putString("uri", list.get(1));
            msg.setData(bundle);
            msg.what = 3014;
            GpApplication.getInstance().sendMessage(msg);
        }else if(list.get(0).equals("CALL")){
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity Context, such as an application context.
            Intent call = new Intent(GpApplication.getInstance().context, EmptyActivityToCallVideo.class);
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras read the fields out of order: field 1 is the target, field 3 the name and
            // field 2 the head. isBJM is always true on this path.
            call.putExtra("callTarget", list.get(1));
            call.putExtra("targetName", list.get(3));
            call.putExtra("targetHead", list.get(2));
            call.putExtra("isBJM", true);
            GpApplication.getInstance().context.startActivity(call);
        }
        return pr;
    }
}
