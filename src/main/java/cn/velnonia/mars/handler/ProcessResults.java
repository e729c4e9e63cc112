/*
 * Accumulates the ProcessResult of every packet in a batch: success only if all succeeded, ring if
 * any asked to, and at most one notification kept per session name.
 */
package cn.velnonia.mars.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessResults {
    private boolean result;
    private boolean ring;
    private boolean notify;
    private List<NotifyData> notifyDatas;

    public ProcessResults(){
        result=true;
        ring=false;
        notify=false;
        notifyDatas=new ArrayList<NotifyData>();
    }

    public boolean isResult() {
        return result;
    }

    public boolean isRing() {
        return ring;
    }

    public boolean isNotify() {
        return notify;
    }

    public List<NotifyData> getNotifyDatas() {
        return notifyDatas;
    }

    /**
     * Keeps the highest notifyId per session: with {A:5}, merging A:7 removes 5 and adds 7,
     * merging A:3 or A:5 drops the new one, and merging B:2 appends it. Stored session names must
     * be non-null because equals is called on them.
     */
    public ProcessResults mergeResult(ProcessResult result){
        this.result=this.result&result.isResult();
        this.ring=this.ring|result.isRing();
        if(this.notify&&result.isNotify()){
            // replace older notifications of the same session with the newer one
            boolean added=false;
            boolean found=false;
            Iterator<NotifyData> iterator=notifyDatas.iterator();
            while (iterator.hasNext()) {
                NotifyData notifyData=iterator.next();
                if(notifyData.getSessionName().equals(result.getNotifyData().getSessionName())){
                    found=true;
                }
                if(notifyData.getSessionName().equals(result.getNotifyData().getSessionName())&&notifyData.getNotifyId()<result.getNotifyData().getNotifyId()){
                    iterator.remove();
                    added=true;
                }
            }
            if(added||!found){
                notifyDatas.add(result.getNotifyData());
            }
        }else if(!this.notify&&result.isNotify()){
            notifyDatas.add(result.getNotifyData());
        }
        // notify is updated only after the list, since the branches above test whether this is the
        // first notifying result.
        this.notify=this.notify|result.isNotify();
        return this;
    }
}
