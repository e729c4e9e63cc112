package cn.velnonia.workgroup;

import android.content.DialogInterface;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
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
        try {
            msgInfo2 = (MessageInfo) rtxDeptChatActivity.msgInfo.clone();
            // Each resend gets a fresh random number, written to both the clone and the packet so
            // they match.
            int random = CommonUtil.createRandom();
            msgInfo2.setRandomNum(random);

            msgInfo2.setIssend(true);
            msgInfo2.setSendState(MessageInfo.SENDSTATE.SENDING);
            msgInfo2.setTime(RtxBaseActivity.getTime());

            // A text (cmd 100) to the department as a group flow (0x0c) from self, with the
            // sender's name and the message's own subType; the task stamps the time in seconds.
            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 0x0c, rtxDeptChatActivity.receiveID,
                    msgInfo2.getRandomNum(), rtxDeptChatActivity.selfInfo.getName(), msgInfo2.getMsg(),
                    (byte) msgInfo2.getSubType()) {
                @Override
                public void onOK() {
                    rtxDeptChatActivity.adapter.updateSendState(random, true, updateSeq);
                }

                @Override
                public void onError() {
                    rtxDeptChatActivity.adapter.updateSendState(random, false, updateSeq);
                }
            });
            // After sending, the clone is shown, counted in offsetNum, saved and tracked. The
            // offset grows by exactly one for each added item.
            rtxDeptChatActivity.adapter.addItem(msgInfo2);
            rtxDeptChatActivity.offsetNum = rtxDeptChatActivity.offsetNum + 1;
            GpApplication.getInstance().getMessageSaver().addPacket(msgInfo2);
            rtxDeptChatActivity.sendMsgs.add(msgInfo2);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
