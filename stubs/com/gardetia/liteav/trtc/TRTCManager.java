// Stand-in for the video-call module built on the Tencent TRTC (LiteAV) SDK, which no registry
// serves and which is not rebuilt here: awakeTXVideo reads the room from the page's parameter and
// reports through the listener that no video call can be opened on this build.
package com.gardetia.liteav.trtc;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public final class TRTCManager {

    public static final int ERR_NO_ENGINE = -1;

    public interface OnTrtcListener {
        void onRoomEnter(String roomId, int roomType, long time);

        void onRoomExit(int result, int reason);

        void onError(int errCode, String errMsg, String detail);

        void onRefuse();
    }

    private TRTCManager() {
    }

    public static void awakeTXVideo(Activity activity, String param, OnTrtcListener listener) {
        String room;
        try {
            room = new JSONObject(param).optString("roomId", "");
        } catch (JSONException e) {
            listener.onError(ERR_NO_ENGINE, "bad parameter", "视频参数错误：" + e.getMessage());
            return;
        }
        listener.onError(ERR_NO_ENGINE, "no TRTC engine", "视频通话不可用（房间 " + room + "）");
    }
}
