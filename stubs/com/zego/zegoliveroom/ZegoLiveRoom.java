/* Stand-in for the Zego audio room SDK, which no registry here serves: rooms, users and custom commands kept in this process; no audio is carried. */
package com.zego.zegoliveroom;

import com.zego.zegoliveroom.entity.ZegoExtPrepSet;

public class ZegoLiveRoom {
    static String userId;
    static String userName;
    private static boolean testEnv;

    public static String version() {
        return "stand-in";
    }

    public static String version2() {
        return "stand-in";
    }

    public static void setTestEnv(boolean test) {
        testEnv = test;
    }

    public static void setVerbose(boolean verbose) {
    }

    public static void uploadLog() {
    }

    public static int getMaxPlayChannelCount() {
        return 12;
    }

    public static void enableAudioPrep(boolean enable) {
    }

    public static void enableAudioPrep2(boolean enable, ZegoExtPrepSet extPrepSet) {
    }

    public static boolean setUser(String id, String name) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        userId = id;
        userName = name;
        return true;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static boolean setAudioDevice(int audioDeviceType, String deviceID) {
        return true;
    }
}
