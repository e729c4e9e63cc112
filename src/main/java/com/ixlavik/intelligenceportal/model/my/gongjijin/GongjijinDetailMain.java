package com.ixlavik.intelligenceportal.model.my.gongjijin;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GongjijinDetailMain implements Serializable {

    private List<GongjijinDetailItem> funds;

    public List<GongjijinDetailItem> getFunds() {
        return funds;
    }
}
