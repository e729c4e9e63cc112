package com.melridex.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One contact (a vCard) of the contacts store, or, from /contacts/api2/download, the store at a
 * revision with its {@link #contents}.
 */
public class LContact {
    /** Client-side contact id. */
    public int cid;
    /** Server-side contact id. */
    public int rid;
    /** Revision. */
    public int rev;
    /** 0 delete, 1 add or change. */
    public int action;
    public int ignore;
    public int clientVer;
    public String vcard;
    public String vhash;
    public List<LContact> contents;

    public LContact() {
    }

    @SuppressWarnings("unchecked")
    public LContact(Map<String, Object> storage) {
        cid = (int) ModelMaps.number(storage, "cid");
        rid = (int) ModelMaps.number(storage, "rid");
        rev = (int) ModelMaps.number(storage, "rev");
        action = (int) ModelMaps.number(storage, "action");
        ignore = (int) ModelMaps.number(storage, "ignore");
        clientVer = (int) ModelMaps.number(storage, "client_ver");
        vcard = ModelMaps.string(storage, "vcard");
        vhash = ModelMaps.string(storage, "vhash");
        Object items = storage == null ? null : storage.get("contents");
        if (items instanceof List) {
            contents = new ArrayList<>();
            for (Object obj : (List<Object>) items) {
                if (obj instanceof Map) {
                    contents.add(new LContact((Map<String, Object>) obj));
                }
            }
        }
    }
}
