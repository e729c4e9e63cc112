/* Stand-in for the WebRTC Android library (org.webrtc, old VideoRenderer API), which no registry here serves: a device and renderer stand-in with the members the call screens call; no media engine. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class CameraEnumerationAndroid {
    public static class CaptureFormat {
        public final int width;
        public final int height;

        public CaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /** The one camera the stand-in device has: a front camera with a few common sizes. */
    static final String[] DEVICES = {"Camera 1, Facing front"};

    static List<CaptureFormat> formats() {
        List<CaptureFormat> list = new ArrayList<>();
        list.add(new CaptureFormat(1280, 720));
        list.add(new CaptureFormat(640, 480));
        list.add(new CaptureFormat(480, 480));
        list.add(new CaptureFormat(320, 240));
        return list;
    }
}
