/*
 * Handles conference operation pushes, split by packet flow: flows 8 and 16 go to processNotice,
 * and every other flow goes to processBroadcast. A broadcast carries the room id in field 0 and an
 * operation in field 1. END marks or creates the local call record as ended, TRANS reports a new
 * manager, and any other value is read as member/state pairs. Each path reports to GpApplication
 * with one Android Message and a per-case code. Only the END branch touches WebRtcDao.
 */
package cn.velnonia.mars.cmdhandler_video;

import android.os.Bundle;
import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.webrtc.MemberStateWhenSelect;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CMD_SYS_VIDEO_CONF_OPT_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket dp) throws Exception {
        // Only the exact flow values 8 and 16 select the notice path; all other values, including
        // 0, are treated as broadcasts.
        if(dp.flow == 8 || dp.flow == 16){
            return processNotice(dp);
        } else {
            return processBroadcast(dp);
        }
    }

    //----处理结束、转让和成员状态广播
    public ProcessResult processBroadcast(Packet.DataPacket dp) throws Exception{
        ProcessResult pr = new ProcessResult();
        Message msg = Message.obtain();
        List<String> list = Arrays.asList(dp.subField.fields);

        WebRtcDao mRtcDao = WebRtcDao.getDBProxy(GpApplication.getInstance().context);
        UserInfo userInfo = GpApplication.getInstance().selfInfo;
        // Every broadcast needs at least two fields, because field 1 is read before any branch is
        // chosen.
        if(list.get(1).equals("END")){
            WebRtcRecordData data = mRtcDao.findData(userInfo.getId(), list.get(0));
            //--没查到这条记录
            if(data == null){
                // A missing record is created only when the packet has exactly six fields, with
                // the cancel flag "1" and null type and state. Other lengths store nothing but
                // still send the messages below.
                if(list.size() == 6){
                    WebRtcRecordData webRtcRecordData = new WebRtcRecordData(userInfo.getId(),//----本地用户id（和选人界面的发起人表示一致）
                            null,//------------------------------------------------------------------标记
                            null,//-------------------------------------------------------------------0代表群聊，1代表单聊
                            null,//------------------------------------------------------------------文件路径
                            list.get(0),//------------------------------------------------------------房间标志号，用于匹配和判断
                            null,//-------------------------------------------------------------------画面分配结果
                            list.get(2), //-----------------------------------------------------------发送方id
                            list.get(3), //-----------------------------------------------------------成员id
                            "1",//--------------------------------------------------------------------是否取消标志
                            String.valueOf(dp.msgTime),//---------------------------------------------记录通话时间
                            "0",//--------------------------------------------------------------------是否被拉取的标记（也就是本人是否还在通话中）
                            "0",//--------------------------------------------------------------------本地记录次数，每参加一次，加1
                            "0",//-------------------------------------------------------------------详细内容
                            "0");//------------------------------------------------------------------是否已读
                    //存储到缓存数据库
                    mRtcDao.saveWebRtcInfo(webRtcRecordData);
                }
            }else{
                //--置为结束
                if(data.getState().equals("0")){
                    // State "0" becomes "1". Any other state is left as it is, while the time and
                    // the unread flag are still refreshed.
                    data.setState("1");
                }else if(data.getState().equals("1")){
                }
                //-------------------------修改时间
                data.setTime(String.valueOf(dp.msgTime));
                data.setHasRead("0");
                mRtcDao.updateData(data);
            }

            // Code 1316 with the room id, and an empty 403 to the conversation screen, are sent
            // whether the record was updated, created or skipped.
            msg.obj = list.get(0);
            msg.what = 1316;
            GpApplication.getInstance().sendMessage(msg);
            GpApplication.getInstance().sendEmptyMessageToConversation(403);
        }else if(list.get(1).equals("TRANS")){
            // For TRANS, field 2 is the new manager's id.
            Bundle b = new Bundle();
            b.putString("roomId", list.get(0));
            b.putString("newManagerId", list.get(2));
            msg.setData(b);
            msg.what = 1312;
            GpApplication.getInstance().sendMessage(msg);
        }else{
            List<MemberStateWhenSelect> memberList = new ArrayList<>();
            // Fields are paired from index 1 while i < size - 1, so a lone trailing field is
            // dropped. Five fields [room, a, s1, b, s2] give (a, s1) and (b, s2), but four fields
            // [room, a, s1, b] give only (a, s1).
            for(int i = 1; i < list.size() - 1; ){          //-------------按成对的字段读取成员状态
                MemberStateWhenSelect memberStateWhenSelect = new MemberStateWhenSelect(list.get(i), list.get(i+1));
                memberList.add(memberStateWhenSelect);
                i = i + 2;
            }
            Bundle b = new Bundle();
            b.putString("roomId", list.get(0));
            msg.setData(b);
            // The pair list travels in obj and the room id in the bundle, so the receiver reads
            // both.
            msg.obj = memberList;
            msg.what = 1311;
            GpApplication.getInstance().sendMessage(msg);
        }
        return pr;
    }

    /**
     * Forwards the room id and operation with code 1315 without touching the database. Only ALLOW
     * adds "oldId" from field 2, so other operations need just two fields.
     */
    public ProcessResult processNotice(Packet.DataPacket dp) throws Exception{
        ProcessResult pr = new ProcessResult();
        List<String> list = Arrays.asList(dp.subField.fields);
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("roomId", list.get(0));
        b.putString("operate", list.get(1));
        if(list.get(1).equals("ALLOW")){
            b.putString("oldId", list.get(2));
        }
        Log.i("opreate:", list.get(1));

        msg.setData(b);
        msg.what = 1315;
        GpApplication.getInstance().sendMessage(msg);
        return pr;
    }
}
