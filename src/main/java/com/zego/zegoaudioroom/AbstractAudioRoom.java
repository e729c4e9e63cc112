/*
 * Declares the audio-room contract as package-private abstract methods: delegate setters, init,
 * room login and logout, publishing, playing, device and volume control, audio processing and room
 * messages. A set of static methods pass straight through to ZegoLiveRoom's static API and need no
 * instance. Only setUser keeps state of its own, recording the user ID in the static currentUserId
 * before forwarding. Because the field is static, that value is shared by every subclass and
 * instance.
 */
package com.zego.zegoaudioroom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.zego.zegoaudioroom.callback.ZegoBigRoomMessageDelegate;
import com.zego.zegoaudioroom.callback.ZegoCustomCommandDelegate;
import com.zego.zegoaudioroom.callback.ZegoRoomMessageDelegate;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoUser;

public abstract class AbstractAudioRoom {

    /**
     * Set only by setUser in the code here and readable by subclasses. It is overwritten even when
     * ZegoLiveRoom.setUser rejects the user.
     */
    protected static String currentUserId;

    /**
     * Each delegate setter is abstract, so how a delegate is stored, replaced or cleared is
     * decided by the subclass.
     */
    abstract void setAudioDeviceEventDelegate(ZegoAudioDeviceEventDelegate delegate);
    abstract void setAudioPlayerDelegate(ZegoAudioLivePlayerDelegate delegate);
    abstract void setAudioPublisherDelegate(ZegoAudioLivePublisherDelegate delegate);
    @Deprecated
    abstract void setAudioPrepareDelegate(ZegoAudioPrepareDelegate delegate);
    abstract void setAudioPublisherExDelegate(ZegoAudioLivePublisherExDelegate delegate);
    abstract void setAudioPrepDelegate2(ZegoAudioPrepDelegate2 delegate);
    abstract void setAudioAVEngineDelegate(ZegoAudioAVEngineDelegate delegate);
    abstract void setAudioRecordDelegate(ZegoAudioLiveRecordDelegate delegate);

    abstract void setAudioRoomDelegate(ZegoAudioRoomDelegate delegate);
    abstract void setAudioLiveEventDelegate(ZegoAudioLiveEventDelegate delegate);


    /**
     * signKey is passed as raw bytes, and nothing at this level checks its length or contents.
     */
    abstract boolean initWithAppId(long appId, byte[] signKey, Context context);
    abstract void unInit();
    /**
     * Static pass-through to ZegoLiveRoom.version(); it needs no AbstractAudioRoom instance.
     */
    public static String version() {
        return ZegoLiveRoom.version();
    }

    /**
     * 获取 SDK 详细版本标识
     *
     * @return 版本号
     */
    public static String version2() {
        return ZegoLiveRoom.version2();
    }

    abstract void setUserStateUpdate(boolean enable);
    /**
     * These static setters forward directly to ZegoLiveRoom, so they act on its static settings
     * rather than on any particular AbstractAudioRoom object.
     */
    public static void setUseTestEnv(boolean testEnv) {
        ZegoLiveRoom.setTestEnv(testEnv);
    }
    public static void setVerbose(boolean verbose) {
        ZegoLiveRoom.setVerbose(verbose);
    }
    public static void uploadLog() {
        ZegoLiveRoom.uploadLog();
    }
    public static int getMaxPlayChannelCount() {
        return ZegoLiveRoom.getMaxPlayChannelCount();
    }
    @Deprecated
    public static void enableAudioPrep(boolean enable) {
        ZegoLiveRoom.enableAudioPrep(enable);
    }
    /**
     * Replaces the deprecated enableAudioPrep above by also taking a ZegoExtPrepSet with the flag.
     */
    public static void enableAudioPrep2(boolean enable, ZegoExtPrepSet extPrepSet) {
        ZegoLiveRoom.enableAudioPrep2(enable, extPrepSet);
    }
    /**
     * Records userId before forwarding, so currentUserId always holds the last ID attempted, while
     * the return value says whether the SDK accepted it. For example, a call returning false still
     * leaves currentUserId equal to userId.
     */
    public static boolean setUser(String userId, String userName) {
        currentUserId = userId;
        return ZegoLiveRoom.setUser(userId, userName);
    }

    public static void setAudioDeviceMode(int mode) {
        ZegoLiveRoom.setAudioDeviceMode(mode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean setAudioDevice(int audioDeviceType, final String deviceID) {
        return ZegoLiveRoom.setAudioDevice(audioDeviceType, deviceID);
    }

    abstract boolean loginRoom(String roomId, ZegoLoginAudioRoomCallback callback);
    abstract boolean logoutRoom();

    abstract void setCustomToken(String token);
    abstract boolean sendCustomCommand(ZegoUser[] toUserList, String command, ZegoCustomCommandDelegate delegate);

    /**
     * There are two overloads, with and without a title; what the no-argument form publishes under
     * is left to the subclass.
     */
    abstract boolean startPublish();

    abstract boolean startPublish(String title);
    abstract void setManualPublish(boolean manualPublish);
    abstract void setManualPlay(boolean manualPlay);
    abstract boolean restartPublishStream();
    abstract boolean restartPlayStream(String streamId);

    /**
     * 开始拉流
     *
     * @return 开始拉流的请求是否成功
     */
    abstract boolean startPlay(String uid);
    abstract boolean stopPublish();
    abstract boolean stopPlay(String userId);

    abstract boolean enableMic(boolean enable);
    /**
     * 开关麦克风设备
     *
     * @param enable true：开麦； false：关麦
     * @return 设置是否成功
     */
    abstract boolean enableMicDevice(boolean enable);
    abstract boolean enableSpeaker(boolean enable);
    abstract boolean enableAux(boolean enable);
    abstract boolean muteAux(boolean mute);
    abstract boolean setBuiltinSpeakerOn(boolean enable);

    /**
     * 检测到耳机时是否使能回声消除
     *
     * @param enable 是否使能
     */
    abstract void enableAECWhenHeadsetDetected(boolean enable);

    /**
     * 设置音频码率
     *
     * @param bitrate 码率
     * @return 是否设置成功
     */
    abstract boolean setAudioBitrate(int bitrate);
    abstract void setLatencyMode(int mode);
    abstract void setCaptureVolume(int volume);
    /**
     * There are two overloads. One targets a single user's stream and returns whether it
     * succeeded; the other takes only a volume and returns nothing.
     */
    abstract boolean setPlayVolume(int volume, String userId);
    abstract void setPlayVolume(int volume);
    abstract void setAuxVolume(int volume);
    abstract void setLoopbackVolume(int volume);

    abstract void setAudioChannelCount(int count);
    abstract void enableVAD(boolean enable);
    abstract void enableAGC(boolean enable);
    abstract void enableAEC(boolean enable);
    abstract void setAECMode(int mode);
    abstract boolean enableNoiseSuppress(boolean enable);
    abstract boolean setAudioEqualizerGain(int bandIndex, float bandGain);
    abstract void enableDTX(boolean enable);
    abstract boolean enableLoopback(boolean enable);
    /**
     * The deprecated form takes a separate type and path; the overload below carries the same
     * choice in a ZegoAudioRecordConfig.
     */
    @Deprecated abstract boolean enableSelectedAudioRecord(int type, int path);
    abstract boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config);
    /**
     * 停止音视频引擎各模块内部工作
     *
     * @param module 内部模块
     */
    abstract void pauseModule(int module);
    /**
     * 恢复音视频引擎各模块内部工作
     *
     * @param module 内部模块
     */
    abstract void resumeModule(int module);
    abstract void enableAudioTrafficControl(final boolean enable);

    abstract void pauseAudioModule();
    abstract void resumeAudioModule();

    /**
     * 返回采集的音量大小
     *
     * @return 采集的音量大小
     */
    abstract float getCaptureSoundLevel();

    /**
     * 返回指定流的音量大小
     *
     * @param streamID 流 ID
     * @return 指定流的音量
     */
    abstract float getSoundLevelOfStream(String streamID);

    /**
     * Returns a ZegoLiveRoom instance from the subclass, alongside the static ZegoLiveRoom calls
     * made above.
     */
    abstract ZegoLiveRoom getLiveRoomInstance();

    /**
     * 发送房间消息
     *
     * @param type     消息类型
     * @param category 消息类别
     * @param content  消息内容
     * @param delegate 发送房间消息的结果
     * @return 是否可以发送房间消息
     */
    abstract boolean sendRoomMessage(int type, int category, String content, ZegoRoomMessageDelegate delegate);

    /**
     * 发送房间消息
     *
     * @param type     消息类型
     * @param category 消息类别
     * @param priority 消息优先级
     * @param content  消息内容
     * @param delegate 发送房间消息的结果
     * @return 是否可以发送房间消息
     */
    abstract boolean sendRoomMessage(int type, int category, int priority, String content, ZegoRoomMessageDelegate delegate);

    /**
     * 发送大房间消息
     *
     * @param type     消息类型
     * @param category 消息类别
     * @param content  消息内容
     * @param delegate 发送大房间消息的结果
     * @return 是否可以发送房间消息
     */
    abstract boolean sendBigRoomMessage(int type, int category, String content, ZegoBigRoomMessageDelegate delegate);
    /**
     * Package-private, so only classes in com.zego.zegoaudioroom can extend this class.
     */
    AbstractAudioRoom() { }
}
