package com.ixlavik.intelligenceportal.model.newcity;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HomeInfo implements Serializable {

    private String pictureId;
    private TransInfo transInfo;
    private String hosOrder;
    private List<BondInfo> bondInfo;
    private ArtInfo artInfo;
    private String creditRate;
    private List<NewsInfo> newsInfo;
    private Weather weather;

    public String getPictureId() {
        return pictureId;
    }

    public TransInfo getTransInfo() {
        return transInfo;
    }

    public String getHosOrder() {
        return hosOrder;
    }

    public List<BondInfo> getBondInfo() {
        return bondInfo;
    }

    public ArtInfo getArtInfo() {
        return artInfo;
    }

    public String getCreditRate() {
        return creditRate;
    }

    public List<NewsInfo> getNewsInfo() {
        return newsInfo;
    }

    public Weather getWeather() {
        return weather;
    }
}
