// Stand-in for Tencent Mars TaskProfile: the JSON bean of a task report (StnLogic.ICallBack.reportTaskProfile).
package com.tencent.mars.stn;

public class TaskProfile {
    public int taskId;
    public int cmdId;
    public String cgi;
    public long startTaskTime;
    public long endTaskTime;
    public int errType;
    public int errCode;
    public int channelSelect;

    @Override
    public String toString() {
        return "TaskProfile{taskId=" + taskId + ", cmdId=" + cmdId + ", cgi=" + cgi + ", errType=" + errType
                + ", errCode=" + errCode + ", cost=" + (endTaskTime - startTaskTime) + "ms}";
    }
}
