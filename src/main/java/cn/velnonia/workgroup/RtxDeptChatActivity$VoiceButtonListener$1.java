package cn.velnonia.workgroup;

import android.content.DialogInterface;

/**
 * Every dismissal, including back or a tap outside, stops the recording.
 */
class RtxDeptChatActivity$VoiceButtonListener$1 implements DialogInterface.OnDismissListener {
    final RtxDeptChatActivity.VoiceButtonListener voiceButtonListener;

    RtxDeptChatActivity$VoiceButtonListener$1(RtxDeptChatActivity.VoiceButtonListener voiceButtonListener) {
        this.voiceButtonListener = voiceButtonListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        voiceButtonListener.stopRecording();
    }
}
