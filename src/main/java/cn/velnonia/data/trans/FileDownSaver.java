/*
 * Worker thread that runs queued downloads one after another. addPacket enqueues a download and
 * wakes the thread. run starts each download on its own thread and polls it until it reports done,
 * then sleeps until new work arrives. setOnWork(false) lets the loop end, but only once the
 * current download reports done.
 */
package cn.velnonia.data.trans;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileDownSaver extends Thread {
	protected volatile boolean onWork = true;
	private Queue<FileDownloadSocket> fdsQueue = new ConcurrentLinkedQueue<FileDownloadSocket>();

	public void addPacket(FileDownloadSocket fds) {
		fdsQueue.add(fds);
		wakeUp();
	}

	protected synchronized void wakeUp() {
		notify();
	}

	public void setOnWork(boolean onWork) {
		this.onWork = onWork;
		wakeUp();
	}

	public void run() {
		while (onWork) {
			while (fdsQueue.size() > 0) {
				FileDownloadSocket fds = fdsQueue.poll();
				new Thread(fds).start();
				// The next download starts only after isFileDownSucc turns true, checked once a
				// second.
				while (true) {
					if (fds.isFileDownSucc()) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// The emptiness check is repeated under the same lock that wakeUp takes, so a
				// packet added between draining the queue and waiting still wakes the thread.
				synchronized (this) {
					if (onWork && fdsQueue.isEmpty()) {
						wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
