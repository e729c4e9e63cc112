/*
 * Pairs a notify flag with the data to show; both start off with an empty NotifyData, so
 * getNotifyData is non-null by default.
 */
package cn.velnonia.mars.handler;

public class NotifyResult {
    private boolean notify=false;
    private NotifyData notifyData=new NotifyData();

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public NotifyData getNotifyData() {
        return notifyData;
    }

    public void setNotifyData(NotifyData notifyData) {
        this.notifyData = notifyData;
    }
}
