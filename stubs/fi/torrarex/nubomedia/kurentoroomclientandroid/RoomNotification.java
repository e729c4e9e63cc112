/* Stand-in for the Kurento room client (NUBOMEDIA kurento-room Android client, renamed to fi.torrarex), which no registry here serves: rooms are kept in this process, media is not carried. */
package fi.torrarex.nubomedia.kurentoroomclientandroid;

import java.util.HashMap;

public class RoomNotification {
    private final String method;
    private final HashMap<String, Object> params;

    public RoomNotification(String method, HashMap<String, Object> params) {
        this.method = method;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    @Override
    public String toString() {
        return method + params;
    }
}
