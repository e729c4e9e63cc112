/*
 * Sends command 22 with the newest local group and contact timestamps, and applies the changed
 * groups and contacts the server returns. onPreEncode reads both timestamps from the stores.
 * onPostDecode walks the reply packets: "GPM" entries save or delete a group and "FDS" entries
 * save or delete a contact, with "N" or "D" in field 2 choosing which. A deletion also removes the
 * matching conversation, its history and its sequence record. onOK posts message 306 to the
 * conversation screen, and onError posts 307 with the reason taken from the failing packet.
 */
package cn.velnonia.mars.cmdtask_login;

import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.infos.UserInfoData;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

@TaskProperty(cmdID = 22, host = "203.0.113.10", longChannelSupport = true, needAuthed = true, path = "/im/cmd", sendOnly = false, shortChannelSupport = true)
public class CMD_Init_TaskWrapper extends CMDMarsTaskWrapper {
    /**
     * These stores and the own id are taken when the task is constructed, so the whole exchange
     * uses the user id that was current at that moment.
     */
    private UserInfoDao userInfoDao = UserInfoDao.getDBProxy(GpApplication.getInstance().context);
    private GroupDao groupDao = GroupDao.getDBProxy(GpApplication.getInstance().context);
    private DataSaver dataSaver = GpApplication.getInstance().getDataSaver();
    private DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
    private SeqNumberDao seqNumberDao = SeqNumberDao.getInstance(GpApplication.getInstance().context);
    private String selfId = GpApplication.getInstance().selfInfo.getId();

    /**
     * 送给服务器：
     * 本地最新群组时间戳、通讯录最新时间戳
     * 服务器返回最新群组信息、最新通讯录用户信息
     */
    public CMD_Init_TaskWrapper() {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
    }

    @Override
    public void onPreEncode(Packet.DataPacket dataPacket) {
        // The group time is converted with String.valueOf, while the contact time is already a
        // string.
        String groupTime = String.valueOf(groupDao.findMaxTime(selfId));
        String contactTime = userInfoDao.findMaxTime(selfId);
        dataPacket.type = 0;
        dataPacket.flow = 0;
        dataPacket.pack = 0;
        dataPacket.cmdCode = 22;
        dataPacket.originId = selfId;
        dataPacket.targetId = "00001";
        dataPacket.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subField = new Packet.SubField();
        subField.fields = new String[]{groupTime, contactTime};
        dataPacket.subField = subField;
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse dataPacketListResponse) {
        Packet.DataPacket[] shosts = dataPacketListResponse.list;
        for (Packet.DataPacket packet : shosts) {
            List<String> subList = Arrays.asList(packet.subField.fields);
            // An "F" packet stops decoding at once: later packets are not applied, while changes
            // from earlier packets stay.
            if (subList.get(0).equals("F")) {
                callback = onErrorCallback;
                // Field 1 of the failing packet becomes the reason that onError sends with message
                // 307.
                errorReason = subList.get(1);
                return;
            }

            callback = onOKCallback;
            //群组更新数据保存到数据库
            if (subList.get(1).equals("GPM")) {
                // A group entry needs at least 10 fields, indexes 0 to 9. Fields 3 to 6 go to the
                // Group constructor, and field 3 is also passed to the member refresh.
                Group group = new Group(subList.get(3), subList.get(4), subList.get(5), subList.get(6));
                group.setG_type(subList.get(7));
                group.setHeadID(subList.get(8));
                group.setInviteCode(subList.get(9));
                // Any field-2 value other than "N" or "D" leaves the group unchanged.
                if ("N".equals(subList.get(2))) {
                    groupDao.saveGroup(group, selfId);
                    // For a new or changed group, a member refresh is queued at once; its onOK
                    // posts 403 to the conversation screen and its errors are ignored.
                    MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(subList.get(3), "0") {

                        @Override
                        public void onOK() {
                            GpApplication.getInstance().sendEmptyMessageToConversation(403);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    GroupData groupData = new GroupData();
                    groupData.setGroup(group);
                    groupData.setSelfId(selfId);
                    groupData.setStatus(306);
                    dataSaver.addPacket(groupData);
                } else if ("D".equals(subList.get(2))) {
                    GroupData groupData = new GroupData();
                    groupData.setGroup(group);
                    groupData.setSelfId(selfId);
                    groupData.setStatus(321);
                    dataSaver.addPacket(groupData);
                    // The group conversation id is "G" plus the group id, e.g. "G42", and the same
                    // id is used for the session, history and sequence records.
                    dbhelper.removeNear(new Bean("G" + group.getId(), ""), selfId);
                    dbhelper.deleteHistory(selfId, "G" + group.getId());
                    seqNumberDao.deleteById(selfId, "G" + group.getId());
                }
            } else if (subList.get(1).equals("FDS")) {
                UserInfo user = new UserInfo();
                user.setId(subList.get(3));
                user.setName(subList.get(4));
                user.setHeadID(subList.get(5));
                user.setMobile(subList.get(7));
                try {
                    // A null status becomes "Z" and other values are trimmed, so " A " counts as
                    // online and only "A" does. If anything here throws, the status falls back to
                    // "Z".
                    String tmpStatus = subList.get(6) == null ? "Z" : subList.get(6).trim();
                    user.setOnline("A".equals(tmpStatus) ? true : false);
                    user.setStatus(tmpStatus);
                }catch (Exception e){
                    user.setStatus("Z");
                }
                user.setWorkaddress(subList.get(8));
                user.setTime(subList.get(9));
                //开始对数据库进行操作
                if ("N".equals(subList.get(2))) {
                    UserInfoData userInfoData = new UserInfoData();
                    userInfoData.setSelfId(selfId);
                    userInfoData.setStatus(300);
                    userInfoData.setUserInfo(user);
                    dataSaver.addPacket(userInfoData);
                } else if ("D".equals(subList.get(2))) {
                    UserInfoData userInfoData = new UserInfoData();
                    userInfoData.setSelfId(selfId);
                    userInfoData.setStatus(2);
                    userInfoData.setUserInfo(user);
                    dataSaver.addPacket(userInfoData);
                    Bean bean = new Bean();
                    bean.setId(user.getId());
                    dbhelper.removeNear(bean, selfId);
                    // The same session name, built by MessageSessionName with 8, is used to delete
                    // both the history and the sequence record.
                    dbhelper.deleteHistory(selfId, CommonUtil.MessageSessionName(8, user.getId(), selfId));
                    seqNumberDao.deleteById(selfId, CommonUtil.MessageSessionName(8, user.getId(), selfId));
                }
            }
        }
    }

    @Override
    public void onOK() {
        Message messge = Message.obtain();
        messge.what = 306;
        GpApplication.getInstance().sendMessageToConversation(messge);
    }

    @Override
    public void onError() {
        Message msg = new Message();
        msg.what = 307;
        msg.obj = errorReason;
        GpApplication.getInstance().sendMessageToConversation(msg);
    }
}
