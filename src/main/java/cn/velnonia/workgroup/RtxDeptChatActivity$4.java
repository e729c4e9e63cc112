package cn.velnonia.workgroup;

import android.view.View;

/**
 * Opposite of the grid switch: it hides the pager and opens the emotion panel, with the pressed
 * background on its button.
 */
class RtxDeptChatActivity$4 implements Runnable {
    final RtxDeptChatActivity rtxDeptChatActivity;

    RtxDeptChatActivity$4(RtxDeptChatActivity rtxDeptChatActivity) {
        this.rtxDeptChatActivity = rtxDeptChatActivity;
    }

    @Override
    public void run() {
        rtxDeptChatActivity.bottom_vp.setVisibility(View.GONE);
        rtxDeptChatActivity.pop_emotioniscliked.setVisibility(View.GONE);
        rtxDeptChatActivity.chat_keyboard.setVisibility(View.GONE);
        rtxDeptChatActivity.chat_voice.setVisibility(View.VISIBLE);
        rtxDeptChatActivity.chat_sendvoice.setVisibility(View.GONE);
        // Emotions are loaded before bottom_emotion becomes visible.
        rtxDeptChatActivity.initEmotion();
        rtxDeptChatActivity.pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion_pressed);
        rtxDeptChatActivity.bottom_emotion.setVisibility(View.VISIBLE);
    }
}
