/*
 * Handles a pushed conference-creation notice. It stores or refreshes a WebRtcRecordData row for
 * the local user and the room id in field 3, may show the invite dialog, and then notifies both
 * the app and the conversation screen with code 1304. Fields 0 to 7 map straight onto record
 * columns. Any exception is printed and rethrown, so the caller still sees the failure.
 */
package cn.velnonia.mars.cmdhandler_video;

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

public class CMD_SYS_VIDEO_CONF_CREATE_OnPushHandler implements CMDOnPushHandler{
    @Override
    public ProcessResult process(Packet.DataPacket dp) throws Exception {
        ProcessResult pr = new ProcessResult();
        // The packet needs at least eight fields. Fewer throw IndexOutOfBoundsException inside the
        // try block, and that exception is rethrown.
        List<String> list = Arrays.asList(dp.subField.fields);
        UserInfo userInfo = GpApplication.getInstance().selfInfo;
        WebRtcDao mRtcDao = WebRtcDao.getDBProxy(GpApplication.getInstance().context);
        Log.i("selfId:", userInfo.getId());

        //receiveCreateConference
        //3为房间号，7为发起者用户名

        try {
            //用于保存webrtcinfo
            Log.i("NetTransportWorker", "webRtcRecordData");
            //用于查询房号，判定是否已经保存过
            WebRtcRecordData webRtcRecordData = mRtcDao.findData(userInfo.getId(), list.get(3));
            Log.i("NetTransportWorker1", "webRtcRecordData");
            //没有保存过
            if (webRtcRecordData == null) {
                // A new row starts with the cancel flag "0", the pulled flag "0", a count of "0"
                // and marked unread.
                WebRtcRecordData webRtcRecordData1 = new WebRtcRecordData(userInfo.getId(),//----本地用户id（和选人界面的发起人表示一致）
                        list.get(0),//------------------------------------------------------------------标记
                        list.get(1),//------------------------------------------------------------------0代表群聊，1代表单聊
                        list.get(2),//-------------------------------------------------------------------文件路径，用于接收音频
                        list.get(3),//------------------------------------------------------------房间标志号，用于匹配和判断
                        list.get(4),//-------------------------------------------------------------------画面分配结果（预留）
                        list.get(5), //-----------------------------------------------------------发送方id
                        list.get(6), //-----------------------------------------------------------成员id
                        "0",//--------------------------------------------------------------------是否取消标志
                        String.valueOf(dp.msgTime),//----------------------------------------------记录通话时间
                        "0",//--------------------------------------------------------------------是否被拉取的标记（也就是本人是否还在通话中）-1为发起方，0为未进入状态（已收到通知），1为拉取中
                        "0",//--------------------------------------------------------------------本地记录次数，每参加一次，加1
                        list.get(7),//-------------------------------------------------------------------详细内容，用于保存发起者的用户名
                        "0");//------------------------------------------------------------------是否已读
                Log.i("NetTransportWorker dealCreateConference", "save");
                //存储到缓存数据库
                mRtcDao.saveWebRtcInfo(webRtcRecordData1);
            } else if (dp.msgTime > Integer.valueOf(webRtcRecordData.getTime())) {
                //有些时候可能会收两次相同的房间号推送
                webRtcRecordData.setTime(String.valueOf(dp.msgTime));
                // A repeated push for a known room counts only when its msgTime is strictly newer
                // than the stored time; an equal or older time leaves the row unchanged. When it
                // counts, the row is marked unread again.
                webRtcRecordData.setHasRead("0");
                // The count is parsed and incremented, so "2" becomes "3". A stored time or count
                // that is not a valid int makes Integer.valueOf throw NumberFormatException, which
                // the catch block rethrows.
                webRtcRecordData.setNum(String.valueOf((Integer.valueOf(webRtcRecordData.getNum()) + 1)));            //计算参与通话次数
                mRtcDao.updateData(webRtcRecordData);
            }
            // The dialog is shown only when neither in-meeting flag is set. Here both booleans are
            // false, whereas the call handler passes true as the first argument.
            if (!GpApplication.isInMeeting && !GpApplication.isSWTJCreated) {
                // Fields are tab-joined with a trailing tab, the same format the call handler uses
                // for its invite.
                StringBuilder builder = new StringBuilder();
                for (String s : list) {
                    builder.append(s);
                    builder.append('\t');
                }
                String realBuilder = builder.toString();
                GpApplication.getInstance().showVideoInvite(false, realBuilder, false);
            }
            // Both 1304 messages go out whether or not the dialog was shown. Neither carries a
            // payload, unlike the call handler's conversation message.
            Message msg = Message.obtain();
            msg.what = 1304;
            GpApplication.getInstance().sendMessage(msg);
            //--发送主业创建消息
            Message msgToConversation = Message.obtain();
            msgToConversation.what = 1304;
            GpApplication.getInstance().sendMessageToConversation(msgToConversation);
        }catch (Exception e){
            // The stack trace is printed before rethrowing, so the failure is both logged locally
            // and propagated.
            e.printStackTrace();
            throw e;
        }
        return pr;
    }


}
