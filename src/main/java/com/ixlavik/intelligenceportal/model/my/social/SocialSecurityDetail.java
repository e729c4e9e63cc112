package com.ixlavik.intelligenceportal.model.my.social;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class SocialSecurityDetail implements Serializable {

    private String _user;
    private List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityNewEntity> socialSecurityEntity;
    private List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityInDetail> socialSecurityInList;
    private List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityOutDetail> socialSecurityOutList;

    public List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityNewEntity> getSocialSecurityEntity() {
        return socialSecurityEntity;
    }

    public List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityInDetail> getSocialSecurityInList() {
        return socialSecurityInList;
    }

    public List<com.ixlavik.intelligenceportal.model.my.social.SocialSecurityOutDetail> getSocialSecurityOutList() {
        return socialSecurityOutList;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
