/*
 * Bridges JavaScript calls from a Cordova web view to the native WebRTC library on Android.
 * execute maps each action name to a handler, which posts its work to one background HandlerThread
 * and, for view changes, on to the UI thread. Connections, data channels, streams and tracks live
 * in maps keyed by integer ids that JavaScript holds, and events and results go back through the
 * CallbackContext each call supplied. SDP text is rewritten on the way through to reorder codec
 * payload types and add bitrate parameters. Local and remote video reach on-screen
 * SurfaceViewRenderer slots through proxy sinks whose targets can be switched. initialize runs
 * first, and initDefaultSettings has to build the connection factory before any connection or
 * media command runs.
 */
package com.sysatix.webrtc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.LegacyAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Fields fall into three groups: settings read when the factory, a connection or an SDP is built;
 * id maps of native objects; and the renderer slots. The maps are used from the plugin thread,
 * while the renderer views are touched on the UI thread.
 */
public class WebRTCPlugin extends CordovaPlugin {
    private static final String TAG = "WebRTCPlugin";
    
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;
    private static final String[] MANDATORY_PERMISSIONS = {"android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO", "android.permission.INTERNET"};
    
    private static final int STAT_CALLBACK_PERIOD = 1000;
    
    /**
     * Receives one connection's events and forwards each to the JavaScript callback given when the
     * connection was created. Every send uses keepCallback true, so the same callback keeps
     * receiving later events. Each event is a JSON object whose cmd field names the event and
     * whose args field carries its data.
     */
    class PeerConnectionCallback extends WebRTCCordovaPluginResponse implements PeerConnection.Observer {
        PeerConnectionCallback(CallbackContext callbackContext) {
            super(callbackContext);
        }
        
        @Override
        public void onAddStream(final MediaStream stream) {
            try {
                // Remote streams share this counter with getUserMedia, so stream ids are unique
                // across local and remote streams, and the first stream ever registered gets 1.
                latestMediaStreamId++;
                rtcMediaStreams.put(latestMediaStreamId, stream);
                new StringBuilder("jdoe: onAddStream: id: ").append(latestMediaStreamId).append(" stream:").append(stream);
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "addstream");
                
                JSONArray audioTrack = new JSONArray();
                JSONObject trackAttr = new JSONObject();
                // Only the first audio track is reported, and a stream without audio yields an
                // empty audioTracks array. Unlike the addtrack event, tracks here are wrapped in
                // arrays and carry the track's own id string, not a plugin track id.
                if (stream.audioTracks.size() > 0) {
                    AudioTrack t = stream.audioTracks.get(0);
                    trackAttr.put("id", t.id());
                    trackAttr.put("kind", t.kind());
                    trackAttr.put("enabled", t.enabled());
                    audioTrack.put(trackAttr);
                }
                
                JSONArray vt = new JSONArray();
                JSONObject vTrackAttr = new JSONObject();
                if (stream.videoTracks.size() > 0) {
                	VideoTrack t = stream.videoTracks.get(0);
                	vTrackAttr.put("id", t.id());
                	vTrackAttr.put("kind", t.kind());
                	vTrackAttr.put("enabled", t.enabled());
                	vt.put(vTrackAttr);
                }
                
                JSONObject s = new JSONObject();
                s.put("id", latestMediaStreamId);
                s.put("audioTracks", audioTrack);
                s.put("videoTracks", vt);
                JSONObject args = new JSONObject();
                args.put("stream", s);
                jCallback.put("args", args);
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, final MediaStream[] mediaStreams) {
            // The work is posted to the plugin thread, so the track counter and
            // rtcSourceTrackSinkTuples are changed there in order with the commands that also run
            // there and read them.
            handler.post(() -> {
            try {
                new StringBuilder("jdoe: MediaStream[] ").append(mediaStreams).append(" size ").append(mediaStreams.length);
                
                VideoTrack dstVideoTrack = null;
                AudioTrack dstAudioTrack = null;
                int dstVideoTrackId = 0;
                int dstAudioTrackId = 0;
                MediaStreamTrack mediaStreamTrack = rtpReceiver.track();
                if (mediaStreamTrack instanceof VideoTrack) {
                    new StringBuilder("jdoe: getRemoteVideoTrack: ").append(mediaStreamTrack);
                    dstVideoTrack = (VideoTrack) mediaStreamTrack;
                    // The remote video track is enabled according to renderVideo, which starts
                    // true. Its proxy sink has no target yet, so its frames are dropped until
                    // updateTrackToPosition points the proxy at a renderer.
                    dstVideoTrack.setEnabled(renderVideo);
					// Remote tracks draw ids from the same counter as local tracks, so a plugin
					// track id can name either kind. Ids start at 1, which is why 0 below means no
					// track of that kind.
					dstVideoTrackId = ++latestMediaStreamTrackId;
					rtcSourceTrackSinkTuples.put(dstVideoTrackId, new SourceTrackSinkTuple(
                            null, null, null, null, dstVideoTrack, new ProxyVideoSink()));
                } else if (mediaStreamTrack instanceof AudioTrack){
                	new StringBuilder("jdoe: getRemoteAudioTrack: ").append(mediaStreamTrack);
                    dstAudioTrack = (AudioTrack) mediaStreamTrack;
					dstAudioTrackId = ++latestMediaStreamTrackId;
					rtcSourceTrackSinkTuples.put(dstAudioTrackId, new SourceTrackSinkTuple(
                            null, null, null, null, dstAudioTrack, null));
                }
                
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "addtrack");
                JSONObject args = new JSONObject();
                
                // A track that is neither audio nor video leaves both ids at 0, so args then has
                // no trackId and both track objects stay empty.
                if (dstAudioTrackId != 0) {
                	args.put("trackId", dstAudioTrackId);
                	args.put("kind", dstAudioTrack.kind());
                	args.put("enabled", dstAudioTrack.enabled());
                } else if (dstVideoTrackId != 0) {
                	args.put("trackId", dstVideoTrackId);
                	args.put("kind", dstVideoTrack.kind());
                	args.put("enabled", dstVideoTrack.enabled());
                }
                
                JSONObject vt = new JSONObject();
                if (dstVideoTrackId != 0) {
                	vt.put("trackId", dstVideoTrackId);
                	vt.put("kind", dstVideoTrack.kind());
                	vt.put("enabled", dstVideoTrack.enabled());
                	vt.put("muted", false);
                }
                JSONObject at = new JSONObject();
                if (dstAudioTrackId != 0) {
                    at.put("trackId", dstAudioTrackId);
                    at.put("kind", dstAudioTrack.kind());
                    at.put("enabled", dstAudioTrack.enabled());
                    at.put("muted", false);
                }
                // The stream id is the current value of latestMediaStreamId, not a new one, so it
                // names the most recently registered stream. Here audioTracks and videoTracks are
                // single objects rather than the arrays used by the addstream event.
                JSONObject s = new JSONObject();
                s.put("id", latestMediaStreamId);
                s.put("audioTracks", at);
                s.put("videoTracks", vt);
                
                args.put("stream", s);
                jCallback.put("args", args);
                callback(true, true, jCallback);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            });
        }
        
        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            PeerConnection.Observer.super.onConnectionChange(newState);
        }
        
        @Override
        public void onDataChannel(DataChannel dataChannel) {
            // Only a channel already stored in rtcDataChannels under a caller id produces an
            // event; for any other channel the method returns without notifying JavaScript. The
            // lookup is a linear scan that compares channels with equals.
            Integer dataChannelKey = getKeyByValue(rtcDataChannels, dataChannel);
            if (dataChannelKey == null)
                return;
            
            try {
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "datachannel");
                JSONObject args = new JSONObject();
                args.put("datachannel", dataChannelKey);
                jCallback.put("args", args);
                
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // For a null candidate jCandidate stays null, and JSONObject.put with a null value
            // removes the key, so the end-of-candidates event carries empty args.
            JSONObject jCandidate = null;
            try {
                if (candidate != null) {
                    jCandidate = new JSONObject();
                    jCandidate.put("sdpMid", candidate.sdpMid);
                    jCandidate.put("candidate", candidate.sdp);
                    jCandidate.put("sdpMLineIndex", candidate.sdpMLineIndex);
                }
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "icecandidate");
                jCallback.put("eventtype", "RTCIceCandidateEvent");
                JSONObject args = new JSONObject();
                args.put("candidate", jCandidate);
                jCallback.put("args", args);
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        }
        
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            try {
                // The enum name lower-cased becomes the state string; for example CONNECTED is
                // sent as connected.
                String stateStr = newState.toString().toLowerCase();
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "iceconnectionstatechange");
                JSONObject args = new JSONObject();
                args.put("state", stateStr);
                jCallback.put("args", args);
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public synchronized void onIceConnectionReceivingChange(boolean receiving) {
        }
        
        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            try {
                // The state event is sent before the end-of-candidates event below, so JavaScript
                // sees complete first and the null candidate right after it.
                String stateStr = newState.toString().toLowerCase();
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "icegatheringchange");
                JSONObject args = new JSONObject();
                args.put("state", stateStr);
                jCallback.put("args", args);
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Signal the end of candidates with a null candidate.
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                onIceCandidate(null);
            }
        }
        
        @Override
        public void onRemoveStream(final MediaStream stream) {            
            try {
                JSONObject jCallback = new JSONObject();
                // The event carries no args, so JavaScript is not told which stream went away, and
                // rtcMediaStreams keeps its entry for it.
                jCallback.put("cmd", "removestream");
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onRenegotiationNeeded() {            
            try {
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "negotiationneeded");
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }            
        }
        
        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            try {
                String stateStr = newState.toString().toLowerCase();
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "signalingstatechange");
                JSONObject args = new JSONObject();
                args.put("state", stateStr);
                jCallback.put("args", args);
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }      
        }
        
        @Override
        public void onTrack(RtpTransceiver transceiver) {
            PeerConnection.Observer.super.onTrack(transceiver);
        }
    }
    
    /**
     * Forwards one data channel's messages and state changes to the callback passed when the
     * channel was created, keeping that callback open for each event.
     */
    class DataChannelCallback extends WebRTCCordovaPluginResponse implements DataChannel.Observer {
        DataChannel dataChannel;
        
        DataChannelCallback(DataChannel dataChannel, CallbackContext callbackContext) {
            super(callbackContext);
            this.dataChannel = dataChannel;
        }
        
        @Override
        public synchronized void onBufferedAmountChange(final long l) {
        }
        
        @Override
        public void onMessage(final DataChannel.Buffer buffer) {
            // The remaining bytes of the buffer are copied into a new array and sent as a binary
            // result. The buffer's binary flag is not consulted, so text and binary messages both
            // reach JavaScript as binary data.
            byte[] bData = new byte[buffer.data.remaining()];
            buffer.data.get(bData);
            callback(true, true, bData);
        }
        
        @Override
        public void onStateChange() {
            try {
                // State names come from the enum lower-cased; for example OPEN is sent as open and
                // CLOSED as closed.
                String lowerCaseString = dataChannel.state().toString().toLowerCase();
                JSONObject jCallback = new JSONObject();
                jCallback.put("cmd", "statechange");
                JSONObject args = new JSONObject();
                args.put("state", lowerCaseString);
                jCallback.put("args", args);                
                callback(true, true, jCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Completes one SDP request. Every result here is sent with keepCallback false, so each create
     * or set call gets a single reply on its own callback.
     */
    class SdpObserverImpl extends WebRTCCordovaPluginResponse implements SdpObserver {
        SdpObserverImpl(CallbackContext callbackContext) {
            super(callbackContext);
        }
        
        @Override
        public void onCreateFailure(final String p) {
            // The library's failure text is passed to JavaScript as the error value.
            callback(false, false, p);
        }
        
        @Override
        public void onCreateSuccess(SessionDescription p) {
            try {
            	new StringBuilder("jdoe: original sdp:").append(p.toString());
                String sdp = p.description;
                
                // The reordered SDP is only returned to JavaScript; the connection is not given it
                // here, so the reordering takes effect once JavaScript passes it back through
                // rtcPeerConnectionSetLocalDescription.
                if (preferIsac) {
                    sdp = preferCodec(sdp, AUDIO_CODEC_ISAC, true);
                }
                
                // With the default videoCodec H264, the first video m-line lists its H264 payload
                // types first; for example m=video 9 UDP/TLS/RTP/SAVPF 96 97 102 with H264 on 102
                // becomes m=video 9 UDP/TLS/RTP/SAVPF 102 96 97.
                if (isVideoCallEnabled()) {
                    sdp = preferCodec(sdp, getSdpVideoCodecName(peerConnectionParameters), false);
                }
                
                JSONObject jSDP = new JSONObject();
                jSDP.put("sdp", sdp);
                // canonicalForm gives the lower-case type, such as offer or answer, which
                // rtcPeerConnectionSetLocalDescription upper-cases again to rebuild the enum.
                jSDP.put("type", p.type.canonicalForm());
                new StringBuilder("jdoe: SdpObserverImpl:").append(jSDP);
                callback(true, false, jSDP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onSetFailure(String p) {
            // A set failure reports a bare error status; the library's message is not forwarded.
            callback(false, false);
        }
        
        @Override
        public void onSetSuccess() {
            callback(true, false);
        }
    }
    
    /**
     * Wraps one Cordova callback. Each overload sends a single result whose status is OK or ERROR
     * and whose payload type decides what JavaScript receives: an object, binary data, a number or
     * a string. keepCallback true leaves the callback open for further results, false ends it.
     */
    class WebRTCCordovaPluginResponse {
        private CallbackContext callbackContext;
        
        WebRTCCordovaPluginResponse(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }
        
        void callback(boolean success, boolean keepCallback) {
            PluginResult result = new PluginResult(
                    success ? PluginResult.Status.OK : PluginResult.Status.ERROR);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
        }
        
        void callback(boolean success, boolean keepCallback, JSONObject jo) {
            PluginResult result = new PluginResult(
                    success ? PluginResult.Status.OK : PluginResult.Status.ERROR, jo);
            result.setKeepCallback(keepCallback);
            new StringBuilder("jdoe: PluginResponse callback:").append(jo);
            callbackContext.sendPluginResult(result);
        }
        
        void callback(boolean success, boolean keepCallback, byte[] b) {
            PluginResult result = new PluginResult(
                    success ? PluginResult.Status.OK : PluginResult.Status.ERROR, b);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
        }
        
        void callback(boolean success, boolean keepCallback, int i) {
            PluginResult result = new PluginResult(
                    success ? PluginResult.Status.OK : PluginResult.Status.ERROR, i);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
        }
        
        void callback(boolean success, boolean keepCallback, String s) {
            PluginResult result = new PluginResult(
                    success ? PluginResult.Status.OK : PluginResult.Status.ERROR, s);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
        }
    }
    
    /**
     * Bundle of call settings. initialize fills the defaults, and initDefaultSettings or the
     * setter commands overwrite single fields later. The audio device, codec factory and
     * field-trial fields take effect only when initDefaultSettings next builds a factory, while
     * the SDP and connection fields are read each time an SDP or connection is handled.
     */
    public static class PeerConnectionParameters {
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec, boolean audioProcessing,
                boolean aecDump, boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC,
                boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF,
                boolean enableRtcEventLog, boolean useLegacyAudioDevice,
                		boolean enableCpuOveruseDetection, DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.audioProcessing = audioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.useLegacyAudioDevice=useLegacyAudioDevice;
            this.enableCpuOveruseDetection = enableCpuOveruseDetection;
            
            this.dataChannelParameters = dataChannelParameters;
        }
        
        public boolean videoCallEnabled;
        public boolean loopback;
        public boolean tracing;
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        public int videoMaxBitrate;
        public String videoCodec;
        public boolean videoFlexfecEnabled;
        public boolean videoCodecHwAcceleration;
        public int audioStartBitrate;
        public String audioCodec;
        public boolean audioProcessing;
        public boolean aecDump;
        public boolean saveInputAudioToFile;
        public boolean useOpenSLES;
        public boolean disableBuiltInAEC;
        public boolean disableBuiltInAGC;
        public boolean disableBuiltInNS;
        public boolean disableWebRtcAGCAndHPF;
        public boolean enableRtcEventLog;
        public boolean useLegacyAudioDevice;
        public boolean enableCpuOveruseDetection;
        
        /**
         * initialize passes null here.
         */
        private DataChannelParameters dataChannelParameters;
    }
    
    /**
     * Immutable data channel settings; every field is final and set once by the constructor.
     */
    public static class DataChannelParameters {
    	public DataChannelParameters(
                boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;
    }
    
    /**
     * Groups everything owned by one plugin track id: the capturer, source and texture helper of a
     * local video track, the source of a local audio track, the track itself, and the proxy that
     * routes its frames to a renderer. Remote tracks carry only the track and, for video, a proxy.
     */
    public static class SourceTrackSinkTuple {
        public SourceTrackSinkTuple(VideoCapturer videoCapturer, VideoSource videoSource,
                                    SurfaceTextureHelper surfaceTextureHelper,
                                    AudioSource audioSource,
                                    MediaStreamTrack mediaStreamTrack,
                                    ProxyVideoSink proxyVideoSink) {
            this.videoCapturer = videoCapturer;
            this.videoSource = videoSource;
            this.surfaceTextureHelper = surfaceTextureHelper;
            this.audioSource = audioSource;
            this.mediaStreamTrack = mediaStreamTrack;
            this.proxyVideoSink = proxyVideoSink;
            // A video track is wired to its proxy at construction, so moving the track between
            // renderers later only needs a new proxy target instead of adding or removing sinks on
            // the track.
            if (this.mediaStreamTrack instanceof VideoTrack)
                ((VideoTrack) this.mediaStreamTrack).addSink(this.proxyVideoSink);
        }
        public VideoCapturer videoCapturer;
        public VideoSource videoSource;
        public SurfaceTextureHelper surfaceTextureHelper;
        public AudioSource audioSource;
        public MediaStreamTrack mediaStreamTrack;
        public ProxyVideoSink proxyVideoSink;
    }

    private PeerConnectionFactory peerConnectionFactory;
    private PeerConnectionParameters peerConnectionParameters;
    private VideoTrack localVideoTrack = null;
    private AudioTrack localAudioTrack = null;
    private VideoTrack remoteVideoTrack = null;
    private MediaConstraints sdpMediaConstraints;
    
    private WebRTCAudioManager audioManager;
    
    /**
     * Set when the factory is created, from whether audioCodec equals ISAC exactly. When true,
     * both created and remote SDPs list the ISAC payload types first in the audio m-line.
     */
    private boolean preferIsac;
    private boolean enableAudio = true;
    
    private final static int WEBRTC_BITRATE_KBPS = 1500;
    int videoBandwidth = 1024;
    private final static int HD_VIDEO_WIDTH = 1280;
    private final static int HD_VIDEO_HEIGHT = 720;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    
    private boolean isError;
    private Toast logToast;
    private boolean activityRunning;
    boolean audioProcess = true;
    
    private static Intent mediaProjectionPermissionResultData;
    private static int mediaProjectionPermissionResultCode;
    private boolean screencaptureEnabled;

    // Position and size (in percent) of each video window: x, y, width, height.
    private static final int[][] videoWindows = {{0, 0, 100, 100}, {70, 74, 26, 20}, {80, 64, 16, 33}, {100, 100, 26, 20}, {100, 100, 16, 33},
            {0, 0, 100, 50}, {0, 50, 100, 50}, {0, 0, 100, 33}, {0, 33, 100, 33}, {0, 66, 100, 33},
            {0, 0, 50, 50}, {50, 0, 50, 50}, {0, 50, 50, 50}, {50, 50, 50, 50},
            {0, 0, 33, 100}, {33, 0, 33, 100}, {66, 0, 33, 100},
            {0, 0, 50, 100}, {50, 0, 50, 100}, {-100, -100, 0, 0}
    };
    
    private final boolean dataChannelEnabled = false;
    
    private Context appContext;
    private EglBase eglBase;
    private boolean connected;
    private long callStartedTimeMs;
    
    private VideoSink localRender;
    private VideoSink remoteRender;
    
    private SurfaceViewRenderer[] surfaceViewRenderers;
    private PercentFrameLayout[] percentFrameLayouts;
    
    Handler mainHandler;
    Handler handler;
    HandlerThread handlerThread;
    View rootLayout;
    
    /**
     * Proxies not tied to any track id; cleanupInternal and disconnect clear their targets, so any
     * frame sent to them afterwards is dropped.
     */
    private final ProxyVideoSink remoteProxyVideoSink = new ProxyVideoSink();
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private VideoFileRenderer videoFileRenderer;
    
    private CpuMonitor cpuMonitor;
    
    /**
     * Number of renderer slots. It has to match the length of videoWindows and the resources
     * video_view0 to video_view19 and video_layout0 to video_layout19 that initVideoRendererArray
     * looks up by name.
     */
    private int VIDEO_NUMBER = 20;
    /**
     * Native objects are indexed by the integer ids that JavaScript holds: connections and data
     * channels by ids the caller chooses, tracks and streams by ids drawn from the counters below.
     */
    SparseArray<PeerConnection> rtcPeerConnections = new SparseArray<>();
    SparseArray <ArrayList<Integer>> rtcPeer2StreamSet = new SparseArray <>();
    SparseArray<SourceTrackSinkTuple> rtcSourceTrackSinkTuples = new SparseArray<>();
    SparseArray<MediaStream> rtcMediaStreams = new SparseArray<>();
    SparseArray<VideoSource> rtcVideoSources = new SparseArray<>();
    Map<Integer, DataChannel> rtcDataChannels = new WeakHashMap<>();
    SparseArray<VideoSink> rtcVideoSinks = new SparseArray<>();
    
    private boolean micEnabled = true;
    private boolean renderVideo = true;
    
    /**
     * Both counters are incremented before use, so the first id handed out is 1 and 0 is free to
     * mean no track or no stream.
     */
    int latestMediaStreamTrackId = 0;
    int latestMediaStreamId = 0;
    
    String preferVideoCodec = VIDEO_CODEC_H264;
    
    private DataChannel dataChannel;
    
    boolean captureToTexture = false;
    
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
    private static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    
    public static final String VIDEO_TRACK_TYPE = "video";
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    
    private static final int BPS_IN_KBPS = 1000;
    
    // Field trial names.
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL =
            "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    public static final String EXTRA_ID = "com.sysatix.webrtc.ID";
    
    public static final String EXTRA_LOOPBACK = "com.sysatix.webrtc.LOOPBACK";
    public static final String EXTRA_PROTOCOL = "com.sysatix.webrtc.PROTOCOL";
    public static final String EXTRA_NEGOTIATED = "com.sysatix.webrtc.NEGOTIATED";
    public static final String EXTRA_ORDERED = "com.sysatix.webrtc.ORDERED";
    public static final String EXTRA_MAX_RETRANSMITS_MS = "com.sysatix.webrtc.MAX_RETRANSMITS_MS";
    public static final String EXTRA_MAX_RETRANSMITS = "com.sysatix.webrtc.MAX_RETRANSMITS";
    public static final String EXTRA_VIDEO_CALL = "com.sysatix.webrtc.VIDEO_CALL";
    public static final String EXTRA_SCREENCAPTURE = "com.sysatix.webrtc.SCREENCAPTURE";
    public static final String EXTRA_CAMERA2 = "com.sysatix.webrtc.CAMERA2";
    public static final String EXTRA_VIDEO_WIDTH = "com.sysatix.webrtc.VIDEO_WIDTH";
    public static final String EXTRA_VIDEO_HEIGHT = "com.sysatix.webrtc.VIDEO_HEIGHT";
    public static final String EXTRA_VIDEO_FPS = "com.sysatix.webrtc.VIDEO_FPS";
    public static final String EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED =
            "com.sysatix.webrtc.VIDEO_CAPTUREQUALITYSLIDER";
    public static final String EXTRA_VIDEO_BITRATE = "com.sysatix.webrtc.VIDEO_BITRATE";
    public static final String EXTRA_VIDEOCODEC = "com.sysatix.webrtc.VIDEOCODEC";
    public static final String EXTRA_HWCODEC_ENABLED = "com.sysatix.webrtc.HWCODEC";
    public static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "com.sysatix.webrtc.CAPTURETOTEXTURE";
    public static final String EXTRA_FLEXFEC_ENABLED = "com.sysatix.webrtc.FLEXFEC";
    public static final String EXTRA_AUDIO_BITRATE = "com.sysatix.webrtc.AUDIO_BITRATE";
    public static final String EXTRA_AUDIOCODEC = "com.sysatix.webrtc.AUDIOCODEC";
    public static final String EXTRA_NOAUDIOPROCESSING_ENABLED =
            "com.sysatix.webrtc.NOAUDIOPROCESSING";
    public static final String EXTRA_AECDUMP_ENABLED = "com.sysatix.webrtc.AECDUMP";
    public static final String EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED =
            "com.sysatix.webrtc.SAVE_INPUT_AUDIO_TO_FILE";
    public static final String EXTRA_OPENSLES_ENABLED = "com.sysatix.webrtc.OPENSLES";
    public static final String EXTRA_DISABLE_BUILT_IN_AEC = "com.sysatix.webrtc.DISABLE_BUILT_IN_AEC";
    public static final String EXTRA_DISABLE_BUILT_IN_AGC = "com.sysatix.webrtc.DISABLE_BUILT_IN_AGC";
    public static final String EXTRA_DISABLE_BUILT_IN_NS = "com.sysatix.webrtc.DISABLE_BUILT_IN_NS";
    public static final String EXTRA_DISABLE_WEBRTC_AGC_AND_HPF =
            "com.sysatix.webrtc.DISABLE_WEBRTC_GAIN_CONTROL";
    public static final String EXTRA_DISPLAY_HUD = "com.sysatix.webrtc.DISPLAY_HUD";
    public static final String EXTRA_TRACING = "com.sysatix.webrtc.TRACING";
    public static final String EXTRA_CMDLINE = "com.sysatix.webrtc.CMDLINE";
    public static final String EXTRA_RUNTIME = "com.sysatix.webrtc.RUNTIME";
    public static final String EXTRA_USE_LEGACY_AUDIO_DEVICE =
            "com.sysatix.webrtc.USE_LEGACY_AUDIO_DEVICE";
    public static final String EXTRA_DATA_CHANNEL_ENABLED = "com.sysatix.webrtc.DATA_CHANNEL_ENABLED";
    public static final String EXTRA_ENABLE_RTCEVENTLOG = "com.sysatix.webrtc.ENABLE_RTCEVENTLOG";
    public static final String EXTRA_USE_VALUES_FROM_INTENT =
            "com.sysatix.webrtc.USE_VALUES_FROM_INTENT";
    public static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE =
            "com.sysatix.webrtc.SAVE_REMOTE_VIDEO_TO_FILE";
    public static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_WIDTH =
            "com.sysatix.webrtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH";
    public static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT =
            "com.sysatix.webrtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT";
    public static final String EXTRA_VIDEO_FILE_AS_CAMERA = "com.sysatix.webrtc.VIDEO_FILE_AS_CAMERA";
    
    private static final String RTCEVENTLOG_OUTPUT_DIR_NAME = "rtc_event_log";
    
    boolean enableCpuOveruseDetection = true;
    private MediaConstraints audioConstraints;
    
    /**
     * The renderer and layout arrays are sized here, but their slots are filled later on the main
     * thread by initVideoRendererArray, so they hold nulls until that posted task has run.
     */
    public WebRTCPlugin() {
        surfaceViewRenderers = new SurfaceViewRenderer[VIDEO_NUMBER];
        percentFrameLayouts = new PercentFrameLayout[VIDEO_NUMBER];
    }
    
    /**
     * Builds the renderer slots from a layout resource named main, looked up by name at run time,
     * so the host app needs that layout with the ids webrtc_video_layout, video_view0 to
     * video_view19 and video_layout0 to video_layout19. The work is posted to the main looper
     * because views are inflated and changed there.
     */
    private void initVideoRendererArray() {
        mainHandler.post(() -> {
            String rootViewId = "main";
            String rootViewType = "layout";
            LayoutInflater inflater = LayoutInflater.from(appContext);
            Resources resources = appContext.getResources();
            int layoutId = resources.getIdentifier(rootViewId, rootViewType, appContext.getPackageName());
            // The inflated layout gets no parent here; addVideoTrackSrc attaches it to the
            // activity's root view on first use.
            rootLayout = inflater.inflate(layoutId, null);

            int rootLayoutId = resources.getIdentifier("webrtc_video_layout", "id", appContext.getPackageName());

            for (int i = 0; i < VIDEO_NUMBER; i++) {
                String videoViewId = "video_view" + i;
                String videoViewType = "id";
                int videoId = resources.getIdentifier(videoViewId, videoViewType, appContext.getPackageName());
                surfaceViewRenderers[i] = rootLayout.findViewById(videoId);

                String videoLayoutId = "video_layout" + i;
                String videoLayoutType = "id";
                int videoLayoutRId = resources.getIdentifier(videoLayoutId, videoLayoutType, appContext.getPackageName());
                percentFrameLayouts[i] = rootLayout.findViewById(videoLayoutRId);
                // Each slot starts at its videoWindows entry in percent of the parent: slot 0
                // fills the screen, slot 1 is a window reaching from 70 to 96 percent across and
                // 74 to 94 percent down, and the last entry places its slot off screen with zero
                // size.
                percentFrameLayouts[i].setPosition(videoWindows[i][0], videoWindows[i][1], videoWindows[i][2], videoWindows[i][3]);

                // Every renderer shares the plugin's EGL context, the same one given to the
                // hardware codec factories and to each capture texture helper.
                surfaceViewRenderers[i].init(eglBase.getEglBaseContext(), null);
                surfaceViewRenderers[i].setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            }
            // Slot 0 becomes the local view and slot 1, drawn as a media overlay above slot 0, the
            // remote view.
            localRender = (VideoSink) surfaceViewRenderers[0];
            remoteRender = surfaceViewRenderers[1];
            surfaceViewRenderers[1].setVisibility(View.VISIBLE);
            surfaceViewRenderers[1].setZOrderMediaOverlay(true);
        });
    }
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // A second initialize after the factory exists is ignored, keeping the existing threads,
        // renderers and audio manager. The factory is only built by initDefaultSettings, so before
        // that call a repeated initialize creates everything anew.
        if (peerConnectionFactory != null) {
            return;
        }
        super.initialize(cordova, webView);

        appContext = cordova.getActivity().getApplicationContext();
        connected = false;
        isError = false;
        eglBase = EglBase.create();
        // The main handler is created before initVideoRendererArray because that method posts its
        // work through it.
        mainHandler = new Handler(appContext.getMainLooper());
        initVideoRendererArray();
        
        // Default capture size.
        videoWidth = 1024;
        videoHeight = 768;
        screencaptureEnabled = false;
        if (screencaptureEnabled && videoWidth == 0 && videoHeight == 0) {
            videoWidth = 1024;
            videoHeight = 768;
        }
        String videoCodec = "H264";
        boolean loopback = false;
        int videoStartBitrate = 300;
        String audioCodec = "opus";  
        // Defaults passed by position: video enabled at 1024x768 and 30 fps, H264 with hardware
        // codecs and FlexFEC, an opus start bitrate of 300 kbps taken from videoStartBitrate, and
        // audioProcess, which starts true, both disabling the built-in AEC, AGC and NS and
        // selecting the legacy audio device.
        peerConnectionParameters = new PeerConnectionParameters(
                true, loopback, false, videoWidth, videoHeight, 30, 1000, videoCodec, true, true,
                videoStartBitrate, audioCodec, false, false, false,
                false, audioProcess, audioProcess, audioProcess,
                false, false, audioProcess, enableCpuOveruseDetection, null);
                
        Runnable runnable = () -> {
            // Create and audio manager that will take care of audio routing,
            // audio modes, audio device enumeration etc.
            audioManager = WebRTCAudioManager.create(appContext);
            // Start with the default audio mode and default audio device.
            audioManager.start(
                    (selectedAudioDevice, availableAudioDevices) -> {
                        // This method will be called each time the audio state (number of and the
                        // state of devices) has been modified.
                        onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
                    });
        };
        mainHandler.post(runnable);

        // Every command is posted to this single background thread, so commands run one at a time
        // in the order JavaScript issued them, and a command that depends on an earlier one, such
        // as a connection needing the factory, sees its result.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());    
    }
    
    /**
     * Builds a new factory from the current settings; it is called from initDefaultSettings on the
     * plugin thread. The audio module is chosen first, then hardware or software codec factories,
     * then the field trials, which are handed to PeerConnectionFactory.initialize before the
     * builder runs.
     */
    private PeerConnectionFactory createPeerConnectionFactory(PeerConnectionFactory.Options options) {

        // Check preferred audio codec.
        preferIsac = peerConnectionParameters.audioCodec != null
                && peerConnectionParameters.audioCodec.equals(AUDIO_CODEC_ISAC);
    
        // Create ADM.
        final AudioDeviceModule adm =
                peerConnectionParameters.useLegacyAudioDevice ? createLegacyAudioDevice() : createJavaAudioDevice();
    
        if (options != null) {
            new StringBuilder("Factory networkIgnoreMask option: ").append(options.networkIgnoreMask);
        }
        // High profile is offered only when videoCodec is exactly H264 High; the default H264
        // leaves it off.
        final boolean enableH264HighProfile =
                VIDEO_CODEC_H264_HIGH.equals(peerConnectionParameters.videoCodec);
        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;
    
        // Hardware factories draw on the shared EGL context; the software factories need none.
        if (peerConnectionParameters.videoCodecHwAcceleration) {
            encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true /* enableIntelVp8Encoder */, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        // Initialize field trials.
        String fieldTrials = getFieldTrials(peerConnectionParameters);
        // This runs on every factory creation, so each initDefaultSettings call passes the current
        // field trials again.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(appContext)
                        .setFieldTrials(fieldTrials)
                        .setEnableInternalTracer(true)
                        .createInitializationOptions());
    
        PeerConnectionFactory factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    
        // The module is released right after being handed to the builder, so the plugin keeps no
        // reference of its own to it.
        adm.release();
            
        return factory;
    }
    
    /**
     * Configures the legacy audio stack through process-wide static switches, so the settings stay
     * in force for any later legacy module. useOpenSLES false blacklists OpenSL ES, and disabling
     * a built-in effect asks for the WebRTC-based echo canceller or noise suppressor in its place.
     */
    private AudioDeviceModule createLegacyAudioDevice() {
        // Enable/disable OpenSL ES playback.
        if (peerConnectionParameters.useOpenSLES) {
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        } else {
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        }
    
        // set if AEC is manually controlled by the WebRTC library
        if (peerConnectionParameters.disableBuiltInAEC) {
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }
    
        // set if NS is manually controlled by the WebRTC library
        if (peerConnectionParameters.disableBuiltInNS) {
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }
    
        return new LegacyAudioDeviceModule();
    }
    
    /**
     * Builds the Java audio module with hardware echo cancellation and noise suppression unless
     * the matching disable flags are set. Every record or playback error callback ends in
     * reportError.
     */
    private AudioDeviceModule createJavaAudioDevice() {
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback =
                new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                reportError(errorMessage);
            }
        
            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                new StringBuilder("onWebRtcAudioRecordStartError: ").append(errorCode).append(". ").append(errorMessage);
                reportError(errorMessage);
            }
        
            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                reportError(errorMessage);
            }
        };
    
        // Set audio track error callbacks.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback =
                new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                reportError(errorMessage);
            }
        
            @Override
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                new StringBuilder("onWebRtcAudioTrackStartError: ").append(errorCode).append(". ").append(errorMessage);
                reportError(errorMessage);
            }
        
            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                reportError(errorMessage);
            }
        };
    
        return JavaAudioDeviceModule.builder(appContext)
                .setSamplesReadyCallback(null)
                .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters.disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!peerConnectionParameters.disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }
    
    /**
     * Returns the index of the first line starting with m=audio or m=video followed by a space, or
     * -1 when the SDP has no such line.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Joins the items with the delimiter and, when delimiterAtEnd is set, adds one more at the
     * end; for example a and b joined with CRLF and delimiterAtEnd give a CRLF b CRLF. An empty
     * iterable returns at once, without the trailing delimiter.
     */
    private static String joinString(Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }
    
    /**
     * Rebuilds an m-line with the given payload types first, keeping the first three fields and
     * the order of the rest. For example m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104 with [103]
     * becomes m=audio 9 UDP/TLS/RTP/SAVPF 103 111 104. A line with nothing after the three header
     * fields returns null.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of the media description line should be: m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            return null;
        }
        List<String> header = origLineParts.subList(0, 3);
        // removeAll drops every copy of a preferred type so it is not listed twice after the move.
        // The preferred types are inserted as given, even one that was absent from the original
        // line.
        List<String> unpreferredPayloadTypes = new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the payload
        // types.
        List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }
    
    private static String preferVideoBandwidth(String sdpDescription, int videoBandwidth) {
        String[] lines = sdpDescription.split("\r\n");
        // If a b=AS line exists it is updated, otherwise one is added after the c= line.
        Pattern pattern = Pattern.compile("^c=IN (.*)+[\r]?$");
        for (int i = 0; i < lines.length; i++) {
            if (Pattern.compile("^b=AS:(.*)+[\r]?$").matcher((lines[i])).matches()) {
                lines[i] = "b=AS:" + Integer.toString(videoBandwidth);
                new StringBuilder("Change bandwidth: ").append(lines[i]);
                return joinString(Arrays.asList(lines), "\r\n", true);
            }
        }
        for (int i = 0; i < lines.length; i++) {
            if (pattern.matcher(lines[i]).matches()) {
                lines[i] = lines[i] + "\r\n" + "b=AS:" + Integer.toString(videoBandwidth);
                new StringBuilder("Change bandwidth: ").append(lines[i]);
                break;
            }
        }
        
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        
        return newSdpDescription.toString();
    }
    
    /**
     * Adds a start bitrate for one codec: video codecs get x-google-start-bitrate in kbps, audio
     * codecs get maxaveragebitrate in bits per second. Only the first rtpmap line naming the codec
     * is used, and without one the SDP is returned untouched.
     */
    private static String setStartBitrate(
            String codec, boolean isVideoCodec, String sdpDescription, int bitrateKbps) {
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            new StringBuilder("No rtpmap for ").append(codec).append(" codec");
            return sdpDescription;
        }
        new StringBuilder("Found ").append(codec).append(" rtpmap ").append(codecRtpMap).append(" at ")
                .append(lines[rtpmapLineIndex]);
        
        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        // An existing fmtp line for that payload type has to start with a key=value pair to match;
        // the parameter is then appended, so a=fmtp:111 minptime=10 with 300 kbps becomes
        // a=fmtp:111 minptime=10; maxaveragebitrate=300000.
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                new StringBuilder("Found ").append(codec).append(" ").append(lines[i]);
                if (isVideoCodec) {
                    lines[i] += "; " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    lines[i] += "; " + AUDIO_CODEC_PARAM_BITRATE + "=" + bitrateKbps * BPS_IN_KBPS;
                }
                new StringBuilder("Update remote SDP line: ").append(lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }
        
        // When no fmtp line was updated, a new one is inserted right after the rtpmap line, for
        // example a=fmtp:111 maxaveragebitrate=300000 for opus on 111 at 300 kbps. Every line, the
        // last one included, ends with CRLF.
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    bitrateSet =
                            "a=fmtp:" + codecRtpMap + " " + VIDEO_CODEC_PARAM_START_BITRATE + "=" + bitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + AUDIO_CODEC_PARAM_BITRATE + "="
                            + bitrateKbps * BPS_IN_KBPS;
                }

                newSdpDescription.append(bitrateSet).append("\r\n");
            }
            
        }
        return newSdpDescription.toString();
    }
    
    /**
     * Moves all payload types named codec to the front of the first m-line of the chosen kind.
     * Payload types are gathered from rtpmap lines across the whole SDP, not only that section,
     * and the SDP is returned unchanged when the m-line, the codec or the payload types are
     * absent. The name match is exact and case-sensitive, so H264 does not match h264.
     */
    private static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        final String[] lines = sdpDescription.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            return sdpDescription;
        }
        // A list with all the payload types with name |codec|. The payload types are
        // integers in the range 96-127, but they are stored as strings here.
        final List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        final String pattern = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        final Pattern p = Pattern.compile(pattern);
        for (final String line : lines) {
            final Matcher m = p.matcher(line);
            if (m.matches()) {
                codecPayloadTypes.add(m.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            return sdpDescription;
        }
        
        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdpDescription;
        }
        new StringBuilder("Change media description from: ").append(lines[mLineIndex]).append(" to ").append(newMLine);
        lines[mLineIndex] = newMLine;
        return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }
    
    /**
     * Returns the track of the first transceiver whose receiver carries video, or null when none
     * does.
     */
    private VideoTrack getRemoteVideoTrack(PeerConnection pc)
    {
        for (RtpTransceiver transceiver : pc.getTransceivers()) {
            MediaStreamTrack track = transceiver.getReceiver().track();
            new StringBuilder("jdoe: getReceiverTrack: ").append(track);
            if (track instanceof VideoTrack) {
                new StringBuilder("jdoe: getRemoteVideoTrack: ").append(track);
                return (VideoTrack) track;
            }
        }
        return null;
    }
    
    /**
     * Maps the configured codec to the name used in SDP rtpmap lines: the three H264 variants all
     * become H264, VP8 and VP9 stay as they are, and any other name falls back to VP8.
     */
    private static String getSdpVideoCodecName(PeerConnectionParameters parameters) {
        new StringBuilder("jdoe: getSdpVideoCodecName ").append(parameters.videoCodec);
        switch (parameters.videoCodec) {
            case VIDEO_CODEC_VP8:
                return VIDEO_CODEC_VP8;
            case VIDEO_CODEC_VP9:
                return VIDEO_CODEC_VP9;
            case VIDEO_CODEC_H264:
            case VIDEO_CODEC_H264_HIGH:
            case VIDEO_CODEC_H264_BASELINE:
                return VIDEO_CODEC_H264;
            default:
                return VIDEO_CODEC_VP8;
        }
    }
    
    /**
     * Concatenates field-trial strings: FlexFEC when enabled, the VP8 hardware-encoder trial
     * always, and the resampling trial when disableWebRtcAGCAndHPF is set. With the defaults from
     * initialize this gives the FlexFEC string followed by the VP8 one.
     */
    private static String getFieldTrials(PeerConnectionParameters peerConnectionParameters) {
        String fieldTrials = "";
        if (peerConnectionParameters.videoFlexfecEnabled) {
            fieldTrials += VIDEO_FLEXFEC_FIELDTRIAL;
        }
        fieldTrials += VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL;
        if (peerConnectionParameters.disableWebRtcAGCAndHPF) {
            fieldTrials += DISABLE_WEBRTC_AGC_FIELDTRIAL;
        }
        return fieldTrials;
    }
    
    @TargetApi(21)
    private void startScreenCapture() {
    }
    
    /**
     * Indirection between a track and a renderer. onFrame and setTarget share the object lock, so
     * once setTarget(null) returns no frame arriving on another thread reaches the old target, and
     * frames arriving while the target is null are dropped.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;
        
        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(frame);
        }
        
        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
    
    /**
     * Cordova calls this when the web view navigates or reloads, and all native state of the
     * plugin is torn down.
     */
    @Override
    public void onReset() {
        super.onReset();
        cleanupInternal();
    }
    
    /**
     * Proxies are detached first so that no frame reaches a renderer being released. Streams and
     * sources are disposed next, then renderers are released, and data channels are closed before
     * their peer connections. The renderer slots are then rebuilt from a fresh layout.
     */
    public void cleanupInternal() {
        activityRunning = false;
        remoteProxyVideoSink.setTarget(null);
        localProxyVideoSink.setTarget(null);
        
        for (int i = 0; i < rtcMediaStreams.size(); ++i)
            rtcMediaStreams.get(rtcMediaStreams.keyAt(i)).dispose();
        rtcMediaStreams.clear();
        for (int i = 0; i < rtcVideoSources.size(); ++i)
            rtcVideoSources.get(rtcVideoSources.keyAt(i)).dispose();
        rtcVideoSources.clear();
        // Capture is stopped before each capturer is disposed, and each source is disposed after
        // its capturer.
        for (int i = 0; i < rtcSourceTrackSinkTuples.size(); ++i) {
            SourceTrackSinkTuple t = rtcSourceTrackSinkTuples.valueAt(i);
            if (t.proxyVideoSink != null)
                t.proxyVideoSink.setTarget(null);
            if (t.videoCapturer != null) {
                try {
                    t.videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.videoCapturer.dispose();
            }
            if (t.videoSource != null)
                t.videoSource.dispose();
            if (t.surfaceTextureHelper != null)
                t.surfaceTextureHelper.dispose();
            if (t.audioSource != null)
                t.audioSource.dispose();
        }
        rtcSourceTrackSinkTuples.clear();
        // Renderer slots become null here and stay null until the rebuild posted by
        // initVideoRendererArray runs on the main thread, so a renderer command reaching a slot in
        // that window finds null.
        for (int i = 0; i < surfaceViewRenderers.length; i++) {
            surfaceViewRenderers[i].release();
            surfaceViewRenderers[i] = null;
        }
        // Detaching the old root layout lets addVideoTrackSrc attach the fresh one, since it
        // attaches a layout only while it has no parent.
        if (rootLayout != null && rootLayout.getParent() != null)
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        initVideoRendererArray();
        // dispose data channels
        for (final Map.Entry<Integer, DataChannel> e : rtcDataChannels.entrySet()) {
        	final DataChannel dc = e.getValue();
            dc.close();
            dc.dispose();
        }
        rtcDataChannels.clear();
        for (int i = 0; i < rtcPeerConnections.size(); ++i) {
            PeerConnection pc = rtcPeerConnections.get(rtcPeerConnections.keyAt(i));
            pc.close();
            pc.dispose();
        }
        rtcPeerConnections.clear();
        
        // Nothing in this method creates a new audio manager, and initialize returns early while a
        // factory exists.
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }
    
    /**
     * Returns the key of the first entry whose value equals the given one, or null if none does.
     * It is a linear scan, and every value in the map has to be non-null because equals is called
     * on it.
     */
    public static <K, T> K getKeyByValue(Map<K, T> map, T value) {
        for (Map.Entry<K, T> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * Turns the iceServers array into library server entries. urls is read as text and parsed
     * again, so an array shows up as a JSONArray and a plain string does not. For an array,
     * username and credential are required; a plain string gets empty credentials. For example
     * {urls:[turn:a, turn:b], username:u, credential:c} yields one server for turn:a with u and c.
     */
    List<PeerConnection.IceServer> iceServersFromArg(JSONObject dArg) throws JSONException {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        JSONArray iceServersArray = dArg.getJSONArray("iceServers");
        for (int i = 0; i < iceServersArray.length(); ++i) {
            JSONObject iceServerObj = iceServersArray.getJSONObject(i);
            Object rawUrls = new JSONTokener(iceServerObj.getString("urls")).nextValue();
            if (rawUrls instanceof JSONArray) {
                JSONArray urls = iceServerObj.getJSONArray("urls");
                iceServers.add(new PeerConnection.IceServer(
                        (String) urls.get(0),  // only the first url is used
                        iceServerObj.getString("username"),
                        iceServerObj.getString("credential")));
            } else {
                iceServers.add(new PeerConnection.IceServer(iceServerObj.getString("urls"), "", ""));
            }
        }
        return iceServers;
    }
    
    /**
     * Converts a constraint object into MediaConstraints. Mandatory pairs come from the mandatory
     * object or, when there is none, from the top-level keys; optional pairs come only from the
     * first element of the optional array. Values are stored as strings, so
     * {mandatory:{maxWidth:640}} gives the pair maxWidth=640.
     */
    MediaConstraints constraintsFromArg(JSONObject dArg) throws JSONException {
        new StringBuilder("jdoe: dArg: ").append(dArg.toString());
        JSONObject dMandatory = dArg.optJSONObject("mandatory");
        if (dMandatory == null) {
            dMandatory = dArg;
        }
        JSONArray aOptional = new JSONArray();
        // A missing or non-array optional key leaves the array empty, so dOptional stays null and
        // no optional pairs are added.
        if (dArg.optJSONArray("optional") != null) {
            aOptional = dArg.getJSONArray("optional");
        }
        JSONObject dOptional = null;
        if (aOptional.length() > 0) {
            dOptional = aOptional.getJSONObject(0);
        }
        new StringBuilder("jdoe: dMandatory: ").append(dMandatory);
        new StringBuilder("jdoe: dOptional: ").append(dOptional);

        MediaConstraints xConstraints = new MediaConstraints();
        if (dMandatory != null) {
            for (Iterator<String> keys = dMandatory.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value;
                // dMandatory may contain boolean or string values
                if (dMandatory.get(key).equals(true)) {
                    value = dMandatory.getBoolean(key) ? "true" : "false";
                } else {
                    value = dMandatory.getString(key);
                }
                xConstraints.mandatory.add(new MediaConstraints.KeyValuePair(key, value));
            }
        }
        if (dOptional != null) {
            for (Iterator<String> keys = dOptional.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value;
                // dOptional may contain boolean or string values
                if (dOptional.get(key).equals(true)) {
                    value = dOptional.getBoolean(key) ? "true" : "false";
                } else {
                    value = dOptional.getString(key);
                }
                xConstraints.optional.add(new MediaConstraints.KeyValuePair(key, value));
            }
        }
        new StringBuilder("jdoe: xConstraints: ").append(xConstraints.toString());
        return xConstraints;
    }
    
    private boolean isVideoCallEnabled() {
        return peerConnectionParameters.videoCallEnabled;
    }
    
    private int lookupSurfaceViewRenderer(int streamId) {
        return -1;
    }
    
    private int lookupStreamIdByPosition(int pinId) {
        int streamId = -1;
        return streamId;
    }
    
    private void releaseSurfaceViewRenderer(int streamId) {
    }
    
    private void useSurfaceViewRendererByPosition(int pinId, int idx) {
        surfaceViewRenderers[idx].setVisibility(View.VISIBLE);
    }

    /**
     * Derives capture size and SDP constraints from the settings: a zero width or height falls
     * back to 1280x720 and a zero frame rate to 30. When audioProcessing is off, the four goog
     * audio constraints are forced to false, and OfferToReceiveVideo follows videoCallEnabled.
     */
    private void createDefaultMediaConstraints() {
        if (isVideoCallEnabled()) {
            videoWidth = peerConnectionParameters.videoWidth;
            videoHeight = peerConnectionParameters.videoHeight;
            videoFps = peerConnectionParameters.videoFps;
            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = HD_VIDEO_WIDTH;
                videoHeight = HD_VIDEO_HEIGHT;
            }
            if (videoFps == 0) {
                videoFps = 30;
            }
            Logging.d(TAG, "Capturing format: " + videoWidth + "x" + videoHeight + "@" + videoFps);
        }
        audioConstraints = new MediaConstraints();
        if (!peerConnectionParameters.audioProcessing) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                Boolean.toString(isVideoCallEnabled())));
    }

    // rtcPeerConnectionNew(pcId, config)
    void rtcPeerConnectionNew(CordovaArgs args, CallbackContext callbackContext) {
        // Creates a connection under the caller's id. Because it is posted like
        // initDefaultSettings, a factory built by an earlier initDefaultSettings call is already
        // in place when it runs. A null config gives an empty server list.
        Runnable setupPeerConnection = () -> {
            try {
                new StringBuilder("jdoe: rtcPeerConnectionNew: id=").append(args.getInt(0));
                Integer pcId = args.getInt(0);
                List<PeerConnection.IceServer> iceServers = new ArrayList<>();
                if (!args.isNull(1)) {
                	iceServers = iceServersFromArg(args.getJSONObject(1));
                }
                new StringBuilder("jdoe: rtcPeerConnectionNew: iceServers=").append(iceServers);
                PeerConnection.RTCConfiguration rtcConfiguration =
                        new PeerConnection.RTCConfiguration(iceServers);
                // do not use tcp candidates
                rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                // bundle all media on one transport
                rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                // require rtcp mux
                rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                // enable continuous gather
                rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                // use ECDSA certificates
                rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;

                // Set DTLS-SRTP mode when loopback is disabled.
                rtcConfiguration.enableDtlsSrtp = !peerConnectionParameters.loopback;

                // Set CPU overuse detection.
                rtcConfiguration.enableCpuOveruseDetection = peerConnectionParameters.enableCpuOveruseDetection;

                // With Unified Plan, media is attached one track at a time, as
                // rtcPeerConnectionAddTrack does with addTrack.
                rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
                // The callback keeps this call's callbackContext, so every later event of the
                // connection reaches the JavaScript callback given to rtcPeerConnectionNew.
                PeerConnection pc = peerConnectionFactory.createPeerConnection(rtcConfiguration,
                        new PeerConnectionCallback(callbackContext));
                rtcPeerConnections.put(pcId, pc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        
        handler.post(setupPeerConnection);
    }
    
    // rtcPeerConnectionCreateOffer(cid, mediaConstraints)
    void rtcPeerConnectionCreateOffer(CordovaArgs args, CallbackContext callbackContext) {
        // A null second argument keeps empty constraints. The offer arrives through
        // SdpObserverImpl with the codec reordering already applied.
        Runnable setupCreateOffer = () -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                MediaConstraints defaultConstraints = new MediaConstraints();
                MediaConstraints sdpConstraints = defaultConstraints;
                if (!args.isNull(1)) {
                    sdpConstraints = constraintsFromArg(args.getJSONObject(1));
                }
                new StringBuilder("jdoe: createOffer: ").append(args);
                new StringBuilder("jdoe: createOffer pc: ").append(pc);
                pc.createOffer(new SdpObserverImpl(callbackContext), sdpConstraints);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(setupCreateOffer);
    }
    void rtcPeerConnectionCreateAnswer(CordovaArgs args, CallbackContext callbackContext) {
        // Same flow as the offer: empty constraints when the second argument is null, and the
        // answer comes back reordered through SdpObserverImpl.
        Runnable setupCreateAnswer = () -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                MediaConstraints defaultConstraints = new MediaConstraints();
                MediaConstraints sdpConstraints = defaultConstraints;
                if (!args.isNull(1)) {
                    sdpConstraints = constraintsFromArg(args.getJSONObject(1));
                }
                new StringBuilder("jdoe: createAnswer: ").append(args);
                pc.createAnswer(new SdpObserverImpl(callbackContext), sdpConstraints);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(setupCreateAnswer);
    }
    
    // rtcPeerConnectionAddIceCandidate(cid, candidateObj)
    void rtcPeerConnectionAddIceCandidate(CordovaArgs args, CallbackContext callbackContext) {
        // The candidate object needs sdpMid, candidate and sdpMLineIndex; a missing key ends the
        // task with a printed JSONException. No result is sent back.
        Runnable rtcAddIceCandidate = () -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                JSONObject candidateObj = args.getJSONObject(1);
                String sdpMid = candidateObj.getString("sdpMid");
                String sdp = candidateObj.getString("candidate");
                int sdpMLineIndex = candidateObj.getInt("sdpMLineIndex");
                pc.addIceCandidate(new IceCandidate(sdpMid, sdpMLineIndex, sdp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(rtcAddIceCandidate);
    }
    
    // rtcPeerConnectionUpdateIce(cid, iceServers, mediaConstraints)
    void rtcPeerConnectionUpdateIce(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                List<PeerConnection.IceServer> iceServers = iceServersFromArg(args.getJSONObject(1));
                MediaConstraints constraints = constraintsFromArg(args.getJSONObject(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    // rtcPeerConnectionCreateDataChannel(cid, dataChannelId, name, dataChannelDict)
    void rtcPeerConnectionCreateDataChannel(CordovaArgs args, CallbackContext callbackContext) {
        // Only keys present in the dictionary override the DataChannel.Init defaults, and
        // maxRetransmitTime from JavaScript sets maxRetransmitTimeMs. The channel is stored under
        // the caller's id, which dataChannelSend and the datachannel event use.
        Runnable rtcCreateDataChannel = () -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                int id = args.getInt(1);
                String name = args.getString(2);
                JSONObject dataChanDict = args.getJSONObject(3);
                DataChannel.Init dcInit = new DataChannel.Init();
                if (dataChanDict.has("ordered")) {
                    dcInit.ordered = dataChanDict.getBoolean("ordered");
                }
                if (dataChanDict.has("maxRetransmitTime")) {
                    dcInit.maxRetransmitTimeMs = dataChanDict.getInt("maxRetransmitTime");
                }
                if (dataChanDict.has("maxRetransmits")) {
                    dcInit.maxRetransmits = dataChanDict.getInt("maxRetransmits");
                }
                if (dataChanDict.has("negotiated")) {
                    dcInit.negotiated = dataChanDict.getBoolean("negotiated");
                }
                if (dataChanDict.has("id")) {
                    dcInit.id = dataChanDict.getInt("id");
                }
                if (dataChanDict.has("protocol")) {
                    dcInit.protocol = dataChanDict.getString("protocol");
                }

                DataChannel dc = pc.createDataChannel(name, dcInit);
                // The observer is registered before the channel is stored, so its state changes
                // are reported on this call's callback.
                dc.registerObserver(new DataChannelCallback(dc, callbackContext));
                rtcDataChannels.put(id, dc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(rtcCreateDataChannel);
    }
    
    // rtcPeerConnectionSetLocalDescription(cid, sdpDesc)
    void rtcPeerConnectionSetLocalDescription(CordovaArgs args, CallbackContext callbackContext) {
        // The description is applied as given, since the codec reordering happened when it was
        // created. The type string is upper-cased to match the enum, so offer becomes OFFER.
        Runnable rtcSetLocalDescription = () -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                JSONObject sdpDesc = args.getJSONObject(1);
                SessionDescription localSessionDescription = new SessionDescription(
                        SessionDescription.Type.valueOf(sdpDesc.getString("type").toUpperCase()),
                        sdpDesc.getString("sdp"));
                new StringBuilder("jdoe: setLocalDescription").append(sdpDesc.getString("sdp"));
                pc.setLocalDescription(new SdpObserverImpl(callbackContext), localSessionDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(rtcSetLocalDescription);
    }
    
    // rtcPeerConnectionSetRemoteDescription(cid, sdpDesc)
    void rtcPeerConnectionSetRemoteDescription(CordovaArgs args, CallbackContext callbackContext) {
        // Unlike the local path, the remote SDP is reordered here before it is applied, and an
        // opus maxaveragebitrate is added when audioStartBitrate is positive; with the default of
        // 300 that is 300000 bits per second.
        Runnable rtcSetRemoteDescription = () -> {
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                JSONObject sdpObj = args.getJSONObject(1);
                String sdp = sdpObj.getString("sdp");
                if (preferIsac) {
                    sdp = preferCodec(sdp, AUDIO_CODEC_ISAC, true);
                }
                if (isVideoCallEnabled()) {
                    sdp = preferCodec(sdp, getSdpVideoCodecName(peerConnectionParameters), false);
                }
    
                if (peerConnectionParameters.audioStartBitrate > 0) {
                    sdp = setStartBitrate(AUDIO_CODEC_OPUS, false, sdp,
                            peerConnectionParameters.audioStartBitrate);
                }

                SessionDescription remoteSessionDescription = new SessionDescription(
                        SessionDescription.Type.valueOf(sdpObj.getString("type").toUpperCase()), sdp);
                pc.setRemoteDescription(new SdpObserverImpl(callbackContext),
                        remoteSessionDescription);
            } catch (Exception e) {
                // Every exception lands here, so a bad type or malformed SDP is printed and
                // reported as an error result.
                e.printStackTrace();
                callbackContext.error(e.toString());
            }
        };
        handler.post(rtcSetRemoteDescription);
    }
    
    // rtcPeerConnectionAddTrack(cid, trackId)
    void rtcPeerConnectionAddTrack(CordovaArgs args, CallbackContext callbackContext) {
        // The track is looked up by plugin track id and added to the connection with no stream
        // ids.
        Runnable rtcAddTrack = () -> {
            try {
                Integer peerConnectionId = args.getInt(0);
                Integer trackId = args.getInt(1);
                new StringBuilder("jdoe: rtcPeerConnectionAddTrack ").append(trackId);
                PeerConnection pc = rtcPeerConnections.get(peerConnectionId);
                MediaStreamTrack track = rtcSourceTrackSinkTuples.get(trackId).mediaStreamTrack;
                pc.addTrack(track);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(rtcAddTrack);
    }
    
    void rtcPeerConnectionClose(CordovaArgs args, CallbackContext callbackContext) {
        // Disposes the connection and drops its id; an unknown id does nothing.
        Runnable rtcClosePeerConnection = () -> {
            try {
                int pcId = args.getInt(0);
                PeerConnection pc = rtcPeerConnections.get(pcId);
            
                if (pc != null) {
                    new StringBuilder("Closing PeerConnection:").append(pc);
                    pc.dispose();
                    rtcPeerConnections.remove(pcId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        handler.post(rtcClosePeerConnection);
        
    }
    
    // rtcPeerConnectionGetStats(cid)
    void rtcPeerConnectionGetStats(CordovaArgs args, CallbackContext callbackContext) {
        // Uses the callback-based stats call with no track selector, so the reports cover the
        // whole connection. Each report becomes {reportId, type, timestamp, values} with values
        // keyed by stat name, and the array is sent once without keeping the callback.
        handler.post(() -> {
            try {
                rtcPeerConnections.get(args.getInt(0)).getStats(new StatsObserver() {
                    @Override
                    public void onComplete(StatsReport[] reports) {
                        try {
                            JSONArray jReports = new JSONArray();
                            for (final StatsReport r : reports) {
                                JSONObject jr = new JSONObject();
                                JSONObject values = new JSONObject();
                                for (final StatsReport.Value v : r.values)
                                    values.put(v.name, v.value);
                                jr.put("reportId", r.id);
                                jr.put("type", r.type);
                                jr.put("timestamp", r.timestamp);
                                jr.put("values", values);
                                jReports.put(jr);
                            }
                            PluginResult result = new PluginResult(PluginResult.Status.OK, jReports);
                            callbackContext.sendPluginResult(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Shows a track in a renderer slot. A non-video track returns without any result.
     */
    void addVideoTrackSrc(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int trackId = args.getInt(0);
                int position = args.getInt(1);

    	        new StringBuilder("jdoe: addVideoTrackSrc: ").append(trackId).append(" position:").append(position);
                                
                MediaStreamTrack mediaStreamTrack = rtcSourceTrackSinkTuples.get(trackId).mediaStreamTrack;
                if (!(mediaStreamTrack instanceof VideoTrack))
                    return;
    
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Attach the video layout behind the web view on first use.
                        if (rootLayout.getParent() == null) {
                            // The layout is added to the activity's root view, then the root's
                            // first child, present before the layout was added, is brought in
                            // front of it, and the web view background is made transparent so the
                            // video drawn behind shows through the page.
                            ViewGroup parentView = (ViewGroup) webView.getView().getRootView();
                            parentView.addView(rootLayout);
                            parentView.getChildAt(0).bringToFront();
                            parentView.requestLayout();
                            webView.getView().setBackgroundColor(0x00000000);
                        }
                        // updateTrackToPosition posts again to the UI thread, so the routing
                        // happens in a later UI pass.
                        updateTrackToPosition(trackId, position);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Hides the slot first, then releases the capture side of the track and forgets its id; an
     * unknown track id still hides the slot. The proxy target is cleared so no later frame reaches
     * the renderer, and the track itself is only dereferenced.
     */
    void removeTrackSrc(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int trackId = args.getInt(0);
                int position = args.getInt(1);
                SourceTrackSinkTuple t = rtcSourceTrackSinkTuples.get(trackId);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        surfaceViewRenderers[position].setVisibility(View.GONE);
                    }
                });
                
                if (t == null)
                    return;
                if (t.videoCapturer != null) {
                    try {
                        t.videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    t.videoCapturer.dispose();
                    t.videoCapturer = null;
                }
                if (t.videoSource != null) {
                    t.videoSource.dispose();
                    t.videoSource = null;
                }
                if (t.surfaceTextureHelper != null) {
                    t.surfaceTextureHelper.dispose();
                    t.surfaceTextureHelper = null;
                }
                if (t.audioSource != null) {
                    t.audioSource.dispose();
                    t.audioSource = null;
                }
                if (t.mediaStreamTrack != null) {
                    t.mediaStreamTrack = null;
                }
                if (t.proxyVideoSink != null) {
                    t.proxyVideoSink.setTarget(null);
                    t.proxyVideoSink = null;
                }
                rtcSourceTrackSinkTuples.remove(trackId);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Moves slot positon to the given percentages of its parent; setPosition runs on the plugin
     * thread and the relayout on the UI thread. For example {x:0, y:50, width:100, height:50} puts
     * the slot in the lower half.
     */
    void setFrameLayout(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int positon = args.getInt(0);
                JSONObject jLayout = args.getJSONObject(1);
                if (percentFrameLayouts[positon] != null) {
                    percentFrameLayouts[positon].setPosition(jLayout.getInt("x"), jLayout.getInt("y"), jLayout.getInt("width"), jLayout.getInt("height"));
                }
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        percentFrameLayouts[positon].requestLayout();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    void setShareScreen(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int positon = args.getInt(0); 
                float scale = args.getInt(1); 
                boolean isLandScrape = args.getBoolean(2); 

                // Scale is given in tenths; center the enlarged layout.
                if (surfaceViewRenderers[positon] != null) {
                    // The division is done in float, and the argument is read as an int, so only
                    // whole tenths arrive. For 20 the factor is 2.0, giving x and y of -50 and
                    // width and height of 200 percent, so the view is twice the parent size and
                    // centered on it; 10 restores 0, 0, 100, 100.
                    scale /= 10;
                    percentFrameLayouts[positon].setPosition((int)(-(scale - 1) / 2 * 100), (int)(-(scale - 1) / 2 * 100), (int)(scale * 100), (int)(scale * 100));
                }
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        percentFrameLayouts[positon].requestLayout();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }            
    
    /**
     * Shifts slot positon by position pixels along x or y, as named by the third argument; any
     * other direction changes nothing but still requests a layout.
     */
    void setShareScreenPath(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int positon = args.getInt(0); 
                int position = args.getInt(1); 
                String direction = args.getString(2); 

                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (surfaceViewRenderers[positon] != null) {
                            if (direction.equals("y"))
                                surfaceViewRenderers[positon].setTranslationY(position);
                            if (direction.equals("x"))
                                surfaceViewRenderers[positon].setTranslationX(position);
                        }
                        percentFrameLayouts[positon].requestLayout();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }            

    /**
     * Switches between cameras only for camera capturers and only while video calls are enabled.
     * Every exception, an unknown track id included, is printed, and no completion handler is
     * passed to the capturer.
     */
    void switchCamera(CordovaArgs args, CallbackContext callbackContext) { 
        handler.post(() -> {
            try {
                int trackId = args.getInt(0); 
                VideoCapturer videoCapturer = rtcSourceTrackSinkTuples.get(trackId).videoCapturer;
                if (videoCapturer instanceof CameraVideoCapturer) {
                    if (!isVideoCallEnabled()) {
                        return;
                    }
                    ((CameraVideoCapturer) videoCapturer).switchCamera(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Rebinds a track to another slot through the same path addVideoTrackSrc uses, but without
     * attaching the layout.
     */
    void setVideoTrackPosition(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int trackId = args.getInt(0);
                int position = args.getInt(1);
    	        new StringBuilder("jdoe: update track: ").append(trackId)
                        .append(" to postion: ").append(position);
                updateTrackToPosition(trackId, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Scaling codes: 0 is fit, 1 is fill, 2 is balanced; any other code leaves the slot as it is.
     */
    void setVideoSinkScaleType(CordovaArgs args, CallbackContext callbackContext ) {
        handler.post(() -> {
            try {
                int position = args.getInt(0);
                int scalingType = args.getInt(1);
    	        new StringBuilder("jdoe: setVideoSinkScaleType: ").append(position)
                        .append(" scalingType: ").append(scalingType);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (scalingType == 0) {
                            surfaceViewRenderers[position].setScalingType
                                    (RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        } else if (scalingType == 1) {
                            surfaceViewRenderers[position].setScalingType
                                    (RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                        } else if (scalingType == 2) {
                            surfaceViewRenderers[position].setScalingType
                                    (RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden slot takes no space in its layout.
     */
    void setVideoSinkVisibility(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                int position = args.getInt(0);
                boolean visible = args.getBoolean(1);
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new StringBuilder("jdoe: setVideoSinkVisibility: ").append(position)
                                .append(" visible: ").append(visible);
                        if (visible) {
                            surfaceViewRenderers[position].setVisibility(View.VISIBLE);
                        } else {
                            surfaceViewRenderers[position].setVisibility(View.GONE);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Answers true, so the camera1 enumerator is built for texture capture and the camera2 branch
     * of createVideoCapturer always goes on to open a camera.
     */
    private boolean captureToTexture() {
        return true;
    }
    
    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(appContext);
    }
    
    /**
     * Chooses screen capture when enabled, else camera2 where the device supports it, else
     * camera1. A camera that cannot be opened is passed to reportError, and createVideoTrack then
     * creates no track.
     */
    private VideoCapturer createVideoCapturer() 
    {
        final VideoCapturer videoCapturer;
        
        if (screencaptureEnabled) {
            return createScreenCapturer();
        } else if (useCamera2()) {
            if (!captureToTexture()) {
                return null;
            }
    
            Logging.d(TAG, "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(appContext));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }
        
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }
    
    private void onAudioManagerDevicesChanged(
            final WebRTCAudioManager.AudioDevice device, final Set<WebRTCAudioManager.AudioDevice> availableDevices) {
        new StringBuilder("onAudioManagerDevicesChanged: ").append(availableDevices).append(", selected: ").append(device);
    }
    
    private void disconnect() {
        activityRunning = false;
        remoteProxyVideoSink.setTarget(null);
        localProxyVideoSink.setTarget(null);
        if (videoFileRenderer != null) {
            videoFileRenderer.release();
            videoFileRenderer = null;
        }
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }
    
    private void logAndToast(String msg) {
        if (logToast != null) {
            logToast.cancel();
        }
    }
    
    /**
     * Sets isError on the UI thread; once set it stays set until initialize clears it.
     */
    private void reportError(final String description) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!isError) {
                    isError = true;
                }
            }
        });
    }
    
    /**
     * Prefers the first front-facing camera that yields a capturer, then the first other camera
     * that does, and returns null when none opens. No camera events handler is passed.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();    
        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
        
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
    
        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        
        return null;
    }

    /**
     * Builds a screen capturer from the stored media projection permission result; if the
     * projection stops later, an error is reported.
     */
    @TargetApi(21)
    private VideoCapturer createScreenCapturer() {
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                reportError("User revoked permission to capture the screen.");
            }
        });
    }
        
    // Applies the given settings to the peer connection parameters, then creates the factory.
    void initDefaultSettings(CordovaArgs args, CallbackContext callbackContext) {
        // Applies each known key to peerConnectionParameters and ignores the rest. A value of the
        // wrong type stops the loop with a printed exception, yet the factory is still rebuilt
        // from whatever was applied, because creation sits after the catch. Each call replaces
        // peerConnectionFactory, which later connection and media commands look up when they run.
        handler.post(() -> {
            try {
                new StringBuilder("jdoe: intDefaultSettings : ").append(args);
                JSONObject o = args.getJSONObject(0);
                if (o != null) {
                    for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        switch (key) {
                            case "videoCallEnabled":
                            	peerConnectionParameters.videoCallEnabled = o.getBoolean(key);
                            	break;
                            case "loopback":
                                peerConnectionParameters.loopback = o.getBoolean(key);
                                break;
                            case "tracing":
                                peerConnectionParameters.tracing = o.getBoolean(key);
                                break;
                            case "videoWidth":
                                peerConnectionParameters.videoWidth = o.getInt(key);
                                break;
                            case "videoHeight":
                                peerConnectionParameters.videoHeight = o.getInt(key);
                                break;
                            case "videoFps":
                                peerConnectionParameters.videoFps = o.getInt(key);
                                break;
                            case "videoMaxBitrate":
                                peerConnectionParameters.videoMaxBitrate = o.getInt(key);
                                break;
                            case "videoCodec":
                                peerConnectionParameters.videoCodec = o.getString(key);
                                break;
                            case "videoCodecHwAcceleration":
                                peerConnectionParameters.videoCodecHwAcceleration = o.getBoolean(key);
                                break;
                            case "videoFlexfecEnabled":
                                peerConnectionParameters.videoFlexfecEnabled = o.getBoolean(key);
                                break;
                            case "audioStartBitrate":
                                peerConnectionParameters.audioStartBitrate = o.getInt(key);
                                break;
                            case "audioCodec":
                                peerConnectionParameters.audioCodec = o.getString(key);
                                break;
                            case "audioProcessing":
                                peerConnectionParameters.audioProcessing = o.getBoolean(key);
                                break;
                            case "aecDump":
                                peerConnectionParameters.aecDump = o.getBoolean(key);
                                break;
                            case "saveInputAudioToFile":
                                peerConnectionParameters.saveInputAudioToFile = o.getBoolean(key);
                                break;
                            case "useOpenSLES":
                                peerConnectionParameters.useOpenSLES = o.getBoolean(key);
                                break;
                            case "disableBuiltInAEC":
                                peerConnectionParameters.disableBuiltInAEC = o.getBoolean(key);
                                break;
                            case "disableBuiltInAGC":
                                peerConnectionParameters.disableBuiltInAGC = o.getBoolean(key);
                                break;
                            case "disableBuiltInNS":
                                peerConnectionParameters.disableBuiltInNS = o.getBoolean(key);
                                break;
                            case "disableWebRtcAGCAndHPF":
                                peerConnectionParameters.disableWebRtcAGCAndHPF = o.getBoolean(key);
                                break;
                            case "enableRtcEventLog":
                                peerConnectionParameters.enableRtcEventLog = o.getBoolean(key);
                                break;
                            case "useLegacyAudioDevice":
                                peerConnectionParameters.useLegacyAudioDevice = o.getBoolean(key);
                                break;
                            case "enableCpuOveruseDetection":
                                peerConnectionParameters.enableCpuOveruseDetection = o.getBoolean(key);
                                break;

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // In loopback, a networkIgnoreMask of 0 ignores no network type.
            if (peerConnectionParameters.loopback) {
                options.networkIgnoreMask = 0;
            }
            peerConnectionFactory = createPeerConnectionFactory(options);
        });
    }
    
    /**
     * Forces fill scaling on slot pin. The renderer reference is read on the plugin thread and
     * used on the UI thread, and a null slot is skipped.
     */
    void switchVideoScalingi(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                int pin = args.getInt(0);
                RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                final SurfaceViewRenderer renderer = surfaceViewRenderers[pin];
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (renderer != null) {
                            renderer.setScalingType(scalingType);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });   
    }
    
    /**
     * The track is cast to AudioTrack, so the id has to name an audio track; the enabled flag is
     * set on the UI thread.
     */
    void setAudioEnabled(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                int trackId = args.getInt(0); 
                boolean enabled = args.getBoolean(1);
                final AudioTrack audioTrack = (AudioTrack) rtcSourceTrackSinkTuples.get(trackId).mediaStreamTrack;
            
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new StringBuilder("jdoe: setAudioEnabled: ").append(trackId)
                                .append(" enabled: ").append(enabled);
                        
                        audioTrack.setEnabled(enabled);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });   
    }
    
    /**
     * The new name is read the next time an SDP is created or a remote SDP is applied; the H264
     * high profile flag of the encoder factory follows it only when initDefaultSettings next
     * builds a factory.
     */
    void setPreferVideoCodec(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                String videoCodec = args.getString(0);
                peerConnectionParameters.videoCodec = videoCodec;
            } catch (JSONException e) {
                e.printStackTrace();
            }
         });   
    }
                
    /**
     * Caps the bitrate of the connection's video sender; with several video senders the last one
     * found wins. bandwidth is in kbps, so 500 sets maxBitrateBps to 500000, while 0 clears the
     * cap by setting null. An unknown id, no video sender or no encodings leave things as they
     * are, and no result is sent.
     */
    void rtcSetVideoBandwidth(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                PeerConnection pc = rtcPeerConnections.get(args.getInt(0));
                int bandwidth = args.getInt(1);
                if (pc == null) {
                    return;
                }
                        
                RtpSender videoSender = null;
                for (RtpSender sender : pc.getSenders()) {
                    if (sender.track() != null && sender.track().kind().equals(VIDEO_TRACK_TYPE))
                        videoSender = sender;
                }
                if (videoSender == null) {
                    return;
                }
                RtpParameters rtpParameters = videoSender.getParameters();
                if (rtpParameters.encodings.size() == 0)
                    return;
                for (RtpParameters.Encoding parm : rtpParameters.encodings) {
                    parm.maxBitrateBps = (bandwidth == 0) ? null : new Integer(bandwidth * 1000);
                }
                videoSender.setParameters(rtpParameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });   
    }
    
    /**
     * Sets audioProcessing, which createDefaultMediaConstraints reads to decide whether the four
     * goog audio constraints are forced off.
     */
    void setAudioProcess(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                peerConnectionParameters.audioProcessing = args.getBoolean(0);
                new StringBuilder("jdoe: setAudioProcess: ").append(peerConnectionParameters.audioProcessing);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        });   
    }
    
    /**
     * Inverts the flag: true means hardware processing, so audioProcess becomes false, the
     * built-in AEC, AGC and NS stay enabled, the resampling trial is dropped and the Java audio
     * module is used. These settings reach the audio stack only when initDefaultSettings next
     * builds a factory.
     */
    void setHardwareAudioProcess(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                audioProcess = !args.getBoolean(0);
                peerConnectionParameters.disableBuiltInAEC = audioProcess;
                peerConnectionParameters.disableBuiltInAGC = audioProcess;
                peerConnectionParameters.disableBuiltInNS = audioProcess;
                peerConnectionParameters.disableWebRtcAGCAndHPF = audioProcess;
                peerConnectionParameters.useLegacyAudioDevice = audioProcess;
                new StringBuilder("jdoe: setHardwareAudioProcess: ").append(audioProcess);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        });   
    }
    
    void setCaptureToTexture(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {  
            try {
                captureToTexture = args.getBoolean(0);
                new StringBuilder("jdoe: captureToTexture: ").append(captureToTexture);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        });   
    }
        
    /**
     * Creates local media from a getUserMedia-style constraint object: video or audio may be true
     * for default constraints or an object for constraintsFromArg, and false or absent creates
     * nothing for that kind. The single success reply holds a new stream id and one track object
     * per kind, empty when that kind was not created; with no earlier tracks, asking for both
     * gives videoTracks trackId 1 and audioTracks trackId 2.
     */
    void getUserMedia(CordovaArgs args, CallbackContext callbackContext) { 
        handler.post(() -> {
            try {
                JSONObject dConstraint = args.getJSONObject(0);
                new StringBuilder("jdoe: dConstraint: ").append(dConstraint.toString());
                
                MediaStream stream = peerConnectionFactory.createLocalMediaStream("webrtc");
                int videoTrackId = 0;
                int audioTrackId = 0;

                if (dConstraint.has("video")) {
                    MediaConstraints videoConstraints = new MediaConstraints();
                    JSONObject jsonVideo = dConstraint.optJSONObject("video");
                    // optBoolean reads false for a missing or non-boolean value, so video:false
                    // creates no video track.
                    if (jsonVideo == null && dConstraint.optBoolean("video")) {
                        videoTrackId = createVideoTrack(stream, videoConstraints);
                    } else if (jsonVideo != null) {
                        videoConstraints = constraintsFromArg(jsonVideo);
                        new StringBuilder("jdoe: dConstraint111: ").append(videoConstraints.toString());
                        videoTrackId = createVideoTrack(stream, videoConstraints);
                    }
                }
                if (dConstraint.has("audio")) {
                    MediaConstraints audioConstraints = new MediaConstraints();
                    JSONObject jsonAudio = dConstraint.optJSONObject("audio");
                    if (jsonAudio == null && dConstraint.optBoolean("audio")) {
                        audioTrackId = createAudioTrack(stream, audioConstraints);
                    } else if (jsonAudio != null) {
                        audioConstraints = constraintsFromArg(jsonAudio);
                        audioTrackId = createAudioTrack(stream, audioConstraints);
                    }
                       
                }
                // The stream is registered with the same counter as remote streams, so its id
                // never collides with theirs.
                latestMediaStreamId++;
                rtcMediaStreams.put(latestMediaStreamId, stream);
                new StringBuilder("jdoe: getUserMedia: ").append(latestMediaStreamId);
                                
                JSONObject videoTracks = new JSONObject();
                if (videoTrackId != 0) {
                    VideoTrack track = (VideoTrack) rtcSourceTrackSinkTuples.get(videoTrackId).mediaStreamTrack;
                    videoTracks.put("trackId", videoTrackId);
                    videoTracks.put("kind", track.kind());
                    videoTracks.put("enabled", true);
                    videoTracks.put("muted", false);
                }           
                JSONObject audioTracks = new JSONObject();
                if (audioTrackId != 0) {
                    AudioTrack track = (AudioTrack) rtcSourceTrackSinkTuples.get(audioTrackId).mediaStreamTrack;
                    audioTracks.put("trackId", audioTrackId);
                    audioTracks.put("kind", track.kind());
                    audioTracks.put("enabled", true);
                    audioTracks.put("muted", false);
                }
                JSONObject mediaStream = new JSONObject();
                mediaStream.put("id", latestMediaStreamId);
                mediaStream.put("audioTracks", audioTracks);
                mediaStream.put("videoTracks", videoTracks);
                callbackContext.success(mediaStream);
            } catch (JSONException e) {
                e.printStackTrace();
            }    
        });
    } 

    /**
     * maxWidth, maxHeight and maxFrameRate among the mandatory pairs overwrite the plugin-wide
     * capture fields, so the values carry over into later calls that omit them. A non-numeric
     * value throws NumberFormatException.
     */
    int createVideoTrack(MediaStream mediaStream, MediaConstraints mediaConstraints) {
        new StringBuilder("jdoe: Camera constraints: ").append(mediaConstraints.toString());
        for (MediaConstraints.KeyValuePair pair : mediaConstraints.mandatory) {
            if (pair.getKey().equals("maxWidth")) {
                videoWidth = Integer.valueOf(pair.getValue());
            } else if (pair.getKey().equals("maxHeight")) {
                videoHeight = Integer.valueOf(pair.getValue());
            } else if (pair.getKey().equals("maxFrameRate")) {
                videoFps = Integer.valueOf(pair.getValue());
            }
        }
        
        // Without a capturer no track is created and 0 is returned, which getUserMedia reads as no
        // video track.
        VideoCapturer videoCapturer = createVideoCapturer();                
        if (videoCapturer == null)
            return 0;
        // The capturer is initialized with the texture helper and the source's observer before
        // startCapture, as the capturer requires, and the track is created on the source
        // afterwards.
        SurfaceTextureHelper surfaceTextureHelper =
                SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        VideoSource videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
        videoCapturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
        new StringBuilder("jdoe: sartCapture: ").append(videoWidth).append("x").append(videoHeight).append("@").append(videoFps);
        videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
        VideoTrack videoTrack = peerConnectionFactory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        latestMediaStreamTrackId++;
        rtcSourceTrackSinkTuples.put(latestMediaStreamTrackId, new SourceTrackSinkTuple(videoCapturer, videoSource, surfaceTextureHelper, null, videoTrack, new ProxyVideoSink()));
        new StringBuilder("jdoe: createVideoVideoTrack ").append(latestMediaStreamTrackId);
        return latestMediaStreamTrackId;
    }

    /**
     * Creates an audio track on a new source built with the given constraints, records both under
     * the next track id and enables the track according to enableAudio, which starts true.
     */
    int createAudioTrack(MediaStream mediaStream, MediaConstraints mediaConstraints) {
    	AudioSource audioSource = peerConnectionFactory.createAudioSource(mediaConstraints);
        AudioTrack audioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        latestMediaStreamTrackId++;
        rtcSourceTrackSinkTuples.put(latestMediaStreamTrackId, new SourceTrackSinkTuple(null, null, null, audioSource, audioTrack, null));
        audioTrack.setEnabled(enableAudio);
        new StringBuilder("jdoe: createAudioTrack").append(latestMediaStreamTrackId);
        return latestMediaStreamTrackId;
    }
    
    /**
     * Points the track's proxy at the renderer in slot position on the UI thread and makes the
     * slot visible. A proxy has a single target, so moving a track to a new slot stops it drawing
     * in the old one. Unknown ids and non-video tracks are ignored.
     */
    private void updateTrackToPosition(final int trackId, final int position) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                new StringBuilder("jdoe: position::").append(position).append(" trackId::").append(trackId);
                SourceTrackSinkTuple sourceTrackSinkTuple = rtcSourceTrackSinkTuples.get(trackId);
                if (sourceTrackSinkTuple == null
                        || !(sourceTrackSinkTuple.mediaStreamTrack instanceof VideoTrack))
                    return;
                ((VideoTrack)sourceTrackSinkTuple.mediaStreamTrack).setEnabled(true);
                new StringBuilder("jdoe: setTarget: ").append(position);
                sourceTrackSinkTuple.proxyVideoSink.setTarget(surfaceViewRenderers[position]);
                surfaceViewRenderers[position].setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Attaches the renderer directly as a sink of the stream's first video track, bypassing the
     * proxies, so clearing proxy targets does not detach it.
     */
    private void updateVideoViewToPosition(final int streamId, final int position) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                new StringBuilder("jdoe: position::").append(position).append(" streamId::").append(streamId);
                VideoTrack videoTrack = rtcMediaStreams.get(streamId).videoTracks.get(0);
                SurfaceViewRenderer sId = surfaceViewRenderers[position];
                surfaceViewRenderers[position].setVisibility(View.VISIBLE); 
                videoTrack.setEnabled(true);
                videoTrack.addSink(sId);
            }
        });
    }

    /**
     * Sends the bytes as one binary message on the channel stored under the caller's id; no result
     * is sent back.
     */
    void dataChannelSend(CordovaArgs args, CallbackContext callbackContext) {
        handler.post(() -> {
            try {
                DataChannel dc = rtcDataChannels.get(args.getInt(0));
                byte[] buffer = args.getArrayBuffer(1);
                
                dc.send(new DataChannel.Buffer(ByteBuffer.wrap(buffer), true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }      
        
    /**
     * Routes each action name to its handler, which posts the work and returns at once, so results
     * arrive later on the callback. Known actions return true and any other goes to the base
     * class. The action setHardwareAudioEnabled is served by setHardwareAudioProcess.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
    	if (action.equals("rtcPeerConnectionNew")) {
            rtcPeerConnectionNew(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionCreateOffer")) {
            rtcPeerConnectionCreateOffer(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionCreateAnswer")) {
            rtcPeerConnectionCreateAnswer(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionAddIceCandidate")) {
            rtcPeerConnectionAddIceCandidate(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionUpdateIce")) {
            rtcPeerConnectionUpdateIce(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionCreateDataChannel")) {
            rtcPeerConnectionCreateDataChannel(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionSetLocalDescription")) {
            rtcPeerConnectionSetLocalDescription(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionSetRemoteDescription")) {
            rtcPeerConnectionSetRemoteDescription(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionAddTrack")) {
            rtcPeerConnectionAddTrack(args, callbackContext);
        } else if (action.equals("rtcSetVideoBandwidth")) {
            rtcSetVideoBandwidth(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionClose")) {
            rtcPeerConnectionClose(args, callbackContext);
        } else if (action.equals("rtcPeerConnectionGetStats")) {
            rtcPeerConnectionGetStats(args, callbackContext);
        } else if (action.equals("addVideoTrackSrc")) {
            addVideoTrackSrc(args, callbackContext);
        } else if (action.equals("removeTrackSrc")) {
            removeTrackSrc(args, callbackContext);
        } else if (action.equals("setFrameLayout")) {
            setFrameLayout(args, callbackContext);
        } else if (action.equals("setVideoTrackPosition")) {
            setVideoTrackPosition(args, callbackContext);
        } else if (action.equals("setVideoSinkScaleType")) {
            setVideoSinkScaleType(args, callbackContext);
        } else if (action.equals("setVideoSinkVisibility")) {
            setVideoSinkVisibility(args, callbackContext);
        } else if (action.equals("initDefaultSettings")) {
            initDefaultSettings(args, callbackContext);
        } else if (action.equals("switchCamera")) {
            switchCamera(args, callbackContext);
        } else if (action.equals("setAudioEnabled")) {
            setAudioEnabled(args, callbackContext);
        } else if (action.equals("setHardwareAudioEnabled")) {
            setHardwareAudioProcess(args, callbackContext);
        } else if (action.equals("setPreferVideoCodec")) {
            setPreferVideoCodec(args, callbackContext);
        } else if (action.equals("setAudioProcess")) {
                setAudioProcess(args, callbackContext);
        } else if (action.equals("setCaptureToTexture")) {
            setCaptureToTexture (args, callbackContext);
        } else if (action.equals("getUserMedia")) {
            getUserMedia(args, callbackContext);
        } else if (action.equals("dataChannelSend")) {
            dataChannelSend(args, callbackContext);
        } else if (action.equals("setShareScreen")) {
            setShareScreen(args, callbackContext);
        } else if (action.equals("setShareScreenPath")) {
            setShareScreenPath(args, callbackContext);
        } else {
            return super.execute(action, args, callbackContext);
        }
        return true;
    }
}
