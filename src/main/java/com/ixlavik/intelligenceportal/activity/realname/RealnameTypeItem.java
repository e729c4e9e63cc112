package com.ixlavik.intelligenceportal.activity.realname;

/**
 * One real-name channel of the 2333 reply ("list"), read by Gson in {@link RealnameTypeAdapter}.
 */
public class RealnameTypeItem {
    private String channelName;
    private String channelDesc;
    private String channelIcon;
    private String isPass;
    private String channelType;

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public String getIsPass() {
        return isPass;
    }

    public String getChannelType() {
        return channelType;
    }
}
