package com.ixlavik.intelligenceportal.utils;

public final class VoiceItem {
    private String text;

    /**
     * 语音文件路径
     */
    private String path;

    private boolean played;

    /**
     * ID
     */
    private String id;

    public VoiceItem() {
        path = null;
        text = null;
        played = false;
    }

    /**
     * get file path
     * 
     * @return String path
     */
    public synchronized String getPath() {
        return path;
    }

    /**
     * @return boolean played
     */
    public synchronized boolean getPlayed() {
        return played;
    }

    /**
     * id of voice item
     * 
     * @return String id
     */
    public synchronized String getId() {
        return id;
    }
}
