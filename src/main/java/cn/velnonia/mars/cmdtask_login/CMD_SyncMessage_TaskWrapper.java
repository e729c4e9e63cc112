/*
 * Asks the server (command 106) to sync messages starting from a given sync number, then scans the
 * reply packets. A reply packet carrying cmdCode 106 marks the sync as failed; otherwise the
 * highest randomNum seen becomes the point to acknowledge. onOK forwards the whole reply to
 * MarsServiceProxy.onRecv and, if that maximum is above zero, sends CMD_FinSync with it.
 */
package cn.velnonia.mars.cmdtask_login;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.TaskProperty;

import com.google.protobuf.nano.MessageNano;

   /** 
   * @ClassName: CMD_SyncMessage_TaskWrapper 
   */
  
@TaskProperty(host = "203.0.113.1", cmdID = 106, path = "/im/cmd",
        longChannelSupport = true, shortChannelSupport = true, sendOnly = false,
        needAuthed = true)
public class CMD_SyncMessage_TaskWrapper extends CMDMarsTaskWrapper{

    private String syncNum;
    /**
     * Starts at 0, so onOK sends no FinSync when no packet carried a positive randomNum.
     */
    private int maxSyncNum = 0;
    private String selfId;

    public CMD_SyncMessage_TaskWrapper(String syncNum) {
        super(new Packet.DataPacket(),new Packet.DataPacketListResponse());
        this.syncNum = syncNum;
        selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 106;
        dataPacket.originId = selfId;
        dataPacket.targetId = "00001";
        String val = String.valueOf(System.currentTimeMillis() / 1000L);
        dataPacket.msgTime = Integer.parseInt(val);
        Packet.SubField subField = new Packet.SubField();
        subField.fields = new String[] {
                "SYNC", syncNum
        };
        dataPacket.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        Packet.DataPacket[] dps = response.list;
        // Example: randomNum values 3, 7, 5 end with maxSyncNum 7 and the OK callback. If a
        // cmdCode 106 packet comes second, the loop stops with the error callback and maxSyncNum
        // 3. An empty list leaves the callback untouched.
        for (Packet.DataPacket dp : dps) {
            if (dp.cmdCode == 106) {
                callback = onErrorCallback;
                break;
            }

            callback = onOKCallback;

            if (dp.randomNum > maxSyncNum)
                maxSyncNum = dp.randomNum;
        }
    }

    @Override
    public void onOK() {
        // The response field is re-serialized whole, including every packet, before being passed
        // on under code 10006.
        byte[] encodedContent = MessageNano.toByteArray(response);
        MarsServiceProxy.onRecv(10006, encodedContent);
        if (maxSyncNum>0){
            MarsServiceProxy.send(new CMD_FinSync_TaskWrapper(maxSyncNum));
        }
    }

    @Override
    public void onError() {
    }
}
