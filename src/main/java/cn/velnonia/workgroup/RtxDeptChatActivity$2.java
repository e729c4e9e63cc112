package cn.velnonia.workgroup;

import cn.velnonia.data.trans.MessageInfo;

import java.util.Comparator;

/**
 * Sorts messages in ascending seq order; a negative result puts first ahead of second.
 */
class RtxDeptChatActivity$2 implements Comparator<MessageInfo> {
    final RtxDeptChatActivity rtxDeptChatActivity;

    RtxDeptChatActivity$2(RtxDeptChatActivity rtxDeptChatActivity) {
        this.rtxDeptChatActivity = rtxDeptChatActivity;
    }

    @Override
    public int compare(MessageInfo first, MessageInfo second) {
        int timer_sec = first.getSeq() - second.getSeq();
        return timer_sec;
    }
}
