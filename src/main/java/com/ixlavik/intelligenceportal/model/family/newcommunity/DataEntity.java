package com.ixlavik.intelligenceportal.model.family.newcommunity;

import java.io.Serializable;
import java.util.List;

/**
 * The community service's DATA: the agency (RetturnInfo) or a list of notices (MessageList). The
 * notice replies (135-141) come as this type too, their own DATA holding the list.
 */
public class DataEntity implements Serializable {

    private DataEntity DATA;
    private ReturnInfoEntity RetturnInfo;
    private List<MessageEntity> MessageList;

    public DataEntity getDATA() {
        return DATA;
    }

    public ReturnInfoEntity getRetturnInfo() {
        return RetturnInfo;
    }

    public List<MessageEntity> getMessageList() {
        return MessageList;
    }
}
