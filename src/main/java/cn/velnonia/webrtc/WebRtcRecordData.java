package cn.velnonia.webrtc;

import java.io.Serializable;

/**
 * One row of the call and conference records (table webrtc_db1 of WebRtcDao): every column is text.
 */
public class WebRtcRecordData implements Serializable {
    private String selfId;
    private String groupId;
    private String groupName;
    private String roomUri;
    private String roomId;
    private String discussionId;
    private String targetHead;
    private String targetName;
    private String state;
    private String time;
    private String num;
    private String hasRead;
    private String number;
    private String isSelfCreated;

    public WebRtcRecordData(String selfId, String groupId, String groupName, String roomUri, String roomId,
                            String discussionId, String targetHead, String targetName, String state, String time,
                            String num, String hasRead, String number, String isSelfCreated) {
        this.selfId = selfId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.roomUri = roomUri;
        this.roomId = roomId;
        this.discussionId = discussionId;
        this.targetHead = targetHead;
        this.targetName = targetName;
        this.state = state;
        this.time = time;
        this.num = num;
        this.hasRead = hasRead;
        this.number = number;
        this.isSelfCreated = isSelfCreated;
    }

    public String getSelfId() { return selfId; }
    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getRoomUri() { return roomUri; }
    public String getRoomId() { return roomId; }
    public String getDiscussionId() { return discussionId; }
    public String getTargetHead() { return targetHead; }
    public String getTargetName() { return targetName; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getHasRead() { return hasRead; }
    public void setHasRead(String hasRead) { this.hasRead = hasRead; }
    public String getNumber() { return number; }
    public String getIsSelfCreated() { return isSelfCreated; }
}
