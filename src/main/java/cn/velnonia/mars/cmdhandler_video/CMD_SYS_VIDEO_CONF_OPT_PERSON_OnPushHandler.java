/*
 * Handles per-person conference operations, sending flows 8 and 16 to processNotice and all other
 * flows to processBroadcast. Both paths may mark the stored record for a room as ended: state "1",
 * unread, and time set to msgTime. They then nudge the conversation screen with 403. The notice
 * path keys the record by the packet's targetId. The broadcast path keys it by the first listed
 * id, and only when that id is the local user and the operation is "1".
 */
package cn.velnonia.mars.cmdhandler_video;

import android.os.Bundle;
import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.List;

public class CMD_SYS_VIDEO_CONF_OPT_PERSON_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket dp) throws Exception {
        if(dp.flow == 8 || dp.flow == 16){
            return processNotice(dp);
        }else{
            return processBroadcast(dp);
        }
    }

    public ProcessResult processNotice(Packet.DataPacket dp) throws Exception{
        ProcessResult pr = new ProcessResult();
        List<String> list = Arrays.asList(dp.subField.fields);
        WebRtcDao mRtcDao = WebRtcDao.getDBProxy(GpApplication.getInstance().context);         //-----dao
        UserInfo userInfo = GpApplication.getInstance().selfInfo;
        Message msg = Message.obtain();
        // The row is looked up by the packet's targetId rather than the local user id, so it is
        // found only if it was saved under that id.
        WebRtcRecordData webRtcRecordData = mRtcDao.findData(dp.targetId, list.get(0));
        if(webRtcRecordData != null){
            webRtcRecordData.setHasRead("0");
            webRtcRecordData.setState("1");
            webRtcRecordData.setTime(String.valueOf(dp.msgTime));
            mRtcDao.updateData(webRtcRecordData);
            GpApplication.getInstance().sendEmptyMessageToConversation(403);
        }

        // The update above runs for any target, but 1313 is sent only when the target is the local
        // user.
        if(dp.targetId.equals(userInfo.getId())){           //是本人的退出通知，才发送
            msg.obj = list.get(0);
            msg.what = 1313;
            GpApplication.getInstance().sendMessage(msg);
        }



        return pr;
    }

    public ProcessResult processBroadcast(Packet.DataPacket dp) throws Exception{
        ProcessResult pr = new ProcessResult();
        List<String> list = Arrays.asList(dp.subField.fields);
        WebRtcDao mRtcDao = WebRtcDao.getDBProxy(GpApplication.getInstance().context);         //-----dao
        UserInfo userInfo = GpApplication.getInstance().selfInfo;
        Message msg = Message.obtain();
        for (int i = 0; i < list.size(); i ++){
            Log.i("NetTransport: operate person Broadcast: s" + String.valueOf(i), list.get(i));
        }
        Bundle b = new Bundle();
        b.putString("roomId", list.get(0));
        b.putString("operate", list.get(1));
        // split takes a regular expression, so the pipe is escaped to split literally: "u1|u2"
        // gives [u1, u2], and an empty field gives [""].
        String[] numberList = list.get(2).split("\\|");
        b.putStringArray("ids", numberList);
        msg.setData(b);
        msg.what = 1314;

        // Only operation "1" with the local user as the first listed id closes the stored record.
        // Every other case is just forwarded.
        if(list.get(1).equals("1")){
            //------如果是在另一端进入，则结束本次通话
            if(numberList[0].equals(userInfo.getId())){
                WebRtcRecordData webRtcRecordData = mRtcDao.findData(numberList[0], list.get(0));
                if(webRtcRecordData != null){
                    webRtcRecordData.setHasRead("0");
                    webRtcRecordData.setState("1");
                    webRtcRecordData.setTime(String.valueOf(dp.msgTime));
                    mRtcDao.updateData(webRtcRecordData);
                    GpApplication.getInstance().sendEmptyMessageToConversation(403);
                }
            }
        }
        // Code 1314 with room, operation and ids is sent in every case, after any record update.
        GpApplication.getInstance().sendMessage(msg);

        return pr;
    }
}
