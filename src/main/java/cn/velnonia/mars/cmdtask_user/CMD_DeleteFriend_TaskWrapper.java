/*
 * Removes a friend with command 27, using the friend's id as targetId and a subfield that carries
 * no values. On an "S" reply it selects the OK callback and clears local data for the reply's
 * originId. It queues a UserInfoData with status 2 through the DataSaver and removes that id via
 * removeNear. It then deletes the history and the stored sequence numbers of the session named
 * from the reply's origin and target ids with kind 8. Any other first field selects the error
 * callback and leaves local data untouched.
 */
package cn.velnonia.mars.cmdtask_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.infos.UserInfoData;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.CMDMarsTaskWrapper;
import cn.velnonia.mars.TaskProperty;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 删除好友
 */
@TaskProperty(
        host = "203.0.113.10",
        path = "/im/cmd",
        cmdID = 27,
        shortChannelSupport = true,
        longChannelSupport = true,
        sendOnly = false,
        needAuthed = true
)
public abstract class CMD_DeleteFriend_TaskWrapper extends CMDMarsTaskWrapper {
    private String userId;
    private String selfId;

    public CMD_DeleteFriend_TaskWrapper(String userId) {
        super(new Packet.DataPacket(), new Packet.DataPacketListResponse());
        this.userId = userId;
        this.selfId = GpApplication.getInstance().selfInfo.getId();
    }

    @Override
    public void onPreEncode(Packet.DataPacket packet) {
        packet.type = 0;
        packet.flow = 0;
        packet.pack = 0;
        packet.cmdCode = 27;
        packet.originId = selfId;
        packet.targetId = userId;
        packet.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        // No fields are sent; the friend is identified only by targetId.
        packet.subField = new Packet.SubField();
    }

    @Override
    public void onPostDecode(Packet.DataPacketListResponse response) {
        // These helpers are fetched before the status check, so they are obtained even when the
        // reply is an error.
        DatabaseHelper dbhelper = GpApplication.getInstance().dbhelper;
        DataSaver dataSaver = GpApplication.getInstance().getDataSaver();
        SeqNumberDao instance = SeqNumberDao.getInstance(GpApplication.getInstance().context);

        Packet.DataPacket dataPacket = response.list[0];
        List<String> fields = Arrays.asList(dataPacket.subField.fields);
        if (fields.get(0).equals("S")) {
            callback = onOKCallback;
            // Cleanup keys off the ids in the reply packet, not the userId this task was built
            // with.
            String originId = dataPacket.originId;
            String targetId = dataPacket.targetId;
            UserInfo info = new UserInfo();
            info.setId(originId);
            UserInfoData userInfoData = new UserInfoData();
            userInfoData.setSelfId(selfId);
            userInfoData.setUserInfo(info);
            userInfoData.setStatus(2);
            dataSaver.addPacket(userInfoData);
            Bean bean = new Bean();
            bean.setId(originId);
            dbhelper.removeNear(bean, selfId);
            // History and sequence numbers are deleted under the same (8, originId, targetId)
            // session name, so both stores drop the same conversation.
            dbhelper.deleteHistory(selfId, CommonUtil.MessageSessionName(8, originId, targetId));
            instance.deleteById(selfId, CommonUtil.MessageSessionName(8, originId, targetId));
        } else {
            callback = onErrorCallback;
        }
    }
}
