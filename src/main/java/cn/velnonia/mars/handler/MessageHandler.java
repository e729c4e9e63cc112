/*
 * Receives server pushes carrying protobuf packet lists, checks sequence numbers against the
 * locally stored sync number, and dispatches packets to handlers from CMDOnPushHandlerFactory. A
 * single push (cmdId 10001) is acked or triggers a resync depending on its sequence, then its
 * ProcessResult drives ringing and a notification; a batch (cmdId 10006) is dispatched packet by
 * packet and the merged ProcessResults drives one ring and the deduplicated notifications.
 */
package cn.velnonia.mars.handler;

import android.content.Context;
import android.content.Intent;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.BusinessHandler;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.PushMessage;
import cn.velnonia.mars.cmdtask_login.CMD_FinSync_TaskWrapper;
import cn.velnonia.mars.cmdtask_login.CMD_SyncMessage_TaskWrapper;
import cn.velnonia.service.PlayerService;
import cn.velnonia.tools.CommonUtil;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.tencent.mars.xlog.Log;

public class MessageHandler extends BusinessHandler {
    public static String TAG="MessageHandler";

    @Override
    public boolean handleRecvMessage(PushMessage pushMessage) {//处理服务器推送消息
        switch (pushMessage.cmdId){
            case 10001:{
                int localSeq = 0;
                try {
                    Packet.DataPacketListResponse dataPacketListResponse = Packet.DataPacketListResponse.parseFrom(pushMessage.buffer);
                    Log.d(TAG,"收到服务器推送list:"+dataPacketListResponse.list.length);
                    if(dataPacketListResponse.list.length==0){
                        Log.d(TAG,"list.length为0:"+dataPacketListResponse.list.length);
                        return true;
                    }
                    // Only the first packet of a 10001 push is used; further entries in the list
                    // are ignored.
                    Packet.DataPacket dataPacket = dataPacketListResponse.list[0];
                    Log.d(TAG, "收到服务器推送消息:" + dataPacket.toString());
                    // cmdCode 106 is not dispatched to a handler: it only asks the server to
                    // resend messages after the stored sync number.
                    if(dataPacket.cmdCode==106){
                        localSeq = GpApplication.getInstance().dataHelper.getInt("syncnumber", 0);
                        MarsServiceProxy.send(new CMD_SyncMessage_TaskWrapper(String.valueOf(localSeq)));
                    }else{
                        int seq=dataPacket.randomNum;
                        // The sequence check applies only to flows 8 and 12 with a positive seq;
                        // other flows go straight to dealCMD without an ack.
                        if((dataPacket.flow==8||dataPacket.flow==12)&&seq>0){
                            localSeq = GpApplication.getInstance().dataHelper.getInt("syncnumber", 0);
                            // With localSeq 10: seq 13 is a gap (13-10=3>1), so a resync from 10
                            // is requested and this packet dropped; seq 9 or 10 is dropped as
                            // already handled; seq 11 is acked and dispatched. With localSeq 0
                            // both checks are skipped.
                            if(seq>0&&localSeq>0&&seq-localSeq>1){
                               Log.e(TAG,"本地数据缺失，本地seq:"+localSeq+",服务器seq:"+seq+",消息:"+dataPacket.toString());
                                //检测到消息丢失
                                MarsServiceProxy.send(new CMD_SyncMessage_TaskWrapper(String.valueOf(localSeq)));
                                return true;
                            }else if(seq>0&&localSeq>0&&seq<=localSeq){
                                Log.e(TAG,"已处理过消息，本地seq:"+localSeq+",服务器seq:"+seq+",消息:"+dataPacket.toString());
                                return true;
                            }else{
                                //返回服务器已收到该消息
                                MarsServiceProxy.send(new CMD_FinSync_TaskWrapper(seq));
                            }
                        }
                        // The ack is sent before the handler runs, so a handler exception here
                        // does not undo it.
                        ProcessResult result=dealCMD(dataPacket);
                        processResult(result);
                    }
                } catch (InvalidProtocolBufferNanoException e) {

                    // A malformed payload is only printed; nothing is dispatched and the push
                    // still counts as handled.
                    e.printStackTrace();
                }
                return true;
            }
            case 10006:{
                try {
                    Packet.DataPacketListResponse dataPacketListResponse = Packet.DataPacketListResponse.parseFrom(pushMessage.buffer);
                    ProcessResults results=new ProcessResults();
                    // Batch packets skip the sequence check and ack; each goes through dealCMD and
                    // the outcomes are merged, so ringing happens once for the whole batch.
                    for (final Packet.DataPacket dataPacket : dataPacketListResponse.list) {
                        ProcessResult result=dealCMD(dataPacket);
                        results.mergeResult(result);
                    }
                    processResults(results);
                } catch (InvalidProtocolBufferNanoException e) {

                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    private ProcessResult dealCMD(Packet.DataPacket dataPacket) {
        if(dataPacket.flow!=8&&dataPacket.flow!=12&&dataPacket.flow!=16&&dataPacket.flow!=20){
            Log.e(TAG,"错误类型消息:"+dataPacket.toString());
         return new ProcessResult(false);
        }
        try {
            CMDOnPushHandler cmdOnPushHandler = CMDOnPushHandlerFactory.getCMDOnPushHandler(dataPacket.cmdCode);
            if(cmdOnPushHandler!=null){
                // Exceptions thrown by a handler are logged and turned into a failed result, as is
                // a null handler for an unknown cmdCode.
                return cmdOnPushHandler.process(dataPacket);
            }
        } catch (Exception e) {
           Log.printErrStackTrace(TAG,e,"dealCMD Error");
        }
       return new ProcessResult(false);
    }

    private void processResults(ProcessResults results) {
        if(!results.isResult()){
        }

        if(results.isRing()){
            startMusicService(false,true);
        }

        if(results.isNotify()){
            for (final NotifyData notifyData : results.getNotifyDatas()) {
                GpApplication.getInstance().showNotify(notifyData.getTitle(), notifyData.getContent(), notifyData.getNotifyId(),notifyData.getSessionName(),notifyData.getSessionNum());
            }
        }
    }
    private void processResult(ProcessResult result) {
        if(!result.isResult()){
        }
        if(result.isRing()){
            startMusicService(false,true);
        }
        if(result.isNotify()){
            // A result that sets notify must also carry NotifyData, since its fields are read here
            // without a null check.
            NotifyData notifyData =result.getNotifyData();
            GpApplication.getInstance().showNotify(notifyData.getTitle(), notifyData.getContent(), notifyData.getNotifyId(),notifyData.getSessionName(),notifyData.getSessionNum());
        }
    }

    /**
     * Starts PlayerService only while the app is in the foreground; both callers pass isLooping
     * false and play true, requesting one non-looping ring. Start failures are printed and
     * ignored.
     */
    private void startMusicService(boolean ison,boolean ringon){
        Context context= GpApplication.getInstance().context;
        boolean state= CommonUtil.isAppIsInBackground(context);
        if(!state){
            try {
                Intent intent=new Intent();
                intent.putExtra("isLooping", ison);
                intent.putExtra("play", ringon);
                intent.setClass(context, PlayerService.class);
                context.startService(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
