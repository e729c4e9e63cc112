package com.ixlavik.intelligenceportal.model.family.newcommunity;

import java.io.Serializable;

/** Reply of the community service's info methods (127-130): DATA holds the agency (RetturnInfo). */
public class CommunityData implements Serializable {

    private DataEntity DATA;

    public DataEntity getDATA() {
        return DATA;
    }
}
