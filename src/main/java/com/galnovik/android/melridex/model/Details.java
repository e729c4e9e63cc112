package com.galnovik.android.melridex.model;

import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.RESTUtility;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the module: a cloud file or folder, a local file being uploaded, or a transfer in
 * progress. fileType is 1 for a folder, 0 for a file.
 */
public class Details implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ID;
    private int parentID;
    private String path;
    private String name;
    private String newName;
    private String newPath;
    private String icon;
    private String thumbnail;
    private String hash;
    private String mimeType;
    private String version;
    private String remark;
    private String root;
    private String objectPath;
    private String latitude;
    private String longitude;
    private String summary;
    private String msg;
    private String proDescription;
    private long modifyTime;
    private long size;
    private long fileType;
    private long sort;
    private long proValue;
    private long proSpeed;
    private int status;
    private int oldStatus;
    private int showStatus;
    private int row;
    private int progress;
    private int uploadType;
    private boolean running;
    private boolean click;
    private boolean delete;
    private boolean editWps;
    private boolean special;
    private boolean thumbExists;
    private boolean success;
    private boolean UI = true;

    public Details() {
    }

    /** An entry at a path, with the thumbnail (or icon tag) it shows. */
    public Details(String path, String thumbnail) {
        this.path = path;
        this.thumbnail = thumbnail;
        this.objectPath = path;
    }

    public Details(MelridexAPI.Entry entry) {
        setValue(entry);
    }

    /** Takes the fields of a server entry. */
    public void setValue(MelridexAPI.Entry entry) {
        path = entry.path;
        setNameByPath();
        hash = entry.hash;
        size = entry.bytes;
        mimeType = entry.mimeType;
        version = String.valueOf(entry.rev);
        remark = entry.remark;
        root = entry.root;
        sort = entry.sort;
        summary = entry.summary;
        thumbExists = entry.thumbExists;
        delete = entry.isDeleted;
        success = entry.success;
        fileType = entry.isDir ? 1 : 0;
        Date modified = RESTUtility.parseDate(entry.modified);
        modifyTime = modified == null ? 0 : modified.getTime();
        icon = entry.isDir ? "bt_folder" : Utils.getDetailsIcon(null, name);
        if (objectPath == null) {
            objectPath = entry.path;
        }
    }

    /** The name is the last part of the path. */
    public void setNameByPath() {
        if (path == null) {
            return;
        }
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        name = p.substring(p.lastIndexOf('/') + 1);
    }

    /** The name is the last part of the local file (object path). */
    public void setNameByUrl() {
        String p = objectPath != null ? objectPath : path;
        if (p != null) {
            name = p.substring(p.lastIndexOf('/') + 1);
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getObjectPath() {
        return objectPath;
    }

    public void setObjectPath(String objectPath) {
        this.objectPath = objectPath;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getProDescription() {
        return proDescription;
    }

    public void setProDescription(String proDescription) {
        this.proDescription = proDescription;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFileType() {
        return fileType;
    }

    public void setFileType(long fileType) {
        this.fileType = fileType;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public long getProValue() {
        return proValue;
    }

    public void setProValue(long proValue) {
        this.proValue = proValue;
    }

    public long getProSpeed() {
        return proSpeed;
    }

    public void setProSpeed(long proSpeed) {
        this.proSpeed = proSpeed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(int oldStatus) {
        this.oldStatus = oldStatus;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isEditWps() {
        return editWps;
    }

    public void setEditWps(boolean editWps) {
        this.editWps = editWps;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isThumbExists() {
        return thumbExists;
    }

    public void setThumbExists(boolean thumbExists) {
        this.thumbExists = thumbExists;
    }

    public boolean hasSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isUI() {
        return UI;
    }

    public void setUI(boolean uI) {
        UI = uI;
    }
}
