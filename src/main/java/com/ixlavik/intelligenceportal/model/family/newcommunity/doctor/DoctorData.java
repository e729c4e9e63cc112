package com.ixlavik.intelligenceportal.model.family.newcommunity.doctor;

import java.io.Serializable;
import java.util.List;

/** Reply of the family doctors method (144): DATA holds the doctors (MessageList). */
public class DoctorData implements Serializable {

    private DoctorData DATA;
    private List<DoctorEntity> MessageList;

    public DoctorData getDATA() {
        return DATA;
    }

    public List<DoctorEntity> getMessageList() {
        return MessageList;
    }
}
