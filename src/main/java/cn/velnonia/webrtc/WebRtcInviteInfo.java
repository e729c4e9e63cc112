package cn.velnonia.webrtc;

/**
 * A conference invite as SelectWebRtcToJoinActivity reads it from the tab-joined push fields: the same
 * order as WebRtcRecordData, then up to four receivers (head, name).
 */
public class WebRtcInviteInfo {
    private String selfId;
    private String groupId;
    private String groupName;
    private String roomUri;
    private String roomId;
    private String discussionId;
    private String targetHead;
    private String targetName;
    private String number;
    private String receiver1Head, receiver1Name, receiver2Head, receiver2Name;
    private String receiver3Head, receiver3Name, receiver4Head, receiver4Name;

    public WebRtcInviteInfo(String selfId, String groupId, String groupName, String roomUri, String roomId,
                            String discussionId, String targetHead, String targetName, String number,
                            String receiver1Head, String receiver1Name, String receiver2Head, String receiver2Name,
                            String receiver3Head, String receiver3Name, String receiver4Head, String receiver4Name) {
        this.selfId = selfId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.roomUri = roomUri;
        this.roomId = roomId;
        this.discussionId = discussionId;
        this.targetHead = targetHead;
        this.targetName = targetName;
        this.number = number;
        this.receiver1Head = receiver1Head;
        this.receiver1Name = receiver1Name;
        this.receiver2Head = receiver2Head;
        this.receiver2Name = receiver2Name;
        this.receiver3Head = receiver3Head;
        this.receiver3Name = receiver3Name;
        this.receiver4Head = receiver4Head;
        this.receiver4Name = receiver4Name;
    }

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getRoomUri() { return roomUri; }
    public String getRoomId() { return roomId; }
    public String getDiscussionId() { return discussionId; }
    public String getTargetHead() { return targetHead; }
    public String getTargetName() { return targetName; }
    public String getReceiver1Head() { return receiver1Head; }
    public String getReceiver1Name() { return receiver1Name; }
    public String getReceiver2Head() { return receiver2Head; }
    public String getReceiver2Name() { return receiver2Name; }
    public String getReceiver3Head() { return receiver3Head; }
    public String getReceiver3Name() { return receiver3Name; }
    public String getReceiver4Head() { return receiver4Head; }
    public String getReceiver4Name() { return receiver4Name; }
}
