package cn.velnonia.mars.cmdhandler_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.infos.UserInfoData;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;

/**
 * The answer to a friend request (26): originId answered, fields are [agree ("S" yes), name, head].
 * On yes the new friend is saved (DataSaver status 5) and an "SSF" notice kept, else an "FF" one.
 */
public class CMD_SYS_NEW_FD_ANS_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        String[] f = packet.subField.fields;
        boolean agreed = "S".equals(f[0]);
        String name = SystemNotice.part(f, 1);
        String head = SystemNotice.part(f, 2);
        if (agreed) {
            UserInfo friend = new UserInfo();
            friend.setId(packet.originId);
            friend.setName(name);
            friend.setHeadID(head);
            friend.setSortKey(cn.velnonia.tools.CommonUtil.toSpell(name));
            UserInfoData data = new UserInfoData();
            data.setUserInfo(friend);
            data.setSelfId(GpApplication.getInstance().selfInfo.getId());
            data.setStatus(5);
            GpApplication.getInstance().getDataSaver().addPacket(data);
        }
        SystemNotice.save(agreed ? "SSF" : "FF", packet.originId, name, head, "", packet.msgTime,
                name + (agreed ? " 同意加您为好友" : " 拒绝加您为好友"));
        ProcessResult result = new ProcessResult();
        result.setRing(true);
        return result;
    }
}
