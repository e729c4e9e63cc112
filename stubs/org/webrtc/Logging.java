/* Stand-in for the WebRTC Android library (org.webrtc, old VideoRenderer API), which no registry here serves: a device and renderer stand-in with the members the call screens call; no media engine. */
package org.webrtc;

import android.util.Log;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_NONE, TRACE_STATEINFO, TRACE_WARNING, TRACE_ERROR, TRACE_CRITICAL, TRACE_ALL }

    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    public static void enableTracing(String path, EnumSet<TraceLevel> levels) {
    }

    public static void enableLogToDebugOutput(Severity severity) {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
