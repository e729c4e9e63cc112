/* Stand-in for the Kurento room client (NUBOMEDIA kurento-room Android client, renamed to fi.torrarex), which no registry here serves: rooms are kept in this process, media is not carried. */
package fi.torrarex.nubomedia.kurentoroomclientandroid;

import fi.torrarex.nubomedia.webrtcpeerandroid.ExisitedUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomResponse {
    private final String id;
    private final HashMap<String, Object> obj;
    private final List<ExisitedUsers> users;

    public RoomResponse(String id, HashMap<String, Object> obj, List<ExisitedUsers> users) {
        this.id = id;
        this.obj = obj;
        this.users = users == null ? new ArrayList<ExisitedUsers>() : users;
    }

    public String getId() {
        return id;
    }

    public HashMap<String, Object> getObj() {
        return obj;
    }

    public List<ExisitedUsers> getExisitedUsers() {
        return users;
    }
}
