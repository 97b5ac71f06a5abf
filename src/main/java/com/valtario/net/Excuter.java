/*
 * Runs submitted Runnables on a fixed pool of three threads. Extra tasks wait in the pool's queue
 * until a thread is free.
 */
package com.valtario.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（读写本地数据库、处理扫描结果等不能放在主线程的工作）
 */
public class Excuter {
	private static Excuter excuter;
	/**
	 * One pool shared by every caller, like HttpThreadPool.threadserver.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(3);

	private Excuter() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Excuter getSingleInstent() {
		if (excuter == null) {
			excuter = new Excuter();
		}
		return excuter;
	}

	/**
	 * 在线程池中执行任务
	 */
	public void excuteTreadPool(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
