package com.galnovik.android.melridex.operate.contact.bean;

import java.io.Serializable;

/**
 * A contact as the contacts backup keeps it: ids on the device and the server, name, photo and version.
 */
public class ContactBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long localId;
    private long rawID;
    private long remoteID;
    private String firstName;
    private String lastName;
    private String photoPath;
    private String photoHash;
    private int version;

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getRawID() {
        return rawID;
    }

    public void setRawID(long rawID) {
        this.rawID = rawID;
    }

    public long getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(long remoteID) {
        this.remoteID = remoteID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoHash() {
        return photoHash;
    }

    public void setPhotoHash(String photoHash) {
        this.photoHash = photoHash;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
