/*
 * Runs tasks on one shared static pool: one thread until 30 tasks wait, then up to three threads;
 * past that, the oldest waiting task is dropped.
 */
package com.ralrebex.szxb.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AvatarThreadPoolManager {
	
	private static ThreadPoolExecutor threadPool = null;
	
	static {
		threadPool = new ThreadPoolExecutor(1,3,20,TimeUnit.SECONDS, new ArrayBlockingQueue(30),new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	
	public static void execute(Runnable task) {
		threadPool.execute(task);
	}
}
