package cn.velnonia.mars.cmdhandler_user;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;
import cn.velnonia.tools.CommonUtil;

/**
 * A contact changed their details (40, originId): fields are [name, head, mobile, workaddress]. The
 * stored contact, the one-to-one session and the history show the new name and head.
 */
public class CMD_SYS_MOD_PERSON_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        GpApplication app = GpApplication.getInstance();
        String selfId = app.selfInfo.getId();
        String[] f = packet.subField.fields;
        UserInfo person = new UserInfo();
        person.setId(packet.originId);
        person.setName(SystemNotice.part(f, 0));
        person.setHeadID(SystemNotice.part(f, 1));
        person.setPhone(SystemNotice.part(f, 2));
        person.setWorkaddress(SystemNotice.part(f, 3));
        UserInfoDao.getDBProxy(app.context).modePerson(person, selfId);
        String sessionName = CommonUtil.MessageSessionName(8, packet.originId, selfId);
        app.dbhelper.updateheadIdandname(selfId, sessionName, person.getHeadID(), person.getName());
        app.dbhelper.updateHistroyUserInfo(selfId, packet.originId, person.getHeadID(), person.getName());
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 403;
        app.sendMessageToConversation(msg);
        return new ProcessResult();
    }
}
