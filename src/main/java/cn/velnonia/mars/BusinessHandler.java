package cn.velnonia.mars;

/**
 * One stage of NotifyReceiver.NotifyService's push queue; returns true when it has consumed the
 * message.
 */
public abstract class BusinessHandler {

    public abstract boolean handleRecvMessage(PushMessage pushMessage);
}
