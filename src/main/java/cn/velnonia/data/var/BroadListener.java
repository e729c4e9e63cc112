package cn.velnonia.data.var;

/**
 * Told when a change the main app listens for (log on, unread count, notification opened) went
 * through or failed.
 */
public interface BroadListener {

    void onSuccess();

    void onFailure();
}
