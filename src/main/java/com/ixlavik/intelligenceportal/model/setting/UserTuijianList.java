package com.ixlavik.intelligenceportal.model.setting;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class UserTuijianList extends CacheableEntity implements Serializable {

    private List<UserTuijianEntity> userTuijianList;
    private String codeCount;

    public List<UserTuijianEntity> getUserTuijianList() {
        return userTuijianList;
    }

    public String getCodeCount() {
        return codeCount;
    }
}
