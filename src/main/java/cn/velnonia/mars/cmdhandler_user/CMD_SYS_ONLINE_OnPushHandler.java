package cn.velnonia.mars.cmdhandler_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;

/**
 * A contact went on or off line (70, originId): fields[0] is the status, "A" online, else offline
 * ("Z"), as in the contact rows of Init.
 */
public class CMD_SYS_ONLINE_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        GpApplication app = GpApplication.getInstance();
        UserInfo person = new UserInfo();
        person.setId(packet.originId);
        person.setOnline("A".equals(packet.subField.fields[0]));
        UserInfoDao.getDBProxy(app.context).updateOnline(person, app.selfInfo.getId());
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 403;
        app.sendMessageToConversation(msg);
        return new ProcessResult();
    }
}
