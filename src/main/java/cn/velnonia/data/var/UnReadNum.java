package cn.velnonia.data.var;

/**
 * The chat module's total unread count; setting it tells the listener the main app registered
 * (its tab badge).
 */
public class UnReadNum {

    private static final UnReadNum instance = new UnReadNum();

    private volatile int var;
    private volatile BroadListener broadListener;

    public static UnReadNum getInstance() {
        return instance;
    }

    public int getVar() {
        return var;
    }

    public void setVar(int var) {
        this.var = var;
        BroadListener listener = broadListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void setBroadListener(BroadListener broadListener) {
        this.broadListener = broadListener;
    }
}
