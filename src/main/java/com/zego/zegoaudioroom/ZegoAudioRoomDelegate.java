package com.zego.zegoaudioroom;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

/**
 * Every method is abstract, so an implementation must provide all nine. Argument order differs.
 * onDisconnect and onKickOut put the code first and roomId last, and onStreamExtraInfoUpdated also
 * puts roomId last. onUpdateOnlineCount, onRecvCustomCommand and the message callbacks put roomId
 * first.
 */
public interface ZegoAudioRoomDelegate {

    /**
     * 房间用户信息更新
     *
     * @param userList   房间中的用户列表
     * @param updateType 更新类型
     */
    void onUserUpdate(ZegoUserState[] userList, int updateType);

    /**
     * 房间中的在线人数更新
     *
     * @param roomId 房间 ID
     * @param count  最新的在线人数
     */
    void onUpdateOnlineCount(String roomId, int count);

    /**
     * 与服务器断开连接
     *
     * @param errorCode 错误码
     * @param roomId    房间 ID
     */
    void onDisconnect(int errorCode, String roomId);

    /**
     * 被踢出房间
     *
     * @param reason    原因
     * @param roomId    房间 ID
     */
    void onKickOut(int reason, String roomId);

    /**
     * 收到自定义命令
     *
     * @param roomId       房间 ID
     * @param fromUserId   发送者 用户 ID
     * @param fromUserName 发送者 用户名称
     * @param command      命令内容
     */
    void onRecvCustomCommand(String roomId, String fromUserId, String fromUserName, String command);

    /**
     * 房间中的流更新
     *
     * @param type               通知类型，具体定义参考 {@link ZegoAudioStreamType}
     * @param audioStream        发生变化的流
     */
    void onStreamUpdate(ZegoAudioStreamType type, ZegoAudioStream audioStream);

    /**
     * 流的额外信息更新
     *
     * @param channelInfoList 额外信息发生变化的流列表
     * @param roomId          房间 ID
     */
    void onStreamExtraInfoUpdated(ZegoAudioStream[] channelInfoList, String roomId);

    /**
     * 收到房间消息
     *
     * @param roomId      房间 ID
     * @param messageList 收到的房间消息列表
     */
    void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messageList);

    /**
     * 收到大房间消息
     *
     * @param roomId      房间 ID
     * @param messageList 收到的大房间消息列表
     */
    void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] messageList);
}
