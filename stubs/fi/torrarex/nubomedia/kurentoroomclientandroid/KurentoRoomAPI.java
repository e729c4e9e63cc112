/* Stand-in for the Kurento room client (NUBOMEDIA kurento-room Android client, renamed to fi.torrarex), which no registry here serves: rooms are kept in this process, media is not carried. */
package fi.torrarex.nubomedia.kurentoroomclientandroid;

import fi.torrarex.nubomedia.utilitiesandroid.LooperExecutor;
import fi.torrarex.nubomedia.webrtcpeerandroid.ExisitedUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A room client whose rooms live in this process: joining lists the users already in the room,
 * publishing and leaving notify the other members, an SDP offer is answered with itself.
 */
public class KurentoRoomAPI {
    /** room id -> (user -> client), shared by every client of the process */
    private static final Map<String, LinkedHashMap<String, KurentoRoomAPI>> ROOMS = new HashMap<>();

    private final LooperExecutor executor;
    private final String uri;
    private final RoomListener listener;
    private boolean connected;
    private String room;
    private String user;
    private boolean published;

    public KurentoRoomAPI(LooperExecutor executor, String uri, RoomListener listener) {
        this.executor = executor;
        this.uri = uri;
        this.listener = listener;
    }

    public void connectWebSocket() {
        connected = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRoomOpen();
            }
        });
    }

    public boolean isWebSocketConnected() {
        return connected;
    }

    public void disconnectWebSocket() {
        connected = false;
    }

    public void sendJoinRoom(String userName, String roomName, int id) {
        List<ExisitedUsers> users = new ArrayList<>();
        synchronized (ROOMS) {
            LinkedHashMap<String, KurentoRoomAPI> members = ROOMS.get(roomName);
            if (members == null) {
                members = new LinkedHashMap<>();
                ROOMS.put(roomName, members);
            }
            for (Map.Entry<String, KurentoRoomAPI> e : members.entrySet()) {
                users.add(new ExisitedUsers(e.getKey(), e.getValue().published ? "published" : "unpublished"));
            }
            members.put(userName, this);
        }
        room = roomName;
        user = userName;
        respond(id, new HashMap<String, Object>(), users);
        notifyOthers("participantJoined", "id", userName);
    }

    public void sendPublishVideo(String sdpOffer, boolean doLoopback, int id) {
        published = true;
        answer(sdpOffer, id);
        notifyOthers("participantPublished", "id", user);
    }

    public void sendUnpublishVideo(int id) {
        published = false;
        respond(id, new HashMap<String, Object>(), null);
        notifyOthers("participantUnpublished", "name", user);
    }

    public void sendReceiveVideoFrom(String sender, String sdpOffer, int id) {
        answer(sdpOffer, id);
    }

    public void sendOnIceCandidate(String endpointName, String candidate, String sdpMid, String sdpMLineIndex, int id) {
        respond(id, new HashMap<String, Object>(), null);
    }

    public void sendLeaveRoom(int id) {
        synchronized (ROOMS) {
            LinkedHashMap<String, KurentoRoomAPI> members = ROOMS.get(room);
            if (members != null) {
                members.remove(user);
                if (members.isEmpty()) {
                    ROOMS.remove(room);
                }
            }
        }
        respond(id, new HashMap<String, Object>(), null);
        notifyOthers("participantLeft", "name", user);
    }

    private void answer(String sdpOffer, int id) {
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("sdpAnswer", sdpOffer);
        respond(id, obj, null);
    }

    private void respond(int id, final HashMap<String, Object> obj, final List<ExisitedUsers> users) {
        final String rid = String.valueOf(id);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRoomResponse(new RoomResponse(rid, obj, users));
            }
        });
    }

    private void notifyOthers(String method, String key, String value) {
        List<KurentoRoomAPI> others = new ArrayList<>();
        synchronized (ROOMS) {
            LinkedHashMap<String, KurentoRoomAPI> members = ROOMS.get(room);
            if (members != null) {
                for (KurentoRoomAPI c : members.values()) {
                    if (c != this) {
                        others.add(c);
                    }
                }
            }
        }
        for (final KurentoRoomAPI c : others) {
            final HashMap<String, Object> params = new HashMap<>();
            params.put(key, value);
            final RoomNotification n = new RoomNotification(method, params);
            c.executor.execute(new Runnable() {
                @Override
                public void run() {
                    c.listener.onRoomNotification(n);
                }
            });
        }
    }
}
