/*
 * Three shared thread pools, each built with a queue sized 30 and DiscardOldestPolicy, so a
 * saturated pool drops the task at the head of its queue to admit a new one instead of rejecting
 * it. Callers submit through the public Executor fields, and the helper methods read or empty the
 * async and database queues directly.
 */
package com.ixlavik.intelligenceportal.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExecutorPools {

	private static final ThreadFactory asyncTaskThreadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #"
					+ threadCounter.getAndIncrement());
		}
	};

	private static final ThreadFactory dbThreadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "DataBase Operate#"
					+ threadCounter.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> asyncTaskQueue = new LinkedBlockingQueue<Runnable>(
			30);

	private static final BlockingQueue<Runnable> dbQueue = new LinkedBlockingQueue<Runnable>(
			30);

	/**
	 * Threads beyond the 3 core ones start only once the queue holds 30 tasks, up to 5, and those
	 * extras end after 1 second idle.
	 */
	public static final Executor asyncTaskExecutor = new ThreadPoolExecutor(3,
			5, 1, TimeUnit.SECONDS, asyncTaskQueue, asyncTaskThreadFactory,
			new DiscardOldestPolicy());

	/**
	 * A single thread, so database tasks run one at a time in queue order.
	 */
	public static final Executor dbExecutor = new ThreadPoolExecutor(1, 1, 1,
			TimeUnit.SECONDS, dbQueue, dbThreadFactory,
			new DiscardOldestPolicy());

	private static final BlockingQueue<Runnable> imageQueue = new ImageBlockingQueue<Runnable>(
			30);
	/**
	 * Reuses dbThreadFactory, so its threads share that factory's name prefix and counter.
	 */
	public static final Executor imageExecutor = new ThreadPoolExecutor(1, 1,
			1, TimeUnit.SECONDS, imageQueue, dbThreadFactory,
			new DiscardOldestPolicy());

	public static int getDbQueueSize() {
		int size = dbQueue.size();
		return size;

	}

	public static void trimAsyncQueue() {
		final int queueSize = asyncTaskQueue.size();
		if (queueSize > 30) {
			asyncTaskQueue.clear();
		}
	}

	public static void clearAsyncQueue() {
		// Clearing drops waiting tasks without running them, and tasks already running go on.
		asyncTaskQueue.clear();
	}

}
