/*
 * Wraps one message string taken from a message queue, readable directly or through the accessor
 * pair.
 */
package com.daldetro.lzpaysdk.data.bean.wallet;

public class MqMessageInfo {
    public String queueMsg;

    public String getQueueMsg() {
        return queueMsg;
    }

    public void setQueueMsg(String queueMsg) {
        this.queueMsg = queueMsg;
    }
}
