/*
 * Manages one room participant's WebRTC peer connection: it builds signaling and media parameters,
 * creates the connection through PeerConnectionClient2, and sends SDP and ICE candidates to the
 * room server through roomApi. A member whose id matches the application's own id is SELF and
 * publishes video. Any other member is OTHER and asks to receive that member's "_webcam" stream.
 * Decoded video reaches a view through an inner proxy renderer whose target updateRender can swap
 * without rebuilding the peer. Progress is kept in the string field state, and a TimeOutObserver
 * started in initPeer and stopped on ICE connection leads to reconnect requests, posted to
 * mHandler as messages. initPeer must run before reConnect, close or
 * updateRender(SurfaceViewRenderer), since they use peer directly.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.velnonia.app.GpApplication;
import cn.velnonia.workgroup.R;

import fi.torrarex.nubomedia.kurentoroomclientandroid.KurentoRoomAPI;
import fi.torrarex.nubomedia.webrtcpeerandroid.Participant;
import fi.torrarex.nubomedia.webrtcpeerandroid.PeerConnectionClient2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

/**
 * Implements the timeout callbacks so the observer created in the constructor can report back into
 * this member.
 */
public class WebRtcLvMember2 implements TimeOutObserver.TimeOutEvents {

    private Context context;
    private KurentoRoomAPI roomApi;
    private EglBase eglBase;
    private Participant.Type type;
    /**
     * Set only by the single-renderer constructor; it picks the capture size bounds in initPeer
     * and the 512 versus 256 bitrate cap.
     */
    private boolean isVideoCall = false;
    /**
     * Read only when isVideoCall is true, where it decides whether getVideoFrame may prefer a
     * square format.
     */
    private boolean isOtherBJM = false;

    /**
     * Shared setup for both public constructors. The type is fixed here by comparing id with the
     * application's own id, so a later setId does not change whether the member publishes or
     * receives.
     */
    private WebRtcLvMember2(Context context, String id, boolean isAdmin,
                            String name, boolean isVideoOn,
                            boolean isAudioOn, String queueNum,
                            boolean isReconnecting, boolean isConnected, KurentoRoomAPI roomApi, Handler mHandler) {
        this.context = context;
        this.id = id;
        this.isAdmin = isAdmin;
        this.name = name;
        this.isVideoOn = isVideoOn;
        this.isAudioOn = isAudioOn;
        this.queueNum = queueNum;
        this.isReconnecting = isReconnecting;
        this.isConnected = isConnected;
        this.roomApi = roomApi;
        this.mHandler = mHandler;

        selfId = GpApplication.getInstance().selfInfo.getId();
        // The proxy exists from construction, so a view can be attached before the peer is built.
        proxyRenderer = new ProxyRenderer();
        if (id.equals(selfId)) {
            type = Participant.Type.SELF;
        } else {
            type = Participant.Type.OTHER;
        }
        timeOutObserver = new TimeOutObserver(this);
    }

    /**
     * Multi-view variant: updateRender(int) indexes into renderers, and isVideoCall stays false.
     */
    public WebRtcLvMember2(Context context, String id, boolean isAdmin,
                           String name, boolean isVideoOn,
                           boolean isAudioOn, String queueNum,
                           boolean isReconnecting, boolean isConnected,
                           KurentoRoomAPI roomApi, Handler mHandler, EglBase eglBase, ArrayList<SurfaceViewRenderer> renderers, PeerConnectionFactory factory) {
        this(context,id,isAdmin,name,isVideoOn,isAudioOn,queueNum,isReconnecting,isConnected,roomApi,mHandler);

        this.eglBase = eglBase;
        this.renderers = renderers;
        this.factory = factory;
    }

    /**
     * Single-view variant: marks a video call and points the proxy at renderer straight away.
     * renderers stays null, so updateRender(int) returns early for this member.
     */
    public WebRtcLvMember2(Context context, String id, boolean isAdmin,
                           String name, boolean isVideoOn,
                           boolean isAudioOn, String queueNum,
                           boolean isReconnecting, boolean isConnected,
                           KurentoRoomAPI roomApi, Handler mHandler, EglBase eglBase, SurfaceViewRenderer renderer, PeerConnectionFactory factory,boolean isOtherBJM) {
        this(context,id,isAdmin,name,isVideoOn,isAudioOn,queueNum,isReconnecting,isConnected,roomApi,mHandler);
        isVideoCall = true;
        this.isOtherBJM = isOtherBJM;
        this.eglBase = eglBase;
        this.factory = factory;
        proxyRenderer.setTarget(renderer);

    }


    /**
     * Called by the TimeOutObserver: closes the current connection, sends an unpublish and marks
     * the member failed. Clearing hasSetVideoMaxBitrate lets the next onIceConnected apply the cap
     * again. The retry itself is left to whoever handles MSG_RECONNECT on mHandler.
     */
    @Override
    public void onTimeOut() {
        hasSetVideoMaxBitrate = false;
        peer.close();
        roomApi.sendUnpublishVideo(1);
        state = STATE_FAILED;
        peerCreated = false;
        isReconnecting = true;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECONNECT));
    }

    /**
     * Puts the member id in obj so the handler can tell which member the MSG_NEVER_SUCCESS event
     * belongs to.
     */
    @Override
    public void onNeverSuccess() {
        Message message = Message.obtain();
        message.obj = id;
        message.what = MSG_NEVER_SUCCESS;
        mHandler.sendMessage(message);
    }

    /**
     * Sits between the peer connection and a view: the peer keeps this one callback while
     * setTarget swaps the real view underneath. Both methods are synchronized, so a frame is never
     * handed to a target while it is being replaced.
     */
    private class ProxyRenderer implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks target;
        @Override
        public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
            if (target == null) {
                Logging.d("WebRtcLvMember2", "Dropping frame in proxy because target is null.");
                // The frame still has to be released when nobody draws it, or its buffer stays
                // held.
                VideoRenderer.renderFrameDone(frame);
                return;
            }
            target.renderFrame(frame);

        }
        public synchronized void setTarget(VideoRenderer.Callbacks target) {

            this.target = target;

        }
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Detaches the view so that incoming frames are dropped. The peer is untouched, and a later
     * updateRender can attach a view again.
     */
    public void releaseProxyRenderer() {

        if (proxyRenderer != null) {
            proxyRenderer.setTarget(null);
        }
    }


    /**
     * Needs peer to exist, because mirroring follows the camera facing: frames from the front
     * camera are mirrored.
     */
    public void updateRender(SurfaceViewRenderer renderer) {
        if (renderer == null || proxyRenderer == null) {
            return;
        }
        proxyRenderer.setTarget(renderer);
        if (peer.isFront()) {
            renderer.setMirror(true);
        } else {
            renderer.setMirror(false);
        }
    }

    /**
     * A position of -1 is stored as given but renders into index 4, while an explicit 4 leaves the
     * stored position unchanged. Example: updateRender(2) stores 2 and targets renderers.get(2);
     * updateRender(-1) stores -1 and targets renderers.get(4).
     */
    public void updateRender(int position) {

        if (renderers == null || proxyRenderer == null) {
            return;
        }
        if (position != 4) {
            this.position = position;
        }
        switch (position) {
            case -1:
                position = 4;
                break;
        }

        proxyRenderer.setTarget(renderers.get(position)); //更改渲染对应位置

        // The view target is already switched at this point; only the mirroring step is skipped
        // when type is unset.
        if (type == null) {
            return;
        }

        // Remote members and the view at index 4 are never mirrored. The own view follows the
        // camera facing and keeps its current mirroring if no peer exists yet.
        if (type == Participant.Type.OTHER || position == 4) {
            renderers.get(position).setMirror(false);
        } else {
            if (peer != null) {
                if (peer.isFront()) {
                    renderers.get(position).setMirror(true);
                } else {
                    renderers.get(position).setMirror(false);
                }
            }
        }

    }

    /**
     * Picks a capture format from the first listed camera, using Camera2 when supported and
     * Camera1 otherwise. Only formats strictly narrower than widthFactor count. Among these the
     * widest wins, the first one seen on ties, and the widest square format is kept separately.
     * Returns null if there is no camera or no format qualifies.
     */
    private CameraEnumerationAndroid.CaptureFormat getVideoFrame(int widthFactor, int heightFactor,boolean isHd){
        CameraEnumerationAndroid.CaptureFormat ret = null;
        CameraEnumerationAndroid.CaptureFormat squareFormat = null;
        int h = 0;
        int w = 0;
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator(false);
        }
        String[] deviceNames = enumerator.getDeviceNames();
        if (deviceNames.length > 0) {
            String cameraName = deviceNames[0];
            List<CameraEnumerationAndroid.CaptureFormat> formats = enumerator
                    .getSupportedFormats(cameraName);
            for (CameraEnumerationAndroid.CaptureFormat captureFormat : formats) {
                StringBuilder sb = new StringBuilder();
                sb.append(cameraName);
                sb.append(" support:");
                sb.append(captureFormat.toString());
                // Example with widthFactor 1000 and formats 1280x720, 960x720 and 720x720: 1280 is
                // skipped, 960x720 becomes ret and 720x720 becomes squareFormat.
                if (captureFormat.width < widthFactor){
                    if (captureFormat.width > w){
                        w = captureFormat.width;
                        ret = captureFormat;
                    }
                    if (captureFormat.width == captureFormat.height && captureFormat.width > h){
                        h = captureFormat.width;
                        squareFormat = captureFormat;
                    }
                }
            }
        }

        // prefer the largest square format when it is wide enough, otherwise the widest format
        if (isHd){
            // Continuing the example with heightFactor 500 and isHd true: h is 720, which is
            // greater than 500, so 720x720 is returned in place of 960x720.
            if (squareFormat != null && h > heightFactor){
                ret = squareFormat;
            }
        }
        return ret;
    }

    /**
     * Builds a fresh PeerConnectionClient2 on executor on every call, then creates the factory,
     * the connection and the offer in that order. The resulting SDP and candidates leave through
     * the events callbacks. The observer is started only when peer is still null, and it is
     * recreated if close cleared it.
     */
    public void initPeer(ScheduledExecutorService executor) {
        if (timeOutObserver == null) {
            timeOutObserver = new TimeOutObserver(this);
        }
        if (peer == null) {
            timeOutObserver.startObserve();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Participant: initpeer for:");
        sb.append(id);

        peer = new PeerConnectionClient2(executor);
        peerCreated = true;


        /**
         * 初始化 SignalingParameters ， PeerConnectionParameters，peerEvents 等参数。
         *
         * 初始化成功后调用 peer.createPeerConnectionFactory 方法， 创建 peerConnectionFactory。
         *
         * 然后，根据参与者类型(SELF,OTHER..)，调用不同的peer.createPeerConnection 方法
         * 最后调用 peer.createOffer();
         *
         */
        CameraEnumerationAndroid.CaptureFormat captureFormat = null;

        // The own member passes true as the second signaling argument and takes its video size
        // from getVideoFrame, whose width and height are read directly, so a matching format is
        // required here.
        if (type.equals(Participant.Type.SELF)) {
            sparam = new PeerConnectionClient2.SignalingParameters(
                    getServers(), true, id, null, null
            );

            // Video calls search below a width of 1000 and prefer a square format only when
            // isOtherBJM is set. Otherwise the limit is a width of 700, and a square format is
            // preferred when it is wider than 400.
            if (isVideoCall){
                if (isOtherBJM){
                    captureFormat = getVideoFrame(1000, 500,true);
                }else {
                    captureFormat = getVideoFrame(1000, 500,false);
                }

            }else {
                captureFormat = getVideoFrame(700, 400,true);
            }

            sb.setLength(0);
            sb.append("videoWidth:");
            sb.append(captureFormat.width);
            sb.append(",videoHeight:");
            sb.append(captureFormat.height);
            param = new PeerConnectionClient2.PeerConnectionParameters(
                    true, false, true, captureFormat.width,
                    captureFormat.height, 0, 0, "VP8", false, false, 0,
                    "opus", false, false, false, false,
                    false, false, false, null
            );

        } else if (type.equals(Participant.Type.OTHER)) {
            // Receiving members pass false as the second signaling argument and use fixed 960x640
            // parameters, with no camera lookup.
            sparam = new PeerConnectionClient2.SignalingParameters(
                    getServers(), false, id, null, null
            );
            param = new PeerConnectionClient2.PeerConnectionParameters(
                    false, false, true, 960, 640, 0,
                    0, "VP8", false, false, 0, "opus",
                    false, false, false, false, false,
                    false, false, null
            );
        }

        events = new PeerConnectionClient2.PeerConnectionEvents() {

            @Override
            public void onLocalDescription(SessionDescription sdp) {
                LogCat.i("onLocalDescription1:" + sdp.description);
                LogCat.i(type.toString());
                // The local offer goes out as a publish for the own member, and as a receive
                // request for the remote member's id plus "_webcam".
                if (type.equals(Participant.Type.SELF)) {
                    roomApi.sendPublishVideo(sdp.description, false, 1);
                } else if (type.equals(Participant.Type.OTHER)) {
                    LogCat.i(type.toString());
                    roomApi.sendReceiveVideoFrom(id + "_webcam", sdp.description, 2);
                }
            }

            @Override
            public void onIceCandidate(IceCandidate candidate) {
                LogCat.i("onIceCandidate:" + candidate.toString());
                LogCat.i("onIceCandidate:detail1:" + candidate.sdp + "," +
                        candidate.sdpMid + "," + String.valueOf(candidate.sdpMLineIndex));
                // Each local candidate is forwarded under this member's id, with the line index
                // converted to a string.
                roomApi.sendOnIceCandidate(id, candidate.sdp, candidate.sdpMid,
                        String.valueOf(candidate.sdpMLineIndex), 3);
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] candidates) {

            }

            @Override
            public void onIceConnected() {
                // The connection is up, so the timeout no longer applies.
                timeOutObserver.stopObserve();

                // The bitrate cap is applied once per connection and only for the own member.
                // onTimeOut clears the flag so that a rebuilt connection gets the cap again.
                if (!hasSetVideoMaxBitrate && type.equals(Participant.Type.SELF)) {
                    hasSetVideoMaxBitrate = true;
                    if (isVideoCall){
                        peer.setVideoMaxBitrate(512); //手动设置视频传输最大带宽为512
                    }else {
                        peer.setVideoMaxBitrate(256); //手动设置视频传输最大带宽为256
                    }

                }
                state = STATE_CONNCTED;
                isReconnecting = false;

                msg = Message.obtain();
                msg.obj = id;
                msg.what = MSG_PEER_CONNECTED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onIceDisconnected() {

                // A member that was never published keeps that state; any other state becomes
                // left.
                if (!state.equals(STATE_UNPUBLISHED)) {
                    state = STATE_LEFT;
                }

            }

            @Override
            public void onPeerConnectionClosed() {

            }

            @Override
            public void onPeerConnectionStatsReady(StatsReport[] reports) {

            }

            @Override
            public void onPeerConnectionError(String description) {

                // Errors after the member has left, or before it was published, are ignored.
                // Otherwise the member is marked failed and a reconnect is requested, as in
                // onTimeOut but without closing the peer or unpublishing.
                if (!state.equals(STATE_LEFT) && !state.equals(STATE_UNPUBLISHED)) {
                    state = "gp_failed";
                    isReconnecting = true;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_RECONNECT));
                }

            }
        };

        // Track flags are applied before the factory and connection are built, using the values
        // from the constructor or from setVideoOn and setAudioOn.
        if (isAudioOn) {
            peer.setAudioEnabled(true);
        } else {
            peer.setAudioEnabled(false);
        }
        if (isVideoOn) {
            peer.setVideoEnabled(true);
        } else {
            peer.setVideoEnabled(false);
        }


        peer.createPeerConnectionFactory(factory, eglBase
                        .getEglBaseContext(),
                param, events);


        // The own member passes the proxy as the first renderer and a log-only callback as the
        // second. A remote member passes null first and the proxy second. Both then create the
        // offer.
        if (type.equals(Participant.Type.SELF)) {
            VideoRenderer.Callbacks localRender = new VideoRenderer.Callbacks() {

                @Override
                public void renderFrame(VideoRenderer.I420Frame frame) {

                    LogCat.i(frame.toString());

                }
            };
            peer.createPeerConnection(
                    eglBase.getEglBaseContext(),
                    proxyRenderer, localRender, sparam);

            peer.createOffer();

        } else if (type.equals(Participant.Type.OTHER)) {

            peer.createPeerConnection(eglBase.getEglBaseContext(),
                    null, proxyRenderer, sparam);
            peer.createOffer();

        }
    }

    /**
     * Reuses the existing peer and the sparam from initPeer, so initPeer must have run and close
     * must not have, since close sets timeOutObserver to null. The observer is restarted before
     * the connection is rebuilt.
     */
    public void reConnect() {

        timeOutObserver.restartObserve();

        peer.clearError();

        if (type.equals(Participant.Type.SELF)) {

            VideoRenderer.Callbacks localRender = new VideoRenderer.Callbacks() {

                @Override
                public void renderFrame(VideoRenderer.I420Frame frame) {

                    LogCat.i(frame.toString());

                }
            };
            peer.createPeerConnection(
                    eglBase.getEglBaseContext(),
                    proxyRenderer, localRender, sparam);

            peer.createOffer();

        } else if (type.equals(Participant.Type.OTHER)) {

            peer.createPeerConnection(eglBase.getEglBaseContext(),
                    null, proxyRenderer, sparam);
            peer.createOffer();

        }
    }

    public PeerConnectionClient2 getPeer() {
        return peer;
    }

    public boolean isPeerCreated() {
        return peerCreated;
    }

    public String getState() {
        return state;
    }

    /**
     * Setting left also clears peerCreated, so isPeerCreated reports false until initPeer runs
     * again.
     */
    public void setState(String state) {
        this.state = state;
        if(state.equals(STATE_LEFT)){
            peerCreated = false;
        }
    }

    /**
     * After this, reConnect cannot run. A later initPeer recreates the observer but does not start
     * it, because peer is already set.
     */
    public void close() {
        timeOutObserver.release();
        timeOutObserver = null;
        peer.close();
    }

    /**
     * Returns four ICE entries on the host from the app resources: STUN and TCP TURN on port 3478,
     * then the same pair on port 443.
     */
    public  List<PeerConnection.IceServer> getServers() {
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        String host = context.getString(R.string.gp_webrtc_ice_host);

        servers.add(new PeerConnection.IceServer("stun:" + host + ":3478"));

        servers.add(new PeerConnection.IceServer("turn:" + host + ":3478?transport=tcp","TURN_USERNAME","TURN_PASSWORD"));
        servers.add(new PeerConnection.IceServer("stun:" + host + ":443"));
        servers.add(new PeerConnection.IceServer("turn:" + host + ":443?transport=tcp","TURN_USERNAME","TURN_PASSWORD"));
        return servers;
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        isReconnecting = reconnecting;
    }

    public String getQueueNum() {
        return queueNum;
    }

    public void setQueueNum(String queueNum) {
        this.queueNum = queueNum;
    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    /**
     * Before initPeer the flag is only stored and is applied when the peer is built; after that it
     * is pushed to the live peer.
     */
    public void setVideoOn(boolean videoOn) {
        isVideoOn = videoOn;
        if (peer != null) {
            peer.setVideoEnabled(videoOn);
        }

    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    /**
     * Same pattern as setVideoOn, for the audio track.
     */
    public void setAudioOn(boolean audioOn) {
        isAudioOn = audioOn;
        if (peer != null) {
            peer.setAudioEnabled(audioOn);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id here does not recompute type, and later signaling uses the new id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    private String id;
    private boolean isAdmin;
    private String name;
    private boolean isVideoOn;
    private boolean isAudioOn;
    private String queueNum;
    private boolean isReconnecting;
    private boolean isConnected;
    private ArrayList<SurfaceViewRenderer> renderers;
    private ProxyRenderer proxyRenderer;
    private PeerConnectionFactory factory;
    private Handler mHandler;
    private String selfId;
    private boolean peerCreated = false;
    /**
     * Starts as unpublished and moves to connected, left or gp_failed through the event callbacks,
     * onTimeOut and setState.
     */
    private String state = STATE_UNPUBLISHED;
    /**
     * Filled by onIceConnected, which obtains a new Message each time before sending.
     */
    private Message msg;
    private PeerConnectionClient2 peer;
    private PeerConnectionClient2.SignalingParameters sparam;
    private PeerConnectionClient2.PeerConnectionParameters param;
    private PeerConnectionClient2.PeerConnectionEvents events;
    /**
     * Stays -1 until updateRender(int) stores a slot; -1 itself maps to renderer index 4.
     */
    private int position = -1;

    /**
     * Guards the one-time bitrate cap for each connection.
     */
    private boolean hasSetVideoMaxBitrate = false;



    private TimeOutObserver timeOutObserver;

    private static final int MSG_UPDATEUI = 2;

    private static final int MSG_RECONNECT = 9;

    private static final int MSG_PEER_CONNECTED = 10;

    private static final int MSG_NEVER_SUCCESS = 12;

    private static final String STATE_UNPUBLISHED = "unpublished";

    private static final String STATE_DISCONNCTED = "disconnected";

    private static final String STATE_LEFT = "left";

    private static final String STATE_CONNCTED = "connected";

    private static final String STATE_FAILED = "gp_failed";
}
