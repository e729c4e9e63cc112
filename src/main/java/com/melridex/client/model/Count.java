package com.melridex.client.model;

import java.util.Map;

/**
 * The answer of /count: how many files, shares and backed-up items the account holds.
 */
public class Count {
    public long files;
    public long shares;
    public long images;
    public long videoes;
    public long smses;
    public long contacts;

    public Count() {
    }

    public Count(Map<String, Object> storage) {
        files = ModelMaps.number(storage, "files");
        shares = ModelMaps.number(storage, "shares");
        images = ModelMaps.number(storage, "images");
        videoes = ModelMaps.number(storage, "videos");
        smses = ModelMaps.number(storage, "smses");
        contacts = ModelMaps.number(storage, "contacts");
    }
}
