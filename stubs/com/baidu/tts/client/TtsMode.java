/* Stand-in for the Baidu speech-synthesis SDK (vendor SDK): online only, or online with offline fallback. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
