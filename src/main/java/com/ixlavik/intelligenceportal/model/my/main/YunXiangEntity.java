package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class YunXiangEntity implements Serializable {

    private NetworkDisk networkDisk;

    public NetworkDisk getNetworkDisk() {
        return networkDisk;
    }
}
