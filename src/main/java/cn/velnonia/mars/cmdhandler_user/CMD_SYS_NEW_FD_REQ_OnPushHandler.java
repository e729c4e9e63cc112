package cn.velnonia.mars.cmdhandler_user;

import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.handler.CMDOnPushHandler;
import cn.velnonia.mars.handler.ProcessResult;

/**
 * A friend request (25): originId asks, fields[0] is "name|head|reason". Kept as an "AF" notice,
 * which the system-message list offers to accept.
 */
public class CMD_SYS_NEW_FD_REQ_OnPushHandler implements CMDOnPushHandler {

    @Override
    public ProcessResult process(Packet.DataPacket packet) throws Exception {
        String[] parts = packet.subField.fields[0].split("\\|", -1);
        String name = SystemNotice.part(parts, 0);
        SystemNotice.save("AF", packet.originId, name, SystemNotice.part(parts, 1), SystemNotice.part(parts, 2),
                packet.msgTime, name + " 申请加您为好友");
        ProcessResult result = new ProcessResult();
        result.setRing(true);
        return result;
    }
}
