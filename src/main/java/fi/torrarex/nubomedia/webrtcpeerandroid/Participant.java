/*
 * Holds the per-participant state for a room session: whether it is the local user or another one,
 * its display name, the renderer for its video, a free-form connection state string and a flag for
 * whether its peer connection has been created. The constructor stores its arguments as given, and
 * only the name, state and peer flag change later through setters. getServers supplies the ICE
 * server list for a peer connection.
 */
package fi.torrarex.nubomedia.webrtcpeerandroid;

import android.content.Context;
import android.os.Handler;

import fi.torrarex.nubomedia.kurentoroomclientandroid.KurentoRoomAPI;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.VideoRenderer;

public class Participant {

    private static final String STATE_CONNCTED = "connected";
    private static final String STATE_DISCONNCTED = "disconnected";
    private static final String STATE_UNPUBLISHED = "unpublished";
    private static final String STATE_LEFT = "left";
    private static final String STATE_FAILED = "gp_failed";

    public enum Type {
        SELF , OTHER;
    }

    private static final int MSG_UPDATEUI = 2;

    private boolean peerCreated = false;

    private Type type;

    private PeerConnectionClient2 peer;

    private Context context;

    /**
     * Every participant starts unpublished, and setState replaces this with any string without
     * checking it against the constants above.
     */
    private String state = STATE_UNPUBLISHED;

    private VideoRenderer.Callbacks render;

    private PeerConnectionClient2.PeerConnectionParameters param;

    private PeerConnectionClient2.PeerConnectionEvents events;

    private PeerConnectionClient2.SignalingParameters sparam;

    private KurentoRoomAPI roomApi;

    private String name;

    private Handler mHandler;

    private boolean isOnlyVoice;

    public Participant(Context context, Type type, String name, VideoRenderer.Callbacks remoteRender, KurentoRoomAPI roomApi, Handler mHandler, boolean isOnlyVoice){
        this.context = context;
        this.type = type;
        this.name = name;
        this.render = remoteRender;
        this.roomApi = roomApi;
        this.mHandler = mHandler;
        this.isOnlyVoice = isOnlyVoice;
    }


    public VideoRenderer.Callbacks getRender() {
        return render;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    /**
     * Starts false and changes only through setPeerCreated, since no other code in the class sets
     * it.
     */
    public boolean isPeerCreated() {
        return peerCreated;
    }


    public void setPeerCreated(boolean peerCreated) {
        this.peerCreated = peerCreated;
    }


    public String getState() {
        return state;
    }


    public void setState(String state) {
        this.state = state;
    }

    /**
     * Builds a new list on each call holding a single STUN server, so changes a caller makes to
     * the returned list do not carry over to later calls.
     */
    public List<PeerConnection.IceServer> getServers() {

        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        iceServers.add(new PeerConnection.IceServer("stun:stun.voipstunt.com"));

        return iceServers;
    }

}
