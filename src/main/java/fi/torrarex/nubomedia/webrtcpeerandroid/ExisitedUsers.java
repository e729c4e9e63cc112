package fi.torrarex.nubomedia.webrtcpeerandroid;

/**
 * A user already in the room when one joins: the user's name (id) and whether it publishes.
 */
public class ExisitedUsers {
    private String name;
    private String state;

    public ExisitedUsers(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
