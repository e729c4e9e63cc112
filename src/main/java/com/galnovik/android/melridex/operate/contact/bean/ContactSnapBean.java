package com.galnovik.android.melridex.operate.contact.bean;

import java.io.Serializable;

/**
 * The last synced state of a contact: ids, version and status.
 */
public class ContactSnapBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer localId;
    private int rawId;
    private Integer remoteId;
    private int version;
    private int status;

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public int getRawId() {
        return rawId;
    }

    public void setRawId(int rawId) {
        this.rawId = rawId;
    }

    public Integer getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
