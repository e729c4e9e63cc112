/* Stand-in for the Zego audio room SDK, which no registry here serves: rooms, users and custom commands kept in this process; no audio is carried. */
package com.zego.zegoaudioroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoaudioroom.callback.ZegoBigRoomMessageDelegate;
import com.zego.zegoaudioroom.callback.ZegoCustomCommandDelegate;
import com.zego.zegoaudioroom.callback.ZegoRoomMessageDelegate;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room is the list of clients that logged into its id in this process. Logging in and out tells
 * the other members (user updates); a custom command reaches each listed member that is in the room.
 * Callbacks come on the main looper, as the SDK gives them.
 */
public class ZegoAudioRoom extends AbstractAudioRoom {
    private static final Map<String, List<ZegoAudioRoom>> ROOMS = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ZegoAudioRoomDelegate roomDelegate;
    private boolean inited;
    private boolean userStateUpdate;
    private boolean micOn = true;
    private boolean speakerOn;
    private String roomId;
    private String userId;
    private String userName;

    public ZegoAudioRoom() {
    }

    @Override
    public void setAudioRoomDelegate(ZegoAudioRoomDelegate delegate) {
        roomDelegate = delegate;
    }

    @Override
    public boolean initWithAppId(long appId, byte[] signKey, Context context) {
        inited = signKey != null;
        return inited;
    }

    @Override
    public void unInit() {
        logoutRoom();
        inited = false;
    }

    @Override
    public void setUserStateUpdate(boolean enable) {
        userStateUpdate = enable;
    }

    @Override
    public boolean loginRoom(final String roomId, final ZegoLoginAudioRoomCallback callback) {
        if (roomId == null || ZegoLiveRoom.getUserId() == null) {
            return false;
        }
        final int error = inited ? 0 : -1;
        if (error == 0) {
            this.roomId = roomId;
            this.userId = ZegoLiveRoom.getUserId();
            this.userName = ZegoLiveRoom.getUserName();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginCompletion(error);
                if (error != 0) {
                    return;
                }
                List<ZegoAudioRoom> others;
                synchronized (ROOMS) {
                    List<ZegoAudioRoom> members = ROOMS.get(roomId);
                    if (members == null) {
                        members = new ArrayList<>();
                        ROOMS.put(roomId, members);
                    }
                    others = new ArrayList<>(members);
                    members.add(ZegoAudioRoom.this);
                }
                if (userStateUpdate && roomDelegate != null && !others.isEmpty()) {
                    ZegoUserState[] present = new ZegoUserState[others.size()];
                    for (int i = 0; i < present.length; i++) {
                        present[i] = others.get(i).state(1);
                    }
                    roomDelegate.onUserUpdate(present, 1);
                }
                for (ZegoAudioRoom o : others) {
                    o.userUpdate(state(1));
                }
            }
        });
        return true;
    }

    @Override
    public boolean logoutRoom() {
        if (roomId == null) {
            return false;
        }
        List<ZegoAudioRoom> others;
        synchronized (ROOMS) {
            List<ZegoAudioRoom> members = ROOMS.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
            }
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(roomId);
            }
            others = new ArrayList<>(members);
        }
        final ZegoUserState left = state(2);
        for (final ZegoAudioRoom o : others) {
            o.userUpdate(left);
        }
        roomId = null;
        return true;
    }

    @Override
    public boolean sendCustomCommand(ZegoUser[] toUserList, final String command, final ZegoCustomCommandDelegate delegate) {
        if (roomId == null || toUserList == null) {
            return false;
        }
        final String room = roomId;
        List<ZegoAudioRoom> targets = new ArrayList<>();
        synchronized (ROOMS) {
            List<ZegoAudioRoom> members = ROOMS.get(room);
            if (members != null) {
                for (ZegoAudioRoom m : members) {
                    for (ZegoUser u : toUserList) {
                        if (u != null && m.userId.equals(u.userID)) {
                            targets.add(m);
                            break;
                        }
                    }
                }
            }
        }
        for (final ZegoAudioRoom t : targets) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (t.roomDelegate != null && room.equals(t.roomId)) {
                        t.roomDelegate.onRecvCustomCommand(room, userId, userName, command);
                    }
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onSendCustomCommand(0, room);
                }
            }
        });
        return true;
    }

    @Override
    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    @Override
    public boolean setBuiltinSpeakerOn(boolean enable) {
        speakerOn = enable;
        return true;
    }

    @Override
    public boolean enableSelectedAudioRecord(int type, int path) {
        return true;
    }

    private ZegoUserState state(int flag) {
        ZegoUserState s = new ZegoUserState();
        s.userID = userId;
        s.userName = userName;
        s.updateFlag = flag;
        return s;
    }

    private void userUpdate(final ZegoUserState changed) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (userStateUpdate && roomDelegate != null) {
                    roomDelegate.onUserUpdate(new ZegoUserState[]{changed}, 2);
                }
            }
        });
    }

    @Override
    public void setAudioDeviceEventDelegate(ZegoAudioDeviceEventDelegate delegate) {
    }

    @Override
    public void setAudioPlayerDelegate(ZegoAudioLivePlayerDelegate delegate) {
    }

    @Override
    public void setAudioPublisherDelegate(ZegoAudioLivePublisherDelegate delegate) {
    }

    @Override
    public void setAudioPrepareDelegate(ZegoAudioPrepareDelegate delegate) {
    }

    @Override
    public void setAudioPublisherExDelegate(ZegoAudioLivePublisherExDelegate delegate) {
    }

    @Override
    public void setAudioPrepDelegate2(ZegoAudioPrepDelegate2 delegate) {
    }

    @Override
    public void setAudioAVEngineDelegate(ZegoAudioAVEngineDelegate delegate) {
    }

    @Override
    public void setAudioRecordDelegate(ZegoAudioLiveRecordDelegate delegate) {
    }

    @Override
    public void setAudioLiveEventDelegate(ZegoAudioLiveEventDelegate delegate) {
    }

    @Override
    public void setCustomToken(String token) {
    }

    @Override
    public boolean startPublish() {
        return false;
    }

    @Override
    public boolean startPublish(String title) {
        return false;
    }

    @Override
    public void setManualPublish(boolean manualPublish) {
    }

    @Override
    public void setManualPlay(boolean manualPlay) {
    }

    @Override
    public boolean restartPublishStream() {
        return false;
    }

    @Override
    public boolean restartPlayStream(String streamId) {
        return false;
    }

    @Override
    public boolean startPlay(String uid) {
        return false;
    }

    @Override
    public boolean stopPublish() {
        return false;
    }

    @Override
    public boolean stopPlay(String userId) {
        return false;
    }

    @Override
    public boolean enableMicDevice(boolean enable) {
        return false;
    }

    @Override
    public boolean enableSpeaker(boolean enable) {
        return false;
    }

    @Override
    public boolean enableAux(boolean enable) {
        return false;
    }

    @Override
    public boolean muteAux(boolean mute) {
        return false;
    }

    @Override
    public void enableAECWhenHeadsetDetected(boolean enable) {
    }

    @Override
    public boolean setAudioBitrate(int bitrate) {
        return false;
    }

    @Override
    public void setLatencyMode(int mode) {
    }

    @Override
    public void setCaptureVolume(int volume) {
    }

    @Override
    public boolean setPlayVolume(int volume, String userId) {
        return false;
    }

    @Override
    public void setPlayVolume(int volume) {
    }

    @Override
    public void setAuxVolume(int volume) {
    }

    @Override
    public void setLoopbackVolume(int volume) {
    }

    @Override
    public void setAudioChannelCount(int count) {
    }

    @Override
    public void enableVAD(boolean enable) {
    }

    @Override
    public void enableAGC(boolean enable) {
    }

    @Override
    public void enableAEC(boolean enable) {
    }

    @Override
    public void setAECMode(int mode) {
    }

    @Override
    public boolean enableNoiseSuppress(boolean enable) {
        return false;
    }

    @Override
    public boolean setAudioEqualizerGain(int bandIndex, float bandGain) {
        return false;
    }

    @Override
    public void enableDTX(boolean enable) {
    }

    @Override
    public boolean enableLoopback(boolean enable) {
        return false;
    }

    @Override
    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        return false;
    }

    @Override
    public void pauseModule(int module) {
    }

    @Override
    public void resumeModule(int module) {
    }

    @Override
    public void enableAudioTrafficControl(boolean enable) {
    }

    @Override
    public void pauseAudioModule() {
    }

    @Override
    public void resumeAudioModule() {
    }

    @Override
    public float getCaptureSoundLevel() {
        return 0f;
    }

    @Override
    public float getSoundLevelOfStream(String streamID) {
        return 0f;
    }

    @Override
    public ZegoLiveRoom getLiveRoomInstance() {
        return null;
    }

    @Override
    public boolean sendRoomMessage(int type, int category, String content, ZegoRoomMessageDelegate delegate) {
        return false;
    }

    @Override
    public boolean sendRoomMessage(int type, int category, int priority, String content, ZegoRoomMessageDelegate delegate) {
        return false;
    }

    @Override
    public boolean sendBigRoomMessage(int type, int category, String content, ZegoBigRoomMessageDelegate delegate) {
        return false;
    }

}
