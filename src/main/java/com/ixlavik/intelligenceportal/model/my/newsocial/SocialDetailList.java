package com.ixlavik.intelligenceportal.model.my.newsocial;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialDetailList extends CacheableEntity implements Serializable {

    private List<SocialDetailEntity> socialDetailList;

    public List<SocialDetailEntity> getSocialDetailList() {
        return socialDetailList;
    }
}
