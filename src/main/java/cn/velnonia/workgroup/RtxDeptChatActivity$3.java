package cn.velnonia.workgroup;

import android.view.View;

/**
 * Switches to the grid pager: it hides the emotion panel and shows the voice button.
 */
class RtxDeptChatActivity$3 implements Runnable {
    final RtxDeptChatActivity rtxDeptChatActivity;

    RtxDeptChatActivity$3(RtxDeptChatActivity rtxDeptChatActivity) {
        this.rtxDeptChatActivity = rtxDeptChatActivity;
    }

    @Override
    public void run() {
        rtxDeptChatActivity.pop_emotioniscliked.setVisibility(View.GONE);
        rtxDeptChatActivity.chat_keyboard.setVisibility(View.GONE);
        rtxDeptChatActivity.chat_sendvoice.setVisibility(View.GONE);
        rtxDeptChatActivity.pop_emotion.setVisibility(View.VISIBLE);
        rtxDeptChatActivity.bottom_emotion.setVisibility(View.GONE);
        rtxDeptChatActivity.pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
        rtxDeptChatActivity.chat_voice.setVisibility(View.VISIBLE);
        // The grid is filled before bottom_vp is made visible, so the pager never appears empty.
        rtxDeptChatActivity.initGridView();
        rtxDeptChatActivity.bottom_vp.setVisibility(View.VISIBLE);
    }
}
