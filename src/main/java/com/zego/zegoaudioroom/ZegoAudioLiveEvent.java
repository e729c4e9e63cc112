/*
 * Maps the numeric audio event codes 1 to 10 onto named constants, with intValue giving a
 * constant's code and parse turning a code back into a constant.
 */
package com.zego.zegoaudioroom;

/**
 * 音视频播放事件
 */
public enum ZegoAudioLiveEvent {
    Audio_Play_BeginRetry (1),              //音频播放开始重连
    Audio_Play_RetrySuccess (2),            //音频播放重连成功
    Audio_Publish_BeginRetry(3),            //音频推流重试开始
    Audio_Publish_RetrySuccess(4),          //音频推流重试成功
    Audio_Play_TempDisconnected(5),         //音频播放临时中断
    Audio_Publish_TempDisconnected(6),      //音频推流临时中断

    Live_Event_Reserve1 (7),
    Live_Event_Reserve2 (8),

    Audio_Play_Break(9),                    //音频播放中断
    Audio_Play_BreakEnd(10);                //音频播放中断结束

    private int value;

    ZegoAudioLiveEvent(int value) {
        this.value = value;
    }

    public final int intValue(){
        return value;
    }

    /**
     * Relies on each constant's value being its position plus one, so parse(9) reads values()[8],
     * which is Audio_Play_Break. Codes outside 1–10, and the reserved codes 7 and 8, give null.
     */
    public static ZegoAudioLiveEvent parse(int dataType) {
        if(dataType < Audio_Play_BeginRetry.value || dataType > Audio_Play_BreakEnd.value)
            return null;

        if(dataType > Audio_Publish_TempDisconnected.value && dataType < Audio_Play_Break.value)
            return null;

        return values()[dataType - 1];
    }
}
