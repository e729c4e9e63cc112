/* Stand-in for the Kurento peer connection client (NUBOMEDIA webrtcpeer Android, renamed to fi.torrarex), which no registry here serves: no media engine; an offer is made, a remote answer connects, and the events are reported on the given executor. */
package fi.torrarex.nubomedia.webrtcpeerandroid;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class PeerConnectionClient2 {

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final Object dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean enableLevelControl, Object dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public static class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String clientId;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private final ScheduledExecutorService executor;
    private PeerConnectionEvents events;
    private PeerConnectionParameters parameters;
    private SignalingParameters signaling;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    private boolean videoSourceStopped;
    private boolean front = true;
    private boolean connected;
    private Integer videoMaxBitrate;

    public PeerConnectionClient2(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory factory, EglBase.Context eglContext,
            PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
    }

    public void createPeerConnection(EglBase.Context renderEGLContext, VideoRenderer.Callbacks localRender,
            VideoRenderer.Callbacks remoteRender, SignalingParameters signalingParameters) {
        this.signaling = signalingParameters;
        connected = false;
    }

    public void createOffer() {
        final String clientId = signaling == null ? "" : signaling.clientId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=").append(clientId).append("\r\n");
                sdp.append("m=audio 9 RTP/SAVPF 111\r\n").append(audioEnabled ? "a=sendrecv\r\n" : "a=recvonly\r\n");
                if (parameters != null && parameters.videoCallEnabled) {
                    sdp.append("m=video 9 RTP/SAVPF 96\r\n").append(videoEnabled ? "a=sendrecv\r\n" : "a=recvonly\r\n");
                }
                events.onLocalDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
            }
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    connected = true;
                    events.onIceConnected();
                }
            }
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
    }

    public void setAudioEnabled(boolean enable) {
        audioEnabled = enable;
    }

    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
    }

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        videoMaxBitrate = maxBitrateKbps;
    }

    public void startVideoSource() {
        videoSourceStopped = false;
    }

    public void stopVideoSource() {
        videoSourceStopped = true;
    }

    public void switchCamera() {
        front = !front;
    }

    public boolean isFront() {
        return front;
    }

    public void clearError() {
    }

    public void close() {
        if (events != null) {
            connected = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    events.onPeerConnectionClosed();
                }
            });
        }
    }
}
