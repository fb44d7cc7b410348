/*
 * Runs tasks on one shared static pool with one core thread, at most five threads and a 20-slot
 * queue.
 */
package com.ralrebex.szxb.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageThreadPoolManager {

	/**
	 * Extra threads start only once the queue is full and exit after 30 idle seconds; with five
	 * threads busy and the queue full, the oldest queued task is dropped.
	 */
	private static ThreadPoolExecutor threadPool 
		= new ThreadPoolExecutor(1, 5, 30, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(20),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	
	public static void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
