package cn.velnonia.workgroup;

import android.content.DialogInterface;

import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.app.GpApplication;
import cn.velnonia.mars.MarsSendProxy;
import cn.velnonia.tools.CommonUtil;

/**
 * Resends msgInfo as a new packet. A clone is sent, so the original list entry keeps its own
 * random number and send state.
 */
class RtxDeptChatActivity$6 implements DialogInterface.OnClickListener {
    final RtxDeptChatActivity rtxDeptChatActivity;

    RtxDeptChatActivity$6(RtxDeptChatActivity rtxDeptChatActivity) {
        this.rtxDeptChatActivity = rtxDeptChatActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageInfo msgInfo2 = null;
        Packet.DataPacket.Builder resendBuilder = Packet.DataPacket.newBuilder();
        resendBuilder.setType(32);
        resendBuilder.setFlow((byte) 0x0c);
        resendBuilder.setPack(0);
        resendBuilder.setCmdCode(100);
        resendBuilder.setOriginId(rtxDeptChatActivity.selfInfo.getId());
        resendBuilder.setTargetId(rtxDeptChatActivity.receiveID);
        // Whole seconds: 12345 ms becomes 12.
        int curTime = Integer.parseInt(String.valueOf(System
                .currentTimeMillis() / 1000));
        resendBuilder.setMsgTime(curTime);
        Packet.SubField.Builder subfield = Packet.SubField.newBuilder();
        try {
            msgInfo2 = (MessageInfo) rtxDeptChatActivity.msgInfo.clone();
            // Each resend gets a fresh random number, written to both the clone and the packet so
            // they match.
            int random = CommonUtil.createRandom();
            msgInfo2.setRandomNum(random);
            resendBuilder.setRandomNum(msgInfo2.getRandomNum());

            subfield.setName(rtxDeptChatActivity.selfInfo.getName());
            subfield.addFields(msgInfo2.getMsg());

            subfield.setSubType(msgInfo2.getSubType());

            msgInfo2.setIssend(true);
            msgInfo2.setTime(RtxBaseActivity.getTime());

            resendBuilder.setSubField(subfield);

            // After sending, the clone is shown, counted in offsetNum, saved and tracked. The
            // offset grows by exactly one for each added item.
            MarsSendProxy.send(resendBuilder);
            rtxDeptChatActivity.adapter.addItem(msgInfo2);
            rtxDeptChatActivity.offsetNum = rtxDeptChatActivity.offsetNum + 1;
            GpApplication.getInstance().getMessageSaver().addPacket(msgInfo2);
            rtxDeptChatActivity.sendMsgs.add(msgInfo2);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
