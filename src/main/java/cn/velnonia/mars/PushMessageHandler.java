/*
 * Callback receiving each PushMessage; implementations decide how to process it.
 */
package cn.velnonia.mars;

public interface PushMessageHandler {
    public void process(PushMessage message);
}
