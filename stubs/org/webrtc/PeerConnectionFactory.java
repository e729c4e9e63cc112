/* Stand-in for the WebRTC Android library (org.webrtc, old VideoRenderer API), which no registry here serves: a device and renderer stand-in with the members the call screens call; no media engine. */
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
    }

    public PeerConnectionFactory(Options options) {
    }

    public static void initializeInternalTracer() {
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
    }

    public static boolean initializeAndroidGlobals(Context context, boolean videoHwAcceleration) {
        return true;
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public void dispose() {
    }
}
