/*
 * Hands out three lazily created, process-wide executors: a cached pool, a fixed pool of 20
 * threads and a single-thread executor. shutdownThreadExecutor shuts them all down together. Each
 * getter builds a new executor when none exists yet or the stored one has been shut down. The
 * getters therefore keep working after shutdownThreadExecutor.
 */
package com.drarotro.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private static ExecutorService cachedThreadPool;// 生成一个缓存的ExecutorService

	private static ExecutorService fixedThreadPool;// 生成一个固定大小的线程池

	private static ExecutorService singleThreadExecutor;// 生成一个只有一个线程的线程池

	public static ExecutorService getCacheExecutorService() {
		// 尚未创建或已被关闭时重新创建
		if (cachedThreadPool == null || cachedThreadPool.isShutdown())
			cachedThreadPool = Executors.newCachedThreadPool(Executors
					.defaultThreadFactory());
		return cachedThreadPool;
	}

	public static ExecutorService getFixedExecutorService() {
		// 尚未创建或已被关闭时重新创建
		if (fixedThreadPool == null || fixedThreadPool.isShutdown())
			fixedThreadPool = Executors.newFixedThreadPool(20);
		return fixedThreadPool;
	}

	public static ExecutorService getSingleExecutorService() {
		// 尚未创建或已被关闭时重新创建
		if (singleThreadExecutor == null || singleThreadExecutor.isShutdown())
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		return singleThreadExecutor;
	}

	/**
	 * Shuts down the single, fixed and cached executors in that order, waiting up to 60 seconds
	 * for each. An interrupt while waiting skips the remaining executors, which stay running.
	 */
	public static void shutdownThreadExecutor() {
		try {
			if (singleThreadExecutor != null) {
				singleThreadExecutor.shutdown();
				singleThreadExecutor.awaitTermination(60, TimeUnit.SECONDS);
			}
			if (fixedThreadPool != null) {
				fixedThreadPool.shutdown();
				fixedThreadPool.awaitTermination(60, TimeUnit.SECONDS);
			}
			if (cachedThreadPool != null) {
				cachedThreadPool.shutdown();
				cachedThreadPool.awaitTermination(60, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
