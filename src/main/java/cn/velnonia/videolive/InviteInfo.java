package cn.velnonia.videolive;

/**
 * A running voice conference or live video of a group, as the group and notice screens list them.
 */
public class InviteInfo {
    public enum TYPE { WEBRTC, VIDEOLIVE }

    private TYPE type;
    private String creator;
    private String groupName;
    private String num;

    public InviteInfo(TYPE type, String creator, String groupName, String num) {
        this.type = type;
        this.creator = creator;
        this.groupName = groupName;
        this.num = num;
    }

    public TYPE getType() { return type; }
    public String getCreator() { return creator; }
    public String getGroupName() { return groupName; }
    public String getNum() { return num; }
}
