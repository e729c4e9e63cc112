/*
 * Runnable that stays alive for a bounded time. run() loops while isOK is set, sleeping five
 * seconds per pass, and clears the flag once more than 14 s have passed since startTimeMill.
 */
package cn.velnonia.data.trans;

import android.os.SystemClock;

/**
 * 重发线程
 * 
 */
public class Resend implements Runnable {
	private long startTimeMill = SystemClock.elapsedRealtime();
	private boolean isOK = true;

	public boolean isOK() {
		return isOK;
	}

	public void setOK(boolean isOK) {
		this.isOK = isOK;
	}

	public long getStartTimeMill() {
		return startTimeMill;
	}

	public void setStartTimeMill(long startTimeMill) {
		this.startTimeMill = startTimeMill;
	}

	@Override
	public void run() {
		while (isOK) {
			try {
				// For example, starting at 0, checks fall near 0, 5, 10 and 15 s. At 15 s the flag
				// clears, one last sleep follows, and the thread ends near 20 s.
				if ((SystemClock.elapsedRealtime() - startTimeMill) > 14000) {
					isOK = false;
				}
				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
			}
		}
	}
}
