package cn.velnonia.mars.cmdhandler_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;

/**
 * A friend removed this user (27, originId): the friend, the chat history and its session go, as
 * when this user deletes a friend (CMD_DeleteFriend_TaskWrapper), and a notice says so.
 */
public class CMD_SYS_DEL_FD_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        GpApplication app = GpApplication.getInstance();
        String selfId = app.selfInfo.getId();
        UserInfoDao userDao = UserInfoDao.getDBProxy(app.context);
        UserInfo friend = userDao.find(selfId, packet.originId);
        String name = friend != null ? friend.getName() : packet.subField.name;
        userDao.deleteFriend(selfId, packet.originId);
        String sessionName = CommonUtil.MessageSessionName(8, packet.originId, selfId);
        Bean bean = new Bean(packet.originId, name);
        bean.setSessionName(sessionName);
        app.dbhelper.removeNear(bean, selfId);
        app.dbhelper.deleteHistory(selfId, sessionName);
        SeqNumberDao.getInstance(app.context).deleteById(selfId, sessionName);
        SystemNotice.save("newDel", packet.originId, name, friend != null ? friend.getHeadID() : "",
                name + " 已与您解除好友关系", packet.msgTime, name + " 已与您解除好友关系");
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 403;
        app.sendMessageToConversation(msg);
        return new ProcessResult();
    }
}
