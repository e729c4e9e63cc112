package cn.velnonia.webrtc;

/**
 * A conference member as the -99 reply and the -98 push list it: the id and its state ("flag|...").
 */
public class MemberStateWhenSelect {
    private String id;
    private String state;

    public MemberStateWhenSelect(String id, String state) {
        this.id = id;
        this.state = state;
    }

    public String getId() { return id; }
    public String getState() { return state; }
}
