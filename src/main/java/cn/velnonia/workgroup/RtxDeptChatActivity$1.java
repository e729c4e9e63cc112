package cn.velnonia.workgroup;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Gaining focus closes both emotion panels and resets the emotion button to its normal background.
 * Losing focus does nothing.
 */
class RtxDeptChatActivity$1 implements View.OnFocusChangeListener {
    final RtxDeptChatActivity rtxDeptChatActivity;

    RtxDeptChatActivity$1(RtxDeptChatActivity rtxDeptChatActivity) {
        this.rtxDeptChatActivity = rtxDeptChatActivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            rtxDeptChatActivity.bottom_emotion.setVisibility(View.GONE);
            rtxDeptChatActivity.bottom_vp.setVisibility(View.GONE);
            rtxDeptChatActivity.pop_emotioniscliked.setVisibility(View.GONE);
            rtxDeptChatActivity.pop_emotion.setVisibility(View.VISIBLE);
            rtxDeptChatActivity.pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
            // toggleSoftInput flips the keyboard state, so it hides the keyboard if it is already
            // showing.
            rtxDeptChatActivity.imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
