package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class FeedbackEntity implements Serializable {

    private String createTime;
    private String userSuggest;
    private String replyContent;
    private String isReply;

    public String getCreateTime() {
        return createTime;
    }

    public String getUserSuggest() {
        return userSuggest;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getIsReply() {
        return isReply;
    }
}
