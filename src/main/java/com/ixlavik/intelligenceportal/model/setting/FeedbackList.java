package com.ixlavik.intelligenceportal.model.setting;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FeedbackList extends CacheableEntity implements Serializable {

    private List<FeedbackEntity> userSuggestList;

    public List<FeedbackEntity> getUserSuggestList() {
        return userSuggestList;
    }
}
