/*
 * Queues file reads and writes for a single worker thread, while a second thread expires tasks
 * that wait too long. Callers create a CacheTask and add it to readQueue or writeQueue under lock.
 * The worker takes reads before writes and runs processTask. It then either calls the task's
 * Callback with 0 or 1 or wakes the caller waiting on the task. The timeout thread removes tasks
 * older than their timeout and reports them with code 2 or the same wake-up. getCachedBytes, and
 * writeBytesAsync without a callback, block up to one second for that signal.
 */
package com.gardetia.webcache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DiskCache implements Runnable {

    private boolean running = true;
    /**
     * Guards both queues and is the monitor both threads wait on; each enqueue calls notifyAll on
     * it to wake them early.
     */
    Object lock = new Object();
    /**
     * Runs this object's run method and is started in the constructor, so each DiskCache owns its
     * own worker and timeout threads.
     */
    private Thread worker = new Thread(this);
    List<CacheTask> readQueue = new ArrayList<>();
    List<CacheTask> writeQueue = new ArrayList<>();

    public static DiskCache instance;

    private Thread timeoutThread;

    public DiskCache() {
        worker.start();
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Wakes every 200 ms, or sooner when a task is queued, to collect expired tasks.
                while (isRunning()) {
                    List<CacheTask> timeOutList = new ArrayList<>();
                    synchronized (lock) {
                        // Write tasks are checked only when the read queue is empty, so pending
                        // reads delay write timeouts.
                        if (readQueue.size() > 0) {
                            for (int i = 0; i < readQueue.size(); i++) {
                                CacheTask cacheTask = readQueue.get(i);
                                if (cacheTask.isTimedOut()) {
                                    timeOutList.add(cacheTask);
                                    // Stepping i back after remove keeps the element that shifted
                                    // into slot i from being skipped.
                                    readQueue.remove(i);
                                    i--;
                                }
                            }
                        } else if (writeQueue.size() > 0) {
                            for (int i = 0; i < writeQueue.size(); i++) {
                                CacheTask cacheTask = writeQueue.get(i);
                                if (cacheTask.isTimedOut()) {
                                    timeOutList.add(cacheTask);
                                    writeQueue.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                    // Results are delivered outside the lock, so a slow callback cannot block
                    // enqueueing or the worker.
                    if (timeOutList.size() > 0) {
                        for (int i = 0; i < timeOutList.size(); i++) {
                            CacheTask cacheTask = timeOutList.get(i);
                            if (cacheTask.callback != null) {
                                cacheTask.callback.onResult(2, cacheTask.filePath);
                            } else {
                                // notifyAll must be called while holding the task's monitor, the
                                // same one the blocked caller waits on.
                                synchronized (cacheTask) {
                                    cacheTask.notifyAll();
                                }
                            }
                        }
                    }

                    synchronized (lock) {
                        try {
                            lock.wait(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        timeoutThread.start();
    }

    public static DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache();
        }
        return instance;
    }


    final synchronized boolean isRunning() {
        return running;
    }


    @Override
    public final void run() {
        while (isRunning()) {
            CacheTask task = null;
            synchronized (lock) {
                // Reads are always served before any queued write, one task per pass.
                if (readQueue.size() > 0) {
                    task = readQueue.remove(0);
                } else if (writeQueue.size() > 0) {
                    task = writeQueue.remove(0);
                }
            }
            if (task != null) {
                long startTime = System.currentTimeMillis();
                int opType = task.opType;
                boolean success;
                task= processTask(task);
                success = task.success;
                WebCacheLog.logDebug(getClass().getSimpleName(), "run" + " threadId:" + Thread.currentThread().getId() + " optType:" + task.opType
                        + "success:" + task.success
                        + " filepath:" + task.filePath
                        + " filePath:" + task.filePath);
                if (task.callback != null) {
                    // Callback code 0 means success and 1 means failure; code 2 comes only from
                    // the timeout thread.
                    task.callback.onResult(task.success ? 0 : 1, task.filePath);
                } else {
                    synchronized (task) {
                        task.notifyAll();
                    }
                }
                long endTime = System.currentTimeMillis();
                long timeUsed = endTime - startTime;
                WebCacheLog.logVerbose(getClass().getSimpleName(), "run" + " operateFile" + " timeUsed:" + timeUsed
                        + " operateType:" + opType
                        + " success:" + success);
            } else {
                // With both queues empty, the worker sleeps up to 100 ms or until an enqueue
                // notifies the lock.
                synchronized (lock) {
                    try {
                        lock.wait(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private synchronized CacheTask processTask(CacheTask task) {

        // opType 0 reads the file into task.data and 1 writes task.data; any other value leaves
        // the task unfinished.
        switch (task.opType) {
            case 0: {
                byte[] recv = readFile(task.filePath);
                if (recv != null) {
                    task.data = recv;
                    task.finish(true);
                } else {
                    task.finish(false);
                }
                break;
            }
            case 1: {
                task.finish(writeFile(task.filePath, task.data));
                break;
            }
        }
        return task;
    }


    private boolean writeFile(String filePath, byte[] data) {
        boolean succcess = true;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Data goes to filePath plus .tmp, e.g. cache/a.bin.tmp, and is then renamed onto
            // cache/a.bin.
            String endpath = filePath + ".tmp";
            FileOutputStream fileOutputStream = new FileOutputStream(endpath);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            fileOutputStream.close();
            File dest = new File(endpath);
            dest.renameTo(file);
        } catch (Exception e) {
            succcess = false;
            WebCacheLog.logError(getClass().getSimpleName(), "writeFile", e);
            e.printStackTrace();
        }
        return succcess;

    }


    private byte[] readFile(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies in 2048-byte chunks; a 5000-byte file takes reads of 2048, 2048 and 904
            // before read returns -1.
            byte[] buffer = new byte[2048];
            while (true) {
                int len = fis.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            fis.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            WebCacheLog.logError(getClass().getSimpleName(), "readFile", e);
            e.printStackTrace();
        }
        // A null result, for a missing or unreadable file, makes processTask mark the read as
        // failed.
        return null;
    }

    /**
     * One queued request; timeout is counted from startTime, and finish sets done and success
     * together.
     */
    final class CacheTask {
        int opType;
        byte[] data;
        boolean success = false;
        boolean done = false;
        String filePath;
        long startTime;
        long timeout;
        Callback callback;

        private long finishTime;

        public final void finish(boolean success) {
            finishTime = System.currentTimeMillis();
            done = true;
            this.success = success;
        }

        /**
         * With startTime 10000 and timeout 1000, this turns true once the clock passes 11000.
         */
        public final boolean isTimedOut() {
            long nowTime = System.currentTimeMillis();
            return nowTime - startTime > timeout;
        }
    }

    /**
     * Queues a write with a one-second timeout. With a callback it returns true at once and the
     * result arrives later. Without one it waits up to a second on the task and returns its
     * success flag, which is false if nothing finished in time.
     */
    final boolean writeBytesAsync(String filePath, byte[] data, Callback callback) {
        boolean success = true;
        // fails fast on a null path
        filePath.length();
        WebCacheLog.logVerbose(getClass().getSimpleName(), "writeFile " + filePath + "callback:" + callback + "timeOut:" + 1000);
        CacheTask task = new CacheTask();
        task.opType = 1;
        task.filePath = filePath;
        task.startTime = System.currentTimeMillis();
        task.timeout = 1000;
        task.data = data;
        task.callback = callback;
        synchronized (lock) {
            writeQueue.add(task);
            lock.notifyAll();
        }

        if (task.callback == null) {
            synchronized (task) {
                try {
                    task.wait(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                success = task.success;
            }
        }
        return success;
    }

    /**
     * Queues a read and always blocks the caller up to one second, returning the bytes only when
     * the task finished successfully and null otherwise.
     */
    public final byte[] getCachedBytes(String filePath) {
        CacheTask task = new CacheTask();
        task.opType = 0;
        task.filePath = filePath;
        task.startTime = System.currentTimeMillis();
        task.timeout = 1000;
        task.callback = null;
        synchronized (lock) {
            readQueue.add(task);
            lock.notifyAll();
        }

        synchronized (task) {
            try {
                task.wait(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] data = null;
            if (task.done && task.success) {
                data = task.data;
            }
            return data;
        }

    }

    /**
     * code is 0 on success, 1 on failure and 2 on timeout; filePath is the task's path.
     */
    interface Callback {
        void onResult(int code, String filePath);
    }


}
