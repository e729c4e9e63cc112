package com.ixlavik.intelligenceportal.net;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** One cached reply: the MD5 key of its request, the reply text and when it was stored. */
@DatabaseTable(tableName = "CACHE")
public class Cache {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField(columnName = "key", index = true)
    private String key;
    @DatabaseField(columnName = "result")
    private String result;
    @DatabaseField(columnName = "time")
    private long time;

    public Cache() {
    }

    public Cache(String key, String result, long time) {
        this.key = key;
        this.result = result;
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public String getResult() {
        return result;
    }

    public long getTime() {
        return time;
    }
}
