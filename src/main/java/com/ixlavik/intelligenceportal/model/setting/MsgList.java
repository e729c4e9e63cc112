package com.ixlavik.intelligenceportal.model.setting;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MsgList extends CacheableEntity implements Serializable {

    private List<MsgEntity> userMessageList;
    private boolean dataFromNet;

    public List<MsgEntity> getUserMessageList() {
        return userMessageList;
    }

    public boolean isDataFromNet() {
        return dataFromNet;
    }
}
