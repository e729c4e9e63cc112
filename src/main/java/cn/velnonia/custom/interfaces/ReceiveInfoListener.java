package cn.velnonia.custom.interfaces;

import android.os.Message;

/**
 * A screen that takes the module's broadcast messages (GpApplication's what codes).
 */
public interface ReceiveInfoListener {

    void processMessage(Message msg);
}
