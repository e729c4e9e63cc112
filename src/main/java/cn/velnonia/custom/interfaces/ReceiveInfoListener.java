package cn.velnonia.custom.interfaces;

import android.os.Message;

import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageInfoReceipt;

/**
 * A screen that takes the module's broadcast messages (GpApplication's what codes), chat messages
 * offered to it (true when it takes the message) and receipts of the messages it sent.
 */
public interface ReceiveInfoListener {

    void processMessage(Message msg);

    boolean receive(MessageInfo message);

    boolean receiveReceipt(MessageInfoReceipt receipt);
}
