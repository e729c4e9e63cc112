/*
 * Builds and sends request packets to a remote server, one public method per request kind. Each
 * sender fills a new DataPacket builder with zero type, flow and pack values, a numeric command
 * code, an origin id, a target id and the current time in seconds, adds a list of positional
 * string fields, and passes the builder to MarsSendProxy.send. The origin id comes from
 * getOriginId, which reads the user object held by CoreService.stub and falls back to a locally
 * stored id; loginAgain alone uses a fixed origin instead. Several requests share one command code
 * and are told apart by a marker field or by their field layout. Apart from loginAgain, which
 * returns false when no user name is found, every sender returns true once the packet is handed
 * off, so the result says nothing about any server reply.
 */
package cn.velnonia.data.trans;

import android.provider.Settings;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet.DataPacket;
import cn.velnonia.mars.CoreService;
import cn.velnonia.mars.MarsSendProxy;
import cn.velnonia.tools.DataHelper;

import com.tencent.mars.comm.PlatformComm;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-request state: every sender builds a fresh builder on each call, and the only
 * instance field is the MessageSaver.
 */
public class Communication {
    /**
     * Null until setMessageSaver first runs; that call creates it and later calls reuse it.
     */
    private MessageSaver messageSaver;

    /**
     * Returns the saver as it is, which is still null if setMessageSaver has never been called.
     */
    public MessageSaver getMessageSaver() {
        return messageSaver;
    }

    //query session
    public static boolean querySession() {
        // Static so it can be called without an instance, which works because getOriginId is
        // static too. It sends command 102 with an empty field list, while the instance overload
        // below sends command 101 with the session id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(102);
        builder.setOriginId(getOriginId());
        // Most senders use this fixed target id. addFriend, addFriendANS, delFriend and signQry
        // put a caller-supplied id here instead.
        builder.setTargetId("00001");
        // The message time is in whole seconds: currentTimeMillis divided by 1000 truncates, so
        // 12345678 ms becomes 12345. That long is then passed through String and parsed into the
        // int field, and every sender repeats this step.
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();

        // The subfield builder is attached even though no fields were added to it.
        builder.setSubField(subFieldBuilder);
        // The outcome of MarsSendProxy.send is not examined; the method returns true whatever
        // happens.
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Same header as the static overload, but with command 101 and the session id as the only
     * field. Being an instance method, it needs a Communication object.
     */
    public boolean querySession(String sessionId) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(101);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(sessionId);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 103, with the session id as the only field.
     */
    public boolean delSession(String sessionId) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(103);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(sessionId);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }


    /**
     * Uses the same command 104 as queryHisMes, but fills the two range slots itself. For session
     * "s1" the fields are "s1", "2147483647" (Integer.MAX_VALUE) and "0", where queryHisMes would
     * send the caller's start and end times.
     */
    public boolean querySesMes(String ses, int localCount) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(104);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(ses);
        subFieldBuilder.addFields(String.valueOf(Integer.MAX_VALUE));
        subFieldBuilder.addFields("0");
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Fields are session id, start time and end time, forwarded without parsing or range checks,
     * so the caller decides the time format.
     */
    public boolean queryHisMes(String sessionId, String startTime, String endTime) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(104);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(sessionId);
        subFieldBuilder.addFields(startTime);
        subFieldBuilder.addFields(endTime);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 22, with the start and end date strings forwarded unchecked in that order.
     */
    public boolean getAllList(String dateStart, String dateEnd) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(22);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(dateStart);
        subFieldBuilder.addFields(dateEnd);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }


    /**
     * Command 54, carrying the message id followed by its type as two positional fields.
     */
    public boolean sysRead(String msgid, String msgType) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(54);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(msgid);
        subFieldBuilder.addFields(msgType);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 118, with begin and then end as two fields, passed through untouched.
     */
    public boolean sysSearch(String begin, String end) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(118);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(begin);
        subFieldBuilder.addFields(end);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 24 with an empty field list. It does not touch local state such as the MessageSaver
     * or the stored ids.
     */
    public boolean logout() {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(24);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }


    /**
     * Gathers the device id, token, user name, password and push id, each from a chain of
     * fallbacks, before building the login packet. If no non-empty user name is found, nothing is
     * sent and false is returned; otherwise the packet is sent and true is returned.
     */
    public boolean loginAgain() {
        String deviceId = GpApplication.deviceId;
        // A missing device id is looked up through DataHelper under "gpdeviceid", with the
        // platform ANDROID_ID as the second argument. The result is cached in
        // GpApplication.deviceId, so later calls skip this branch while the cached value is
        // non-empty.
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = DataHelper.getInstance(PlatformComm.context)
                    .getString(
                            "gpdeviceid",
                            Settings.Secure.getString(
                                    PlatformComm.context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
            GpApplication.deviceId = deviceId;
        }
        // 获取token
        String wtoken = GpApplication.token;
        // A null token is replaced by an empty string, so the token field is always present.
        if (wtoken == null) {
            wtoken = "";
        }
        // 取得用户名
        String username = null;
        String password = "";
        // With no self object on CoreService.stub, the stored "name" value and a fixed default
        // password are used.
        if (CoreService.stub.self == null) {
            username = DataHelper.getInstance(PlatformComm.context).getString(
                    "name", "");
            password = "123456";
        } else {
            // With a self object, its login name and password come first. An empty or null login
            // name falls back to the application's name and then to the stored "name" value: for
            // example, login name "" and app name null lead to the stored value.
            username = CoreService.stub.self.getLoginName();
            password = CoreService.stub.self.getPwd();
            // 登录名为空时，依次取应用中的用户名和本地保存的用户名
            if (username == null || username.isEmpty()) {
                username = GpApplication.getInstance().getName();
                if (username == null || username.isEmpty()) {
                    username = DataHelper.getInstance(PlatformComm.context)
                            .getString("name", "");
                }
            }
            // Only a null password gets the default; an empty password from the self object is
            // sent unchanged.
            if (password == null) {
                password = "123456";
            }
        }
        boolean result = false;
        // If every source yielded null or an empty name, the send is skipped and result stays
        // false.
        if (username != null && !username.isEmpty()) {
            String pushId = GpApplication.getInstance().getPushId();
            // Only a null push id falls back to the stored "pushId" lookup; an empty push id is
            // kept as it is.
            if (pushId == null) {
                pushId = DataHelper.getInstance(PlatformComm.context)
                        .getString("pushId", "2");
            }
            // result is set before the send, so true means only that a user name was found and a
            // packet was handed off.
            result = true;


            DataPacket.Builder builder = DataPacket.newBuilder();
            builder.setType(0);
            builder.setFlow(0);
            builder.setPack(0);
            builder.setCmdCode(21);
            // Login uses the fixed origin "00000" rather than getOriginId, so it never
            // dereferences CoreService.stub.self, which may be null on this path.
            builder.setOriginId("00000");
            builder.setTargetId("00001");
            builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
            Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
            // The seven fields carry no names: user name, password, the marker "E", device id,
            // push id, app version and token. Their order is the only way to tell them apart, so
            // inserting or reordering a field changes what each one means.
            subFieldBuilder.addFields(username);
            subFieldBuilder.addFields(password);
            subFieldBuilder.addFields("E");
            subFieldBuilder.addFields(deviceId);
            subFieldBuilder.addFields(pushId);
            subFieldBuilder.addFields(GpApplication.version);
            subFieldBuilder.addFields(wtoken);
            builder.setSubField(subFieldBuilder);
            MarsSendProxy.send(builder);
        }

        return result;

    }

    /**
     * Command 23 with no fields; the header is the whole request.
     */
    public boolean sendsysReady() {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(23);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }



    /**
     * Command -103, with the share id as the only field.
     */
    public boolean queryNewDisscussForShare(String shareid) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-103);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(shareid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 修改群/员 | 标识 、 群/员ID 、 修改者ID 、 姓名(GPM)或权限(ROLE) |
     *
     * @param iD 群/员ID
     * @param building 修改者信息
     * @param flg 标识 GPM/ROLE
     */
    public boolean modGPM(String iD, UserInfo building, String flg) {
        // Command 51. The fields are the flag, the target id and the modifier's id, followed by
        // the name when the flag is "GPM" or the role when it is "ROLE". Any other flag sends only
        // the first three fields, and building must be non-null because getId is called on it.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(51);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(flg);
        subFieldBuilder.addFields(iD);
        subFieldBuilder.addFields(building.getId());
        // The comparisons are case-sensitive, so "gpm" matches neither branch and adds no fourth
        // field.
        if ("GPM".equals(flg)) {
            subFieldBuilder.addFields(building.getName());
        } else if ("ROLE".equals(flg)) {
            subFieldBuilder.addFields(building.getRole());
        }
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 修改群资料 | 群ID|群名称|群简介|头像ID |
     *
     * @param building
     */
    public boolean modGP(Group building) {

        // Command 50, with group id, name, notice and head id in that order. The third field is
        // filled from getNotice, and building must be non-null.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(50);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(building.getId());
        subFieldBuilder.addFields(building.getName());
        subFieldBuilder.addFields(building.getNotice());
        subFieldBuilder.addFields(building.getHeadID());
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 添加好友
     *
     * @param targetID 对方的ID
     */
    public boolean addFriend(String targetID, String remark) {

        // Addressed to the other user directly: the target id is the peer, and one field packs the
        // caller's details as "name|headID|remark".
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(25);
        builder.setOriginId(getOriginId());
        builder.setTargetId(targetID);
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        // Reads name and head id from CoreService.stub.self. String concatenation writes a null as
        // the text "null", so name "n1", head id null and remark "hi" give "n1|null|hi".
        String name = CoreService.stub.self.getName();
        String headID= CoreService.stub.self.getHeadID();
        subFieldBuilder.addFields(name+"|"+headID+"|"+remark);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 添加好友应答
     *
     * @param targetID 对方的ID
     * @param taskID  任务ID
     * @param answer  同意？拒绝
     */
    public boolean addFriendANS(String targetID, String taskID, String answer, String remark) {

        // A reply addressed to the requester's id, with the task id, the answer and the remark as
        // three separate fields rather than one joined string.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(26);
        builder.setOriginId(getOriginId());
        builder.setTargetId(targetID);
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(taskID);
        subFieldBuilder.addFields(answer);
        subFieldBuilder.addFields(remark);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 删除好友
     *
     * @param aContactsID ID
     */
    public boolean delFriend(String aContactsID) {

        // Command 27, addressed to the contact with no fields, so the target id alone names who is
        // removed.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(27);
        builder.setOriginId(getOriginId());
        builder.setTargetId(aContactsID);
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 添加群
     *
     * @param itemId       群组ID
     * @param aContactsName 群名称
     */
    public boolean addGroup(String itemId, String aContactsName) {

        // Command 28, with item id, the fixed marker "G" and the name; the marker sits between the
        // two caller values.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(28);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(itemId);
        subFieldBuilder.addFields("G");
        subFieldBuilder.addFields(aContactsName);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 删除群
     *
     * @param aContactsID 群组ID
     */
    public boolean delGroup(String aContactsID) {

        // Command 29, with the group id as the field; unlike delFriend, the target stays the fixed
        // "00001" id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(29);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 建群并邀请成员
     *
     * @param groupid 群组ID
     * @param items group members
     */
    public boolean CreAddGroup(String groupid, List<UserInfo> items) {

        // Shares command 30 with AgreeJoin, refuseJoin and addGrouper. This one sends the group
        // id, the member ids joined by "|", and the trailing marker "IN".
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(30);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(groupid);
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0, size = items.size(); i < size; i++) {
            // Takes each UserInfo's getId; a null id is appended as the text "null".
            strbuf.append(items.get(i).getId()+ "|");
        }
        // Each id is appended with a trailing "|" that is then removed, so ids "a","b" become
        // "a|b|" and then "a|b"; an empty list gives an empty field.
        if (strbuf.length() > 0) {
            strbuf.deleteCharAt(strbuf.length() - 1);
        }
        subFieldBuilder.addFields(strbuf.toString());
        // The marker goes last, after the joined id list, unlike the "N" senders, whose second
        // field is one id string supplied by the caller.
        subFieldBuilder.addFields("IN");
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 同意入群
     *
     * @param groupid 群组ID
     * @param aContactId
     */
    public boolean AgreeJoin(String groupid, String aContactId) {

        // Same command 30 and same field layout as addGrouper (group id, a contact id, the marker
        // "N"); the two packets differ only in the values passed.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(30);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(groupid);
        subFieldBuilder.addFields(aContactId);
        subFieldBuilder.addFields("N");
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 拒绝入群
     *
     * @param groupid  群组ID
     * @param aContactId
     * @param reason
     */
    public boolean refuseJoin(String groupid, String aContactId, String reason) {

        // Command 30 again, but the third field is the free reason text rather than a fixed
        // marker.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(30);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(groupid);
        subFieldBuilder.addFields(aContactId);
        subFieldBuilder.addFields(reason);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 已有的群，添加USER
     *
     * @param groupid 群组ID
     * @param aContactIds groupmembers
     */
    public boolean addGrouper(String groupid, String aContactIds) {

        // aContactIds is sent as one field exactly as given, so for several users the caller
        // supplies the already joined string.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(30);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(groupid);
        subFieldBuilder.addFields(aContactIds);
        subFieldBuilder.addFields("N");
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 请求服务器把自己加到群里
     *
     * @param aContactsID 群组ID
     * @param reason 附言
     */
    public boolean joinGP(String aContactsID, String reason) {
        // Command 55: the group id, then one field packing the caller's name, head id and note as
        // "name|headID|reason", the same packing addFriend uses. It reads CoreService.stub.self,
        // so the self object must exist.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(55);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        String name = CoreService.stub.self.getName();
        String headID= CoreService.stub.self.getHeadID();
        subFieldBuilder.addFields(name+"|"+headID+"|"+reason);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 删除群成员
     *
     * @param groupid 群组ID
     */
    public boolean delGrouper(String groupid, String grouperid) {
        // Command 31, with the group id and then the member id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(31);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(groupid);
        subFieldBuilder.addFields(grouperid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 获得群成员
     *
     * @param aContactsID 群组ID
     */
    public boolean getGroupers(String aContactsID) {

        // Command 32, with only the group id; groupQryUser sends the same command with an extra
        // "OTHER" field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(32);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 群内查询联系人
     *
     * @param aContactsID 群组ID
     */
    public boolean groupQryUser(String aContactsID) {

        // Identical to getGroupers except for the second field, "OTHER".
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(32);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        subFieldBuilder.addFields("OTHER");
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 按时间获得群成员
     *
     * @param time
     *            数据最新时间
     */
    public boolean getGroupersByTime(String aContactsID, String time) {

        // Command 42, with the group id and the time string; the time is whatever the caller
        // passes, not the current time.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(42);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        subFieldBuilder.addFields(time);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 获取群成员列表 标识 当前状态|群ID
     *
     * @param groupId 群ID
     * @param state 当前状态
     */
    public boolean getGroupersState(String groupId, String state) {
        // Command 39. The state field comes first and then the group id, the reverse of the
        // parameter order.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(39);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(state);
        subFieldBuilder.addFields(groupId);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 获取联系人
     *
     * @param aContactsID 联系人ID
     */
    public boolean getUser(String aContactsID) {

        // Command 33, shared with getUserByNumber and queryPersonalData; here the marker "A" comes
        // before the contact id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(33);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields("A");
        subFieldBuilder.addFields(aContactsID);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 按号码获取联系人
     *
     * @param ContactsID 联系人ID
     */
    public boolean getUserByNumber(String ContactsID, String number) {

        // Command 33, with the marker "Q", then the contact id and the number.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(33);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields("Q");
        subFieldBuilder.addFields(ContactsID);
        subFieldBuilder.addFields(number);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 人员查询,根据时间返回
     *
     * @param aContactsID 联系人ID
     * @param date 数据最新时间
     */
    public boolean queryPersonalData(String aContactsID, String date) {
        // Command 33 with no leading marker: the contact id itself is the first field, followed by
        // the date.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(33);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        subFieldBuilder.addFields(date);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 按时间查询群资料
     *
     * @param date 数据最新时间
     */
    public boolean queryAllGroups(String date) {
        // Command 41, with the date as the only field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(41);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(date);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 获取当前部门的下级部门
     *
     * @param id 部门ID
     */
    public boolean deptSubList(String id) {

        // Command 37, with the department id. deptRootList sends 36 with no fields, and
        // deptSubListByTime sends 43 with an added date.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(37);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(id);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 添加说说信息
     *
     * @param imageID  说说 id (String)
     * @param content 说说简介(String)
     * @param extend 扩展内容(String)
     * @param share 是否分享(String)
     * @param stype 说说类型
     * @param range 分享范围ID(String)
     * @param auth 接受权限(String)
     * @param range1 接受范围ID(String)
     * @param other 保留
     */
    public boolean addShareInfo(String imageID, String content, String extend,
                                String share, String stype, String range, String auth, String range1, String other) {

        // Command -113, with all nine parameters as positional fields in declaration order. None
        // is optional, and "other" fills the last slot.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-113);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(imageID);
        subFieldBuilder.addFields(content);
        subFieldBuilder.addFields(extend);
        subFieldBuilder.addFields(share);
        subFieldBuilder.addFields(stype);
        subFieldBuilder.addFields(range);
        subFieldBuilder.addFields(auth);
        subFieldBuilder.addFields(range1);
        subFieldBuilder.addFields(other);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean queryShareListID(String shareid, String userid) {

        // Command -119, with the share id and then the user id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-119);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(shareid);
        subFieldBuilder.addFields(userid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 查询说说评论
     */
    public boolean queryDisscussForShare(String disscussid, String shareid) {

        // Command -115. The discussion id comes first and then the share id, the reverse of
        // delShareDisscuss.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-115);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(disscussid);
        subFieldBuilder.addFields(shareid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean addShareLike(String shareid) {

        // Command -112, with the share id; delShareLike sends -104 with the same layout.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-112);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(shareid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 删除自己的分享数据
     *
     * @param aContactsID 说说ID
     */
    public boolean delShareData(String aContactsID) {
        // Command -105, with the share id, passed in as aContactsID, as the only field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-105);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 删除自己喜欢的说说点赞
     *
     * @param shareid 说说ID
     */
    public boolean delShareLike(String shareid) {

        // Command -104, the counterpart of addShareLike, with the same single share id field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-104);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(shareid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 添加说说评论
     */


    public boolean addShareDisscuss(String shraeid, String disscuss,
                                    String toid) {

        // Command -111. The fields are share id, text, the fixed "1" and the reply target id, so
        // the fixed value always sits third.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-111);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(shraeid);
        subFieldBuilder.addFields(disscuss);
        subFieldBuilder.addFields("1");
        subFieldBuilder.addFields(toid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 删除说说评论
     */
    public boolean delShareDisscuss(String shraeid, String disscussid) {

        // Command -110, with the share id and then the discussion id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-110);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(shraeid);
        subFieldBuilder.addFields(disscussid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 去取群的公告and通知
     *
     * @param aContactsID 群组ID
     */
    public boolean queryGPNoticePerson(String aContactsID) {

        // Command -62, with only the group id.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-62);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(aContactsID);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 获取部门根
     */
    public boolean deptRootList() {

        // Command 36 with an empty field list.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(36);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 按时间获取当前部门的下级部门
     *
     * @param date 数据最新时间
     */
    public boolean deptSubListByTime(String id, String date) {

        // Command 43, with the department id and the date.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(43);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(id);
        subFieldBuilder.addFields(date);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 查询群
     *
     * @param groupid 查询关键字
     */
    public boolean requestGroupByKey(String groupid) {

        // Command 47, with the marker "INVITE" and the key; searchGroupMember uses the same
        // command with "SEARCHMEMBER".
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(47);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields("INVITE");
        subFieldBuilder.addFields(groupid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * 在群组中搜索群成员
     *
     * @param groupid |群id|查找内容|
     * @param keyword
     */
    public boolean searchGroupMember(String groupid, String keyword) {

        // Command 47, with the marker "SEARCHMEMBER", then the group id and the keyword.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(47);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields("SEARCHMEMBER");
        subFieldBuilder.addFields(groupid);
        subFieldBuilder.addFields(keyword);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 77, addressed to the given target id with no fields.
     */
    public boolean signQry(String targetId) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(77);
        builder.setOriginId(getOriginId());
        builder.setTargetId(targetId);
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 71, with the session id as the only field.
     */
    public boolean changeForeground(String sessionid) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(71);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(sessionid);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command 70, with the status string as the only field.
     */
    public boolean modStatus1(String status) {
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(70);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(status);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }


    /**
     * Command 106, with the marker "SYNC" and the index as decimal text. For example, 7 becomes
     * "7", and a negative index is sent unchecked, such as "-7".
     */
    public boolean sendSync(int index) {

        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(106);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields("SYNC");
        subFieldBuilder.addFields(String.valueOf(index));
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    /**
     * Command -101, with the subject and one field listing the members other than the caller,
     * joined by "|".
     */
    public boolean createConference(String subject, ArrayList<String> group) {

        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-101);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(subject);
        // 拼接除自己以外的成员ID，以"|"分隔
        String allGroupid = "";
        for (int i = 0; i < group.size(); i++) {
            // Entries equal to the caller's own id are skipped. For example, ["u1","me","u2"] with
            // self id "me" builds "u1|u2|", and a list holding only "me" leaves the string empty.
            if (!group.get(i).equals(CoreService.stub.self.getId())) {
                allGroupid = allGroupid + group.get(i) + "|";
            }
        }
        // The trailing "|" is cut only when something was appended, because substring with an end
        // of -1 on an empty string would throw.
        subFieldBuilder.addFields(allGroupid.isEmpty() ? allGroupid : allGroupid.substring(0, allGroupid.length() - 1));
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean operatePerson(String opr, String vmred, ArrayList<String> mobile) {

        // Command -100, with opr, vmred and the mobile list joined into one field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-100);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(opr);
        subFieldBuilder.addFields(vmred);
        // For example, ["m1","m2"] becomes "m1|m2|" and then "m1|m2"; an empty list gives an
        // empty field.
        String allGroupid = "";
        for (int i = 0; i < mobile.size(); i++) {
            allGroupid = allGroupid + mobile.get(i) + "|";
        }
        subFieldBuilder.addFields(allGroupid.isEmpty() ? allGroupid : allGroupid.substring(0, allGroupid.length() - 1));
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean selectAllMembers(String vmrId) {

        // Command -99, with the given id as the only field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-99);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(vmrId);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean operateConference(String operate, String vmrid,
                                     String content) {

        // Command -98. content is added only when it is non-null, so a null content gives two
        // fields instead of an empty third one.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-98);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(operate);
        subFieldBuilder.addFields(vmrid);
        if(content!=null) {
            subFieldBuilder.addFields(content);
        }
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean selectAllConferences() {

        // Command -97 with no fields.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-97);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean faceToFaceCreGro(String sub, Double gpsX, Double gpsY, String address) {

        // Command -96. Each coordinate becomes text through String.valueOf, so 30.5 gives "30.5",
        // and a null Double gives "null" because the Object overload is chosen.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-96);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(sub);
        subFieldBuilder.addFields(String.valueOf(gpsX));
        subFieldBuilder.addFields(String.valueOf(gpsY));
        subFieldBuilder.addFields(address);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean sendsessionOpt(String opr, String ses, String value) {


        // Command 107, with the operation and the session id, plus value only for the four
        // operations listed below.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(107);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(opr);
        subFieldBuilder.addFields(ses);
        // opr must be non-null because equals is called on it. Any other operation, or different
        // letter case, sends two fields and drops value.
        if(opr.equals("DISTURB") || opr.equals("TOP") || opr.equals("UNDO") || opr.equals("UNREAD")) {
            subFieldBuilder.addFields(value);
        }
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    };

    public boolean operateVideoLive(String opr, String zhubo, String unid, String mobile) {

        // Command -102. Each of the three optional values is skipped when null, so later values
        // move forward: with zhubo null and unid "x", "x" becomes the second field.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-102);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(opr);
        if(zhubo != null) {
            subFieldBuilder.addFields(zhubo);
        }
        if(unid != null) {
            subFieldBuilder.addFields(unid);
        }
        if(mobile != null) {
            subFieldBuilder.addFields(mobile);
        }
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean initCommendGroup() {


        // Command 117, with the fixed field "init".
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(117);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields("init");
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

    public boolean opreateVideoCall(String opr, String content) {


        // Command -95, with opr and content both always added.
        DataPacket.Builder builder = DataPacket.newBuilder();
        builder.setType(0);
        builder.setFlow(0);
        builder.setPack(0);
        builder.setCmdCode(-95);
        builder.setOriginId(getOriginId());
        builder.setTargetId("00001");
        builder.setMsgTime(Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000)));
        Packet.SubField.Builder subFieldBuilder = Packet.SubField.newBuilder();
        subFieldBuilder.addFields(opr);
        subFieldBuilder.addFields(content);
        builder.setSubField(subFieldBuilder);
        MarsSendProxy.send(builder);
        return true;
    }

        /**
         * Creates and starts the saver only on the first call. Later calls keep the same instance
         * and call setOnWork(true) on it instead of starting it again.
         */
        public void setMessageSaver() {
            if (messageSaver == null) {
                messageSaver = new MessageSaver();
                messageSaver.start();
            } else {
                messageSaver.setOnWork(true);
            }
        }
    /**
     * Prefers the id of CoreService.stub.self and, only when that id is null, uses the DataHelper
     * lookup of "id" with "" as the second argument; an empty id is returned as it is. stub.self
     * is dereferenced directly, so the self object must already exist when any sender other than
     * loginAgain runs.
     */
    private static String getOriginId(){
        String originId = CoreService.stub.self.getId();
        if(originId == null) {
            originId = DataHelper.getInstance(PlatformComm.context).getString("id", "");
        }
        return originId;
    }

}
