package com.galnovik.android.melridex.bean;

import java.io.Serializable;

/**
 * A shared folder: its path, owner, kind (shared by me or with me), member count and time.
 */
public class Share implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    private String uid;
    private String time;
    private int type;
    private long count;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
