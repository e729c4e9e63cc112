/*
 * Holds an optional timeout length and an optional absolute deadline, both in nanoseconds, set
 * through setters that return this so calls can be chained. throwIfReached is the check a caller
 * runs to abort with InterruptedIOException when the thread has been interrupted or the deadline
 * has passed. timeoutNanos is only stored and read back here, and NONE ignores every setter and
 * never throws.
 */
package com.pingan.ai.timeout;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class Timeout {
    /**
     * Shared no-op instance: timeout and deadline return it unchanged, so its state stays at the
     * defaults, and throwIfReached does not even check for interrupts.
     */
    public static final Timeout NONE = new Timeout() {
        @Override
        public final Timeout timeout(long timeout, TimeUnit unit) {
            return this;
        }

        @Override
        public final void throwIfReached() {
        }

        @Override
        public final Timeout deadline(long deadlineNanoTime) {
            return this;
        }
    };

    private boolean hasDeadline;
    private long deadlineNanoTime;
    private long timeoutNanos;

    public Timeout timeout(long timeout, TimeUnit unit) {
        if (timeout < 0L) {
            throw new IllegalArgumentException("timeout < 0: ".concat(String.valueOf(timeout)));
        }
        if (unit == null) {
            throw new IllegalArgumentException("unit == null");
        }
        // Converted once and stored in nanoseconds, so timeout(2, SECONDS) keeps 2000000000.
        this.timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public long getTimeoutNanos() {
        return this.timeoutNanos;
    }

    public boolean hasDeadline() {
        return this.hasDeadline;
    }

    public long getDeadlineNanoTime() {
        if (!this.hasDeadline) {
            throw new IllegalStateException("No deadline");
        }
        return this.deadlineNanoTime;
    }

    public Timeout deadline(long deadlineNanoTime) {
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public Timeout clearTimeout() {
        this.timeoutNanos = 0L;
        return this;
    }

    public Timeout clearDeadline() {
        this.hasDeadline = false;
        return this;
    }

    public void throwIfReached() throws InterruptedIOException {
        if (Thread.interrupted()) {
            throw new InterruptedIOException("thread interrupted");
        }
        // Comparing the difference with zero, rather than comparing the two values directly, keeps
        // the test correct when System.nanoTime wraps around. The interrupt check runs first and
        // also clears the thread's interrupted flag.
        if (this.hasDeadline && this.deadlineNanoTime - System.nanoTime() <= 0L) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
