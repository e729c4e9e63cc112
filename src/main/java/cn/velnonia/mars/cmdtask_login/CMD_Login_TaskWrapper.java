/*
 * Runs the login exchange: builds a command-21 request carrying the credentials and device
 * details, then interprets the server's reply. On success, the reply fields fill the shared
 * selfInfo, the session id and the stored account data, and the method queues the follow-up tasks
 * that initialise groups and fetch messages, in the order sent below. On failure it records the
 * reason. The callback chosen in onPostDecode decides whether onOK or onError runs afterwards, and
 * each of them posts a message to the application.
 */
package cn.velnonia.mars.cmdtask_login;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.UserInfoData;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.NotifyServiceProxy;
import cn.velnonia.mars.TaskProperty;

import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@TaskProperty(host = "203.0.113.1", cmdID = 21, path = "/im/cmd",
        longChannelSupport = true, shortChannelSupport = false, sendOnly = false,
        needAuthed = false)
public class CMD_Login_TaskWrapper extends CMDMarsTaskWrapper {

    private String loginName;
    private String password;
    /**
     * Filled from the reply on success and later copied into the UserInfoData record.
     */
    private String selfId;
    public CMD_Login_TaskWrapper(String loginName,String password) {
        super(new Packet.DataPacket(),new Packet.DataPacketListResponse());
        this.loginName = loginName;
        this.password = password;
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 21;
        dataPacket.originId = "00000";
        dataPacket.targetId = "00001";
        // Current time in whole seconds, stored in the int msgTime field.
        String val = String.valueOf(System.currentTimeMillis() / 1000L);
        dataPacket.msgTime = Integer.parseInt(val);
        Packet.SubField subField = new Packet.SubField();
        // Field order is the request layout: name, password, device type, device id, push id,
        // version, token.
        subField.fields = new String[] {loginName,password, GpApplication.getInstance().deviceType,
                GpApplication.getInstance().getDeviceId(),GpApplication.getInstance().pushId,
                GpApplication.getInstance().version,GpApplication.getInstance().getToken()
        };
        dataPacket.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        DataSaver dataSaver = GpApplication.getInstance().getDataSaver();
        GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        // Only the first packet of the reply is read; its fields carry the status at index 0 and,
        // on success, the profile values by position.
        Packet.DataPacket dataPacket = response.list[0];
        List<String> result = Arrays.asList(dataPacket.subField.fields);
        if (result.get(0).equals("S")) {
            //登录成功
            callback = onOKCallback;
            selfId = result.get(1);
            //保存个人信息
            GpApplication.getInstance().selfInfo.setId(result.get(1));
            GpApplication.getInstance().selfInfo.setName(result.get(2));
            GpApplication.getInstance().selfInfo.setHeadID(result.get(3));
            GpApplication.getInstance().selfInfo.setMobile(result.get(4));
            GpApplication.getInstance().selfInfo.setInitialize(result.get(5));
            GpApplication.getInstance().selfInfo.setWorkaddress(result.get(6));
            // Index 7 is read unconditionally below, so a success reply needs at least eight
            // fields; the profession at index 8 is optional.
            if (result.size()>8){
                GpApplication.getInstance().selfInfo.setProfession(result.get(8));
            }
            // Field 5 serves both as the initialize value set above and as the sync mode that
            // selects which follow-up tasks are sent.
            String SynFlag = result.get(5);
            GpApplication.getInstance().selfInfo.setOnline(true);
            GpApplication.getInstance().selfInfo.setLogin(true);
            MarsServiceProxy.inst.sessionId = result.get(7);
            MarsServiceProxy.setAccountInfo(Long.valueOf(result.get(1)), loginName, password,
                    GpApplication.getInstance().getDeviceId(),GpApplication.getInstance().getToken());
            // The long literal 1000l makes the multiplication long, so the seconds value cannot
            // overflow int when turned into milliseconds.
            long serverTime = dataPacket.msgTime * 1000l;
            long localTime = new Date().getTime();
            // Positive means the server clock is ahead: a reply time of 1000 s (1,000,000 ms)
            // against a local 999,500 ms gives deltaT = 500.
            GpApplication.getInstance().deltaT = serverTime - localTime;
            GpApplication.getInstance().dataHelper.putString("id", result.get(1));
            GpApplication.getInstance().setName(loginName);
            GpApplication.getInstance().setPsw(password);
            boolean isInitialized = false;
            boolean queryOffline = false;
            // Missing local group data triggers CMD_Init here once; isInitialized then stops modes
            // 1 and 2 from sending it a second time.
            if (!groupDao.havaData()) {
                MarsServiceProxy.send(new CMD_Init_TaskWrapper());
                isInitialized = true;
            }
            // 同步消息
            if (SynFlag.equals("0")) {
                // Mode "0" only syncs from number 0, mode "1" ensures Init and then queries
                // offline messages, and mode "2" ensures Init and then syncs. Example: with group
                // data present and mode "1", Init is sent, then the offline query, and InitUpdate
                // gets queryOffline = true. An unknown mode sends no sync task but still sends
                // InitUpdate with false.
                MarsServiceProxy.send(new CMD_SyncMessage_TaskWrapper("0"));
            } else if (SynFlag.equals("1")) {
                if (!isInitialized) {
                    MarsServiceProxy.send(new CMD_Init_TaskWrapper());
                }
                MarsServiceProxy.send(new CMD_QueryOfflineMessage_TaskWrapper());
                queryOffline = true;
            } else if (SynFlag.equals("2")) {
                if (!isInitialized) {
                    MarsServiceProxy.send(new CMD_Init_TaskWrapper());
                }
                MarsServiceProxy.send(new CMD_SyncMessage_TaskWrapper("0"));
            }
            // Sent after the sync-mode tasks, so the flag passed in reflects whether the offline
            // query was issued.
            MarsServiceProxy.send(new CMD_InitUpdate_TaskWrapper(queryOffline));
            UserInfoData userInfoData = new UserInfoData();
            userInfoData.setUserInfo(GpApplication.getInstance().selfInfo);
            userInfoData.setSelfId(selfId);
            userInfoData.setStatus(300);
            // Hands the updated profile, together with the self id, to the shared DataSaver.
            dataSaver.addPacket(userInfoData);
        } else {
            //登录失败
            GpApplication.getInstance().selfInfo.setOnline(false);
            GpApplication.getInstance().selfInfo.setLogin(false);
            callback = onErrorCallback;
            // On failure, field 1 holds the reason text, which is kept as errorReason.
            errorReason = result.get(1);
        }
    }

    @Override
    public void onOK() {
        Log.d("CMD_Login_TaskWrapper", "onOK");
        // The notification service is bound only on the success path, before the application is
        // notified.
        NotifyServiceProxy.bindNotifyService();
        Message msg = Message.obtain();
        msg.arg1 = 8;
        msg.what = 3019;
        GpApplication.getInstance().sendMessage(msg);
    }

    @Override
    public void onError() {
        Log.e("CMD_Login_TaskWrapper", "onError");
        Message msg = Message.obtain();
        // The failure message uses a different what code and sets no arg1.
        msg.what = 3020;
        GpApplication.getInstance().sendMessage(msg);
    }
}
