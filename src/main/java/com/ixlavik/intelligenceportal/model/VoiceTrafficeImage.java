package com.ixlavik.intelligenceportal.model;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class VoiceTrafficeImage implements Serializable {

    private android.graphics.Bitmap b;
    private String url;

    public void setB(android.graphics.Bitmap b) {
        this.b = b;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
