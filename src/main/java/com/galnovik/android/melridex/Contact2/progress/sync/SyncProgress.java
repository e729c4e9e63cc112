package com.galnovik.android.melridex.Contact2.progress.sync;

import java.io.Serializable;

/**
 * The percent milestones of a contacts sync, one per step.
 */
public class SyncProgress implements Serializable {
    private static final long serialVersionUID = 1L;

    private int localReadPercent;
    private int readVersionEnd;
    private int remoteComparePercent;
    private int compareTotalPercent;
    private int compareAddEnd;
    private int localContactAddEnd;
    private int insertDbBegin;
    private int insertDbEnd;
    private int syncContactEnd;

    public int getLocalReadPercent() {
        return localReadPercent;
    }

    public void setLocalReadPercent(int localReadPercent) {
        this.localReadPercent = localReadPercent;
    }

    public int getReadVersionEnd() {
        return readVersionEnd;
    }

    public void setReadVersionEnd(int readVersionEnd) {
        this.readVersionEnd = readVersionEnd;
    }

    public int getRemoteComparePercent() {
        return remoteComparePercent;
    }

    public void setRemoteComparePercent(int remoteComparePercent) {
        this.remoteComparePercent = remoteComparePercent;
    }

    public int getCompareTotalPercent() {
        return compareTotalPercent;
    }

    public void setCompareTotalPercent(int compareTotalPercent) {
        this.compareTotalPercent = compareTotalPercent;
    }

    public int getCompareAddEnd() {
        return compareAddEnd;
    }

    public void setCompareAddEnd(int compareAddEnd) {
        this.compareAddEnd = compareAddEnd;
    }

    public int getLocalContactAddEnd() {
        return localContactAddEnd;
    }

    public void setLocalContactAddEnd(int localContactAddEnd) {
        this.localContactAddEnd = localContactAddEnd;
    }

    public int getInsertDbBegin() {
        return insertDbBegin;
    }

    public void setInsertDbBegin(int insertDbBegin) {
        this.insertDbBegin = insertDbBegin;
    }

    public int getInsertDbEnd() {
        return insertDbEnd;
    }

    public void setInsertDbEnd(int insertDbEnd) {
        this.insertDbEnd = insertDbEnd;
    }

    public int getSyncContactEnd() {
        return syncContactEnd;
    }

    public void setSyncContactEnd(int syncContactEnd) {
        this.syncContactEnd = syncContactEnd;
    }

}
