/*
 * Holds one handler's outcome: success, whether to ring, and whether to show a notification with
 * its NotifyData.
 */
package cn.velnonia.mars.handler;

public class ProcessResult {
    private boolean result;
    private boolean ring;
    private boolean notify;
    private NotifyData notifyData;

    /**
     * The no-arg constructor means success with no ring or notify; neither constructor sets
     * notifyData, so a handler that sets notify must also set it.
     */
    public ProcessResult(){
        result=true;
        ring=false;
        notify=false;
    }
    public ProcessResult(boolean result){
        this.result=result;
        ring=false;
        notify=false;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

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
